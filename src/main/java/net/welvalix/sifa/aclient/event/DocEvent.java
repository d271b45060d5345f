/*
 * Immutable upload notice carrying a message tag and a file name; both are final and set only in
 * the constructor.
 */
package net.welvalix.sifa.aclient.event;

/**
 * 文档上传通知：msg 为 "uploadDoc" 时 fileName 为文档的描述名。
 */
public class DocEvent {
    private final String msg;
    private final String fileName;

    public DocEvent(String msg, String fileName) {
        this.msg = msg;
        this.fileName = fileName;
    }

    public String getMsg() { return msg; }

    public String getFileName() { return fileName; }
}
