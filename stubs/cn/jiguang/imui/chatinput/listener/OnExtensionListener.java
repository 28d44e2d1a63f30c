// Stand-in for the chat UI kit's (cn.jiguang.imui, customised) extension panel listener.
package cn.jiguang.imui.chatinput.listener;

public interface OnExtensionListener {
    void selectPic();

    void showCoupon();

    void showQrCode();

    void quickReply();

    void transfer();

    void stop();
}
