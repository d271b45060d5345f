// Stand-in for the AutoNavi APS location client (not served by any registry here): no network lookup; the fix is the android.location.Location handed in.
package com.autonavi.aps.api;

import android.content.Context;
import android.os.Bundle;

public class APSFactory {
    private static IAPS instance;

    public static synchronized IAPS getInstance(Context context) {
        if (instance == null) {
            instance = new Client();
        }
        return instance;
    }

    /**
     * Turns the given android Location into an APS fix: latitude, longitude, accuracy, and the
     * extras "citycode" and "desc" when the Location carries them.
     */
    private static class Client implements IAPS {
        private String productName;
        private String licence;

        @Override
        public void setProductName(String name) {
            productName = name;
        }

        @Override
        public void setLicence(String licence) {
            this.licence = licence;
        }

        @Override
        public Location getCurrentLocation(android.location.Location location) {
            if (location == null) {
                return null;
            }
            Bundle extras = location.getExtras();
            return new Location(location.getLongitude(), location.getLatitude(), location.getAccuracy(),
                    extras == null ? null : extras.getString("citycode"),
                    extras == null ? null : extras.getString("desc"));
        }

        @Override
        public void onDestroy() {
        }
    }
}
