/*
 * Holds the title, link and icon views of one playlist row so PlaylistAdapter can bind them
 * without looking them up again.
 */
package app.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.R;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {

    protected ImageView icon;
    protected TextView title;
    protected TextView link;

    public PlaylistViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.playlist_title);
        link = v.findViewById(R.id.playlist_link);
        icon = v.findViewById(R.id.playlist_icon);
    }

}
