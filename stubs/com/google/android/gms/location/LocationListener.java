// Stand-in for Google Play services (play-services-location), which these machines lack.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
