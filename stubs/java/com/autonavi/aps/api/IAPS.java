// Stand-in for the AutoNavi APS location client (not served by any registry here): no network lookup; the fix is the android.location.Location handed in.
package com.autonavi.aps.api;

public interface IAPS {
    void setProductName(String name);

    void setLicence(String licence);

    /** The fix built from the given Location, or null when it is null. */
    Location getCurrentLocation(android.location.Location location);

    void onDestroy();
}
