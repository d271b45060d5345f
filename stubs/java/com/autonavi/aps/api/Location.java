// Stand-in for the AutoNavi APS location client (not served by any registry here): no network lookup; the fix is the android.location.Location handed in.
package com.autonavi.aps.api;

/** A fix: cenx = longitude, ceny = latitude, radius in metres, city code and description. */
public class Location {
    private final double cenx;
    private final double ceny;
    private final double radius;
    private final String citycode;
    private final String desc;

    public Location(double cenx, double ceny, double radius, String citycode, String desc) {
        this.cenx = cenx;
        this.ceny = ceny;
        this.radius = radius;
        this.citycode = citycode;
        this.desc = desc;
    }

    public double getCenx() { return cenx; }
    public double getCeny() { return ceny; }
    public double getRadius() { return radius; }
    public String getCitycode() { return citycode; }
    public String getDesc() { return desc; }
}
