/*
 * Implements PictureSelector's ImageEngine by handing each URL to Glide; getInstance() returns one
 * shared object, which works because the class keeps no instance state.
 */
package com.evtevia.shopassistant.weight.imageselect;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtevia.shopassistant.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/** PictureSelector's image loading (its picker grid, folders and preview) through Glide. */
public class GlideEngine implements ImageEngine {
    private static final GlideEngine instance = new GlideEngine();

    public static GlideEngine getInstance() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers are decoded at 180x180 pixels and centre-cropped, so Glide keeps no
        // full-size bitmap for a thumbnail; the colour resource shows until the load completes.
        Glide.with(context).load(url)
                .apply(new RequestOptions().override(180, 180).centerCrop().placeholder(R.color.color_fa))
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells follow the same scheme at 160x160 pixels.
        Glide.with(context).load(url)
                .apply(new RequestOptions().override(160, 160).centerCrop().placeholder(R.color.color_fa))
                .into(imageView);
    }
}
