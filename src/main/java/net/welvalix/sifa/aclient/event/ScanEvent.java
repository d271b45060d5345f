/*
 * One-flag event; the flag is fixed at construction and read back only through isBack().
 */
package net.welvalix.sifa.aclient.event;

/**
 * 扫描签到码的结果通知：isBack 为 true 表示用户未扫码就返回（取消扫描），
 * 等待扫码结果的界面（ReportInfoActivity）据此关闭“数据上报”进度框。
 */
public class ScanEvent {

    private boolean isBack;

    public ScanEvent(boolean isBack) {
        this.isBack = isBack;
    }

    public boolean isBack() {
        return isBack;
    }
}
