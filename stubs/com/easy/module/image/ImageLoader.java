// Stand-in for com.easy.module.image.ImageLoader (the maker's own library, not served here): a
// fluent image load (url, context, placeholder, error image, target) handed to the strategy set at
// start-up (GlideImageLoaderStrategy).
package com.easy.module.image;

import android.content.Context;
import android.widget.ImageView;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private ImageLoaderStrategy strategy;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void setLoaderStrategy(ImageLoaderStrategy strategy) {
        this.strategy = strategy;
    }

    public Options load(String url) {
        return new Options(url);
    }

    /** One load: set what it needs, then into(ImageView) starts it. */
    public final class Options {
        public final String url;
        public Context context;
        public int placeholder;
        public int error;

        Options(String url) {
            this.url = url;
        }

        public Options with(Context context) {
            this.context = context;
            return this;
        }

        public Options placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Options error(int resId) {
            this.error = resId;
            return this;
        }

        public void into(ImageView target) {
            if (strategy == null) {
                throw new IllegalStateException("ImageLoader: setLoaderStrategy was not called");
            }
            strategy.loadImage(this, target);
        }
    }
}
