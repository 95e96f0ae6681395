/*
 * Searches a directory tree for playlist files on a background AsyncTask and lists them; tapping
 * one reports its absolute path to the host activity. onAttach requires the host to implement
 * OnItemSelectedListener. onActivityCreated creates the list and starts the task with the root
 * directory argument. onPreExecute resets the UI and clears the list, doInBackground fills it
 * through the recursive scanDirectory, and onPostExecute shows the list with a count in the
 * toolbar subtitle, or a not-found message.
 */
package app.channels;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.OnItemSelectedListener;
import com.ellelio.simpleiptv.R;
import com.ellelio.simpleiptv.model.OpenFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFinderFragment extends Fragment {

    OnItemSelectedListener listener;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    FileListAdapter adapter;
    /**
     * Filled on the background thread during the scan and read on the main thread only after
     * onPostExecute, so the two never touch it at the same time.
     */
    List<OpenFileInfo> playlists;
    ProgressBar progressBar;
    TextView errorText;

    public PlaylistFinderFragment() {

    }

    /**
     * The root directory is stored as an argument, which getRootDir reads back when the search
     * starts.
     */
    public static PlaylistFinderFragment newInstance(String rootDir) {
        PlaylistFinderFragment fragment = new PlaylistFinderFragment();
        Bundle args = new Bundle();
        args.putString("key_root_dir", rootDir);
        fragment.setArguments(args);
        return fragment;
    }

    private void showPlaylists(List<OpenFileInfo> playlists) {
        adapter = new FileListAdapter(getActivity(), playlists, true);
        recyclerView.setAdapter(adapter);

        adapter.setOnFileClickListener(new FileListAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(OpenFileInfo openFileInfo) {
                // Hands the host the file's absolute path rather than the File object.
                listener.onFilePicked(openFileInfo.getFile().getAbsolutePath());
            }
        });
    }

    private void setupRecycler() {
        playlists = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here fails fast at attach time, and the message names the host that lacks the
        // interface.
        try {
            listener = (OnItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auto_find_file, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_found_file_list);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorText = rootView.findViewById(R.id.error_find_file);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before the task starts, because onPreExecute clears the list this creates.
        setupRecycler();

        SearchTask searchTask = new SearchTask();
        searchTask.execute(getRootDir());
    }

    private String getRootDir() {
        return getArguments().getString("key_root_dir");
    }

    private void showNoPlaylistsFound() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.no_playlist_found));
    }

    private Toolbar getToolbar() {
        return getActivity().findViewById(R.id.file_toolbar);
    }

    // Recursively collects all .m3u files below the given directory.
    private void scanDirectory(String rootDir) {
        File root = new File(rootDir);
        // listFiles returns null when the path is not a readable directory, so such folders are
        // skipped silently.
        File[] filesAndFolders = root.listFiles();

        if (filesAndFolders==null) {
            return;
        }
        // Depth-first: each subfolder is fully searched before the next entry of the current
        // folder.
        for (int i=0; i<filesAndFolders.length; i++) {
            if(filesAndFolders[i].isDirectory()){
                scanDirectory(filesAndFolders[i].getAbsolutePath());
            } else {
                // The match is case-sensitive and exact, so "a.M3U" and "a.m3u8" are not
                // collected.
                if (filesAndFolders[i].getName().endsWith(".m3u")) {
                    playlists.add(new OpenFileInfo(filesAndFolders[i], 2));
                }
            }
        }
    }

    /**
     * Runs the scan once per start; the UI work happens in the callbacks that run on the main
     * thread.
     */
    private class SearchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            scanDirectory(params[0]);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears a count left from an earlier search while the new one runs.
            getToolbar().setSubtitle(null);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.searching_playlists));
            recyclerView.setAdapter(null);
            playlists.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment that was left while the scan ran has no activity to show the result in.
            if (!isAdded()) {
                return;
            }

            if (progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
            if (errorText!=null) {
                errorText.setVisibility(View.GONE);
            }
            // For example, 3 files found give the plural string for a quantity of 3 as the
            // subtitle.
            if (playlists.size()>0) {
                showPlaylists(playlists);

                getToolbar().setSubtitle(getResources().getQuantityString(R.plurals.x_playlist_found, playlists.size(), playlists.size()));

            } else {
                // Show no files found error
                showNoPlaylistsFound();

            }
        }
    }

}
