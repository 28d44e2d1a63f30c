package com.evtevia.shopassistant.weight.imageselect;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.easy.module.weight.recyclerview.FullyGridLayoutManager;
import com.evtevia.shopassistant.Config;
import com.evtevia.shopassistant.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectRecyclerView extends RecyclerView {
    private GridImageAdapter adapter;
    private int maxSelectNum = 10;
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private Listener listener;
    private boolean miniImage = false;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView hands it to the adapter.
     */
    private GridImageAdapter.onAddPicClickListener addPicClickListener = () -> openGallery();

    private Context context;

    public ImageSelectRecyclerView(Context context) {
        this(context, null);
    }

    public ImageSelectRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSelectRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // This is read before initView because the adapter takes miniImage only when it is built.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageSelectRecyclerView);
        miniImage = ta.getBoolean(R.styleable.ImageSelectRecyclerView_miniImage, false);
        ta.recycle();

        initView();
    }

    public void setCanSelect(boolean select) {
        if (adapter != null) {
            adapter.setSelectable(select);
        }
    }

    public void setOnDeleteListener(GridImageAdapter.OnDeleteImageListener listener) {
        if (adapter != null) {
            // A deleted picked tile leaves selectedMedia too, so it is neither uploaded nor
            // preselected.
            adapter.setOnDeleteImageListener(path -> {
                for (int i = 0; i < selectedMedia.size(); i++) {
                    if (path.equals(selectedMedia.get(i).getPath())) {
                        selectedMedia.remove(i);
                        break;
                    }
                }
                listener.onDelete(path);
            });
        }
    }

    private void initView() {
        // Clipping is turned off so the enlarged delete buttons, which have negative margins, can
        // draw outside their tiles.
        setClipChildren(false);
        setClipToPadding(false);

        // 3 columns, vertical orientation
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        setLayoutManager(manager);
        adapter = new GridImageAdapter(context, addPicClickListener, miniImage);
        // The adapter copies what it is given, so selectedMedia holds only the picked media.
        adapter.addMedia(selectedMedia);
        adapter.setMaxCount(maxSelectNum);
        setAdapter(adapter);
        adapter.setOnItemClickListener(this::previewImage);
    }

    private void previewImage(int position, View view) {
        // The adapter position indexes the adapter's tiles, net entries first.
        if (selectedMedia.size() > 0) {
            PictureSelector.create((Activity) context)
                    .themeStyle(R.style.picture_ylink_style)
                    .imageEngine(GlideEngine.getInstance())
                    .openExternalPreview(position, adapter.getMediaList());
        }
    }

    /**
     * Each entry gets Config.ApiConfig.attachmentRoot as a prefix. The entries go only to the
     * adapter, not to selectedMedia, so they are left out of gallery preselection.
     */
    public void setNetDatas(List<String> netDatas) {
        List<LocalMedia> list = new ArrayList<>();
        for (String data : netDatas) {
            LocalMedia media = new LocalMedia();
            media.setPath(Config.ApiConfig.attachmentRoot + data);
            list.add(media);
        }

        adapter.addMedia(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The picker hands back the whole selection, the preselected media included, so the caller's
     * list becomes selectedMedia and replaces the earlier pick's tiles after the net entries.
     */
    public void setNewDatas(List<LocalMedia> list) {
        adapter.getMediaList().removeAll(selectedMedia);
        selectedMedia = list;
        adapter.addMedia(selectedMedia);
        adapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void openGallery() {
        // context must be an Activity. The picker result comes back to that activity with request
        // code PictureConfig.CHOOSE_REQUEST, and current selections are passed in as preselected.
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_ylink_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .cropCompressQuality(80)
                .imageEngine(GlideEngine.getInstance())
                .freeStyleCropEnabled(true)
                .openClickSound(false)
                .selectionMedia(selectedMedia)
                .previewEggs(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);

        if (listener != null) {
            this.listener.onGalleryStart();
        }
    }

    /**
     * This limits both the picker and the number of tiles before the add tile disappears.
     */
    public void setMaxSelectNum(int count) {
        maxSelectNum = count;
        adapter.setMaxCount(count);
    }

    public void setMiniImage(boolean mini) {
        miniImage = mini;
        adapter.setEnlargeDeleteButton(mini);
        // Setting the adapter again builds new tiles with the flag.
        setAdapter(adapter);
    }

    public interface Listener {
        void onGalleryStart();
    }
}
