// Stand-in for a location-SDK class used by the project's indoor/o.java (not served by any registry here).
package com.baidu.location.indoor;

/**
 * o's periodic task (o.a() removes it from o.m): while o runs (o.c()), hands the smoothed location
 * to the listener and posts itself again after o.b milliseconds.
 */
class q implements Runnable {
    private final o owner;
    private final p deliver;

    q(o owner) {
        this.owner = owner;
        this.deliver = new p(owner);
    }

    @Override
    public void run() {
        if (!owner.c()) {
            return;
        }
        deliver.run();
        owner.m.postDelayed(this, owner.b);
    }
}
