// Stand-in for the chat UI kit's (cn.jiguang.imui) picked-file model.
package cn.jiguang.imui.chatinput.model;

public class FileItem {
    private final String filePath;

    public FileItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
