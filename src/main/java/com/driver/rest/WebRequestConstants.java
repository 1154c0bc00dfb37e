/*
 * Gathers the constants the driver app's web layer shares: header names, status and type flags,
 * document and storage-folder codes, request ids and endpoint URLs. Because it extends
 * ServerConstants, every URL here is BASE plus a path, so changing DOMAIN moves them all. Request
 * ids and URL templates pair up by name. Templates marked Params hold %s slots that must be filled
 * in order, for example with String.format, before the URL can be used.
 */
package com.driver.rest;

public interface WebRequestConstants extends ServerConstants {

    /**
     * Common constant used through out the app.
     * Example :  it may include  different device types, keys, etc.
     */
    String TYPE_V = "V";
    String TYPE_F = "F";
    String DEVICE_TYPE_ANDROID = "A";

    /**
     * Constant Keys for App.
     * Example :  it may include APP status, Pusher Key, keys, etc.
     */
    String OFFLINE_STATUS = "N";
    String ONLINE_STATUS = "Y";
    String SMS_SENDER = "TAXIII";
    String PUSHER_KEY = "YOUR_PUSHER_KEY";
    /**
     * Built from BASE like the endpoint URLs below, so it follows any change to DOMAIN.
     */
    String PUSHER_AUTH_URL = BASE + "pusher_auth_private";
    String KEY_NEW_DRIVER = "new_driver";
    String KEY_FORGOT_PASSWORD = "forgot_password";
    String KEY_TAXI = "taxi";
    String KEY_DELETE_TAXI = "delete_taxi";
    String KEY_CHECK_FARE = "check_fare";
    String KEY_ONLINEOFFLINE = "onlineoffline";
    String KEY_ONLINEOFFLINE2 = "onlineoffline2";
    String KEY_START_TRIP = "start_trip";
    String KEY_END_TRIP = "end_trip";
    String KEY_CANCEL_ACCEPTED_TRIP = "cancel_accepted_trip";
    String KEY_TOLLS = "tolls";
    String PAYMENT_METHOD = "CASH";
    String ONLINE_VEHICLE_RUNNING_TYPE_INDIVIDUAL = "I";
    String ONLINE_VEHICLE_RUNNING_TYPE_SHARING = "S";
    String FILE_UPLOAD_METHOD_S3 = "s3";
    String FILE_UPLOAD_METHOD_LOCAL = "local";
    /**
     * Selects the upload method in use; setting it to FILE_UPLOAD_METHOD_LOCAL instead is the
     * single change that switches it.
     */
    String APP_FILE_UPLOAD_METHOD = FILE_UPLOAD_METHOD_S3;

    String LANG_1 = "1";
    /**
     * Two-letter document codes; all six differ from each other and from DOCUMENT_TYPE below, so
     * no two kinds can be confused.
     */
    String AADHAAR_CARD = "AA";
    String PAN_CARD = "PC";
    String REGISTRATION = "RE";
    String PERMIT = "PE";
    String INSURANCE = "IN";
    String POLLUTION_CERTIFICATE = "PO";

    /**
     * Storage folder names, one per kind of uploaded file; all ten are distinct, so no two kinds
     * share a folder.
     */
    String BUCKET_PATH_PROFILE_IMAGE = "drivers";
    String BUCKET_PATH_DRIVER_LICENSE = "license";
    String BUCKET_PATH_AADHAAR_CARD = "drivers_aadhaar";
    String BUCKET_PATH_PAN_CARD = "drivers_pancard";
    String BUCKET_PATH_TAXI_IMAGE = "taxi_image";
    String BUCKET_PATH_TAXI_REGISTRATION = "vehicle_registration";
    String BUCKET_PATH_TAXI_INSURANCE = "vehicle_insurance";
    String BUCKET_PATH_TAXI_PERMIT = "vehicle_permit";
    String BUCKET_PATH_TAXI_POLLUTION = "pollution";
    String BUCKET_PATH_ADDITIONAL_DOCUMNET = "drivers_upload_documents";;
    String DOCUMENT_TYPE = "DL";

    /**
     * Set Request Headers with Web Request.
     */
    String HEADER_KEY_LANG = "lang";
    String HEADER_KEY_TOKEN = "token";
    String HEADER_KEY_DEVICE_TYPE = "devicetype";
    String HEADER_KEY_DEVICE_INFO = "deviceinfo";
    String HEADER_KEY_APP_INFO = "appinfo";

