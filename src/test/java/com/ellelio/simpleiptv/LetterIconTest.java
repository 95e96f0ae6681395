/*
 * Robolectric tests check that rows with no image show a LetterIconBuilder drawable: the
 * saved-playlist list and the channel list, including a row rebound to another channel. The colour
 * is compared with LetterIconGenerator.DEFAULT for the same title. The drawn letter is read back
 * by drawnText, which draws the view onto a Canvas that records its text.
 */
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

    /**
     * The list must hold at least one laid-out row. Otherwise getChildAt(0) returns null and the
     * findViewById call throws.
     */
    private static ImageView iconOfFirstRow(View list, int imageId) {
        idle();
        return ((RecyclerView) list).getChildAt(0).findViewById(imageId);
    }

    /**
     * The text that the image view paints.
     */
    private static String drawnText(ImageView icon) {
        // Only drawText(String, float, float, Paint) is overridden, so text drawn through the
        // char[] or CharSequence overloads is not recorded. Every recorded string is appended in
        // order.
        StringBuilder text = new StringBuilder();
        // Bitmap.createBitmap throws when the width or height is 0, so the icon must already be
        // laid out.
        icon.draw(new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888)) {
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
        ImageView icon = iconOfFirstRow(startMain().findViewById(R.id.playlist_list), R.id.playlist_icon);
        // The paint colour must be the generator's colour for "Movies", and the letter is that
        // title's first character.
        assertEquals(LetterIconGenerator.DEFAULT.getColor("Movies"), ((LetterIconBuilder) icon.getDrawable()).getPaint().getColor());
        assertEquals("M", drawnText(icon));
    }

    @Test
    public void aChannelWithoutLogoShowsItsFirstLetterWhileLoading() throws Exception {
        PlayerFragment player = (PlayerFragment) shown(openPlaylist(PLAYLIST));
        ImageView icon = iconOfFirstRow(player.pagerAdapter.getFragment(0).getView(), R.id.channels_logo);
        // With no logo loaded yet, the drawable is the letter icon rather than an image.
        assertTrue(icon.getDrawable() instanceof LetterIconBuilder);
        assertEquals("W", drawnText(icon));
    }

    @Test
    public void aRecycledRowShowsTheLetterOfAChannelWithoutLogo() throws Exception {
        // The second channel's title is a single space after the comma.
        PlayerFragment player = (PlayerFragment) shown(openPlaylist("#EXTINF:-1,World News\nhttp://tv/news\n#EXTINF:-1, \nhttp://tv/blank\n"));
        RecyclerView page = (RecyclerView) player.pagerAdapter.getFragment(0).getView();
        RecyclerView.ViewHolder row = page.findViewHolderForAdapterPosition(0);
        // Binding the first row's holder to position 1 reuses it as a recycled row would. The icon
        // must then show the blank title's " ", not the "W" left over from World News.
        page.getAdapter().onBindViewHolder(row, 1);
        assertEquals(" ", drawnText(row.itemView.findViewById(R.id.channels_logo)));
    }
}
