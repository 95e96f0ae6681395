/*
 * Fills a dialog list with option rows, each showing an OptionItem's title and icon resource. Rows
 * follow the holder pattern: a row's views are looked up once, kept in its tag and reused when the
 * list recycles the row.
 */
package app.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelio.simpleiptv.R;

import java.util.List;

public class DialogListAdapter extends BaseAdapter {

    Context context;
    List<OptionItem> items;
    DialogItemHolder holder;

    public DialogListAdapter(Context c, List<OptionItem> list) {
        context = c;
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated and its views looked up only when no recycled row is offered;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.dialog_with_image, null);
            holder = new DialogItemHolder();

            holder.icon = convertView.findViewById(R.id.dialog_image);
            holder.title = convertView.findViewById(R.id.dialog_title);

            convertView.setTag(holder);
        } else {
            holder = (DialogItemHolder) convertView.getTag();
        }

        // Title and icon are set on every call because a recycled row still shows the previous
        // item's values.
        holder.title.setText(items.get(position).getTitle());
        holder.icon.setImageResource(items.get(position).getIconResId());

        return convertView;
    }

    class DialogItemHolder {
        ImageView icon;
        TextView title;
    }

}
