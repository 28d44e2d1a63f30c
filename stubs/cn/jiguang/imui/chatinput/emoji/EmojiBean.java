// Stand-in for the chat UI kit's (cn.jiguang.imui) emoji entry.
package cn.jiguang.imui.chatinput.emoji;

public class EmojiBean {
    /** Here the code point of the emoji, which the input bar draws as text. */
    public int icon;
    public String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }
}
