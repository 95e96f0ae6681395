/*
 * Shows the contents of one directory as a list, with the parent entry first, then subfolders,
 * then files, and passes taps to the host activity. The start path comes from the arguments; once
 * the activity exists the list is set up and filled. The host decides what a tap means: folders,
 * including the parent, go to onFolderSelected and files to onFilePicked, while a toolbar item
 * asks it to search the current folder. The host must implement OnItemSelectedListener or
 * attaching fails.
 */
package app.channels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.MainActivity;
import com.ellelio.simpleiptv.OnItemSelectedListener;
import com.ellelio.simpleiptv.R;
import com.ellelio.simpleiptv.model.OpenFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileExplorerFragment extends Fragment {

    OnItemSelectedListener listener;
    FileListAdapter adapter;
    List<OpenFileInfo> entries;
    List<OpenFileInfo> files;
    MenuItem autoSearchItem;
    RecyclerView fileList;
    RecyclerView.LayoutManager layoutManager;

    private String getDirectoryArg() {
        return getArguments().getString("key_dir");
    }

    private Toolbar getToolbar() {
        // The toolbar belongs to the host activity's layout, not to this fragment's view.
        return getActivity().findViewById(R.id.file_toolbar);
    }

    /**
     * Stores the start directory under key_dir, read back by getDirectoryArg when the list is
     * first shown.
     */
    public static FileExplorerFragment newInstance(String startDir) {
        Bundle args = new Bundle();
        args.putString("key_dir", startDir);
        FileExplorerFragment fragment = new FileExplorerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view was found in onCreateView, so it exists here; setupFileList must run first
        // because showDirectory clears and fills the lists it creates.
        setHasOptionsMenu(true);
        setupFileList();
        showDirectory(getDirectoryArg());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface is rejected here with a message naming
            // it, before any tap needs the listener.
            listener = (OnItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    "OnItemSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added without an explicit id, so onOptionsItemSelected matches it by the id
        // stored on this item.
        autoSearchItem = menu.add(getString(R.string.menu_auto_search_file));
        MenuItemCompat.setShowAsAction(autoSearchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        autoSearchItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.auto_search_icon));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_explorer, container, false);
        fileList = rootView.findViewById(R.id.recycler_file_list);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == autoSearchItem.getItemId()) {
            listener.onBrowseCurrentFolder();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupFileList() {
        entries = new ArrayList<OpenFileInfo>();
        files = new ArrayList<OpenFileInfo>();
        layoutManager = new LinearLayoutManager(getActivity());
        fileList.setLayoutManager(layoutManager);
    }

    private void showDirectory(String directory) {
        entries.clear();
        files.clear();
        getToolbar().setSubtitle(directory);
        File currentDirectory = new File(directory);
        // The root directory has no parent and so gets no .. entry; type 0 marks the parent, 1 a
        // folder and 2 a file.
        if (currentDirectory.getParentFile() != null) {
            entries.add(new OpenFileInfo("..", currentDirectory.getParentFile(), 0));
        }
        // listFiles returns null when the path is not a readable directory; then only the ..
        // entry, if any, is shown.
        File[] listFiles = currentDirectory.listFiles();
        if (listFiles != null) {
            // Sorting before the split keeps folders and files each in path order; all files are
            // appended after all folders.
            Arrays.sort(listFiles);
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    entries.add(new OpenFileInfo(file, 1));
                } else {
                    files.add(new OpenFileInfo(file, 2));
                }
            }
            entries.addAll(files);
        }
        // A new adapter is bound on each call and wraps the entries list itself.
        adapter = new FileListAdapter(getActivity(), entries);
        fileList.setAdapter(adapter);
        adapter.setOnFileClickListener(new FileListAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(OpenFileInfo fileInfo) {
                String selectedItem = fileInfo.getFile().getAbsolutePath();
                if (fileInfo.getFileType() == 1 || fileInfo.getFileType() == 0) {
                    listener.onFolderSelected(selectedItem);
                } else {
                    listener.onFilePicked(selectedItem);
                }
            }
        });
    }

}
