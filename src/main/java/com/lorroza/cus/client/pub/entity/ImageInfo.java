/*
 * Holds one picture record, with its id, file path, time, state and an xml string, all as strings.
 * It only carries data between storage and its callers and has no behaviour of its own.
 */
package com.lorroza.cus.client.pub.entity;

/** A picture waiting in the upload table userpic. */
public class ImageInfo {
    private String id;
    private String imagePath;
    private String imageTime;
    private String state;
    private String xml;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getImagePath() { return imagePath; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public String getImageTime() { return imageTime; }

    public void setImageTime(String imageTime) { this.imageTime = imageTime; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getXml() { return xml; }

    public void setXml(String xml) { this.xml = xml; }

}
