// Stand-in for Google Play services (play-services-location), which these machines lack; the status codes
// themselves are the real CommonStatusCodes of play-services-basement.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * The real class also defines SETTINGS_CHANGE_UNAVAILABLE (8502); this stub does not.
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    private LocationSettingsStatusCodes() {
    }
}
