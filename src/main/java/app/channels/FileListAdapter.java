/*
 * Binds OpenFileInfo entries to rows that show a name, an icon chosen by file type and,
 * optionally, the parent path, and reports taps to one OnFileClickListener. The adapter keeps a
 * reference to the caller's list rather than its own copy.
 */
package app.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellelio.simpleiptv.MainActivity;
import com.ellelio.simpleiptv.R;
import com.ellelio.simpleiptv.model.OpenFileInfo;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean showPath;
    private Context context;
    private OnFileClickListener listener;
    private List<OpenFileInfo> items;

    public interface OnFileClickListener {
        void onFileClick(OpenFileInfo item);
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    /**
     * The path line is hidden by default; the three-argument form can turn it on.
     */
    public FileListAdapter(Context c, List<OpenFileInfo> list) {
        context = c;
        items = list;
        showPath = false;
    }

    public FileListAdapter(Context c, List<OpenFileInfo> list, boolean showPath) {
        context = c;
        items = list;
        this.showPath = showPath;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        final OpenFileInfo openFileInfo = items.get(position);
        holder.name.setText(openFileInfo.getFileName());
        // Type 0 is the parent entry, 1 a folder and 2 a file, matching the values
        // FileExplorerFragment assigns; each picks its icon through a theme attribute.
        switch (openFileInfo.getFileType()) {
            case 0:
                holder.icon.setImageResource(MainActivity.resolveThemeAttribute(R.attr.sub_directory_icon));
                break;
            case 1:
                holder.icon.setImageResource(MainActivity.resolveThemeAttribute(R.attr.folder_icon));
                break;
            case 2:
                holder.icon.setImageResource(MainActivity.resolveThemeAttribute(R.attr.file_icon));
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (listener != null) {
                    listener.onFileClick(items.get(position));
                }
            }
        });
        // Both branches set visibility because recycled rows may carry the other state; GONE also
        // removes the line's space.
        if (showPath) {
            holder.path.setVisibility(View.VISIBLE);
            // Shows the containing folder, e.g. /sdcard/Music for /sdcard/Music/list.m3u.
            holder.path.setText(openFileInfo.getFile().getParent());
        } else {
            holder.path.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the row gets layout params from the
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_file_view, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
