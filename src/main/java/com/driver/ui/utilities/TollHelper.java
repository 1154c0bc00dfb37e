/*
 * Keeps toll zones per booking for the first running individual booking: the list is fetched from
 * the server, stored as JSON in private shared preferences keyed by booking id, and mirrored in an
 * in-memory map. The constructor reloads the stored list, getTollsFromServer sends a request whose
 * successful response is stored through setTollModelList, and getTollModelFromLocation tests a GPS
 * fix against every cached toll polygon. A matched toll is remembered so that later fixes inside
 * the same zone return null until a fix falls outside every zone. When no individual booking is
 * running, the stored and cached state is cleared.
 */
package com.driver.ui.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.driver.model.BookCabModel;
import com.driver.model.TollModel;
import com.driver.model.request_model.TollRequestModel;
import com.driver.model.web_response.TollResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.models.DeviceInfoModal;
import com.utilities.DeviceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this class convert the toll object from server response into appropriate filter the gps co-ordinates inside this
 * toll locations
 */
public class TollHelper implements WebRequestConstants {
    private static final String TAG = TollHelper.class.getSimpleName();
    private WebRequestHelper webRequestHelper;
    private Context context;

    private final String KEY_TOLL_RESPONSE = "toll_response";
    private final String KEY_LAST_PAID_TOLL_ID = "last_paid_toll_id";
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private TollModel lastPaidTollModel;
    /**
     * Maps a booking id to its toll list; getTollModelFromLocation scans every entry, not only the
     * current booking's.
     */
    private Map<Long, List<TollModel>> tollMap = new HashMap<>();

