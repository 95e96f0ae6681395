/*
 * Shows the channels of one playlist as a pager of category pages, with action-bar items for
 * search, list or grid view, refresh and sort. loadPlaylist stores the source, clears the lists,
 * shows the loading views and asks ChannelsViewModel to load. The view model's result LiveData
 * then hands an M3uParser to onPlaylistLoaded, which builds the pager, and its error LiveData
 * replaces this fragment with ErrorFragment. onCreateView must run before the first load in
 * onViewCreated, because showLoading clears the lists and uses the loading views that onCreateView
 * sets up. The view and sort modes are saved in a SettingsStore and applied again by re-attaching
 * the pager adapter through showPage.
 */
package com.ellelio.simpleiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerTabStrip;

import com.ellelio.simpleiptv.model.CategoryInfo;
import com.ellelio.simpleiptv.model.ChannelsInfo;

import app.channels.CategoryPagerAdapter;
import app.channels.ChannelsFragment;
import app.channels.ChannelsViewModel;
import app.channels.ErrorFragment;
import app.channels.M3uParser;
import app.channels.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends Fragment {

    /**
     * Scoped to this fragment through ViewModelProvider; its LiveData is observed with the view
     * lifecycle owner.
     */
    private ChannelsViewModel viewModel;

    TextView loadingText;
    ProgressBar loadingProgressBar;

    CustomViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    PagerTabStrip pagerTabStrip;

    MenuItem sortMenuItem;
    MenuItem viewMenuItem;
    MenuItem searchMenuItem;
    MenuItem refreshMenuItem;

    ActionBar actionBar;

    View rootView;
    Menu optionsMenu;

    /**
     * Replaced by the parser's lists in onPlaylistLoaded and cleared in place by showLoading, so
     * they must be non-null before any load begins.
     */
    List<CategoryInfo> categories;
    List<ChannelsInfo> channels;

    SettingsStore playlistPreferences;
    SettingsStore channelsPreferences;
    ChannelsFragment channelsFragment;
    String link,title,type;
    Uri uri;

    /**
     * Page that was shown before the search view opened; collapsing the search returns to it.
     */
    int savedPagerPosition;
    /**
     * Static, so it is shared by every instance. When it is set, onResume re-attaches the adapter
     * once; loadPreferences resets it to false.
     */
    static boolean needsReload;

    /**
     * Loaded from channelsViewKey. The menu code handles only 0 and 1 and toggles between them.
     */
    int viewMode = 0;
    /**
     * Index of the chosen entry in menu_sort_channels_items, saved under channelsSortKey.
     */
    int sortMode = 0;

    /**
     * Runs on the main thread as the result observer. The null checks let it run even if a view
     * field was never found.
     */
    private void onPlaylistLoaded(M3uParser parser) {
        categories = parser.getCategories();
        channels = parser.getChannels();

        if(loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
        if(loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }

        setupPager();

        // setupPager has just turned the options menu on, so an empty playlist turns it off again
        // before the error page replaces this fragment.
        if(channels.size() == 0) {
            setHasOptionsMenu(false);
            showError(getString(R.string.channels_error_notfound));
        }
    }

    private void initLists()
    {
        channels = new ArrayList<ChannelsInfo>();
        categories = new ArrayList<CategoryInfo>();
    }

    private void setupPager() {
        if (viewPager != null) {
            // A new adapter is built on every load from the current categories, using the child
            // fragment manager so the pages belong to this fragment.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), getActivity(), categories);
            viewPager.setAdapter(pagerAdapter);

            // With one category or none the tab strip stays hidden, as set in onCreateView and
            // showLoading.
            if(pagerAdapter.getCount() > 1) {
                pagerTabStrip.setVisibility(View.VISIBLE);
                // On phone layouts from Lollipop on, the shadow moves from the action bar to the
                // tab strip, so the two read as a single bar.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getResources().getString(R.string.screen_type).equals("phone")) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setElevation(0);
                        pagerTabStrip.setElevation(8);
                    }
                }
            }
        }

        setHasOptionsMenu(true);
    }

    /**
     * Both stores read 0 when a key is missing, so a first run starts in view mode 0 with sort
     * entry 0.
     */
    private void loadPreferences()
    {
        channelsPreferences = new SettingsStore(getActivity(), "ChannelsSharedPreferences");
        playlistPreferences = new SettingsStore(getActivity(), "PlaylistSharedPrefences");

        viewMode = channelsPreferences.getInt("channelsViewKey", 0);
        sortMode = channelsPreferences.getInt("channelsSortKey", 0);
        needsReload = false;
    }

    /**
     * The error page replaces frame_playlist_fragment in the activity's fragment manager and is
     * added to the back stack, so Back returns to the previous content.
     */
    private void showError(String errorMessage) {
        Fragment errorFragment = new ErrorFragment();
        Bundle errorBundle = new Bundle();
        errorBundle.putString("ErrorMessage", errorMessage);
        errorFragment.setArguments(errorBundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_playlist_fragment, errorFragment, "ErrorFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * The options menu stays hidden until setupPager turns it on again once a result arrives.
     */
    public void showLoading() {
        channels.clear();
        categories.clear();
        setHasOptionsMenu(false);

        if(pagerTabStrip != null) {
            pagerTabStrip.setVisibility(View.GONE);
        }

        loadingProgressBar.setVisibility(View.VISIBLE);

        // Places the loading text below the progress bar by adding a RelativeLayout rule to its
        // existing layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)loadingText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.loading_progress_bar);
        loadingText.setLayoutParams(layoutParams);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading);
    }

    /**
     * The adapter is detached first so the old playlist's pages are not shown during loading. The
     * source is kept in fields so that Refresh can reload it.
     */
    public void loadPlaylist(String link,String title,String type,Uri uri) {

        viewPager.setAdapter(null);

        this.link = link;
        this.title = title;
        this.type = type;
        this.uri = uri;

        showLoading();
        // The result comes back asynchronously through the observers registered in onViewCreated.
        viewModel.loadPlaylist(this.link, this.uri, this.type);
    }

    /**
     * Setting the adapter again, even the same instance, makes the pager rebuild its pages; it is
     * used after a mode change or a search ends.
     */
    public void showPage(int pageNumber){
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pageNumber);
    }

    /**
     * Runs after onViewCreated, so title already holds the value from the first load's arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(title);
    }

    // A successful share raises the stored playlist limit by one, once per share target
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share result 2 counts only with RESULT_OK and is guarded by twitterShareStatusKey, so it
        // can add one at most once.
        if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                // The new limit is based on the PlaylistSize argument, not on the stored value.
                // For example, an argument of 5 saves 6, and an argument of 7 or more saves
                // nothing.
                int maxPlaylistSize = getArguments().getInt("PlaylistSize");
                boolean twitterShareStatus = playlistPreferences.getBoolean("twitterShareStatusKey", false);
                if(maxPlaylistSize < 7  && !twitterShareStatus) {
                    maxPlaylistSize = maxPlaylistSize + 1;
                    playlistPreferences.saveInt("maxPlaylistSizeKey",maxPlaylistSize);
                    playlistPreferences.saveBoolean("twitterShareStatusKey",true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.share_successful), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Share result 3 is handled whatever its result code, under its own flag
        // facebookShareStatusKey. For example, PlaylistSize 6 with the flag unset saves 7 and sets
        // the flag, and a second result changes nothing.
        if(requestCode == 3){
            int maxPlaylistSize = getArguments().getInt("PlaylistSize");
            boolean facebookShareStatus = playlistPreferences.getBoolean("facebookShareStatusKey",false);
            if(maxPlaylistSize < 7  && !facebookShareStatus) {
                maxPlaylistSize = maxPlaylistSize + 1;
                playlistPreferences.saveInt("maxPlaylistSizeKey",maxPlaylistSize);
                playlistPreferences.saveBoolean("facebookShareStatusKey",true);
                Toast.makeText(getActivity(), getResources().getString(R.string.share_successful), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;

        SearchManager searchManager =(SearchManager)getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        // The search view is built in code with the action bar's themed context, so that it
        // matches the toolbar styling.
        SearchView searchView = new SearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());

        // A very large maximum width lets the expanded search field fill the whole action bar.
        searchView.setMaxWidth(2560000);

        // Zero-size layout params collapse the magnifier icon inside the field without removing
        // it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
        ImageView searchViewIcon = searchView.findViewById(R.id.search_mag_icon);
        searchViewIcon.setLayoutParams(layoutParams);

        View searchPlate = searchView.findViewById(R.id.search_plate);

        TextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextSize(22);

        if (searchPlate != null)
            searchPlate.setBackgroundColor(Color.TRANSPARENT);

        // Not iconified, so the text field appears at once when the search item expands.
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(getResources().getString(R.string.menu_search_channels));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Item ids are 1 for search, 2 for view, 4 for refresh and 3 for sort. The orders run 1 to
        // 4, which puts refresh before sort, and onOptionsItemSelected matches on these items'
        // ids.
        int menuGroupId = Menu.NONE;
        int menuItemId = 1;
        int menuItemOrder = 1;
        int menuItemTitle = R.string.menu_search_channels;
        searchMenuItem = menu.add(menuGroupId, menuItemId, menuItemOrder,menuItemTitle);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        searchMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.search_menu_icon));

        // The view item offers the other mode: mode 0 shows the list title and icon, and mode 1
        // shows the grid ones.
        if(viewMode == 0) {
            menuItemId = 2; menuItemOrder = 2;
            menuItemTitle = R.string.menu_view_list;
            viewMenuItem = menu.add(menuGroupId, menuItemId, menuItemOrder,menuItemTitle);
            MenuItemCompat.setShowAsAction(viewMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

            viewMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.view_menu_list_icon));
        }
        else if(viewMode == 1){
            menuItemId = 2; menuItemOrder = 2;
            menuItemTitle = R.string.menu_view_grid;
            viewMenuItem = menu.add(menuGroupId, menuItemId, menuItemOrder,menuItemTitle);
            MenuItemCompat.setShowAsAction(viewMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            viewMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.view_menu_grid_icon));
        }

        menuItemId = 4; menuItemOrder = 3;
        menuItemTitle = R.string.menu_refresh;
        refreshMenuItem = menu.add(menuGroupId, menuItemId, menuItemOrder,menuItemTitle);
        MenuItemCompat.setShowAsAction(refreshMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        refreshMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.refresh_menu_icon));

        menuItemId = 3; menuItemOrder = 4;
        menuItemTitle = R.string.menu_sort_channels;
        sortMenuItem = menu.add(menuGroupId, menuItemId, menuItemOrder,menuItemTitle);
        MenuItemCompat.setShowAsAction(sortMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        sortMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.sort_menu_icon));


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // The query is lowercased before filtering, and only the page-0 fragment captured
                // when the search opened is filtered; until that happens, channelsFragment is null
                // and the text is ignored.
                query = query.toLowerCase();
                if (channelsFragment != null) {
                    channelsFragment.filterChannels(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling with the
                // searchable info set above.
                return false;
            }

        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Undoes every change made in onMenuItemActionExpand: paging is enabled again, the
                // saved page is shown, the tab strip and elevation are restored when there are
                // several pages, and all menu items are shown.
                viewPager.setPagingEnabled(true);
                showPage(savedPagerPosition);

                if(pagerAdapter.getCount() > 1) {
                    pagerTabStrip.setVisibility(View.VISIBLE);
                    if (getResources().getString(R.string.screen_type).equals("phone")) {
                        ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0);
                    }
                }

                for(int i=0;i<optionsMenu.size();i++) {
                    optionsMenu.getItem(i).setVisible(true);
                }
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Searching filters the first page, so paging is locked while the search is open
                savedPagerPosition = viewPager.getCurrentItem();
                // The jump to page 0 is not animated, so the fragment fetched next is the one on
                // screen.
                viewPager.setCurrentItem(0, false);
                channelsFragment = (ChannelsFragment) pagerAdapter.getFragment(0);

                viewPager.setPagingEnabled(false);
                pagerTabStrip.setVisibility(View.GONE);
                if (getResources().getString(R.string.screen_type).equals("phone")) {
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(8);
                }

                // Every item in the options menu is hidden while the search is open; collapsing
                // the search shows them all again.
                for(int i=0;i<optionsMenu.size();i++) {
                    optionsMenu.getItem(i).setVisible(false);
                }

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);

        loadingText = rootView.findViewById(R.id.loading_text);
        loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);

        viewPager = rootView.findViewById(R.id.view_pager);
        pagerTabStrip = rootView.findViewById(R.id.view_pager_title_strip);
        // Hidden until setupPager finds more than one category page.
        pagerTabStrip.setVisibility(View.GONE);

        // Must come before onViewCreated, where loadPlaylist calls showLoading, which clears these
        // lists.
        initLists();

        loadPreferences();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Restores the app name that onActivityCreated replaced with the playlist title.
        actionBar.setTitle(R.string.app_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id == sortMenuItem.getItemId()){

            // The current sortMode is preselected. Picking an entry saves it, re-attaches the
            // pager at the current page and closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.menu_sort_channels)
                    .setSingleChoiceItems(R.array.menu_sort_channels_items, sortMode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortMode = which;
                            channelsPreferences.saveInt("channelsSortKey", sortMode);
                            showPage(viewPager.getCurrentItem());
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
            // The sort item returns here; the view and refresh items fall through to the
            // superclass call.
            return true;
        }

        if(id == viewMenuItem.getItemId()){
            // Toggles between 0 and 1 and swaps the title and icon to offer the mode not now in
            // use.
            if(viewMode == 0){
                viewMenuItem.setTitle(R.string.menu_view_grid);
                viewMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.view_menu_grid_icon));
                viewMode = 1;
            }
            else if(viewMode == 1){
                viewMenuItem.setTitle(R.string.menu_view_list);
                viewMenuItem.setIcon(MainActivity.resolveThemeAttribute(R.attr.view_menu_list_icon));
                viewMode = 0;
            }

            channelsPreferences.saveInt("channelsViewKey", viewMode);
            showPage(viewPager.getCurrentItem());

        }

        if(id == refreshMenuItem.getItemId()){
            // Reloads from the link, title, type and uri saved by the previous loadPlaylist.
            loadPlaylist(link,title,type,uri);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a reload requested through the static flag once, then clears the flag so later
        // resumes skip it.
        if (needsReload) {
            showPage(viewPager.getCurrentItem());
            needsReload = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication());
        viewModel = new ViewModelProvider(this, factory).get(ChannelsViewModel.class);
        // The first load takes Link, Title, Type and the parcelable Uri from the arguments;
        // without arguments nothing loads.
        if (getArguments() != null) {
            loadPlaylist(getArguments().getString("Link"),getArguments().getString("Title"),getArguments().getString("Type"),
                    getArguments().getParcelable("Uri"));
        }
        // Observers are added after the load starts. LiveData gives a new observer its latest
        // value, so a result posted first is still delivered, and both observers stop with the
        // view lifecycle.
        viewModel.getResult().observe(getViewLifecycleOwner(), this::onPlaylistLoaded);
        viewModel.getErrorMessage().observe(getViewLifecycleOwner(), this::showError);
    }

}
