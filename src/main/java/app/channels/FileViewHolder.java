/*
 * Caches the icon, name and path views of one file row so FileListAdapter can bind them without
 * repeated lookups.
 */
package app.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.R;

public class FileViewHolder extends RecyclerView.ViewHolder {

    protected ImageView icon;
    protected TextView name;
    protected TextView path;

    public FileViewHolder(View v) {
        super(v);
        icon = v.findViewById(R.id.image_file_icon);
        name = v.findViewById(R.id.text_file_name);
        path = v.findViewById(R.id.text_file_path);
    }

}
