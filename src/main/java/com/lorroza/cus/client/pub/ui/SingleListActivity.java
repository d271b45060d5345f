/*
 * An activity that adds nothing to BaseActivity on creation and closes itself when back is
 * pressed, consuming that key; every other key goes to BaseActivity.
 */
package com.lorroza.cus.client.pub.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import net.welvalix.sifa.aclient.base.BaseActivity;

public class SingleListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * 监听返回键，关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
