/*
 * Counts down a number of seconds passed in the start intent and reports each second through
 * EventBus. onStartCommand stores the count and schedules the first tick one second later. Each
 * tick on mHandler posts a sticky TimeEvent with the remaining time as HH:MM:SS, decrements the
 * count and schedules the next tick. When the count is no longer positive, it posts "00:00:00" and
 * stops. onDestroy drops any pending tick.
 */
package com.lorroza.cus.client.pub.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.text.DecimalFormat;

import net.welvalix.sifa.aclient.event.TimeEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.greenrobot.eventbus.EventBus;

public class TimeService extends Service {

    /**
     * Seconds left, read and decremented only by the handler's ticks.
     */
    private int time;
    @Override
    public void onCreate() {
        super.onCreate();
        LoggerUtils.e("开启服务1");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick so the countdown stops and the handler no longer holds work for
        // this service.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing extra gives -1, so the first tick goes straight to the end event.
        time = intent.getIntExtra("time",-1);
        LoggerUtils.e("开启服务2"+"        time="+time);
        // Drops any pending tick first, so a second start restarts the countdown instead of
        // running two chains that both decrement time.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                if (time > 0){
                    // For time 3725: 3725/3600 is 1, giving "01"; (3725%3600)/60 is 125/60, giving
                    // "02"; 3725%60 is 5, giving "05"; the result is "01:02:05".
                    String hour = new DecimalFormat("00").format(time/(3600));
                    String minute = new DecimalFormat("00").format((time%3600)/60);
                    String second = new DecimalFormat("00").format(time%60);
                    String timeFormat = new String(hour +":"+minute+":"+second);
                    EventBus.getDefault().postSticky(new TimeEvent(timeFormat,1,time));
                    time--;
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }else{
                    LoggerUtils.e("倒计时结束");
                    // The second argument is 0 here and 1 on running ticks.
                    EventBus.getDefault().postSticky(new TimeEvent("00:00:00",0,time));
                }
            }
        }
    };

}
