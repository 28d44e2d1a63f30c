/*
 * Feeds a RecyclerView grid of media tiles followed by one add tile, which appears only while the
 * list holds fewer than maxCount entries. Media tiles show the cut, compressed or original file
 * through Glide, with a fixed placeholder for audio, and they report taps and deletions to their
 * listeners. The add tile asks for the camera permission and calls the add listener. The adapter
 * holds mediaList, which addMedia fills and getMediaList returns by reference, so outside changes
 * need a notify call. Deletion happens inside the holder, which removes the entry and issues the
 * notifications that bring the add tile back.
 */
package com.evtevia.shopassistant.weight.imageselect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.utils.PermissionHelper;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private Context context;
    private onAddPicClickListener addPicClickListener;
    private LayoutInflater inflater;
    private List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Cap on media tiles; once mediaList reaches it, the add tile is dropped.
     */
    private int maxCount = 5;
    /**
     * This is read when a holder is built, so a change only affects holders made afterwards.
     */
    private boolean enlargeDeleteButton = false;
    private boolean selectable = true;
    protected OnItemClickListener itemClickListener;
    private OnDeleteImageListener deleteImageListener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener, boolean enlargeDeleteButton) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
        this.enlargeDeleteButton = enlargeDeleteButton;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    public void setEnlargeDeleteButton(boolean enlarge) {
        enlargeDeleteButton = enlarge;
    }

    /**
     * When the current list is empty, the given list is copied, so the caller's list and this
     * adapter's list stay apart.
     */
    public void addMedia(List<LocalMedia> mediaList) {
        if (this.mediaList != null && this.mediaList.size() > 0) {
            this.mediaList.addAll(mediaList);
        } else {
            this.mediaList = new ArrayList<>(mediaList);
        }
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    public void setOnDeleteImageListener(OnDeleteImageListener listener) {
        deleteImageListener = listener;
    }

    /**
     * The add tile takes the extra slot. With maxCount 5, three media give four items, and five
     * media give only five.
     */
    @Override
    public int getItemCount() {
        if (mediaList.size() < maxCount) {
            return mediaList.size() + 1;
        } else {
            return mediaList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gv_filter_image, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The add tile sits right after the last media entry, at index mediaList.size().
     */
    private boolean isAddPosition(int position) {
        return position == mediaList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == 1) {
            viewHolder.image.setImageResource(R.mipmap.icon_upimage_add);
            if (isSelectable()) {
                viewHolder.image.setOnClickListener(this::onAddTileClick);
            }
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
            viewHolder.countText.setVisibility(View.VISIBLE);
            // getItemCount() - 1 is the media count here, since the add tile exists; three media
            // with maxCount 5 show "3/5".
            viewHolder.countText.setText(String.format(Locale.CHINA,"%d/%d", (getItemCount() - 1), maxCount));
        } else {
            viewHolder.countText.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            LocalMedia media = mediaList.get(position);
            int mimeType = PictureMimeType.getMimeType(media.getMimeType());

            String path = "";
            // For a picture that was cut and then compressed, the second branch applies and Glide
            // loads the compressed file.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            if (media.isCompressed()) {
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }
            Log.i("原图地址::", media.getPath());
            PictureMimeType.isHasImage(media.getMimeType());
            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }
            // Audio gets a fixed drawable. Everything else, images included, is loaded by Glide,
            // cropped to the tile and cached on disk in both original and transformed form.
            if (mimeType == PictureMimeType.ofAudio()) {
                viewHolder.image.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.color_fa)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(viewHolder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(viewHolder.image);
            }
            if (itemClickListener != null) {
                // This is only set when a listener is already registered, so tiles bound before
                // setOnItemClickListener get no click handler until they are rebound.
                viewHolder.itemView.setOnClickListener(view -> onImageClick(viewHolder, view));
            }
        }
    }

    /**
     * Requests the camera permission with no callback and calls the add listener at once, without
     * waiting for the answer.
     */
    private void onAddTileClick(View view) {
        PermissionHelper.requestCamera(null);
        addPicClickListener.onAddPicClick();
    }

    private void onImageClick(ViewHolder viewHolder, View view) {
        // The position is read at tap time rather than captured at bind time, so the index stays
        // right after earlier tiles were removed.
        int adapterPosition = viewHolder.getAdapterPosition();
        itemClickListener.onItemClick(adapterPosition, view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout deleteButton;
        TextView countText;

        public ViewHolder(View view) {
            super(view);
            countText = (TextView) view.findViewById(R.id.tv_current_num);
            image = (ImageView) view.findViewById(R.id.fiv);
            deleteButton = (LinearLayout) view.findViewById(R.id.ll_del);
            // Makes 70dp tiles, with negative margins pushing the delete button 6dp above and 8dp
            // past the tile's right edge. The cast needs a RelativeLayout parent.
            if (enlargeDeleteButton) {
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                imageParams.height = ConvertUtils.dp2px(70);
                imageParams.width = ConvertUtils.dp2px(70);
                RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                deleteParams.topMargin = -ConvertUtils.dp2px(6);
                deleteParams.rightMargin = -ConvertUtils.dp2px(8);
            }
            deleteButton.setOnClickListener(this::onDeleteClick);
        }

        private void onDeleteClick(View view) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                if (deleteImageListener != null) {
                    // The listener gets the original path, not a cut or compressed one, and is
                    // called before the entry is removed.
                    deleteImageListener.onDelete(mediaList.get(pos).getPath());
                }
                // A full grid has no add tile; the removal brings it back at the end.
                boolean full = mediaList.size() == maxCount;
                mediaList.remove(pos);
                notifyItemRemoved(pos);
                if (full) {
                    // For example, with maxCount 5 and five media, deleting index 2 removes it and
                    // inserts the add tile at index 4.
                    notifyItemInserted(mediaList.size());
                }
                // Rebinds from pos onward so the shifted tiles and the add tile's count, now 4/5
                // in the example above, refresh.
                notifyItemRangeChanged(pos, getItemCount());
            }
        }
    }

    public interface OnDeleteImageListener {
        void onDelete(String imageUrl);
    }

    /**
     * Called by the add tile right after the camera permission request.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
