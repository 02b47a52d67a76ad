// Stand-in for Google Play services' location settings check, which has nothing to check here.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }
    }
}
