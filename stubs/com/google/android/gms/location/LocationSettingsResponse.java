// Stand-in for Google Play services (play-services-location), which these machines lack: the answer of a
// location settings check that found the settings satisfied.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
