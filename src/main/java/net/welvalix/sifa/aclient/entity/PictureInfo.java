/*
 * A mutable holder for one stored picture, with plain getters and setters; the values are not
 * checked or copied.
 */
package net.welvalix.sifa.aclient.entity;

import android.graphics.Bitmap;

/**
 * 本地待传图片（表 userpic 的一行）：路径、文件名、描述与预览图。
 */
public class PictureInfo {
    private int id;
    private String filePath;
    private String picName;
    private String desc;
    /**
     * The preview bitmap is held by reference, so it stays in memory for as long as this object is
     * reachable.
     */
    private Bitmap bitMap;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getPicName() { return picName; }

    public void setPicName(String picName) { this.picName = picName; }

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }

    public Bitmap getBitMap() { return bitMap; }

    public void setBitMap(Bitmap bitMap) { this.bitMap = bitMap; }
}
