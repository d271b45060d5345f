// Stand-in for a location-SDK class used by the project's indoor/o.java (not served by any registry here).
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

/** o's one-shot task: hands the smoothed location (o.j) to o's listener (o.a), if both are set. */
class p implements Runnable {
    private final o owner;

    p(o owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        o.a listener = owner.a;
        BDLocation smoothed = owner.j;
        if (listener != null && smoothed != null) {
            listener.a(new BDLocation(smoothed));
        }
    }
}
