/*
 * Supplies the pages of a category pager: page 0 lists all channels and each later page shows one
 * category, titled by its name, through a ChannelsFragment made for it. Fragments are tracked by
 * position as the pager creates and destroys them, so getFragment can reach any page that is
 * currently instantiated.
 */
package app.channels;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ellelio.simpleiptv.R;
import com.ellelio.simpleiptv.model.CategoryInfo;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    List<CategoryInfo> categories;
    /**
     * Holds only the fragments the pager currently has instantiated; entries are added in
     * instantiateItem and dropped in destroyItem.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public CategoryPagerAdapter(FragmentManager fm, Context c, List<CategoryInfo> list) {
        super(fm);
        context = c;
        categories = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getResources().getString(R.string.all_channels);
        } else {
            // Page p after the first maps to categories[p - 1], so with three categories pages 1
            // to 3 show items 0 to 2.
            return categories.get(position - 1).getName();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ChannelsFragment.newInstance(null);
        } else {
            return ChannelsFragment.newInstance(categories.get(position - 1));
        }
    }

    @Override
    public int getCount() {
        // One extra page for the all-channels tab, so an empty category list still yields one
        // page.
        return categories.size() + 1;
    }

    public Fragment getFragment(int position) {
        // Null for a position whose fragment is not currently instantiated.
        return fragments.get(position);
    }

}
