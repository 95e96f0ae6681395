/*
 * Shows the channels of one category, or of every category, in a grid or a list, and opens a
 * tapped channel in the external video player chosen in the settings. onCreateView inflates the
 * layout, loads the sort and view modes and picks the grid column count. onViewCreated then
 * observes a ChannelsViewModel shared through the parent fragment. Every emission goes through
 * showChannels, which copies the list into the displayed list and a master copy, sorts, and builds
 * a new adapter. filterChannels narrows the displayed list from the master copy and re-sorts it in
 * place. The click listener launches the chosen player by package, falls back to a second package,
 * and otherwise offers an install page.
 */
package app.channels;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellelio.simpleiptv.R;
import com.ellelio.simpleiptv.model.CategoryInfo;
import com.ellelio.simpleiptv.model.ChannelsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelsFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ChannelsAdapter adapter;
    /**
     * Displayed list, handed by reference to the adapter; sortChannels and filterChannels change
     * it in place, so any change must be followed by a notify on the adapter.
     */
    List<ChannelsInfo> channels;
    /**
     * Unfiltered copy of the last emission, the source that filterChannels rebuilds the displayed
     * list from.
     */
    List<ChannelsInfo> allChannels;

    /**
     * Sort mode 0 to 4 as listed above sortChannels; unknown values sort as mode 0.
     */
    int sortMode;
    /**
     * 0 selects the grid and 1 the list, as in setupRecycler.
     */
    int viewMode;

    ActionBar actionBar;
    SharedPreferences sharedPreferences;
    /**
     * Separate store named "ChannelsSharedPreferences" for sort and view modes, while
     * sharedPreferences holds the default preferences read for the player choice.
     */
    SettingsStore preferences;

    /**
     * Grid span count; onCreateView overwrites it from the screen_type resource before any grid is
     * built.
     */
    int columnCount = 3;
    ViewPager pager;

    private ChannelsViewModel viewModel;

    public ChannelsFragment() {

    }

    /**
     * The category travels as a Serializable argument; a null category leaves that key null, and
     * onViewCreated then observes all channels instead of one category.
     */
    public static ChannelsFragment newInstance(CategoryInfo category) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        args.putSerializable("categoryInfo", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports true unless the package manager throws NameNotFoundException for the name, so any
     * other outcome counts as installed; it needs an attached activity.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Runs on every LiveData emission; fresh lists mean sorting and filtering never touch the
     * ViewModel's list, and any earlier filter is dropped because the full emission is shown
     * again.
     */
    private void showChannels(List<ChannelsInfo> channelsInfo) {
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();

        channels.addAll(channelsInfo);
        allChannels.addAll(channelsInfo);
        // Sorting before the adapter exists means the first layout already shows the saved order
        // without a notify call.
        sortChannels(sortMode);

        // A new adapter and listener are built on every emission, which also resets the scroll
        // position.
        setupRecycler();
    }

    /**
     * Must run before setupRecycler, which reads viewMode, and before showChannels, which reads
     * sortMode; both default to 0, giving insertion order in a grid.
     */
    private void loadPreferences() {
        preferences = new SettingsStore(getActivity(), "ChannelsSharedPreferences");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sortMode = preferences.getInt("channelsSortKey", 0);
        viewMode = preferences.getInt("channelsViewKey", 0);
    }

    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.channels_recycler_view);
        // Fixed size tells the RecyclerView that item changes do not resize the view itself, so it
        // skips a full relayout on updates.
        recyclerView.setHasFixedSize(true);

        // 0 = grid, 1 = list
        if (viewMode == 0) {
            // Grid rows use the channels_view layout with columnCount columns, for example 3 on a
            // phone.
            adapter = new ChannelsAdapter(getActivity(), channels, R.layout.channels_view);
            layoutManager = new GridLayoutManager(getActivity(), columnCount);
        } else if (viewMode == 1) {
            adapter = new ChannelsAdapter(getActivity(), channels, R.layout.channels_view_list);
            // List rows use a separate layout in a single vertical column.
            layoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // The player preference is read at tap time, so changing it in the settings applies to the
        // next tap without rebuilding the list.
        adapter.setOnChannelClickListener(new ChannelsAdapter.OnChannelClickListener() {

            @Override
            public void onChannelClick(final String channelName, final String channelUrl) {
                // When unset, the first player option is assumed. Each named option tries its
                // first package, then its second, and otherwise shows a dialog offering to install
                // it; "Always ask" leaves the choice to the system, and any other value makes the
                // tap do nothing.
                String player = sharedPreferences.getString("preferencesSelectPlayerKey", "MX Player");
                if (player.equals("MX Player")) {
                    if (isPackageInstalled("com.mxtech.videoplayer.pro")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(channelUrl);
                        // Pinning the package sends the stream only to that app; if it has no
                        // activity for the URI, startActivity throws and a toast is shown instead.
                        intent.setPackage("com.mxtech.videoplayer.pro");
                        intent.setData(uri);
                        intent.putExtra("title", channelName);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                        }
                    } else if (isPackageInstalled("com.mxtech.videoplayer.ad")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(channelUrl);
                        intent.setPackage("com.mxtech.videoplayer.ad");
                        // Names the exact activity as well as the package, so the system does not
                        // need to resolve one inside that app.
                        intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                        intent.setData(uri);
                        intent.putExtra("title", channelName);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Title and message are format strings filled with the preference value,
                        // so they show the same player name the user picked.
                        new AlertDialog.Builder(ChannelsFragment.this.getActivity())
                                .setTitle(String.format(getResources().getString(R.string.dialog_x_app_not_found_title), player))
                                .setMessage(String.format(getResources().getString(R.string.dialog_x_app_not_found_message), player))
                                .setPositiveButton(R.string.dialog_x_app_not_found_install, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The install link opens the store entry of the second
                                        // package checked, not the first.
                                        intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // Shown when no app on the device handles market URIs;
                                            // the message format is reused with the store's name.
                                            Toast.makeText(ChannelsFragment.this.getActivity(), String.format(getResources().getString(R.string.dialog_x_app_not_found_message), "Google Play"), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only closes the dialog; the channel is not
                                        // opened.
                                        dialog.cancel();
                                    }

                                })
                                .create()
                                .show();
                    }
                } else if (player.equals("BSPlayer")) {
                    // Same two-step lookup as the branch above, with the first package preferred
                    // over the second.
                    if (isPackageInstalled("com.bsplayer.bspandroid.full")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(channelUrl);
                        intent.setPackage("com.bsplayer.bspandroid.full");
                        intent.setData(uri);
                        intent.putExtra("title", channelName);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                        }
                    } else if (isPackageInstalled("com.bsplayer.bspandroid.free")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(channelUrl);
                        intent.setPackage("com.bsplayer.bspandroid.free");
                        intent.setData(uri);
                        intent.putExtra("title", channelName);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new AlertDialog.Builder(ChannelsFragment.this.getActivity())
                                .setTitle(String.format(getResources().getString(R.string.dialog_x_app_not_found_title), player))
                                .setMessage(String.format(getResources().getString(R.string.dialog_x_app_not_found_message), player))
                                .setPositiveButton(R.string.dialog_x_app_not_found_install, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // As above, the store entry opened belongs to the second
                                        // package checked.
                                        intent.setData(Uri.parse("market://details?id=com.bsplayer.bspandroid.free"));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ChannelsFragment.this.getActivity(), String.format(getResources().getString(R.string.dialog_x_app_not_found_message), "Google Play"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }

                                })
                                .create()
                                .show();
                    }
                } else if (player.equals("VLC")) {
                    // The first package is preferred over the second; both are launched with the
                    // same intent shape.
                    if (isPackageInstalled("org.videolan.vlc")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(channelUrl);
                        intent.setPackage("org.videolan.vlc");
                        intent.setData(uri);
                        intent.putExtra("title", channelName);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                        }
                    } else if (isPackageInstalled("org.videolan.vlc.betav7neon")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(channelUrl);
                        intent.setPackage("org.videolan.vlc.betav7neon");
                        intent.setData(uri);
                        intent.putExtra("title", channelName);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new AlertDialog.Builder(ChannelsFragment.this.getActivity())
                                .setTitle(String.format(getResources().getString(R.string.dialog_x_app_not_found_title), player))
                                .setMessage(String.format(getResources().getString(R.string.dialog_x_app_not_found_message), player))
                                .setPositiveButton(R.string.dialog_x_app_not_found_install, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Unlike the other two players, this install link opens
                                        // the store entry of the first package checked.
                                        intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ChannelsFragment.this.getActivity(), String.format(getResources().getString(R.string.dialog_x_app_not_found_message), "Google Play"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }

                                })
                                .create()
                                .show();
                    }
                } else if (player.equals("Always ask")) {
                    // No package is set, so the system resolves the handler for the stream URI and
                    // may let the user choose one.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channelUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ChannelsFragment.this.getActivity(), getResources().getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 0 = as added, 1 = A-Z, 2 = Z-A, 3 = tvg number ascending, 4 = tvg number descending
    private void sortChannels(int mode) {
        // Collections.sort is stable, so channels that compare equal keep their current relative
        // order. For example, names "b", "A", "c" give A, b, c in mode 1 and c, b, A in mode 2.
        switch (mode) {
            case 0:
                Collections.sort(channels, new Comparator<ChannelsInfo>() {
                    @Override
                    public int compare(ChannelsInfo a, ChannelsInfo b) {
                        return a.getAddedNum() - b.getAddedNum();
                    }
                });
                break;
            case 1:
                Collections.sort(channels, new Comparator<ChannelsInfo>() {
                    @Override
                    public int compare(ChannelsInfo a, ChannelsInfo b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                break;
            case 2:
                Collections.sort(channels, new Comparator<ChannelsInfo>() {
                    @Override
                    public int compare(ChannelsInfo a, ChannelsInfo b) {
                        // Negating the case-insensitive comparison reverses it, so equal names
                        // still compare as 0.
                        return a.getName().compareToIgnoreCase(b.getName()) * (-1);
                    }
                });
                break;
            case 3:
                Collections.sort(channels, new Comparator<ChannelsInfo>() {
                    @Override
                    public int compare(ChannelsInfo a, ChannelsInfo b) {
                        return a.getTvgNum() - b.getTvgNum();
                    }
                });
                break;
            case 4:
                Collections.sort(channels, new Comparator<ChannelsInfo>() {
                    @Override
                    public int compare(ChannelsInfo a, ChannelsInfo b) {
                        // Operands are swapped to sort descending; tvg numbers 1, 7, 3 come out 7,
                        // 3, 1.
                        return b.getTvgNum() - a.getTvgNum();
                    }
                });
                break;
            default:
                // Any mode outside 0 to 4 falls back to insertion order.
                Collections.sort(channels, new Comparator<ChannelsInfo>() {
                    @Override
                    public int compare(ChannelsInfo a, ChannelsInfo b) {
                        return a.getAddedNum() - b.getAddedNum();
                    }
                });
                break;
        }
    }

    /**
     * Needs showChannels to have run, so that both lists and the adapter exist. Names are
     * lowercased but the query is not, so the caller must pass lowercase text: "new" matches "BBC
     * News", while "New" matches nothing.
     */
    public void filterChannels(String query) {
        // Cleared in place because the adapter holds this same list object.
        channels.clear();
        if (query.length() == 0) {
            // An empty query restores every channel of the last emission.
            channels.addAll(allChannels);
        } else {
            for (int i = 0; i < allChannels.size(); i++) {
                if (allChannels.get(i).getName().toLowerCase().contains(query)) {
                    channels.add(allChannels.get(i));
                }
            }
        }
        // Re-sorted because allChannels keeps the emission's order, not the current sort.
        sortChannels(sortMode);
        // A full refresh is needed because the list's contents changed in place under the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_channels, container, false);

        // The container must be an instance of ViewPager, otherwise this cast throws ClassCastException.
        pager = (ViewPager) container;

        // Loaded here, before onViewCreated starts observing, so the first emission already uses
        // the saved modes.
        loadPreferences();

        // Phone, 7-inch and 10-inch values give 3, 6 and 8 grid columns; any other value keeps the
        // default of 3.
        if (getResources().getString(R.string.screen_type).equals("phone")) {
            columnCount = 3;
        } else if (getResources().getString(R.string.screen_type).equals("7-inch-tablet")) {
            columnCount = 6;
        } else if (getResources().getString(R.string.screen_type).equals("10-inch-tablet")) {
            columnCount = 8;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionBar!=null)
            actionBar.setTitle(R.string.app_name);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireParentFragment throws unless this fragment is nested in another fragment; the
        // application-backed factory builds the AndroidViewModel.
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(requireParentFragment().requireActivity().getApplication());
        // Scoped to the parent fragment, so every ChannelsFragment under it shares one ViewModel
        // and one parsed playlist.
        viewModel = new ViewModelProvider(requireParentFragment(), factory).get(ChannelsViewModel.class);

        // Without arguments nothing is observed and the list stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("categoryInfo") != null) {
                CategoryInfo category = (CategoryInfo) bundle.getSerializable("categoryInfo");
                // getChannelsByCategory returns a new mapped LiveData on every call. Observing
                // with the view's lifecycle owner stops updates when the view is destroyed, and a
                // recreated view receives the latest value again.
                viewModel.getChannelsByCategory(category)
                        .observe(getViewLifecycleOwner(), list -> showChannels(list));
            } else {
                viewModel.getChannels()
                        .observe(getViewLifecycleOwner(), list -> showChannels(list));
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
