/*
 * Feeds a RecyclerView with channel rows, each showing the name (optionally prefixed by its tvg
 * number) and a logo loaded by Picasso, with a generated letter icon as placeholder or fallback.
 * The adapter keeps the caller's list reference rather than a copy, so the owner can change that
 * list in place and then call notifyDataSetChanged. The item layout is chosen by the caller, which
 * lets one adapter serve both grid and list rows. A tap on a row is forwarded to the single
 * registered OnChannelClickListener with that row's name and stream URL.
 */
package app.channels;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import drawable.LetterIconBuilder;

import palette.LetterIconGenerator;

import com.ellelio.simpleiptv.model.ChannelsInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the caller passed in; the adapter never copies or changes it.
     */
    private List<ChannelsInfo> channels;
    /**
     * Layout resource inflated for every row; ChannelViewHolder expects it to contain the logo and
     * name views.
     */
    private int layoutId;
    private Context context;
    private LetterIconGenerator letterGenerator = LetterIconGenerator.DEFAULT;

    private OnChannelClickListener listener;

    public interface OnChannelClickListener {
        void onChannelClick(String channelName, String channelUrl);
    }

    public ChannelsAdapter(Context context, List<ChannelsInfo> channelsInfo, int layoutId) {
        this.context = context;
        this.channels = channelsInfo;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ChannelViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            final ChannelViewHolder channelHolder = ((ChannelViewHolder) holder);
            final ChannelsInfo channel = channels.get(position);
            // Trimmed so that a whitespace-only logo path counts as empty and the row falls back
            // to the letter icon.
            String logoPath = channel.getLogo().trim();

            // A space stays the icon letter when the name is empty or null, so the icon builder
            // always gets one character.
            char firstChar = ' ';
            if (!TextUtils.isEmpty(channel.getName())) {
                firstChar = channel.getName().charAt(0);
            }
            // The colour comes from the whole name, while the icon shows only its first character.
            int color = letterGenerator.getColor(channel.getName());
            LetterIconBuilder letterBuilder = LetterIconBuilder.builder().build(String.valueOf(firstChar), color, 8);

            // Read on every bind, so toggling the setting shows on rows bound after the change
            // without rebuilding the adapter.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean shouldShowNumbers = sharedPreferences.getBoolean("preferencesShowChannelNumbersKey", false);
            if (shouldShowNumbers) {
                // For example tvg number 5 and name "News" give "5. News".
                channelHolder.name.setText(channel.getTvgNum() + ". " + channel.getName());
            } else {
                channelHolder.name.setText(channel.getName());
            }

            if (!TextUtils.isEmpty(logoPath)) {
                Picasso.get()
                        .load(logoPath)
                        .resize(1024, 800)
                        .onlyScaleDown()
                        .placeholder(letterBuilder)
                        .into(channelHolder.logo);
            } else {
                // A recycled row drops the previous channel's load and image.
                Picasso.get().cancelRequest(channelHolder.logo);
                channelHolder.logo.setImageDrawable(letterBuilder);
            }



            // Set on every bind so a recycled row captures its current channel; the listener field
            // is read at tap time, so one registered after binding still works.
            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until a listener is registered.
                    if (listener != null) {
                        listener.onChannelClick(channel.getName(), channel.getUrl());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Replaces any earlier listener; only one receives taps.
     */
    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }
}
