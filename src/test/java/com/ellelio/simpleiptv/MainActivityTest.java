/*
 * Robolectric tests drive MainActivity end to end. They cover saved playlists, adding links and
 * files through the add-playlist dialog, loading from a local HttpServer, the error and
 * no-connection screens, the playlist limit and sharing to raise it, the file explorer and its
 * search, removal, and opening a VIEW intent. Saved state is read and written through a
 * SettingsStore under the playlistsKey and maxPlaylistSizeKey keys. The server field is set only
 * by serve and is stopped after each test.
 */
package com.ellelio.simpleiptv;

import static com.ellelio.simpleiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.CheckConnectionFragment;
import app.channels.ErrorFragment;
import app.channels.FileExplorerFragment;
import app.channels.SettingsStore;

import com.ellelio.simpleiptv.model.PlaylistInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * It stays null in tests that never call serve, so stopServer checks for null first.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Serves the playlist at /tv/list.m3u on this machine; any other path answers 404.
     */
    private String serve(String playlist) throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single "/" context receives every path, and only an exact /tv/list.m3u is found.
        server.createContext("/", exchange -> {
            byte[] body = playlist.getBytes("UTF-8");
            boolean found = exchange.getRequestURI().getPath().equals("/tv/list.m3u");
            // A length of -1 sends the 404 with no body, so the empty array written next adds
            // nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        // The returned folder ends in "/tv/", so folder + "list.m3u" answers 200 and folder +
        // "missing.m3u" answers 404.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tv/";
    }

    private SettingsStore playlistPreferences() {
        return new SettingsStore(RuntimeEnvironment.getApplication(), "PlaylistSharedPrefences");
    }

    /**
     * Types link into the add-playlist flow and confirms it, then idles so the list reflects the
     * result.
     */
    private void addLink(MainActivity activity, String link) {
        clickMenu(activity, R.id.menu_add_playlist);
        // Item 0 of the chooser is the link entry, and item 1 opens the file explorer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog linkDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(linkDialog).getView()).setText(link);
        linkDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> playlistTitles(MainActivity activity) {
        return texts(activity.findViewById(R.id.playlist_list), R.id.playlist_title);
    }

    @Test
    public void startsWithTheSavedPlaylists() {
        // The older format, whose keys "a", "b" and "d" are title, link and type.
        playlistPreferences().saveString("playlistsKey", "[{\"a\":\"Old\",\"b\":\"http://h/old.m3u\",\"d\":\"link\"}]");
        MainActivity activity = startMain();

        // As the support action bar, the toolbar shows the app's title.
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.file_toolbar)).getTitle());
        assertEquals(Arrays.asList("Old"), playlistTitles(activity));

        // A one-element array lets the lambdas count calls, because a captured local must be
        // effectively final.
        int[] calls = new int[1];
        AdManager ads = AdManager.getInstance(activity);
        ads.requestConsent(activity, () -> calls[0]++);
        ads.requestConsent(activity, () -> calls[0]++);
        // Zero or one run across the two requests passes, so the second request must not run the
        // callback again.
        assertTrue(calls[0] <= 1);
        // In the ConsentInformation stub, canRequestAds turns true once any consent update has
        // been requested.
        assertTrue(ads.canRequestAds());
    }

    @Test
    public void addsALinkAndItsTapLoadsTheChannels() throws Exception {
        String folder = serve(PLAYLIST);
        MainActivity activity = startMain();
        addLink(activity, folder + "list.m3u");
        // The title is taken from the link's last path segment, "list.m3u".
        assertEquals(Arrays.asList("list.m3u"), playlistTitles(activity));
        assertEquals(PlaylistInfo.TYPE_LINK, playlistPreferences().getPlaylists("playlistsKey").get(0).getType());

        clickRow(activity.findViewById(R.id.playlist_list), 0);
        // Channels load asynchronously, so the test waits until the player fragment has a pager
        // adapter.
        waitUntil(() -> ((PlayerFragment) shown(activity)).pagerAdapter != null);
        PlayerFragment player = (PlayerFragment) shown(activity);
        // PLAYLIST gives three pages, and the third is titled "Sport".
        assertEquals(3, player.pagerAdapter.getCount());
        assertEquals("Sport", player.pagerAdapter.getPageTitle(2));
        assertEquals(View.VISIBLE, player.pagerTabStrip.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playlist_list).getVisibility());
    }

    @Test
    public void unreadablePlaylistsEndOnTheErrorScreen() throws Exception {
        String folder = serve(PLAYLIST);
        // One file path does not exist and one link is answered 404 by the local server.
        savePlaylists(new PlaylistInfo("gone.m3u", "/no/such/gone.m3u", PlaylistInfo.TYPE_FILE),
                new PlaylistInfo("missing.m3u", folder + "missing.m3u", PlaylistInfo.TYPE_LINK));
        MainActivity activity = startMain();

        for (int row = 0; row < 2; row++) {
            clickRow(activity.findViewById(R.id.playlist_list), row);
            waitUntil(() -> shown(activity) instanceof ErrorFragment);
            String message = ((TextView) activity.findViewById(R.id.error_text)).getText().toString();
            // The message is passed as the failure text. Row 0 must name the missing path and row
            // 1 must mention 404.
            assertTrue(message, message.contains(row == 0 ? "/no/such/gone.m3u" : "404"));
            // Popping the whole back stack returns to the list before the next row is clicked.
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            idle();
        }
    }

    @Test
    public void refusesAnEmptyLinkAndTheSixthPlaylist() {
        // Four playlists are saved first, so a fifth may still be added and the limit of 5 is then
        // reached.
        savePlaylists(new PlaylistInfo("1", "http://h/1", PlaylistInfo.TYPE_LINK), new PlaylistInfo("2", "http://h/2", PlaylistInfo.TYPE_LINK),
                new PlaylistInfo("3", "http://h/3", PlaylistInfo.TYPE_LINK), new PlaylistInfo("4", "http://h/4", PlaylistInfo.TYPE_LINK));
        MainActivity activity = startMain();
        // A blank link is refused with a toast and adds nothing, which is why the next link brings
        // the count to exactly 5.
        addLink(activity, " ");
        assertEquals(activity.getString(R.string.error_empty_link), ShadowToast.getTextOfLatestToast());
        addLink(activity, "http://h/5.m3u");
        assertEquals(5, playlistTitles(activity).size());

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        clickMenu(activity, R.id.menu_add_playlist);
        // The latest dialog is still the old one, so the refused menu click opened no new chooser.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.playlist_limit_reached, 5), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingFromAnOpenPlaylistRaisesTheLimit() throws Exception {
        // With the limit set to 1, the add menu is refused at once after the playlist opens.
        playlistPreferences().saveInt("maxPlaylistSizeKey", 1);
        MainActivity activity = openPlaylist(PLAYLIST);
        clickMenu(activity, R.id.menu_add_playlist);
        assertEquals(activity.getString(R.string.playlist_limit_reached, 1), ShadowToast.getTextOfLatestToast());
        // Item 0 of the dialog shown with the limit toast starts the share intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());

        // A RESULT_OK result for the share raises the stored limit from 1 to 2.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(2, playlistPreferences().getInt("maxPlaylistSizeKey", 0));
        assertEquals(activity.getString(R.string.share_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExplorerAsksForPermissionThenPicksAFile() throws Exception {
        // The file is written under the external storage directory, as the link checked at the end
        // shows.
        writeFile("Music/a.m3u", PLAYLIST);
        MainActivity activity = startMain();
        clickMenu(activity, R.id.menu_add_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is sent with request code 1, matching the code asserted for the request above.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_MEDIA_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(shown(activity) instanceof FileExplorerFragment);
        // Row 0 is ".." and row 1 is the Music folder. Clicking row 1 enters it, and clicking row
        // 1 again picks a.m3u.
        assertEquals(Arrays.asList("..", "Music"), texts(shown(activity).getView(), R.id.text_file_name));
        clickRow(shown(activity).getView(), 1);
        assertEquals(Arrays.asList("..", "a.m3u"), texts(shown(activity).getView(), R.id.text_file_name));
        clickRow(shown(activity).getView(), 1);

        // Picking the file closes the explorer and saves its full path as the link.
        assertNull(shown(activity));
        assertEquals(Arrays.asList("a.m3u"), playlistTitles(activity));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/a.m3u").getPath(),
                playlistPreferences().getPlaylists("playlistsKey").get(0).getLink());
    }

    /**
     * Granting the permission up front opens the explorer without a request. The menu item whose
     * id is 0 is then clicked, and the tests that call this expect a search to run.
     */
    private MainActivity startSearch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = startMain();
        clickMenu(activity, R.id.menu_add_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        clickMenu(activity, 0);
        return activity;
    }

    @Test
    public void autoSearchFindsAPlaylistBelowTheFolder() throws Exception {
        writeFile("deep/er/b.m3u", PLAYLIST);
        writeFile("deep/c.M3U", PLAYLIST);
        MainActivity activity = startSearch();
        waitUntil(() -> "1 playlist found".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));

        View found = shown(activity).getView().findViewById(R.id.recycler_found_file_list);
        // Only b.m3u is expected: c.M3U, with its upper-case extension one level higher, must not
        // be listed.
        assertEquals(Arrays.asList("b.m3u"), texts(found, R.id.text_file_name));
        clickRow(found, 0);
        assertEquals(Arrays.asList("b.m3u"), playlistTitles(activity));
    }

    @Test
    public void leavingTheSearchBeforeItEndsIsSafe() {
        List<Runnable> scans = new ArrayList<>();
        // AsyncTask work is queued instead of run, so the scan finishes only after the user has
        // left.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        MainActivity activity = startSearch();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The held scans run after the back press, and the explorer must still be shown without
        // failing.
        scans.forEach(Runnable::run);
        idle();
        assertTrue(shown(activity) instanceof FileExplorerFragment);
    }

    @Test
    public void aLongPressRemovesAPlaylistForGood() {
        savePlaylists(new PlaylistInfo("one", "http://h/1", PlaylistInfo.TYPE_LINK), new PlaylistInfo("two", "http://h/2", PlaylistInfo.TYPE_LINK));
        MainActivity activity = startMain();
        idle();
        ((RecyclerView) activity.findViewById(R.id.playlist_list)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(Arrays.asList("two"), playlistTitles(activity));

        // A fresh MainActivity still lists only "two", so the removal was saved.
        assertEquals(Arrays.asList("two"), playlistTitles(startMain()));
    }

    @Test
    public void aLinkWithNoNetworkOpensTheCheckConnectionScreen() {
        savePlaylists(new PlaylistInfo("one", "http://h/1", PlaylistInfo.TYPE_LINK));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connectivity, so tapping a link opens the
        // check-connection screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        clickRow(activity.findViewById(R.id.playlist_list), 0);
        assertTrue(shown(activity) instanceof CheckConnectionFragment);

        // Its back button closes that screen and shows the playlist list again.
        activity.findViewById(R.id.btnBack).performClick();
        idle();
        assertNull(shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playlist_list).getVisibility());
    }

    @Test
    public void aViewIntentOpensItsPlaylist() {
        Uri uri = Uri.parse("content://downloads/tv/shared.m3u");
        // The resolver answers this content URI with PLAYLIST's bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(PLAYLIST.getBytes()));
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, uri));
        waitUntil(() -> ((PlayerFragment) shown(activity)).pagerAdapter != null);
        assertEquals(3, ((PlayerFragment) shown(activity)).pagerAdapter.getCount());
        // The action bar title is the URI's last path segment.
        assertEquals("shared.m3u", activity.getSupportActionBar().getTitle());
    }
}
