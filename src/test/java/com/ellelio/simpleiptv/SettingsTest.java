/*
 * Robolectric tests check that choices made in SettingsActivity change how an already open
 * playlist behaves. Each test opens the settings from MainActivity's menu, clicks a preference by
 * position, then checks the player page. Item 0 chooses the player app and item 1 turns channel
 * numbers on.
 */
package com.ellelio.simpleiptv;

import static com.ellelio.simpleiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity openSettings(MainActivity activity) {
        clickMenu(activity, R.id.menu_settings);
        // Robolectric records the started intent without launching it, so the settings activity is
        // built from that intent here.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    private void clickPreference(SettingsActivity settings, int position) {
        // The view is null and the id 0; only the position selects the preference.
        settings.getListView().performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void choosingVlcMakesATapStartVlc() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        clickPreference(openSettings(activity), 0);
        // Item 2 of the player dialog picks VLC, and installing its package lets a tap hand the
        // stream to it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(activity.getPackageManager()).installPackage(vlc);

        clickRow(((PlayerFragment) shown(activity)).pagerAdapter.getFragment(0).getView(), 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The tap must start VLC with the first channel's link as data and its name as the "title"
        // extra.
        assertEquals("org.videolan.vlc", play.getPackage());
        assertEquals("http://tv/news", play.getDataString());
        assertEquals("World News", play.getStringExtra("title"));
    }

    @Test
    public void turningNumbersOnRedrawsTheOpenPage() throws Exception {
        MainActivity activity = openPlaylist(PLAYLIST);
        clickPreference(openSettings(activity), 1);
        // After pausing and resuming, the first channel is listed as "5. World News" instead of
        // plain "World News".
        controller.pause().resume();
        assertEquals("5. World News", channelNames((PlayerFragment) shown(activity)).get(0));
    }
}
