// Stand-in for com.easy.module.image.GlideImageLoaderStrategy (the maker's own library, not served
// here): loads ImageLoader's requests with Glide 4.
package com.easy.module.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoaderStrategy implements ImageLoaderStrategy {
    private final Context appContext;

    public GlideImageLoaderStrategy(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void loadImage(ImageLoader.Options options, ImageView target) {
        RequestOptions requestOptions = new RequestOptions();
        if (options.placeholder != 0) {
            requestOptions = requestOptions.placeholder(options.placeholder);
        }
        if (options.error != 0) {
            requestOptions = requestOptions.error(options.error);
        }
        Context context = options.context != null ? options.context : appContext;
        Glide.with(context).load(options.url).apply(requestOptions).into(target);
    }
}
