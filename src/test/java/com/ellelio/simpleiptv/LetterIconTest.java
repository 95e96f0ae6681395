package com.ellelio.simpleiptv;

import static com.ellelio.simpleiptv.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.model.PlaylistInfo;

import drawable.LetterIconBuilder;
import palette.LetterIconGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterIconTest {

    private static LetterIconBuilder iconOfFirstRow(View list, int imageId) {
        idle();
        return (LetterIconBuilder) ((ImageView) ((RecyclerView) list).getChildAt(0).findViewById(imageId)).getDrawable();
    }

    private static String drawnText(LetterIconBuilder icon) {
        StringBuilder text = new StringBuilder();
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                text.append(drawn);
            }
        });
        return text.toString();
    }

    @Test
    public void aSavedPlaylistShowsALetterIconColouredByItsTitle() {
        savePlaylists(new PlaylistInfo("Movies", "http://h/movies.m3u", PlaylistInfo.TYPE_LINK));
        LetterIconBuilder icon = iconOfFirstRow(startMain().findViewById(R.id.playlist_list), R.id.playlist_icon);
        assertEquals(LetterIconGenerator.DEFAULT.getColor("Movies"), icon.getPaint().getColor());
        assertEquals("M", drawnText(icon));
    }

    @Test
    public void aChannelWithoutLogoShowsItsFirstLetterWhileLoading() throws Exception {
        PlayerFragment player = (PlayerFragment) shown(openPlaylist(PLAYLIST));
        LetterIconBuilder icon = iconOfFirstRow(player.pagerAdapter.getFragment(0).getView(), R.id.channels_logo);
        assertEquals("W", drawnText(icon));
    }
}
