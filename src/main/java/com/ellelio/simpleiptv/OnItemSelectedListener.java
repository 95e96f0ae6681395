/*
 * Callbacks the file-browsing screens send up to MainActivity, which pushes the next screen or
 * saves the file.
 */
package com.ellelio.simpleiptv;

/**
 * What FileExplorerFragment and PlaylistFinderFragment report to their host activity.
 */
public interface OnItemSelectedListener {

    void onFolderSelected(String path);

    void onFilePicked(String path);

    void onBrowseCurrentFolder();
}