    /**
     * Set Web api request URL according to Id.
     */
    int ID_COUNTRIES = 1;
    int ID_STATES = 2;
    int ID_CITIES = 3;
    int ID_NEW_DRIVER = 4;
    int ID_VERIFY_OTP = 5;
    int ID_FORGOT_PASSWORD = 6;
    int ID_UPDATE_DRIVER_DOCUMENTS = 7;
    int ID_UPDATE_PROFILE = 8;
    int ID_BRAND_LIST = 9;
    int ID_MODEL_LIST = 10;
    int ID_COLOR_LIST = 11;
    int ID_ADD_TAXI = 12;
    int ID_UPDATE_TAXI = 13;
    int ID_UPDATE_TAXI_DOCUMENTS = 14;
    int ID_TAXI_LIST = 15;
    int ID_DELETE_TAXI = 16;
    int ID_RESEND_OTP = 17;
    int ID_LOGOUT = 18;
    int ID_PRECHECKONLINE = 19;
    int ID_ONLINEOFFLINE = 20;
    int ID_CHECK_FARE = 21;
    int ID_BOOK_CAB = 22;
    int ID_VERIFY_BOOKING_OTP = 23;
    int ID_BOOKING_RESEND_OTP = 24;
    int ID_START_BOOKING = 25;
    int ID_GETTOLLS = 26;
    int ID_LOGIN = 27;
    int ID_UPDATE_DRIVER_LOCATION = 28;
    int ID_GET_BOOKINGS_DETAIL = 29;
    int ID_CANCEL_ACCEPTED_TRIP = 30;
    int ID_END_TRIP = 31;
    int ID_GET_BOOKING_COMPLETED_HISTORY = 32;
    int ID_GET_BOOKING_CANCELLED_HISTORY = 33;
    int ID_GET_CURRENT_BOOKING = 34;
    int ID_ACCEPT_TRIP = 35;
    int ID_DECLINE_TRIP = 36;
    int ID_DRIVER_DAY_PAYOUT = 37;
    int ID_DRIVER_SEARCH_PAYOUT = 38;
    int ID_WALLET_RECHARGE_PAYTM = 39;
    int ID_GET_DRIVER_WALLET_DETAIL = 40;
    int ID_GET_NOTIFICATION = 41;
    int ID_GIVE_RATING = 42;
    int ID_GET_DRIVER_DETAIL = 43;
    int ID_UPDATE_TOKEN = 44;
    int ID_BOOKING_ROUTE_IMAGE_SAVE = 45;
    int ID_SOS = 46;
    int ID_DRIVER_ARRIVED = 47;
    int ID_UPDATE_HOME_ADDRESS = 48;
    int ID_ENABLE_GO_TO_HOME = 49;
    int ID_ADD_BANK_DETAILS = 50;
    int ID_START_LOADING = 51;
    int ID_START_UNLOADING = 52;
    int ID_ADDTIONAL_DOCUMENT = 53;
    /**
     * Ids run from 1 to 54, each used once; a new request should take 55 to stay distinct from
     * every existing id.
     */
    int ID_WITHDARWAN_AMOUNT = 54;

