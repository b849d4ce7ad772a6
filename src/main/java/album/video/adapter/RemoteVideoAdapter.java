/*
 * A RecyclerView adapter showing files on the drone as tiles with the file name, a download mark
 * and a thumbnail. There is no check box. It holds the list it is given by reference, by default
 * RemoteAlbumFragment's video list. A tap starts RemoteShowPhotoActivity or
 * RemoteShowVideoActivity with the row's position at tap time.
 */
package album.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.activity.RemoteShowVideoActivity;
import com.bumptech.glide.Glide;

import album.core.DrawableIds;
import album.core.LayoutIds;
import album.core.ViewIds;
import album.core.model.VideoItem;
import album.video.ui.RemoteAlbumFragment;

import java.io.File;
import java.util.List;

/**
 * Grid over a list of files on the drone (the drone's videos unless told otherwise). It reads the
 * live list, so the owner only notifies it. A tap opens the matching remote viewer at that index.
 */
public class RemoteVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<VideoItem> items;
    /**
     * Only decides which remote viewer a tap starts; both kinds use the same tile layout.
     */
    private final boolean photos;

    public RemoteVideoAdapter(Context context) {
        this(context, RemoteAlbumFragment.getVideoList(), false);
    }

    public RemoteVideoAdapter(Context context, List<VideoItem> items, boolean photos) {
        this.context = context;
        this.items = items;
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(LayoutIds.ITEM_MEDIA, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        View view = holder.itemView;
        // The shared media layout carries a check box, and remote tiles have no selection, so it
        // is hidden on every bind.
        view.findViewById(ViewIds.CHECK).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.LABEL)).setText(new File(item.getRemotePath()).getName());
        ImageView mark = view.findViewById(ViewIds.MARK);
        mark.setVisibility(View.VISIBLE);
        // Set on every bind so a recycled tile never keeps the previous row's mark.
        mark.setImageResource(item.isDownloaded() ? DrawableIds.DOWNLOADED : DrawableIds.DOWNLOAD);
        // A downloaded item is drawn from its local file; otherwise its thumbnail file is used.
        File thumbnail = item.isDownloaded() ? item.getFile() : item.getThumbnailFile();
        ImageView image = view.findViewById(ViewIds.THUMBNAIL);
        Glide.with(context).load(thumbnail).placeholder(DrawableIds.PLACEHOLDER).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time instead of captured from position, since rows can move after
                // binding; it is -1 (NO_POSITION) while the row is being removed.
                int index = holder.getAdapterPosition();
                if (photos) {
                    RemoteShowPhotoActivity.start(context, index);
                } else {
                    RemoteShowVideoActivity.start(context, index);
                }
            }
        });
    }
}
