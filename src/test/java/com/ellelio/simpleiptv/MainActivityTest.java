package com.ellelio.simpleiptv;

import static com.ellelio.simpleiptv.AppTestSupport.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensAPlaylistFromAFile() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        PlayerFragment player = (PlayerFragment) shown(activity);
        assertEquals(3, player.pagerAdapter.getCount());
        assertEquals("list.m3u", activity.getSupportActionBar().getTitle());
        RecyclerView page = (RecyclerView) player.pagerAdapter.getFragment(0).getView();
        waitUntil(() -> page.getChildCount() == 3);
    }
}
