// Stand-in for the chat UI kit's (cn.jiguang.imui) default emoji set.
package cn.jiguang.imui.chatinput.emoji;

public class DefEmoticons {
    public static final EmojiBean[] sEmojiArray;

    static {
        int[] codes = {0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618,
                0x1F61C, 0x1F61D, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F44D, 0x1F44C, 0x1F44F,
                0x1F64F, 0x1F4AA, 0x1F339, 0x1F381, 0x2764};
        sEmojiArray = new EmojiBean[codes.length];
        for (int i = 0; i < codes.length; i++) {
            sEmojiArray[i] = new EmojiBean(codes[i], new String(Character.toChars(codes[i])));
        }
    }
}
