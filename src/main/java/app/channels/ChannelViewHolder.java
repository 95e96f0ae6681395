/*
 * Binds one channel row's logo image and name text, looked up once by id from the inflated item
 * view so each bind reuses them.
 */
package app.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.R;

public class ChannelViewHolder extends RecyclerView.ViewHolder {

    protected ImageView logo;
    protected TextView name;

    public ChannelViewHolder(View itemView) {
        super(itemView);
        logo = itemView.findViewById(R.id.channels_logo);
        name = itemView.findViewById(R.id.channels_name);
    }
}
