/*
 * Loads the saved playlists from a SettingsStore into a RecyclerView, where a tap opens a playlist
 * and a long tap deletes it. Every other screen (the connection check, the file explorer, the
 * playlist finder and the player) replaces the content of frame_playlist_fragment and is pushed on
 * the back stack. A back-stack listener shows the list only while that stack is empty. As
 * OnItemSelectedListener, the activity receives the explorer screens' callbacks, pushing the next
 * screen or saving a picked file. The static theme is set in onCreate and then read by
 * resolveThemeAttribute.
 */
package com.ellelio.simpleiptv;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.model.PlaylistInfo;

import app.channels.CheckConnectionFragment;
import app.channels.DialogListAdapter;
import app.channels.FileExplorerFragment;
import app.channels.OptionItem;
import app.channels.PermissionUtils;
import app.channels.PlaylistAdapter;
import app.channels.PlaylistFinderFragment;
import app.channels.SettingsStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The start of the app: lists the saved playlists, and puts every other screen into
 * frame_playlist_fragment on the back stack, hiding the list while one is shown.
 */
public class MainActivity extends AppCompatActivity implements OnItemSelectedListener {

    /**
     * Key under which the playlist list is stored; AppTestSupport writes the same store name and
     * key to seed playlists before the app starts.
     */
    private static final String PLAYLISTS_KEY = "playlistsKey";
    /**
     * Set from the running activity in onCreate, so resolveThemeAttribute must not be called
     * before the first onCreate.
     */
    private static Resources.Theme theme;

    SettingsStore playlistPreferences;
    List<PlaylistInfo> playlists;
    PlaylistAdapter playlistAdapter;
    RecyclerView playlistList;