    private TollHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("toll_helper", Context.MODE_PRIVATE);
        editor = preferences.edit();
        webRequestHelper = new WebRequestHelper(context);
        // Loads the persisted list into tollMap, or wipes the whole preferences file if no
        // individual booking is running.
        getTollModelList(); //make sure list is stored in list after initializing
    }

    public static TollHelper getNewInstances(Context context) {
        return new TollHelper(context);
    }

    /**
     * The result arrives later in webServiceResponseListener; with no booking only memory is
     * cleared here, not preferences.
     */
    public void getTollsFromServer() {
        BookCabModel bookCabModel = getRunningIndividualBooking();
        if (bookCabModel == null) {
            lastPaidTollModel = null;
            tollMap.clear();
            return;
        }
        TollRequestModel model = new TollRequestModel();
        model.area = bookCabModel.getToll_area_distance();
        model.lat = bookCabModel.getLatitude_from();
        model.lng = bookCabModel.getLongitude_from();
        model.booking_id = bookCabModel.getBooking_id();
        webRequestHelper.getTolls(model, webServiceResponseListener);
    }

    /**
     * Returns the first individual booking the collection yields, or null if there is none.
     */
    private BookCabModel getRunningIndividualBooking() {
        MyApplication app = (MyApplication) context.getApplicationContext();
        Collection<BookCabModel> btList = app.getRunningBookings();
        for (BookCabModel bookCabModel : btList) {
            if (bookCabModel.isIndividualBooking()) return bookCabModel;
        }
        return null;
    }

    /**
     * set currect paid toll
     */
    public void setLastPaidTollId(TollModel tollModel) {
        if (tollModel == null) return;
        lastPaidTollModel = tollModel;
        // Only the id is persisted; lastPaidTollModel itself lives in memory and is not restored
        // by the constructor.
        editor.putLong(KEY_LAST_PAID_TOLL_ID, tollModel.getId());
        editor.commit();
    }

    public void setTollModelList(long booking_id, List<TollModel> list) {
        if (list == null) list = new ArrayList<>();
        // For example, booking 42 gives the key "toll_response_42".
        String key = KEY_TOLL_RESPONSE + "_" + String.valueOf(booking_id);
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.commit();
        // A null list is stored as "[]" and cached as an empty list.
        tollMap.put(booking_id, list);
    }

    private WebServiceResponseListener webServiceResponseListener = new WebServiceResponseListener() {
        @Override
        public void onWebRequestPreResponse(WebRequest webRequest) {

        }

        @Override
        public void onWebRequestCall(WebRequest webRequest) {
            // These headers are added to every request made with this listener.
            webRequest.addHeader("lang", "1");
            DeviceInfoModal deviceInfoModal = new DeviceInfoModal(context);
            webRequest.addHeader("devicetype", "A");
            webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
            webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());
            webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
        }

        @Override
        public void onWebRequestResponse(WebRequest webRequest) {
            int responseCode = webRequest.getResponseCode();
            // Responses with code 401 or 412 and unsuccessful ones are ignored, so the previously
            // stored list stays.
            if (responseCode != 401 && responseCode != 412) {
                if (!webRequest.checkSuccess()) {
                    return;
                }
                // The booking id comes from the request's "tolls" extra data, not the booking
                // running now, so the list is stored under the id it was requested for.
                TollRequestModel tollRequestModel = (TollRequestModel) webRequest.getExtraData("tolls");
                TollResponseModel tollResponseModel = webRequest.getResponsePojo(TollResponseModel.class);

                if (tollResponseModel == null || tollRequestModel == null) return;
                List<TollModel> list = tollResponseModel.getData();
                // An empty result does not overwrite a list stored earlier.
                if (list != null && list.size() > 0) setTollModelList(tollRequestModel.booking_id, list);
            }

        }
    };

    public List<TollModel> getTollModelList() {
        BookCabModel bookCabModel = getRunningIndividualBooking();
        if (bookCabModel == null) {
            // clear() removes every key in the file, including the last paid id and the lists of
            // all bookings.
            editor.clear().commit();
            tollMap.clear();
            lastPaidTollModel=null;
            return null;
        }
        String key = KEY_TOLL_RESPONSE + "_" + String.valueOf(bookCabModel.getBooking_id());

        // A missing key parses as an empty list, which is still put into tollMap.
        String response = preferences.getString(key, "[]");
        Gson gson = new Gson();
        Type listType = new TypeToken<List<TollModel>>() {
        }.getType();
        List<TollModel> tollModelList = gson.fromJson(response, listType);
        tollMap.put(bookCabModel.getBooking_id(), tollModelList);
        return tollModelList;
    }

    /**
     * send current location and get corresponding toll model set the toll
     *
     * @param location send Location
     * @return tollmodel in which this point is lies
     */
    public TollModel getTollModelFromLocation(Location location) {
        if (tollMap == null || tollMap.size() == 0) {
            lastPaidTollModel = null;
            return null;
        }
        synchronized (tollMap) {


            for (List<TollModel> tollModelList : tollMap.values()) {

                for (TollModel tollModel : tollModelList) {
                    // Index 0 is passed as the x array against latitude and index 1 as the y array
                    // against longitude.
                    Object[] path = tollModel.getPathArray();
                    if (path == null) continue;
                    float distance = location.distanceTo(tollModel.getLocation());
                    // The distance to the toll's location, under 2000 meters, is checked before
                    // the costlier polygon test.
                    if (distance < 2000) { //filtering from the 2 kms
                        boolean res = isPointInPolygon(location.getLatitude(), location.getLongitude(), (double[]) path[0], (double[]) path[1]);

                        if (res) {
                            // Returning null for the toll matched last makes a caller see each
                            // toll once per entry into it.
                            if (lastPaidTollModel != null && lastPaidTollModel.equals(tollModel))
                                return null;
                            setLastPaidTollId(tollModel);
                            return tollModel;
                        }

                    }
                }
            }
        }
        // No match clears the remembered toll, so entering the same zone again is reported again.
        lastPaidTollModel = null;
        return null;
    }

    public void deleteToll(long booking_id) {
        tollMap.remove(booking_id);
        String key = KEY_TOLL_RESPONSE + "_" + String.valueOf(booking_id);
        editor.remove(key).commit();
        // The remembered toll is dropped only once no booking's tolls remain cached.
        if (tollMap.isEmpty()) lastPaidTollModel = null;
    }


    /**
     * takes gps cordinates and filter input coordinates in plygon or not
     */
    public static boolean isPointInPolygon(double x, double y, double[] border_x, double[] border_y) {
        // Ray casting: each polygon edge that the point's x falls between and that lies above the
        // point toggles c, so an odd count means inside; for the square with border_x [0,1,1,0]
        // and border_y [0,0,1,1], point (0.5,0.5) meets edge 0-1 at y 0 (no toggle) and edge 2-3
        // at y 1 (toggle), giving true.
        boolean c = false;
        int nvert = border_y.length;
        // j starts at the last vertex so the closing edge back to vertex 0 is tested; empty arrays
        // skip the loop and give false.
        for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
            // The straddle test guarantees border_x[i] differs from border_x[j], so the division
            // is never by zero.
            if (((border_x[i] > x) != (border_x[j] > x)) && (y < (border_y[j] - border_y[i]) * (x - border_x[i]) / (border_x[j] - border_x[i]) + border_y[i])) {
                c = !c;
            }
        }
        return c;
    }
}
