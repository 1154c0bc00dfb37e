/*
 * Wraps the driver endpoints of one server API so that each endpoint has its own method. Each
 * method builds a new WebRequest from an ID_ constant, a URL under a shared driver v2 path prefix
 * and an HTTP verb, then calls send with the stored Context and the caller's listener. GET methods
 * carry their inputs as path segments written with String.format and %s. POST methods carry a
 * request model, or in two cases a single form parameter. The stored Context is the only state, so
 * calls need no particular order; every method returns void except getBookingsDetail, which also
 * returns the request it sent.
 */
package com.driver.rest;

import android.content.Context;

import com.driver.model.BookCabModel;
import com.driver.model.TaxiModel;
import com.driver.model.request_model.AddtionalDocsUploadRequestModel;
import com.driver.model.request_model.BankDetailsRequestModel;
import com.driver.model.request_model.BookCabRequestModel;
import com.driver.model.request_model.CancelTaxiRequestModel;
import com.driver.model.request_model.CheckFareRequestModel;
import com.driver.model.request_model.DriverArivedRequestModel;
import com.driver.model.request_model.DriverDetailRequestModel;
import com.driver.model.request_model.DriverLocationRequestModel;
import com.driver.model.request_model.DrivingDocumentUploadRequestModel;
import com.driver.model.request_model.EndTripRequestModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.model.request_model.HomeRequestModel;
import com.driver.model.request_model.LoginRequestModel;
import com.driver.model.request_model.NewDriverRequestModel;
import com.driver.model.request_model.OnlineOfflineRequestModel;
import com.driver.model.request_model.RatingRequestModel;
import com.driver.model.request_model.ResendBookingOtp;
import com.driver.model.request_model.SosRequestModel;
import com.driver.model.request_model.StartBookingRequestModel;
import com.driver.model.request_model.StartLoadingRequestModel;
import com.driver.model.request_model.TaxiRequestModel;
import com.driver.model.request_model.TollRequestModel;
import com.driver.model.request_model.UpdateNotificationTokenRequestModel;
import com.driver.model.request_model.UpdateProfileRequestModel;
import com.driver.model.request_model.UpdateTaxiDocumentRequestModel;
import com.driver.model.request_model.VerifyBookingOtpRequestModel;
import com.driver.model.request_model.VerifyOtpRequestModel;
import com.driver.model.request_model.WithdrawanRequestModel;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

/**
 * Implements WebRequestConstants so that the ID_ request ids can be used without qualification.
 * Each method tags its request with the id for its endpoint; one pair of methods shares an id, as
 * noted at the second of them.
 */
public class WebRequestHelper implements WebRequestConstants {

    /**
     * Holds the simple class name, WebRequestHelper, for use as a log tag.
     */
    private static final String TAG = WebRequestHelper.class.getSimpleName();

    /**
     * Set once in the constructor and never reassigned, so every send made by one helper instance
     * receives the same Context.
     */
    private Context context;

    /**
     * Stores the given Context without checking it; whatever is passed here is what every later
     * send call gets.
     */
    public WebRequestHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true only for a non-null string that still has characters after trim, so null, ""
     * and "   " give false while " a " gives true. The null test comes first, so trim is never
     * called on null.
     */
    public boolean isValidString(String str) {
        return (str != null && !str.trim().isEmpty());
    }

    public void countries(WebServiceResponseListener listener) {
        // Takes no arguments, so the URL is fixed; the request is tagged ID_COUNTRIES.
        WebRequest webRequest = new WebRequest(ID_COUNTRIES, "https://api.freightline.example/admin/apis/driver/v2/countries", "GET");
        webRequest.send(context, listener);
    }

    public void states(long country_id, WebServiceResponseListener listener) {
        // The country id becomes the last path segment through %s, so 12 gives a URL ending in
        // states/12. A long cannot be null, so the segment is always a plain number.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/states/%s", country_id);
        WebRequest webRequest = new WebRequest(ID_STATES, url, "GET");
        webRequest.send(context, listener);
    }

