/*
 * Immutable countdown snapshot holding the formatted remaining time, a state code and the
 * remaining seconds, all three fixed in the constructor.
 */
package net.welvalix.sifa.aclient.event;

/**
 * 倒计时（TimeService）：剩余时间 "HH:mm:ss"、状态（1 计时中，0 结束）与剩余秒数。
 */
public class TimeEvent {
    private final String time;
    private final int state;
    private final int seconds;

    public TimeEvent(String time, int state, int seconds) {
        this.time = time;
        this.state = state;
        this.seconds = seconds;
    }

    public String getTime() { return time; }

    public int getState() { return state; }

    public int getSeconds() { return seconds; }
}
