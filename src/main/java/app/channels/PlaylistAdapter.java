/*
 * Shows saved playlists as rows with a title, a link and a letter icon coloured from the title,
 * and forwards taps and long presses, with the row position, to optional listeners. It works on
 * the caller's list directly, so removeAt changes that list too; getLinkAt, getTitleAt and
 * getTypeAt read from it by position.
 */
package app.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import drawable.LetterIconBuilder;

import palette.LetterIconGenerator;

import com.ellelio.simpleiptv.R;
import com.ellelio.simpleiptv.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PlaylistInfo> playlists = new ArrayList<>();
    /**
     * Colour source for the letter icons, keyed by playlist title.
     */
    private LetterIconGenerator letterIcons = LetterIconGenerator.DEFAULT;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public PlaylistAdapter(Context c, List<PlaylistInfo> list) {
        playlists = list;
        context = c;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Rows read this field when tapped, so a listener set after binding still takes effect
        // without a rebind.
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public String getLinkAt(int position) {
        return playlists.get(position).getLink();
    }

    public String getTitleAt(int position) {
        return playlists.get(position).getTitle();
    }

    public String getTypeAt(int position) {
        return playlists.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PlaylistViewHolder) {
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) viewHolder;
            final PlaylistInfo item = playlists.get(position);

            LetterIconBuilder letterIconBuilder = null;
            // An icon is built only when both icon and title are present, because its colour is
            // taken from the title.
            if (item.getIcon() != null && item.getTitle() != null) {
                letterIconBuilder = LetterIconBuilder.builder().build(
                        item.getIcon(),
                        letterIcons.getColor(item.getTitle()));
            }

            if (item.getTitle() != null) {
                playlistViewHolder.title.setText(item.getTitle());
            }

            if (item.getLink() != null) {
                playlistViewHolder.link.setText(item.getLink());
            }

            if (letterIconBuilder != null) {
                playlistViewHolder.icon.setImageDrawable(letterIconBuilder);
            }

            playlistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the position captured when the row was last bound.
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });

            playlistViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(view, position);
                    }
                    // Returning true consumes the long press even with no listener set, so it
                    // never also fires a tap.
                    return true;
                }
            });

        }
    }

    public void removeAt(int position) {
        // The item is removed from the list first, then the change is reported: notifyItemRemoved
        // animates the row out, and notifyItemRangeChanged rebinds rows from this position on so
        // their handlers capture new positions. Removing item 2 of 5 makes the old item 3 rebind
        // as 2.
        playlists.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_view, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // One row type only; the base class returns 0 for every position.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

}