    /**
     * Set Web Request API End POint
     */
    String URL_COUNTRIES = BASE + "countries";
    /**
     * One %s slot filled with String.format; formatting with "12" gives BASE followed by
     * states/12.
     */
    String URL_STATES = BASE + "states/%s";/*Params*/
    String URL_CITIES = BASE + "cities/%s";/*Params*/
    String URL_NEW_DRIVER = BASE + "new_driver";
    String URL_VERIFY_OTP = BASE + "verify_otp";
    String URL_FORGOT_PASSWORD = BASE + "forgot_password";
    String URL_UPDATE_DRIVER_DOCUMENTS = BASE + "update_driver_documents";
    String URL_UPDATE_PROFILE = BASE + "update_profile";
    String URL_BRAND_LIST = BASE + "brand_list";
    String URL_MODEL_LIST = BASE + "model_list/%s";/*Params*/
    String URL_COLOR_LIST = BASE + "color_list";
    String URL_ADD_TAXI = BASE + "add_taxi";
    String URL_UPDATE_TAXI = BASE + "update_taxi";
    String URL_UPDATE_TAXI_DOCUMENTS = BASE + "update_taxi_documents";
    String URL_TAXI_LIST = BASE + "taxi_list/%s";/*Params*/
    String URL_DELETE_TAXI = BASE + "delete_taxi/%s";/*Params*/
    String URL_RESEND_OTP = BASE + "resend_otp";
    String URL_LOGOUT = BASE + "logout";
    String URL_PRECHECKONLINE = BASE + "precheckonline/%s";/*Params*/
    /**
     * Four slots filled in argument order, so values a, b, c and d give onlineoffline/a/b/c/d;
     * passing fewer makes String.format throw MissingFormatArgumentException.
     */
    String URL_ONLINEOFFLINE = BASE + "onlineoffline/%s/%s/%s/%s";/*Params*/
    String URL_CHECK_FARE = BASE + "check_fare";
    String URL_BOOK_CAB = BASE + "book_cab";
    String URL_VERIFY_BOOKING_OTP = BASE + "verify_booking_otp";
    String URL_BOOKING_RESEND_OTP = BASE + "booking_resend_otp";
    String URL_START_BOOKING = BASE + "start_booking";
    /**
     * Three slots, filled in the order the arguments are given.
     */
    String URL_GETTOLLS = BASE + "gettolls/%s/%s/%s";/*Params*/
    String URL_LOGIN = BASE + "login";
    String URL_UPDATE_DRIVER_LOCATION = BASE + "updatedriverlocation";
    String URL_GET_BOOKINGS_DETAIL = BASE + "get_bookings_detail/%s";/*Params*/
    String URL_CANCEL_ACCEPTED_TRIP = BASE + "cancel_accepted_trip";
    String URL_END_TRIP = BASE + "end_trip";
    /**
     * Two slots filled in order; this single history template sits beside two history ids,
     * completed and cancelled.
     */
    String URL_GET_BOOKING_HISTORY = BASE + "get_bookings_history/%s/%s";/*Params*/
    String URL_GET_CURRENT_BOOKING = BASE + "get_current_booking";
    String URL_ACCEPT_TRIP = BASE + "accept_trip";
    String URL_DECLINE_TRIP = BASE + "decline_trip";
    String URL_DRIVER_DAY_PAYOUT = BASE + "driver_day_payout";
    /**
     * Three slots filled in order, like the tolls template above.
     */
    String URL_DRIVER_SEARCH_PAYOUT = BASE + "driver_search_payout/%s/%s/%s";/*Params*/
    /**
     * The slots sit in the query string, amount first and user id second, so 100 and 7 give
     * wallet_recharge?amount=100&userid=7.
     */
    String URL_WALLET_RECHARGE_PAYTM = BASE + "wallet_recharge?amount=%s&userid=%s";/*Params*/
    /**
     * Carries no slots and has no matching ID_ constant.
     */
    String URL_PAYTM_WALLET_CALLBACK = BASE + "wallet_callback";
    String URL_GET_NOTIFICATION = BASE + "get_notification/%s";/*Params*/
    String URL_GIVE_RATING = BASE + "give_rating";
    String URL_GET_DRIVER_DETAIL = BASE + "get_driver_detail";
    String URL_UPDATE_TOKEN = BASE + "update_token";
    /**
     * One slot, appended as the last path segment.
     */
    String URL_BOOKING_ROUTE_IMAGE_SAVE = BASE + "booking_route_image_save/%s";/*Params*/
    String URL_SOS = BASE + "sos";
    String URL_DRIVER_ARRIVED = BASE + "driver_arrived";
    String URL_UPDATE_HOME_ADDRESS = BASE + "update_home_address";
    String URL_ENABLE_GO_TO_HOME = BASE + "enable_go_to_home";
    String URL_START_LOADING = BASE + "start_loading";
    String URL_START_UNLOADING = BASE + "start_unloading";
    /**
     * Paired with ID_ADD_BANK_DETAILS by name even though its path is update_bank_detail, so
     * searching by path will not find the id.
     */
    String URL_ADD_BANK_DETAILS = BASE + "update_bank_detail";
    String URL_ADDTIONAL_DOCUMENT = BASE + "get_upload_driver_document";
    /**
     * Has no ID_ constant of its own; the get_ path above pairs with ID_ADDTIONAL_DOCUMENT.
     */
    String URL_ADDTIONAL_DRIVER_DOCUMENTS = BASE + "upload_driver_documents";
    String URL_WITHDARWAN_AMOUNT = BASE + "wallet_withdraw";
    String URL_GET_DRIVER_WALLET_DETAIL = BASE+"get_driver_wallet_detail";

    /**
     * One slot; like the wallet callback URL, it has no matching ID_ constant.
     */
    String URL_PLAYSTORE_APP_VERSION = BASE + "get_playstore_app_version/%s";/*Params*/
}
