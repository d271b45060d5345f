/*
 * Smooths incoming BDLocation fixes and keeps two-component vectors for deriving a position
 * correction. a(BDLocation) stores each fix as vector d, keeps the first fix since the last reset
 * in e and updates the smoothed copy j. The private a(b) weighs the offset from a point to d
 * against the running sum of offsets and the change between earlier offsets. b() clears that
 * vector state and k but keeps j and c.
 */
package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

public class o {
    a a;
    BDLocation c;
    long b = 450L;
    private boolean l = false;

    Handler m = new Handler();
    private Runnable n = new p(this);
    b e = null;
    private b d = null;
    private b f = new b();
    private b g = new b();
    private b h = new b();
    private b i = new b();


    BDLocation j = null;
    long k = -1L;

    // Offset between the latest measurement and the given point, smoothed with the accumulated offsets and the last change
    private b a(b point) {
        if ((this.d == null) || (point == null)) {
            return null;
        }

        b offset = this.d.a(point);

        // accumulate the offsets
        this.i = this.i.b(offset);
        // Read before h and f shift, so delta is the change between the two previous offsets.
        b delta = this.h.a(this.f);
        // update position in memory
        this.f = new b(this.h);
        this.h = new b(offset);

        b offsetFactor = offset.a(0.2D);
        b accumulatedFactor = this.i.a(0.01D);
        b deltaFactor = delta.a(-0.02D);


        // Example: first call after a reset with offset (1, 0) gives i = (1, 0), delta = (0, 0),
        // res = (0.21, 0).
        b res = offsetFactor.b(accumulatedFactor).b(deltaFactor);

        return res;
    }


    public interface a {
        void a(BDLocation location);
    }

    class b {
        public double a = 0.0D;
        public double b = 0.0D;

        public b() {
        }

        public b(double x, double y) {
            this.a = x;
            this.b = y;
        }

        public b(b other) {
            this.a = other.a;
            this.b = other.b;
        }

        public b a(double factor) {
            return new b(this.a * factor, this.b * factor);
        }

        public b a(b other) {
            return new b(this.a - other.a, this.b - other.b);
        }

        public b b(b other) {
            return new b(this.a + other.a, this.b + other.b);
        }

        /**
         * True only if both components are non-zero and below limit in magnitude; (0, 0.5) with
         * limit 1 gives false.
         */
        public boolean b(double limit) {
            double d1 = Math.abs(this.a);
            double d2 = Math.abs(this.b);
            return (d1 > 0.0D) && (d1 < limit) && (d2 > 0.0D) && (d2 < limit);
        }
    }

    /**
     * Acts only while l is set: clears it, drops callback o from m and resets.
     */
    public void a() {
        if (!l) {
            return;
        }

        l = false;
        m.removeCallbacks(o);
        b();
    }

    Runnable o = new q(this);

    public void a(long interval) {
        this.b = interval;
    }


    public synchronized void a(BDLocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        this.c = location;

        d = new b(lat, lng);

        if (e == null) {
            e = new b(lat, lng);
        }


        if (j == null) {
            j = new BDLocation(location);
        } else {
            double smoothedLat = j.getLatitude();
            double smoothedLon = j.getLongitude();
            double dx = lat;
            double dy = lng;

            float[] results = new float[2];
            Location.distanceBetween(smoothedLat, smoothedLon, dx, dy, results);

            // jumps over 10 m replace the smoothed location, smaller moves are averaged
            if (results[0] > 10) {
                j.setLatitude(dx);
                j.setLongitude(dy);
            } else {
                // Example: a fix 4 m from j moves j to the midpoint, about 2 m from each.
                j.setLatitude((smoothedLat + lat) / 2);
                j.setLongitude((smoothedLon + lng) / 2);
            }
        }
    }


    public void b() {
        k = -1L;
        e = null;
        d = null;
        f = new b();
        g = new b();
        h = new b();
        i = new b();
    }

    public boolean c(){
        return this.l;
    }
}