    /**
     * The drawable id that the running activity's theme gives the attr.
     */
    public static int resolveThemeAttribute(int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows resource references, so the id of the final resource comes back
        // instead of a reference to it.
        theme.resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything below can need resolveThemeAttribute, such as the add-file
        // option's icon.
        theme = getTheme();
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.file_toolbar));

        playlistPreferences = new SettingsStore(this, "PlaylistSharedPrefences");
        playlists = playlistPreferences.getPlaylists(PLAYLISTS_KEY);
        playlistAdapter = new PlaylistAdapter(this, playlists);
        playlistAdapter.setOnItemClickListener((view, position) -> openPlaylist(position));
        // A long tap deletes the row at once, without confirmation, and writes the shortened list
        // back so the deletion survives a restart.
        playlistAdapter.setOnItemLongClickListener((view, position) -> {
            playlistAdapter.removeAt(position);
            playlistPreferences.savePlaylists(PLAYLISTS_KEY, playlists);
        });
        playlistList = findViewById(R.id.playlist_list);
        playlistList.setLayoutManager(new LinearLayoutManager(this));
        playlistList.setAdapter(playlistAdapter);

        // The listener runs on every push and pop; the direct call sets the right state for the
        // first frame, including after a restore that left screens on the stack.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showListWhenNoScreen);
        showListWhenNoScreen();

        AdManager.getInstance(this).requestConsent(this, null);

        // A playlist opened from another app comes as a content Uri.
        Uri uri = getIntent().getData();
        // Only on a fresh start: after a rotation the player is already on the restored back
        // stack, and opening it again would stack a second copy. The title is the Uri's last path
        // segment, and link and type stay null while the Uri goes into the player's arguments.
        if (savedInstanceState == null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && uri != null) {
            openPlayer(null, uri.getLastPathSegment(), null, uri);
        }
    }

    private void showListWhenNoScreen() {
        boolean noScreen = getSupportFragmentManager().getBackStackEntryCount() == 0;
        playlistList.setVisibility(noScreen ? View.VISIBLE : View.GONE);
        if (noScreen) {
            // Clears the toolbar subtitle on the way back to the list.
            getSupportActionBar().setSubtitle(null);
        }
    }

    private void showScreen(Fragment fragment) {
        // Each screen replaces the previous one and is pushed without a name, so Back returns one
        // screen at a time and onFilePicked can pop them all at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_playlist_fragment, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The listener receives the tapped row's position in options, which is how callers tell the
     * choices apart.
     */
    private void showOptions(int title, List<OptionItem> options, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setAdapter(new DialogListAdapter(this, options), listener)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_playlist) {
            addPlaylist();
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getMaxPlaylistSize() {
        // Defaults to 5. It is read fresh on every call, so a raised limit applies at once.
        return playlistPreferences.getInt("maxPlaylistSizeKey", 5);
    }

    /**
     * At the limit adding is refused; while a playlist is open, sharing the app is offered, which
     * raises the limit through PlayerFragment.onActivityResult.
     */
    private void addPlaylist() {
        // For example, with the default limit 5 and five playlists saved, 5 >= 5 refuses a sixth.
        if (playlists.size() >= getMaxPlaylistSize()) {
            Toast.makeText(this, getString(R.string.playlist_limit_reached, getMaxPlaylistSize()), Toast.LENGTH_LONG).show();
            // Sharing is offered only when the player is the screen in the frame; on any other
            // screen the toast is all the user sees.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_playlist_fragment);
            if (shown instanceof PlayerFragment) {
                showShareDialog((PlayerFragment) shown);
            }
            return;
        }
        showOptions(R.string.menu_add_playlist, Arrays.asList(
                new OptionItem(getString(R.string.dialog_add_link), R.drawable.ic_link),
                new OptionItem(getString(R.string.dialog_add_file), resolveThemeAttribute(R.attr.file_icon))),
                (dialog, which) -> {
                    // Position 0 is the link option and any other position the file option,
                    // matching the order of the list above.
                    if (which == 0) {
                        showLinkDialog();
                    } else {
                        openFileExplorer();
                    }
                });
    }

    private void showShareDialog(PlayerFragment playerFragment) {
        showOptions(R.string.dialog_share_title, Arrays.asList(
                new OptionItem("Twitter", R.drawable.ic_twitter),
                new OptionItem("Facebook", R.drawable.ic_facebook)),
                (dialog, which) -> {
                    // Option 0 targets the first app package and option 1 the second; setPackage
                    // sends the intent straight to that app instead of to a chooser.
                    Intent share = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .setPackage(which == 0 ? "com.twitter.android" : "com.facebook.katana")
                            .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                    // The intent is started from the player fragment, so the result comes back to
                    // the fragment's onActivityResult rather than this activity's.
                    try {
                        // Request code 2 is Twitter's and 3 Facebook's.
                        playerFragment.startActivityForResult(share, which + 2);
                    } catch (ActivityNotFoundException e) {
                        // Because the package is fixed, this is thrown when that app is not
                        // installed.
                        Toast.makeText(this, R.string.not_found_app, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLinkDialog() {
        EditText linkInput = new EditText(this);
        linkInput.setHint(R.string.dialog_link_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_add_link)
                .setView(linkInput)
                .setPositiveButton(R.string.dialog_add, (dialog, which) -> {
                    String link = linkInput.getText().toString().trim();
                    if (link.isEmpty()) {
                        Toast.makeText(this, R.string.error_empty_link, Toast.LENGTH_SHORT).show();
                    } else {
                        // The title is the link's last path segment, so a link with no path gives
                        // a null title and, through PlaylistInfo, a null icon.
                        savePlaylist(new PlaylistInfo(Uri.parse(link).getLastPathSegment(), link, PlaylistInfo.TYPE_LINK));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void savePlaylist(PlaylistInfo playlist) {
        // Appends, notifies only the new last row, then saves the whole list; list order is
        // display order.
        playlists.add(playlist);
        playlistAdapter.notifyItemInserted(playlists.size() - 1);
        playlistPreferences.savePlaylists(PLAYLISTS_KEY, playlists);
    }

    private void openFileExplorer() {
        // From TIRAMISU on, audio files need READ_MEDIA_AUDIO instead of READ_EXTERNAL_STORAGE, so
        // both the check and the request depend on the SDK.
        boolean audio = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        if (PermissionUtils.hasPermission(this, audio ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Browsing always starts at the root of external storage.
            onFolderSelected(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else if (audio) {
            PermissionUtils.requestAudioPermission(this);
        } else {
            PermissionUtils.requestStoragePermission(this);
        }
    }

    /**
     * grantResults is empty when the request is cancelled, so the length check keeps index 0 in
     * range; only a granted first permission opens the explorer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is the storage request and 1 the audio one.
        if ((requestCode == 0 || requestCode == 1) && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onFolderSelected(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    @Override
    public void onFolderSelected(String path) {
        // Every folder opened pushes a new explorer screen, so Back returns to the folders visited
        // earlier.
        showScreen(FileExplorerFragment.newInstance(path));
    }

    @Override
    public void onBrowseCurrentFolder() {
        // The explorer in the frame carries its folder in its arguments under key_dir; the finder
        // starts on that folder and is pushed on top.
        Fragment explorer = getSupportFragmentManager().findFragmentById(R.id.frame_playlist_fragment);
        showScreen(PlaylistFinderFragment.newInstance(explorer.getArguments().getString("key_dir")));
    }

    @Override
    public void onFilePicked(String path) {
        // Popping with null and INCLUSIVE clears the whole back stack, so after a pick the user
        // lands on the list, which the back-stack listener then shows.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The file name becomes the title and the full path becomes the link.
        savePlaylist(new PlaylistInfo(new File(path).getName(), path, PlaylistInfo.TYPE_FILE));
    }

    /**
     * A link needs an active network; without one the check-connection screen opens instead.
     */
    private void openPlaylist(int position) {
        String type = playlistAdapter.getTypeAt(position);
        // getActiveNetworkInfo gives null when no network is active, which the check below treats
        // as offline.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // For example, a link with no network opens the connection screen, while a file always
        // goes to the player whatever the network. Any type other than TYPE_FILE, including null,
        // counts as needing the network.
        if (!PlaylistInfo.TYPE_FILE.equals(type) && (network == null || !network.isConnected())) {
            showScreen(new CheckConnectionFragment());
        } else {
            openPlayer(playlistAdapter.getLinkAt(position), playlistAdapter.getTitleAt(position), type, null);
        }
    }

    private void openPlayer(String link, String title, String type, Uri uri) {
        // The player gets everything through its arguments under these keys, together with the
        // current playlist limit.
        Bundle args = new Bundle();
        args.putString("Link", link);
        args.putString("Title", title);
        args.putString("Type", type);
        args.putParcelable("Uri", uri);
        args.putInt("PlaylistSize", getMaxPlaylistSize());
        PlayerFragment playerFragment = new PlayerFragment();
        playerFragment.setArguments(args);
        showScreen(playerFragment);
    }
}
