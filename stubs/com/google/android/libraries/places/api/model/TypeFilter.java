// Stand-in for the Google Places SDK, which these machines lack: the kind of place autocomplete looks for
// (sent as the web service's "types" parameter).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /**
     * Only GEOCODE. The SDK enum also has ADDRESS, CITIES, ESTABLISHMENT and REGIONS.
     */
    GEOCODE
}
