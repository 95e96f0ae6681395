/*
 * Test helpers that start MainActivity through Robolectric, seed saved playlists in the same store
 * and key the activity reads, write playlist files to external storage, and tap rows and menu
 * items. After each action the main looper is advanced so that posted work and fragment
 * transactions run, and waitUntil polls for results produced on background threads. The last
 * ActivityController is kept in a static field.
 */
package com.ellelio.simpleiptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.ErrorFragment;
import app.channels.SettingsStore;

import com.ellelio.simpleiptv.model.PlaylistInfo;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the app does and drives it as a user would.
 */
class AppTestSupport {

    /**
     * Three channels in two groups: only World News has a number (5), and Bulletin comes after
     * Zone Sport although it shares World News' group. ChannelScreenTest's expected orders rely on
     * this.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-num=5 group-title=\"News\",World News\nhttp://tv/news\n"
            + "#EXTINF:-1 tvg-logo=\"\" group-title=\"Sport\",Zone Sport\nhttp://tv/sport\n"
            + "#EXTINF:-1 group-title=\"News\",Bulletin\nhttp://tv/bulletin\n";

    static ActivityController<MainActivity> controller;

    static MainActivity startMain() {
        return startMain(null);
    }

    /**
     * Picasso's provider, which the manifest declares, is set up as Android would.
     */
    static MainActivity startMain(Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    static void savePlaylists(PlaylistInfo... playlists) {
        // Must run before startMain, because the activity reads the list only once, in onCreate.
        new SettingsStore(RuntimeEnvironment.getApplication(), "PlaylistSharedPrefences")
                .savePlaylists("playlistsKey", Arrays.asList(playlists));
    }

    static File writeFile(String path, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates the folders, so paths with subfolders can be written on a fresh storage root.
        file.getParentFile().mkdirs();
        // Overwrites any earlier content, which the refresh test uses to change the playlist under
        // an open player.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Saves the text as the only playlist, starts the app and taps it.
     */
    static MainActivity openPlaylist(String text) throws IOException {
        File file = writeFile("list.m3u", text);
        savePlaylists(new PlaylistInfo("list.m3u", file.getPath(), PlaylistInfo.TYPE_FILE));
        MainActivity activity = startMain();
        // Row 0 is the only playlist. The wait covers both outcomes of loading: the error screen,
        // or a player whose pager adapter has been set.
        clickRow(activity.findViewById(R.id.playlist_list), 0);
        waitUntil(() -> shown(activity) instanceof ErrorFragment
                || (shown(activity) instanceof PlayerFragment && ((PlayerFragment) shown(activity)).pagerAdapter != null));
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_playlist_fragment);
    }

    /**
     * Triggers the toolbar menu item with that id as if the user had chosen it, then idles so the
     * resulting dialog or transaction is in place.
     */
    static void clickMenu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.file_toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void clickRow(View list, int position) {
        // Lets the list lay out first, since findViewHolderForAdapterPosition returns only rows
        // that are already laid out.
        idle();
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static List<String> texts(View list, int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) list;
        // Only currently attached children are read, so rows scrolled out of view are not
        // included.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static List<String> channelNames(PlayerFragment player) {
        // Names come from the first page of the player's pager.
        return texts(player.pagerAdapter.getFragment(0).getView(), R.id.channels_name);
    }

    static void idle() {
        // Advances the paused main looper by 300 ms of its clock, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Results come from io threads: the main looper runs until the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) {
        // At most 300 tries with 10 ms of real sleep each, about three seconds in all, each
        // followed by an idle; the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    interface ErrorFragmentHolder {
    }
}
