/*
 * The single callback a screen implements so that shared code can ask it to log in again.
 */
package com.lorroza.cus.client.pub.ui;

/**
 * 界面回调：服务端返回会话失效（code "-1"）时重新登录。
 */
public interface IActivityUI {
    void reLogin();
}
