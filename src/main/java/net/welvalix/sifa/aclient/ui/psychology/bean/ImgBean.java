/*
 * Immutable cell value holding a path and a flag that tells the add cell apart from a picture
 * cell.
 */
package net.welvalix.sifa.aclient.ui.psychology.bean;

/**
 * 图片表格中的一格：一张已选图片的路径，或 isAdd 为 true 的“添加”格（路径为空）。
 */
public class ImgBean {
    private String path;
    private boolean isAdd;

    public ImgBean(String path, boolean isAdd) {
        this.path = path;
        this.isAdd = isAdd;
    }

    public String getPath() {
        return path;
    }

    public boolean isAdd() {
        return isAdd;
    }
}
