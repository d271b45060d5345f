/*
 * Immutable event carrying a refresh flag and an ID, both set once in the constructor. There are
 * no setters.
 */
package net.welvalix.sifa.aclient.ui.question.event;

/**
 * 课程列表刷新事件：选课成功或一节视频学习结束后发出，课程列表收到后重新加载。
 */
public class SelectLessonEvent {

    private boolean refresh;
    private String id;

    public SelectLessonEvent(boolean refresh, String id) {
        this.refresh = refresh;
        this.id = id;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public String getId() {
        return id;
    }
}
