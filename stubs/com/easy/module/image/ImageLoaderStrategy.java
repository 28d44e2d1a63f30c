// Stand-in for the image loading strategy of com.easy.module.image (the maker's own library, not
// served here): what ImageLoader hands each load to.
package com.easy.module.image;

import android.widget.ImageView;

public interface ImageLoaderStrategy {
    void loadImage(ImageLoader.Options options, ImageView target);
}