    public void cities(long state_id, WebServiceResponseListener listener) {
        // Follows the same pattern as states, with the state id as the final segment; for example,
        // 7 gives cities/7.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/cities/%s", state_id);
        WebRequest webRequest = new WebRequest(ID_CITIES, url, "GET");
        webRequest.send(context, listener);
    }

    public void new_driver(NewDriverRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest webRequest = new WebRequest(ID_NEW_DRIVER, "https://api.freightline.example/admin/apis/driver/v2/new_driver", "POST");
        // The model is set as the POST request model and is also stored as an extra under the key
        // new_driver, so the same object stays attached to the request after sending.
        webRequest.setRequestModel(requestModel);
        webRequest.addExtra("new_driver", requestModel);
        webRequest.send(context, listener);
    }

    public void verify_otp(VerifyOtpRequestModel requestModel, WebServiceResponseListener listener) {
        // A plain POST of the OTP model that attaches no extra.
        WebRequest webRequest = new WebRequest(ID_VERIFY_OTP, "https://api.freightline.example/admin/apis/driver/v2/verify_otp", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void resend_otp(ForgotPasswordRequestModel requestModel, WebServiceResponseListener listener) {
        // Takes the same ForgotPasswordRequestModel type as forgot_password, but it has its own id
        // and path and stores no extra.
        WebRequest webRequest = new WebRequest(ID_RESEND_OTP, "https://api.freightline.example/admin/apis/driver/v2/resend_otp", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);

    }

    public void forgot_password(ForgotPasswordRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest webRequest = new WebRequest(ID_FORGOT_PASSWORD, "https://api.freightline.example/admin/apis/driver/v2/forgot_password", "POST");
        webRequest.setRequestModel(requestModel);
        // Unlike resend_otp, which takes the same model type, this call also keeps the model as an
        // extra under forgot_password.
        webRequest.addExtra("forgot_password", requestModel);
        webRequest.send(context, listener);
    }

    public void login(LoginRequestModel requestModel, WebServiceResponseListener listener) {
        // Posts the login model as given and checks none of its fields here; isValidString is
        // available on this helper for testing text fields before the call.
        WebRequest webRequest = new WebRequest(ID_LOGIN, "https://api.freightline.example/admin/apis/driver/v2/login", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    //============================ Driver documents  ===================//
    public void updateDriverDocuments(DrivingDocumentUploadRequestModel requestModel, WebServiceResponseListener listener) {
        // Posts the driving-document model to update_driver_documents and tags the request
        // ID_UPDATE_DRIVER_DOCUMENTS.
        WebRequest webRequest = new WebRequest(ID_UPDATE_DRIVER_DOCUMENTS, "https://api.freightline.example/admin/apis/driver/v2/update_driver_documents", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void updateDriverAddtionalDocument(AddtionalDocsUploadRequestModel requestModel, WebServiceResponseListener listener) {
        // Posts to a different path, upload_driver_documents, but reuses
        // ID_UPDATE_DRIVER_DOCUMENTS. A listener that switches on the request id therefore sees
        // this upload and updateDriverDocuments as the same kind of request.
        WebRequest webRequest = new WebRequest(ID_UPDATE_DRIVER_DOCUMENTS, "https://api.freightline.example/admin/apis/driver/v2/upload_driver_documents", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void update_profile(UpdateProfileRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the profile model with no extra.
        WebRequest webRequest = new WebRequest(ID_UPDATE_PROFILE, "https://api.freightline.example/admin/apis/driver/v2/update_profile", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);

    }

    public void brand_list(WebServiceResponseListener listener) {
        // A fixed GET with no path arguments.
        WebRequest webRequest = new WebRequest(ID_BRAND_LIST, "https://api.freightline.example/admin/apis/driver/v2/brand_list", "GET");
        webRequest.send(context, listener);
    }

    public void model_list(long brandId, WebServiceResponseListener listener) {
        // The brand id is the last segment, so 3 gives model_list/3.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/model_list/%s", brandId);
        WebRequest webRequest = new WebRequest(ID_MODEL_LIST, url, "GET");
        webRequest.send(context, listener);
    }

    public void color_list(WebServiceResponseListener listener) {
        // A fixed GET like brand_list, tagged ID_COLOR_LIST.
        WebRequest webRequest = new WebRequest(ID_COLOR_LIST, "https://api.freightline.example/admin/apis/driver/v2/color_list", "GET");
        webRequest.send(context, listener);
    }

    public void add_taxi(TaxiRequestModel requestModel, WebServiceResponseListener listener) {
        // Keeps the model as an extra under the key taxi. update_taxi uses the same key, so the
        // key alone does not separate an add from an update; only the request id and the path do.
        WebRequest webRequest = new WebRequest(ID_ADD_TAXI, "https://api.freightline.example/admin/apis/driver/v2/add_taxi", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.addExtra("taxi", requestModel);
        webRequest.send(context, listener);
    }


    public void update_taxi(TaxiRequestModel requestModel, WebServiceResponseListener listener) {
        // Has the same model handling and the same taxi extra key as add_taxi; only ID_UPDATE_TAXI
        // and the update_taxi path differ.
        WebRequest webRequest = new WebRequest(ID_UPDATE_TAXI, "https://api.freightline.example/admin/apis/driver/v2/update_taxi", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.addExtra("taxi", requestModel);
        webRequest.send(context, listener);
    }

    public void updateTaxiDocuments(UpdateTaxiDocumentRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the taxi document model and attaches no extra.
        WebRequest webRequest = new WebRequest(ID_UPDATE_TAXI_DOCUMENTS, "https://api.freightline.example/admin/apis/driver/v2/update_taxi_documents", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);

    }

    public void taxi_list(String  taxi_id, WebServiceResponseListener listener) {
        // The taxi id is a String here, unlike the long ids elsewhere. %s inserts it without
        // encoding, so a value containing a slash adds path segments, and a null becomes the
        // literal text null in the path.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/taxi_list/%s", taxi_id);
        WebRequest webRequest = new WebRequest(ID_TAXI_LIST, url, "GET");
        webRequest.send(context, listener);
    }

    public void delete_taxi(TaxiModel model, WebServiceResponseListener listener) {
        // Reads the id from the model, so a null model throws NullPointerException before any
        // request is built. The whole model, not just its id, is kept as the delete_taxi extra.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/delete_taxi/%s", model.getTaxi_id());
        WebRequest webRequest = new WebRequest(ID_DELETE_TAXI, url, "GET");
        webRequest.addExtra("delete_taxi", model);
        webRequest.send(context, listener);
    }

    public void logout(WebServiceResponseListener listener) {
        // A fixed GET with no arguments, tagged ID_LOGOUT.
        WebRequest webRequest = new WebRequest(ID_LOGOUT, "https://api.freightline.example/admin/apis/driver/v2/logout", "GET");
        webRequest.send(context, listener);
    }

    public void precheckonline(long taxi_id, WebServiceResponseListener listener) {
        // The taxi id is a long placed as the final segment; 42 gives precheckonline/42.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/precheckonline/%s", taxi_id);
        WebRequest webRequest = new WebRequest(ID_PRECHECKONLINE, url, "GET");
        webRequest.send(context, listener);
    }

    public void onlineoffline(OnlineOfflineRequestModel model, TaxiModel taxiModel, WebServiceResponseListener listener) {
        // Four model fields fill the path in this fixed order: status, vehicle_running_type,
        // taxi_id and taxi_vehicle_type_id. With status 1, running type 2, taxi 42 and vehicle
        // type 5, the URL ends in onlineoffline/1/2/42/5. Reordering the format arguments would
        // put values into the wrong segments.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/onlineoffline/%s/%s/%s/%s", model.status, model.vehicle_running_type,
                model.taxi_id, model.taxi_vehicle_type_id);
        WebRequest webRequest = new WebRequest(ID_ONLINEOFFLINE, url, "GET");
        // Two extras are attached: the request model under onlineoffline and the taxi model under
        // onlineoffline2. The taxi model plays no part in the URL.
        webRequest.addExtra("onlineoffline", model);
        webRequest.addExtra("onlineoffline2", taxiModel);

        webRequest.send(context, listener);
    }


    public void check_fare(CheckFareRequestModel requestModel, WebServiceResponseListener listener) {
        // The fare model is both the POST request model and the check_fare extra.
        WebRequest webRequest = new WebRequest(ID_CHECK_FARE, "https://api.freightline.example/admin/apis/driver/v2/check_fare", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.addExtra("check_fare", requestModel);
        webRequest.send(context, listener);
    }

    public void book_cab(BookCabRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the booking model with no extra.
        WebRequest webRequest = new WebRequest(ID_BOOK_CAB, "https://api.freightline.example/admin/apis/driver/v2/book_cab", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void verify_booking_otp(VerifyBookingOtpRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the booking OTP model with no extra.
        WebRequest webRequest = new WebRequest(ID_VERIFY_BOOKING_OTP, "https://api.freightline.example/admin/apis/driver/v2/verify_booking_otp", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void booking_resend_otp(ResendBookingOtp resendBookingOtp, WebServiceResponseListener listener) {
        // Takes a ResendBookingOtp object directly as the request model, with no extra.
        WebRequest webRequest = new WebRequest(ID_BOOKING_RESEND_OTP, "https://api.freightline.example/admin/apis/driver/v2/booking_resend_otp", "POST");
        webRequest.setRequestModel(resendBookingOtp);
        webRequest.send(context, listener);
    }

    public void start_booking(StartBookingRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest webRequest = new WebRequest(ID_START_BOOKING, "https://api.freightline.example/admin/apis/driver/v2/start_booking", "POST");
        webRequest.setRequestModel(requestModel);
        // The extra key is start_trip, not start_booking, so code that reads the extras must use
        // that key.
        webRequest.addExtra("start_trip", requestModel);
        webRequest.send(context, listener);
    }

    public void getTolls(TollRequestModel requestModel, WebServiceResponseListener listener) {
        // The area, lat and lng fields are formatted into three path segments in that order, each
        // as the text %s produces, without encoding.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/gettolls/%s/%s/%s", requestModel.area, requestModel.lat, requestModel.lng);
        WebRequest webRequest = new WebRequest(ID_GETTOLLS, url, "GET");
        // This is a GET whose inputs are already in the URL, yet the model is also set as the
        // request model and attached as the tolls extra.
        webRequest.setRequestModel(requestModel);
        webRequest.addExtra("tolls", requestModel);

        webRequest.send(context, listener);
    }

    public void updateDriverLocation(DriverLocationRequestModel requestModel, WebServiceResponseListener listener) {

        // Each location update builds a new POST request from the model and attaches no extra.
        WebRequest webRequest = new WebRequest(ID_UPDATE_DRIVER_LOCATION, "https://api.freightline.example/admin/apis/driver/v2/updatedriverlocation", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);

    }

    public WebRequest getBookingsDetail(String id, WebServiceResponseListener listener) {
        // The booking id is a String and is inserted into the path without encoding.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/get_bookings_detail/%s", id);
        WebRequest webRequest = new WebRequest(ID_GET_BOOKINGS_DETAIL, url, "GET");
        webRequest.send(context, listener);
        // This is the only method that returns its WebRequest. It returns the same object after
        // send has been called, so the caller holds a request that has already been dispatched.
        return webRequest;
    }

    public void cancel_accepted_trip(CancelTaxiRequestModel cancelTripCabModel, WebServiceResponseListener listener) {
        // The cancel model is both the request model and the cancel_accepted_trip extra.
        WebRequest webRequest = new WebRequest(ID_CANCEL_ACCEPTED_TRIP, "https://api.freightline.example/admin/apis/driver/v2/cancel_accepted_trip", "POST");
        webRequest.setRequestModel(cancelTripCabModel);
        webRequest.addExtra("cancel_accepted_trip", cancelTripCabModel);
        webRequest.send(context, listener);
    }

    public void end_trip(EndTripRequestModel requestModel, WebServiceResponseListener listener) {
        // The end-trip model is both the request model and the end_trip extra.
        WebRequest webRequest = new WebRequest(ID_END_TRIP, "https://api.freightline.example/admin/apis/driver/v2/end_trip", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.addExtra("end_trip", requestModel);
        webRequest.send(context, listener);
    }

    public void getBookingCompletedHistory(int page, WebServiceResponseListener listener) {
        // The first segment is the fixed string "5" and only the page varies, so page 2 gives
        // get_bookings_history/5/2.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/get_bookings_history/%s/%s", "5", page);
        WebRequest webRequest = new WebRequest(ID_GET_BOOKING_COMPLETED_HISTORY, url, "GET");
        webRequest.send(context, listener);
    }

    public void getBookingCancelledHistory(int page, WebServiceResponseListener listener) {
        // Uses the same path as the completed history, but the first segment is the literal "6,7",
        // a single segment containing a comma, so page 2 gives get_bookings_history/6,7/2. The two
        // history calls differ only in that segment and in their request ids.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/get_bookings_history/%s/%s", "6,7", page);
        WebRequest webRequest = new WebRequest(ID_GET_BOOKING_CANCELLED_HISTORY, url, "GET");
        webRequest.send(context, listener);
    }

    public void getCurrentBooking(WebServiceResponseListener listener) {
        // A fixed GET with no arguments, tagged ID_GET_CURRENT_BOOKING.
        WebRequest webRequest = new WebRequest(ID_GET_CURRENT_BOOKING, "https://api.freightline.example/admin/apis/driver/v2/get_current_booking", "GET");
        webRequest.send(context, listener);
    }

    public void acceptTrip(BookCabModel bookCabModel, WebServiceResponseListener listener) {
        WebRequest webRequest = new WebRequest(ID_ACCEPT_TRIP, "https://api.freightline.example/admin/apis/driver/v2/accept_trip", "POST");
        // Sends booking_id as a single form parameter through addParam instead of a request model.
        // String.valueOf turns the id into text, so 1001 is sent as "1001".
        webRequest.addParam("booking_id", String.valueOf(bookCabModel.getBooking_id()));
        webRequest.send(context, listener);
    }

    public void declineTrip(BookCabModel bookCabModel, WebServiceResponseListener listener) {
        WebRequest webRequest = new WebRequest(ID_DECLINE_TRIP, "https://api.freightline.example/admin/apis/driver/v2/decline_trip", "POST");
        // Has the same shape as acceptTrip with its own id and path; a null bookCabModel throws
        // before any request exists.
        webRequest.addParam("booking_id", String.valueOf(bookCabModel.getBooking_id()));
        webRequest.send(context, listener);
    }

    public void driverDayPayout(WebServiceResponseListener listener) {
        // A fixed GET with no arguments.
        WebRequest webRequest = new WebRequest(ID_DRIVER_DAY_PAYOUT, "https://api.freightline.example/admin/apis/driver/v2/driver_day_payout", "GET");
        webRequest.send(context, listener);
    }

    public void driverSearchPayout(int page, String from_date, String to_date, WebServiceResponseListener listener) {
        // The path order is from_date, to_date, page, even though page is the first parameter;
        // page 3 with dates d1 and d2 ends the URL in d1/d2/3. The date strings are inserted
        // without encoding, so a date format containing slashes would change the number of
        // segments.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/driver_search_payout/%s/%s/%s", from_date, to_date, page);
        WebRequest webRequest = new WebRequest(ID_DRIVER_SEARCH_PAYOUT, url, "GET");
        webRequest.send(context, listener);
    }

    public void getDriverWalletDetail(WebServiceResponseListener listener) {
        // A fixed GET with no arguments, tagged ID_GET_DRIVER_WALLET_DETAIL.
        WebRequest webRequest = new WebRequest(ID_GET_DRIVER_WALLET_DETAIL, "https://api.freightline.example/admin/apis/driver/v2/get_driver_wallet_detail", "GET");
        webRequest.send(context, listener);
    }

    public void getNotification(long page, WebServiceResponseListener listener) {
        // Here the page is a long, while the history methods take int pages; 4 gives
        // get_notification/4.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/get_notification/%s", page);
        WebRequest webRequest = new WebRequest(ID_GET_NOTIFICATION, url, "GET");
        webRequest.send(context, listener);
    }

    public void giveRating(RatingRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the rating model with no extra.
        WebRequest webRequest = new WebRequest(ID_GIVE_RATING, "https://api.freightline.example/admin/apis/driver/v2/give_rating", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    // get driver details
    public void getDriverDetail(DriverDetailRequestModel requestModel, WebServiceResponseListener listener) {

        // Uses POST with a request model rather than path segments, and attaches no extra.
        WebRequest webRequest = new WebRequest(ID_GET_DRIVER_DETAIL, "https://api.freightline.example/admin/apis/driver/v2/get_driver_detail", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);

    }

    public void updateToken(UpdateNotificationTokenRequestModel requestModel, WebServiceResponseListener listener) {

        // POSTs the notification token model with no extra.
        WebRequest webRequest = new WebRequest(ID_UPDATE_TOKEN, "https://api.freightline.example/admin/apis/driver/v2/update_token", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);

    }

    public void bookingRouteImageSave(long bookingId, WebServiceResponseListener listener) {
        // A GET whose only input is the booking id as the last segment; 1001 gives
        // booking_route_image_save/1001.
        String url = String.format("https://api.freightline.example/admin/apis/driver/v2/booking_route_image_save/%s", bookingId);
        WebRequest webRequest = new WebRequest(ID_BOOKING_ROUTE_IMAGE_SAVE, url, "GET");
        webRequest.send(context, listener);
    }

    public void sos(SosRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the SOS model with no extra.
        WebRequest webRequest = new WebRequest(ID_SOS, "https://api.freightline.example/admin/apis/driver/v2/sos", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }


    public void driver_arrived(DriverArivedRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the arrival model with no extra.
        WebRequest webRequest = new WebRequest(ID_DRIVER_ARRIVED, "https://api.freightline.example/admin/apis/driver/v2/driver_arrived", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void update_home_address(HomeRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the home address model with no extra.
        WebRequest webRequest = new WebRequest(ID_UPDATE_HOME_ADDRESS, "https://api.freightline.example/admin/apis/driver/v2/update_home_address", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    public void enable_go_to_home(HomeEnableRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the go-to-home model under ID_ENABLE_GO_TO_HOME with no extra.
        WebRequest webRequest = new WebRequest(ID_ENABLE_GO_TO_HOME, "https://api.freightline.example/admin/apis/driver/v2/enable_go_to_home", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }

    // bank detail
    public void addBankDeatils(BankDetailsRequestModel model, WebServiceResponseListener listener) {
        // POSTs the bank model to update_bank_detail, tagged ID_ADD_BANK_DETAILS.
        WebRequest webRequest = new WebRequest(ID_ADD_BANK_DETAILS, "https://api.freightline.example/admin/apis/driver/v2/update_bank_detail", "POST");
        webRequest.setRequestModel(model);
        webRequest.send(context, listener);
    }

    public void startLoading(StartLoadingRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the loading model under ID_START_LOADING.
        WebRequest request = new WebRequest(ID_START_LOADING, "https://api.freightline.example/admin/apis/driver/v2/start_loading", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void startUnLoading(StartLoadingRequestModel requestModel, WebServiceResponseListener listener) {
        // Takes the same StartLoadingRequestModel type as startLoading; only ID_START_UNLOADING
        // and the start_unloading path differ.
        WebRequest request = new WebRequest(ID_START_UNLOADING, "https://api.freightline.example/admin/apis/driver/v2/start_unloading", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void getAddtionDocumentList(WebServiceResponseListener listener) {
        // A fixed GET of get_upload_driver_document, tagged ID_ADDTIONAL_DOCUMENT.
        WebRequest webRequest = new WebRequest(ID_ADDTIONAL_DOCUMENT, "https://api.freightline.example/admin/apis/driver/v2/get_upload_driver_document", "GET");
        webRequest.send(context, listener);
    }


    public void withdawan_amount(WithdrawanRequestModel requestModel, WebServiceResponseListener listener) {
        // POSTs the withdrawal model to wallet_withdraw with no extra.
        WebRequest webRequest = new WebRequest(ID_WITHDARWAN_AMOUNT, "https://api.freightline.example/admin/apis/driver/v2/wallet_withdraw", "POST");
        webRequest.setRequestModel(requestModel);
        webRequest.send(context, listener);
    }


}
