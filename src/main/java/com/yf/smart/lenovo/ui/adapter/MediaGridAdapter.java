/*
 * Shows picked media in a RecyclerView grid, with a trailing add tile while fewer than
 * maxSelectNum items are held. Every cell uses the same layout. bindMediaItem decides per position
 * whether a cell is the add tile, which calls AddClickListener, or a media cell with a delete
 * button, a duration badge and a Glide thumbnail. Deleting removes the item from the held list
 * directly, so a list passed to setMedias is changed for its owner too.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.yf.smart.lenovo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {
    /**
     * Starts empty. setMedias replaces the reference, so the grid then works on the caller's list
     * object itself.
     */
    private List<LocalMedia> medias = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 9 unless setMaxSelectNum is called; it sets the point at which the add tile
     * disappears.
     */
    private int maxSelectNum = 9;

    public void setMaxSelectNum(int maxSelectNum){
        this.maxSelectNum = maxSelectNum;
    }

    /**
     * No notify call is made here, so the caller must refresh the adapter after setting a new
     * list.
     */
    public void setMedias(List<LocalMedia> medias) {
        this.medias = medias;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    public MediaGridAdapter(Context context, AddClickListener addClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addClickListener = addClickListener;
    }


    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        bindMediaItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add tile. With a maximum of 9, three items give a count of 4 and
        // nine items give 9, with no add tile.
        return medias.size()<maxSelectNum?medias.size() + 1:medias.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddItemPosition(position)) {
            return ViewType.TYPE_ADD;
        } else {
            return ViewType.TYPE_DEL;
        }
    }

    /**
     * Both view types inflate the same layout; the type only steers what bindMediaItem does with
     * it.
     */
    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gv_filter_image, parent, false);
        MediaViewHolder holder = new MediaViewHolder(view);
        return holder;
    }

    private boolean isAddItemPosition(int position) {
        // Both branches of the ternary yield the list size, so the add tile is the slot after the
        // last item. When the list is full, the count equals the size, so no position reaches it.
        return position == (medias.size() == 0 ? 0 : medias.size());
    }


    public void bindMediaItem(final MediaViewHolder holder, int position) {
        if (getItemViewType(position) == ViewType.TYPE_ADD) {
            holder.imageView.setImageResource(R.drawable.feedback_add_pic);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClickListener.onAddClick();
                }
            });
            // INVISIBLE hides the delete control on the add tile while keeping the cell the same
            // size as the media cells.
            holder.delLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.delLayout.setVisibility(View.VISIBLE);
            holder.delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not taken from bind time, because
                    // earlier deletions shift cells. NO_POSITION is returned while a layout change
                    // is pending, and the click is then ignored.
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        medias.remove(index);
                        notifyItemRemoved(index);
                        // Asks for the cells from the removed index onward to be rebound, since
                        // their positions moved down by one.
                        notifyItemRangeChanged(index, medias.size());
                    }

                }
            });
            LocalMedia media = medias.get(position);
            int mimeType = media.getMimeType();
            String path;
            // The compressed file is shown whenever one exists; otherwise the original path is
            // used.
            if (media.isCompressed()){
                path = media.getCompressPath();
            }else{
                path = media.getPath();
            }
            if (media.isCompressed()){
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }
            Log.i("原图地址::", media.getPath());
            int pictureType = PictureMimeType.isPictureType(media.getPictureType());
            long duration = media.getDuration();
            // picture type 2 is video
            holder.durationView.setVisibility(pictureType == 2 ? View.VISIBLE : View.GONE);
            // Audio forces the badge visible with the audio icon. Every other type gets the video
            // icon, even when the line above has hidden the badge.
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.durationView.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            }
            // The duration text is set for every item, whether or not the badge is visible.
            holder.durationView.setText(DateUtils.timeParse(duration));
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.imageView.setImageResource(R.drawable.audio_placeholder);
            } else {
                // Glide loads the chosen path with a center crop, shows a white placeholder while
                // loading, and caches both source and resized images on disk.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.white)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(holder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(holder.imageView);
            }
            // The item listener is attached only if one was set before this bind, and it reads the
            // position at click time so shifted cells report their current slot.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        itemClickListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }
    }

    /**
     * Type codes returned by getItemViewType: 1 for the add tile and 2 for a media cell.
     */
    class ViewType {
        private static final int TYPE_ADD = 1;
        private static final int TYPE_DEL = 2;
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout delLayout;
        private TextView durationView;


        public MediaViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.fiv);
            delLayout = (LinearLayout) itemView.findViewById(R.id.ll_del);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Called with no null check when the add tile is tapped, so the constructor must receive a
     * non-null listener.
     */
    private AddClickListener addClickListener;

    public interface AddClickListener
    {
        void onAddClick();
    }

    protected ItemClickListener itemClickListener;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }
}
