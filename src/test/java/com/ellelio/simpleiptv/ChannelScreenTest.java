/*
 * Robolectric tests of the player screen opened on a saved file playlist: search, sorting, the
 * list and grid switch, the column count on a large screen, refresh, launching an outside player,
 * and an empty playlist. Each test opens PLAYLIST through AppTestSupport as a user would, then
 * inspects PlayerFragment's fields and the first page of its pager. Saved settings persist within
 * a test, so opening the playlist a second time shows what a choice kept.
 */
package com.ellelio.simpleiptv;

import static com.ellelio.simpleiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.ErrorFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreenTest {

    // PlayerFragment's menu item ids
    private static final int SEARCH = 1, VIEW = 2, SORT = 3, REFRESH = 4;

    @Test
    public void searchFiltersTheFirstPageAndCollapsingRestoresThePages() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        PlayerFragment player = (PlayerFragment) shown(activity);
        // Starting on page 2 lets the test see search jump to page 0 and collapsing return to page
        // 2.
        player.viewPager.setCurrentItem(2);
        clickMenu(activity, SEARCH);
        assertEquals(0, player.viewPager.getCurrentItem());
        assertEquals(View.GONE, player.pagerTabStrip.getVisibility());
        assertFalse(player.sortMenuItem.isVisible());
        // While searching, the pager refuses a down touch because paging is off; after collapsing,
        // the same touch is accepted.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(player.viewPager.onTouchEvent(touch));

        ((SearchView) player.searchMenuItem.getActionView()).setQuery("NEWS", false);
        // Matching ignores case and looks at channel names: NEWS finds World News but not
        // Bulletin, even though Bulletin is in the News group.
        assertEquals(Arrays.asList("World News"), channelNames(player));

        player.searchMenuItem.collapseActionView();
        idle();
        assertEquals(2, player.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, player.pagerTabStrip.getVisibility());
        assertTrue(player.sortMenuItem.isVisible());
        assertTrue(player.viewPager.onTouchEvent(touch));
    }

    @Test
    public void aSortIsAppliedAtOnceAndKept() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        assertEquals(Arrays.asList("World News", "Zone Sport", "Bulletin"), channelNames((PlayerFragment) shown(activity)));
        clickMenu(activity, SORT);
        // Item 4 of the sort dialog is the one whose order is checked below; tapping it redraws
        // the list without any further confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // By number, descending: 5, then the running numbers 2 and 1 of the channels without one.
        assertEquals(Arrays.asList("World News", "Bulletin", "Zone Sport"), channelNames((PlayerFragment) shown(activity)));

        // A fresh start on the same file still shows that order, so the sort was saved.
        MainActivity again = openPlaylist(PLAYLIST);
        assertEquals(Arrays.asList("World News", "Bulletin", "Zone Sport"), channelNames((PlayerFragment) shown(again)));
    }

    @Test
    public void theViewItemSwitchesGridAndListAndIsKept() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        PlayerFragment player = (PlayerFragment) shown(activity);
        // The default layout is a grid; one tap of VIEW switches to a list and renames the item so
        // it offers the grid again.
        assertTrue(((RecyclerView) player.pagerAdapter.getFragment(0).getView()).getLayoutManager() instanceof GridLayoutManager);
        clickMenu(activity, VIEW);
        assertEquals(activity.getString(R.string.menu_view_grid), player.viewMenuItem.getTitle());
        assertFalse(((RecyclerView) player.pagerAdapter.getFragment(0).getView()).getLayoutManager() instanceof GridLayoutManager);

        PlayerFragment again = (PlayerFragment) shown(openPlaylist(PLAYLIST));
        assertFalse(((RecyclerView) again.pagerAdapter.getFragment(0).getView()).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void aTenInchTabletShowsEightColumns() throws Exception {
        // The sw720dp qualifier gives a ten-inch tablet's smallest width, where the grid should
        // have eight spans.
        PlayerFragment player = (PlayerFragment) shown(openPlaylist(PLAYLIST));
        assertEquals(8, ((GridLayoutManager) ((RecyclerView) player.pagerAdapter.getFragment(0).getView()).getLayoutManager()).getSpanCount());
    }

    @Test
    public void refreshLoadsThePlaylistAgain() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        PlayerFragment player = (PlayerFragment) shown(activity);
        // The file gets a fourth channel while the player is open, so refresh has to read the file
        // again instead of reusing the parsed list.
        writeFile("list.m3u", PLAYLIST + "#EXTINF:-1,Extra\nhttp://tv/extra\n");
        clickMenu(activity, REFRESH);
        // The progress bar disappearing marks the reload as finished.
        waitUntil(() -> player.loadingProgressBar.getVisibility() == View.GONE);
        assertEquals(4, channelNames(player).size());
    }

    @Test
    public void aMissingPlayerOffersItsInstallAndAlwaysAskNamesNoPackage() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        View page = ((PlayerFragment) shown(activity)).pagerAdapter.getFragment(0).getView();
        // With the default player setting and that app not installed, tapping a channel opens an
        // install dialog; its positive button opens the store page for the app.
        clickRow(page, 0);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MX Player not found", shadowOf(install).getTitle());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the always-ask setting the play intent names no package, so the system lets the
        // user choose a player; its data is the channel's URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferencesSelectPlayerKey", "Always ask").commit();
        clickRow(page, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://tv/news", play.getDataString());
        assertNull(play.getPackage());
    }

    @Test
    public void anEmptyPlaylistHidesTheMenuAndShowsTheError() throws Exception {
        // A playlist with only the header has no channels, so the error screen replaces the player
        // and the sort item never enters the menu.
        MainActivity activity = openPlaylist("#EXTM3U\n");
        waitUntil(() -> shown(activity) instanceof ErrorFragment);
        assertEquals(activity.getString(R.string.channels_error_notfound),
                ((TextView) activity.findViewById(R.id.error_text)).getText().toString());
        assertNull(((Toolbar) activity.findViewById(R.id.file_toolbar)).getMenu().findItem(SORT));
    }
}
