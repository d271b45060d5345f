/*
 * Course row. The ID, name and duration are fixed at construction; only the selection flag can
 * change afterwards.
 */
package net.welvalix.sifa.aclient.ui.question.bean;

/**
 * 选课列表的一门课程：ID、名称、时长（分钟）与是否选中。
 */
public class SelectLessonBean {
    private final String id;
    private final String name;
    private final double time;
    private boolean checked;

    public SelectLessonBean(String id, String name, double time, boolean checked) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.checked = checked;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public double getTime() { return time; }

    public boolean isChecked() { return checked; }

    /**
     * The only mutable state, flipped in place as the user toggles a row, so the same object
     * reflects the current selection.
     */
    public void setChecked(boolean checked) { this.checked = checked; }
}
