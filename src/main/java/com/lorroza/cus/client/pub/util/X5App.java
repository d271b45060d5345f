/*
 * Starts the X5 web core through QbSdk, allowing its download on any network, and stores whether
 * the view loaded in the static CrashApplication.isX5OpenSuccess.
 */
package com.lorroza.cus.client.pub.util;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * X5App 初始化
 *
 */
public class X5App {

    public void initX5App(Context context){

        //x5内核初始化回调
        QbSdk.PreInitCallback cb =new QbSdk.PreInitCallback() {
            //x5内核初始化完成的回调
            @Override
            public void onCoreInitFinished() {
                LoggerUtils.i("onCoreInitFinished！！！");
            }
            //为true表示x5内核加载成功，否则表示x5内核加载失败
            @Override
            public void onViewInitFinished(boolean b) {
                // The flag changes only when this callback runs; before that it keeps its earlier
                // value.
                if(b){
                    LoggerUtils.i("腾讯X5内核加载成功！！！");
                    CrashApplication
                            .isX5OpenSuccess = true;
                }else {
                    LoggerUtils.e("腾讯X5内核加载失败！！！");
                    CrashApplication
                            .isX5OpenSuccess = false;
                }
            }
        };

        QbSdk.setDownloadWithoutWifi(true);//允许非wifi环境下下载内核
        QbSdk.initX5Environment(context, cb);//x5内核初始化接口

    }

}
