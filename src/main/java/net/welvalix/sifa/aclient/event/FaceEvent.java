/*
 * Mutable notice of a face change; the constructor sets only the delete flag, so register stays
 * false and position stays 0 until their setters are called.
 */
package net.welvalix.sifa.aclient.event;

/**
 * 人脸信息变化：删除（isDelete）或注册（isRegister）了列表中第 position 个人的人脸。
 */
public class FaceEvent {
    private boolean delete;
    private boolean register;
    private int position;

    public FaceEvent(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() { return delete; }

    public boolean isRegister() { return register; }

    public void setRegister(boolean register) { this.register = register; }

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }
}
