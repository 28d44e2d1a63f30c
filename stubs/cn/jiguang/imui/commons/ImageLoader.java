// Stand-in for the chat UI kit's (cn.jiguang.imui) image loader hook: the app loads the pictures.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageCover, String uri);

    void loadGoodsImage(ImageView goodsIv, String url);
}
