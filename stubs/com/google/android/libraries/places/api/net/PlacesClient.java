// Stand-in for the Google Places SDK, which these machines lack.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * Only autocomplete. The SDK client also fetches places and photos.
 */
public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
