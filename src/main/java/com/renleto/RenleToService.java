/*
 * Runs reverse geocoding, place-detail lookup and distance/duration lookup against Google Maps web
 * services inside an IntentService, and reports each outcome through a ResultReceiver. A caller
 * builds the intent with createIntent, which also loads the API key into static state that every
 * URL reads. The caller then sets an action made of the package name plus one of the action
 * suffixes. onHandleIntent dispatches on that action, a fetch method checks the AddressFetchModel
 * extra, and a request method sends a GET call. Its response callback fills that same model and
 * passes it to the receiver with code 200, 201 or 301.
 */
package com.renleto;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.driver.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.utilities.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenleToService extends IntentService {

    /**
     * Shared by all instances and set only in createIntent. Every request URL formats it in, so an
     * intent not built through createIntent uses whatever value the process already holds.
     */
    public static String APIKEY = "";

    /**
     * Placeholders take latitude, longitude and key in that order, each passed as a String.
     */
    public static final String GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&key=%s";

    /**
     * Takes origin latitude and longitude, then destination latitude and longitude, then the key.
     */
    public static final String DISTANCE_MATRIX_URL = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=%s,%s&destinations=%s,%s&key=%s";
    /**
     * Takes a place id and the key; the place id comes from the model's LocationModel.
     */
    public static final String PLACEDETAIL_URL = "https://maps.googleapis.com/maps/api/place/details/json?placeid=%s&key=%s";

    // Action suffixes, appended to the package name to identify the requested operation
    public static final String ACTION_FETCH_ADDRESS = ".fetch_address";
    public static final String ACTION_PLACE_DETAIL = ".place_detail";
    public static final String ACTION_DISTANCE_MATRIX = ".distance_matrix";

    /**
     * This is a static constants class which will hold the constants which are used in the
     * RenleToService class itself
     */
    public static final class Constants {

        /**
         * Key for the ResultReceiver extra in the request intent.
         */
        public static final String RESULT_RECEIVER = "RESULT_RECEIVER";

        /**
         * Key for the AddressFetchModel, used both in the request intent and in the result Bundle
         * sent back.
         */
        public static final String LOCATION_DATA_EXTRA = "LOCATION_DATA_EXTRA";
    }

    /**
     * Creates an instance of the {@link Intent}.
     * This method should be used for creating the object of the {@link Intent} so that all the
     * required extras for the Intent are set properly.
     */
    public static Intent createIntent(Context context, AddressResultReceiver addressResultReceiver, AddressFetchModel addressFetchModel) {
        // Loads the shared key from resources before any request is built; the service itself
        // never loads it.
        APIKEY = context.getResources().getString(R.string.browser_key);
        // No action is set here. The caller must add the package name plus a suffix, or
        // onHandleIntent returns without doing anything.
        Intent intent = new Intent(context, RenleToService.class);
        intent.putExtra(Constants.RESULT_RECEIVER, addressResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, addressFetchModel);
        return intent;
    }

    /**
     * Default Class Constructor
     */
    public RenleToService() {
        // IntentService uses this name for its worker thread.
        super("RenleToService");
    }

    /**
     * Will be called once the service will be created
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without an action is dropped, and no result is sent.
        if (intent.getAction() == null) {
            return;
        }
        // The action must be this app's package name followed by a suffix. Any other action falls
        // through with no result sent.
        if (intent.getAction().equals(getPackageName() + ACTION_FETCH_ADDRESS)) {
            fetchAddress(intent);
        }
        else if (intent.getAction().equals(getPackageName() + ACTION_PLACE_DETAIL)) {
            fetchPlaceDetail(intent);
        }
        else if (intent.getAction().equals(getPackageName() + ACTION_DISTANCE_MATRIX)) {
            callDistanceMatrix(intent);
        }
    }

    private synchronized void fetchAddress(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        AddressFetchModel addressFetchModel = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        // Throws IllegalArgumentException when the model or its location is missing; no result
        // reaches the receiver in that case.
        if (addressFetchModel == null || addressFetchModel.getLocation() == null) {
            throw new IllegalArgumentException("LOCATION_DATA_EXTRA cant be null");
        }
        String errorMessage = "";
        if (errorMessage.trim().isEmpty()) {
            printLog("errorMessage=" + errorMessage + ", resultCode=" + 200);
            getAddressFromLatLng(addressFetchModel, intent);
        }
        else {
            addressFetchModel.setSuccess(true);
            addressFetchModel.setAddress("");
            deliverResultToReceiver(200,
                    intent.getParcelableExtra(Constants.RESULT_RECEIVER), addressFetchModel);
        }
    }

    private synchronized void fetchPlaceDetail(Intent intent) {
        AddressFetchModel addressFetchModel = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        // The place id inside the LocationModel goes into the URL, so a missing LocationModel
        // throws IllegalArgumentException.
        if (addressFetchModel == null || addressFetchModel.getLocationModel() == null) {
            throw new IllegalArgumentException("LOCATION_DATA_EXTRA cant be null");
        }
        getPlaceDetailFromPlaceId(addressFetchModel, intent);
    }

    private synchronized void callDistanceMatrix(Intent intent) {
        AddressFetchModel addressFetchModel = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        // Both points are required: the origin in location and the destination in location1.
        if (addressFetchModel == null || addressFetchModel.getLocation() == null || addressFetchModel.getLocation1() == null) {
            throw new IllegalArgumentException("LOCATION_DATA_EXTRA cant be null");
        }
        getDataFromDistanceMatrix(addressFetchModel, intent);
    }

    private void deliverResultToReceiver(int resultCode, ResultReceiver resultReceiver, AddressFetchModel addressFetchModel) {
        // Without a receiver the result is dropped and nothing else happens.
        if (resultReceiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The same model that came in with the request goes back, now updated. The receiver learns
        // the outcome from the result code, the success flag and the error message.
        bundle.putParcelable(Constants.LOCATION_DATA_EXTRA, addressFetchModel);
        resultReceiver.send(resultCode, bundle);
    }

    private void printLog(String message) {
        // Logs only in debug builds and skips null messages; the tag is the class's simple name.
        if (Utils.isDebugBuild(getApplicationContext()) && message != null) {
            Log.e(getClass().getSimpleName(), message);
        }
    }

    public void getAddressFromLatLng(final AddressFetchModel addressFetchModel, final Intent intent) {
        final Location location = addressFetchModel.getLocation();

        // Coordinates are turned into text with String.valueOf, so 12.5 and 77.25 appear in the
        // URL as "12.5" and "77.25".
        String url = String.format(GEOCODING_URL, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), APIKEY);

        printLog("getAddressFromLatLng=" + url);

        WebRequest webRequest = new WebRequest(1, url, "GET");
        webRequest.send(getApplicationContext(), new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestPreResponse(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                // 201 remains the code for a request exception or an invalid response string. 301
                // means a response arrived but nothing usable was parsed, and 200 means success.
                int resultCode = 201;
                if (webRequest.getWebRequestException() != null) {
                    // The place record is cleared, so on failure the receiver gets no place data.
                    addressFetchModel.setLocationModel(null);
                    addressFetchModel.setSuccess(false);
                    printLog("getAddressFromLatLng exception=" + webRequest.getWebRequestException().getMessage());
                    addressFetchModel.setErrorMessage("No address found please change your location");
                }
                else {
                    // isValidString chooses between parsing and the "Blank response" path, which
                    // keeps code 201.
                    if (webRequest.isValidString(webRequest.getResponseString())) {
                        // true tells parseResponse to read the geocoding results array and use
                        // only its first entry.
                        LocationModelFull locationModel = parseResponse(true, webRequest.getResponseString());
                        if (locationModel.isError()) {
                            addressFetchModel.setLocationModel(null);
                            addressFetchModel.setSuccess(false);
                            addressFetchModel.setErrorMessage("No address found please change your location");
                            resultCode = 301;
                        }
                        else {
                            // The parsed coordinates are replaced with the requested ones, so the
                            // delivered place carries the exact point the caller asked about
                            // rather than the geocoded point.
                            locationModel.getData().setLatitude(location.getLatitude());
                            locationModel.getData().setLongitude(location.getLongitude());
                            addressFetchModel.setSuccess(true);
                            addressFetchModel.setLocationModel(locationModel.getData());
                            addressFetchModel.setAddress(locationModel.getData().getFulladdress());
                            resultCode = 200;
                        }
                    }
                    else {
                        addressFetchModel.setLocationModel(null);
                        addressFetchModel.setSuccess(false);
                        addressFetchModel.setErrorMessage("Blank response");
                    }
                }
                // The receiver comes from the intent captured by this callback, so the result
                // returns to the sender of that request.
                ResultReceiver resultReceiver = intent.getParcelableExtra(Constants.RESULT_RECEIVER);
                deliverResultToReceiver(resultCode, resultReceiver, addressFetchModel);
            }
        });
    }

    public void getPlaceDetailFromPlaceId(final AddressFetchModel addressFetchModel, final Intent intent) {

        // String.valueOf turns a null place id into the text "null" in the URL.
        String url = String.format(PLACEDETAIL_URL, String.valueOf(addressFetchModel.getLocationModel().getPlaceId()), APIKEY);

        printLog("getPlaceDetailFromPlaceId=" + url);

        WebRequest webRequest = new WebRequest(2, url, "GET");
        webRequest.send(getApplicationContext(), new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestPreResponse(WebRequest webRequest) {
            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                // Uses the same codes as the geocoding path: 201 for an exception or invalid
                // string, 301 for a parsed error and 200 for success.
                int resultCode = 201;
                if (webRequest.getWebRequestException() != null) {
                    printLog("getAddressFromLatLng exception=" + webRequest.getWebRequestException().getMessage());
                    // Unlike the geocoding path, failures here leave the caller's LocationModel in
                    // place, so its place id is still there in the result.
                    addressFetchModel.setSuccess(false);
                    addressFetchModel.setErrorMessage("No address found please change your location");
                }
                else {
                    String response = webRequest.getResponseString();
                    if (webRequest.isValidString(response)) {
                        // false makes parseResponse read the single result object, wrapped in a
                        // one-element array.
                        LocationModelFull locationModel = parseResponse(false, response);
                        if (locationModel.isError()) {
                            printLog("getAddressFromLatLng error=" + locationModel.getMessage());
                            addressFetchModel.setSuccess(false);
                            addressFetchModel.setErrorMessage("No address found please change your location");

                            resultCode = 301;
                        }
                        else {
                            addressFetchModel.setSuccess(true);
                            addressFetchModel.setAddress(locationModel.getData().getFulladdress());
                            // The parsed place replaces the caller's record; its coordinates come
                            // from the response geometry.
                            addressFetchModel.setLocationModel(locationModel.getData());
                            resultCode = 200;
                        }
                    }
                    else {
                        addressFetchModel.setSuccess(false);
                        addressFetchModel.setErrorMessage("blank response");
                    }
                }
                ResultReceiver resultReceiver = intent.getParcelableExtra(Constants.RESULT_RECEIVER);
                deliverResultToReceiver(resultCode, resultReceiver, addressFetchModel);
            }
        });
    }

    public void getDataFromDistanceMatrix(final AddressFetchModel addressFetchModel, final Intent intent) {
        final Location fromLocation = addressFetchModel.getLocation();
        final Location toLocation = addressFetchModel.getLocation1();
        // Sends exactly one origin and one destination, so at most one element of interest comes
        // back.
        final String url = String.format(DISTANCE_MATRIX_URL, String.valueOf(fromLocation.getLatitude()), String.valueOf(fromLocation.getLongitude()), String.valueOf(toLocation.getLatitude()), String.valueOf(toLocation.getLongitude()), APIKEY);
        printLog("getDataFromDistanceMatrix=" + url);
        WebRequest webRequest = new WebRequest(3, url, "GET");
        webRequest.send(getApplicationContext(), new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestPreResponse(WebRequest webRequest) {

            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                int resultCode = 201;
                if (webRequest.getWebRequestException() != null) {
                    printLog("getDataFromDistanceMatrix exception=" + webRequest.getWebRequestException().getMessage());
                    addressFetchModel.setSuccess(false);
                    addressFetchModel.setErrorMessage("No data found for given location");
                }
                else {
                    String response = webRequest.getResponseString();
                    if (webRequest.isValidString(response)) {
                        // Starts as null, so a JSON syntax error, which is caught and ignored,
                        // ends in the null branch below with code 301.
                        DistanceMatrixModal distanceMatrixModal = null;
                        try {
                            Gson gson = new Gson();
                            distanceMatrixModal = gson.fromJson(response, DistanceMatrixModal.class);
                        }
                        catch (JsonSyntaxException jse) {
                        }
                        if (distanceMatrixModal != null) {
                            // Needs a success status and at least one row; only position 0 is then
                            // read.
                            if (distanceMatrixModal.isSuccess() && distanceMatrixModal.getRows() != null && distanceMatrixModal.getRows().size() > 0) {
                                // The casts expect index 0 to hold the duration bean and index 1
                                // the distance bean. A null array is reported as no data with code
                                // 301.
                                final Object[] objects = distanceMatrixModal.getDataFromPosition(0);
                                if (objects != null) {
                                    DistanceMatrixModal.RowsBean.ElementsBean.DurationBean durationBean = (DistanceMatrixModal.RowsBean.ElementsBean.DurationBean) objects[0];
                                    DistanceMatrixModal.RowsBean.ElementsBean.DistanceBean distanceBean = (DistanceMatrixModal.RowsBean.ElementsBean.DistanceBean) objects[1];
                                    // Raw values are stored unformatted; the model's getTimeText
                                    // and getDistanceText turn them into display text.
                                    addressFetchModel.setTime_value(durationBean.getValue());
                                    addressFetchModel.setDistance_value(distanceBean.getValue());
                                    addressFetchModel.setSuccess(true);

                                    resultCode = 200;
                                }
                                else {
                                    printLog("getDataFromDistanceMatrix error= " + "Object array is null: " + distanceMatrixModal.getStatus());
                                    addressFetchModel.setSuccess(false);
                                    addressFetchModel.setErrorMessage("No data found for given location");

                                    resultCode = 301;
                                }
                            }
                            else {
                                printLog("getDataFromDistanceMatrix error= " + distanceMatrixModal.getStatus());
                                addressFetchModel.setSuccess(false);
                                addressFetchModel.setErrorMessage("No data found for given location");
                                resultCode = 301;
                            }
                        }
                        else {
                            printLog("getDataFromDistanceMatrix error= " + "distanceMatrixModal is null");
                            addressFetchModel.setSuccess(false);
                            addressFetchModel.setErrorMessage("No data found for given location");
                            resultCode = 301;

                        }
                    }
                    else {
                        // An invalid response string keeps the initial 201 code.
                        addressFetchModel.setSuccess(false);
                        addressFetchModel.setErrorMessage("blank response");
                    }
                }
                ResultReceiver resultReceiver = intent.getParcelableExtra(Constants.RESULT_RECEIVER);
                deliverResultToReceiver(resultCode, resultReceiver, addressFetchModel);
            }
        });
    }

    /**
     * Turns a geocoding or place-detail JSON response into a LocationModelFull and does not throw
     * on JSON problems. Each failure sets the error flag with a code: 4 for a null or empty
     * string, 3 for a status other than "ok" (compared ignoring case, with that status left as the
     * message), 1 for no results, 2 for a null first entry, and 5 for any JSONException. A missing
     * geometry, location, formatted_address or address_components key also gives code 5. On
     * success only the first result is used.
     */
    public LocationModelFull parseResponse(boolean isResultArray, String jsonStringResponse) {
        LocationModelFull locationModel = new LocationModelFull();
        try {
            if (jsonStringResponse != null && !jsonStringResponse.isEmpty()) {
                JSONObject object = new JSONObject(jsonStringResponse);
                String status = object.getString("status");
                locationModel.setMessage(status);
                if (status.equalsIgnoreCase("ok")) {

                    JSONArray arrayResult = null;
                    if (isResultArray) {
                        arrayResult = object.getJSONArray("results");
                    }
                    else {
                        // A place-detail response has one result object. Wrapping it in an array
                        // lets both response shapes share the parsing below.
                        JSONObject objectResult = object.getJSONObject("result");
                        arrayResult = new JSONArray();
                        arrayResult.put(objectResult);
                    }


                    if (arrayResult != null && arrayResult.length() > 0) {
                        JSONObject objectResult = arrayResult.getJSONObject(0);
                        if (objectResult != null) {
                            LocationModelFull.LocationModel locationObputModel = new LocationModelFull.LocationModel();

                            JSONObject object_geometry = objectResult.getJSONObject("geometry");

                            JSONObject object_location = object_geometry.getJSONObject("location");
                            locationObputModel.setLatitude(object_location.getDouble("lat"));
                            locationObputModel.setLongitude(object_location.getDouble("lng"));

                            locationObputModel.setFulladdress(objectResult.getString("formatted_address"));

                            JSONArray arrayComponent = objectResult.getJSONArray("address_components");
                            if (arrayComponent != null && arrayComponent.length() > 0) {

                                for (int i = 0; i < arrayComponent.length(); i++) {
                                    JSONObject objectAddress = arrayComponent.getJSONObject(i);
                                    JSONArray arrayType = objectAddress.getJSONArray("types");
                                    // Each component's types array is matched as JSON text with
                                    // word boundaries, so "locality" does not match inside
                                    // "sublocality_level_1". The else-if order decides the field:
                                    // a component goes only to the first matching one, and a later
                                    // component of the same kind overwrites an earlier one.
                                    if (arrayType.toString().matches(".*\\broute\\b.*")) {
                                        String value = objectAddress.getString("long_name");
                                        locationObputModel.setStreet(value);
                                    }
                                    else if (arrayType.toString().matches(".*\\bsublocality_level_1\\b.*")) {
                                        String value = objectAddress.getString("long_name");
                                        locationObputModel.setTownship(value);
                                    }
                                    else if (arrayType.toString().matches(".*\\blocality\\b.*")) {
                                        String value = objectAddress.getString("long_name");
                                        locationObputModel.setCity(value);
                                    }
                                    else if (arrayType.toString().matches(".*\\badministrative_area_level_1\\b.*")) {
                                        // State and country keep both long_name and short_name.
                                        String value = objectAddress.getString("long_name");
                                        String value_sort = objectAddress.getString("short_name");
                                        locationObputModel.setStateFull(value);
                                        locationObputModel.setState(value_sort);
                                    }
                                    else if (arrayType.toString().matches(".*\\bpremise\\b.*")) {
                                        String value = objectAddress.getString("long_name");
                                        locationObputModel.setBuilding(value);
                                    }
                                    else if (arrayType.toString().matches(".*\\bpostal_code\\b.*")) {
                                        String value = objectAddress.getString("long_name");
                                        locationObputModel.setPostalCode(value);
                                    }
                                    else if (arrayType.toString().matches(".*\\bcountry\\b.*")) {
                                        String value = objectAddress.getString("long_name");
                                        String value_sort = objectAddress.getString("short_name");
                                        locationObputModel.setCountryFull(value);
                                        locationObputModel.setCountry(value_sort);
                                    }
                                }
                            }
                            // optString and optLong tolerate a missing key: place_id falls back to
                            // an empty string and utc_offset to -1.
                            locationObputModel.setPlaceId(objectResult.optString("place_id"));
                            locationObputModel.setUtc_offset(objectResult.optLong("utc_offset", -1));
                            locationModel.setData(locationObputModel);
                        }
                        else {
                            locationModel.setCode(2);
                            locationModel.setError(true);
                            locationModel.setMessage("result is not zero but json object is null");
                        }
                    }
                    else {
                        locationModel.setCode(1);
                        locationModel.setError(true);
                        locationModel.setMessage("no result found");
                    }
                }
                else {
                    locationModel.setCode(3);
                    locationModel.setError(true);
                }
            }
            else {
                locationModel.setCode(4);
                locationModel.setError(true);
                locationModel.setMessage("Blank Response");
            }
        }
        catch (JSONException jr) {
            locationModel.setCode(5);
            locationModel.setError(true);
            locationModel.setMessage("Excption in parsing Routes");
        }
        return locationModel;
    }

}
