package net.welvalix.sifa.aclient.event;

/**
 * 学习过程中要求进行人脸检测的事件。type 指明由哪个学习界面响应并弹出人脸检测提示：
 * 1 视频播放（VideoPlayerActivity），3 文档浏览（OpenFileActivity），4 网页视频（VideoWebViewActivity）。
 * 检测通过后 RegisterAndDetectionFaceActivity 将 DetailBrowse.isCheckFace 置为 true。
 */
public class CheckFaceEvent {

    private int type;

    public CheckFaceEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
