/*
 * Handles the accept and reject actions for a pending booking request and reports the server's
 * answer back to the driver. Each intent takes the first stored request out of BookingRequestTable
 * and shows a loading notification for it. It then sends an accept or decline call with this
 * service as the listener. That listener adds headers and basic auth to the outgoing call. On the
 * response it cancels the notification, skips 401 and 412 replies, and applies the returned
 * booking status: a toast, and for an accepted booking of this driver, saving it and opening the
 * app. The field appNotificationModel links these steps, so getNotificationData must run before
 * the notification methods can find their id.
 */
package com.driver.locationservice;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.UserModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.splash.SplashActivity;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;
import com.models.DeviceInfoModal;
import com.utilities.DeviceUtils;

import java.util.List;

public class NewBookingService extends IntentService implements WebServiceResponseListener, WebRequestConstants {

    /**
     * Matched against the intent action in onHandleIntent. Any other action sends nothing, though
     * the pending request has by then already been removed from the table.
     */
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_REJECT = "reject";

    private WebRequestHelper webRequestHelper;
    /**
     * The request last taken by getNotificationData, or null until one is found. sendNotification
     * and cancelNotification read it, including from response callbacks, to get the notification
     * id.
     */
    private AppNotificationModel appNotificationModel;

    public NewBookingService() {
        super("NewBookingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate so the helper exists before any intent is handled; acceptTrip and
        // declineTrip both go through it.
        webRequestHelper = new WebRequestHelper(this);
    }

    /**
     * The returned intent has no action yet; the caller must set ACTION_ACCEPT or ACTION_REJECT
     * for onHandleIntent to do anything.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NewBookingService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        // Taking the data deletes the request from the table before the action is checked. With no
        // stored request, or one without booking details, the intent is dropped.
        BookCabModel bookCabModel = getNotificationData();
        if (bookCabModel == null) {
            return;
        }

        switch (intent.getAction()) {
            case ACTION_ACCEPT:
                acceptTripFromServer(bookCabModel);
                break;
            case ACTION_REJECT:
                declineTripFromServer(bookCabModel);
                break;
        }
    }

    private void acceptTripFromServer(BookCabModel bookCabModel) {
        if (bookCabModel != null) {
            // The loading notification goes up before the request is sent, and
            // onWebRequestResponse cancels it when any answer arrives.
            sendNotification(appNotificationModel);
            webRequestHelper.acceptTrip(bookCabModel, this);
        }
    }

    private void declineTripFromServer(BookCabModel bookCabModel) {
        if (bookCabModel != null) {
            sendNotification(appNotificationModel);
            webRequestHelper.declineTrip(bookCabModel, this);
        }
    }

    /**
     * Reads all stored requests, takes only index 0, deletes it by booking id and returns its
     * booking details. With requests for bookings 12 and 15 returned in that order, one call
     * yields 12's details and leaves 15 for the next intent. The field is set, and the row
     * deleted, even when the details turn out null.
     */
    private BookCabModel getNotificationData() {
        List<AppNotificationModel> notificationModels = BookingRequestTable.getInstance().getBooingRequests();
        if (notificationModels != null && notificationModels.size() > 0) {
            appNotificationModel = notificationModels.get(0);
            if (appNotificationModel != null) {
                Long bookingId=appNotificationModel.getBookingId();
                BookingRequestTable.getInstance().deleteBookingRequest(bookingId);
                BookCabModel bookCabModel = appNotificationModel.getBookingDetail();
                if (bookCabModel != null) {
                    return bookCabModel;
                }
            }
        }
        return null;
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // Runs for each call this service sends. Basic auth is set only when a user is present:
        // the user name is the mobile code joined to the phone, so "+91" and "9876543210" give
        // "+919876543210". Without a user, the call goes out with the headers alone.
        webRequest.addHeader("lang", "1");
        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(this);
        webRequest.addHeader("devicetype", "A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());
        webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            webRequest.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
        }
    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {

    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // Cancelled first so the notification is removed on every answer, including errors and
        // 401/412. The status branches below cancel the same id again.
        cancelNotification();
        // A 401 or 412 answer ends here with no toast and no status handling.
        if (!checkUnAuthCode(webRequest)) {

            if (webRequest.checkSuccess()) {
                switch (webRequest.getWebRequestId()) {
                    // Responses to other requests are ignored.
                    case ID_ACCEPT_TRIP:
                        handleAcceptTripResponse(webRequest);
                        break;
                    case ID_DECLINE_TRIP:
                        handleDeclineTripResponse(webRequest);
                        break;
                }
            } else {
                // A failed answer shows the server's message only when it is non-empty.
                String errorMsg = webRequest.getErrorMessageFromResponse();
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    showToastMessage(errorMsg);
                }
            }
        }
    }

    private void handleDeclineTripResponse(WebRequest webRequest) {
        // Accept and decline answers are parsed the same way; only the request id that routed them
        // here differs.
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (bookCabResponseModel != null) {
            handleBookingStatusUpdate(bookCabResponseModel.getData());
        }
    }

    private void handleAcceptTripResponse(WebRequest webRequest) {
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (bookCabResponseModel != null) {
            handleBookingStatusUpdate(bookCabResponseModel.getData());
        }
    }

    /**
     * Status -1 and 6 toast and cancel. Status 1 checks isMyBooking against this driver's id: a
     * match stores the booking as running, saves it in BookingTable and opens the app, while a
     * mismatch is shown as expired. Any other status does nothing here beyond the cancel already
     * done in onWebRequestResponse.
     */
    private void handleBookingStatusUpdate(BookCabModel bookCabModel) {
        if (bookCabModel != null) {
            try {
                int status = bookCabModel.getStatus();
                if (status == -1) {
                    showToastMessage("Booking expired");
                    cancelNotification();
                } else if (status == 6) {
                    showToastMessage("Booking is cancelled by rider.");
                    cancelNotification();
                } else if (status == 1) {
                    // Without a user, for example after logout, getUserModel() is null and the
                    // update is dropped by the catch below.
                    long userId = MyApplication.getInstance().getUserModel().getDriver_id();
                    if (bookCabModel.isMyBooking(userId)) {
                        MyApplication.getInstance().setRunningBookingModel(bookCabModel);
                        BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
                        showToastMessage("Booking accepted");
                        cancelNotification();
                        openApp();
                    }else {
                        showToastMessage("Booking expired");
                        cancelNotification();
                    }
                }
            } catch (IllegalStateException | NullPointerException ex) {

            }
        }
    }

    /**
     * Starts the splash screen as a launcher entry in a fresh task. FLAG_ACTIVITY_NEW_TASK is
     * needed to start an activity from a Service context, and CLEAR_TASK together with it removes
     * the activities already in that task.
     */
    private void openApp() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showToastMessage(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only for 401 or 412; onWebRequestResponse then skips all other handling.
     */
    public boolean checkUnAuthCode(WebRequest webRequest) {
        if (webRequest.getResponseCode() == 401
                || webRequest.getResponseCode() == 412) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts a custom notification showing the pickup address, with the progress bar shown and the
     * button row hidden while the call is in flight. It is posted under the booking id so
     * cancelNotification can remove it, and tapping it opens the splash screen with the request's
     * bundle as extras.
     */
    private void sendNotification(AppNotificationModel appNotificationModel) {

        if (appNotificationModel == null) {
            return;
        }

        Bundle bundle = appNotificationModel.getBundle();

        Intent resultIntent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            resultIntent.putExtras(bundle);
        }
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent, so the latest bundle's extras replace earlier ones.
        PendingIntent notificationIntent = PendingIntent.getActivity
                (this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.layout_booking_notification);
        RemoteViews expandedView = new RemoteViews(getPackageName(),
                R.layout.layout_booking_notification);

        collapsedView.setTextViewText(R.id.tv_pickup_address, appNotificationModel.getPickupAddress());
        expandedView.setTextViewText(R.id.tv_pickup_address, appNotificationModel.getPickupAddress());

        collapsedView.setViewVisibility(R.id.pb_loading, View.VISIBLE);
        collapsedView.setViewVisibility(R.id.ll_btn_lay, View.GONE);

        expandedView.setViewVisibility(R.id.pb_loading, View.VISIBLE);
        expandedView.setViewVisibility(R.id.ll_btn_lay, View.GONE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The long id is cast to int at notify, and cancelNotification uses Long.intValue, which
        // truncates the same way, so both find the same notification. For example, 4294967297
        // becomes 1 in both.
        long id = appNotificationModel.getBookingId();

        // The app name string is used as the channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(alarmSound);

        builder.setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setShowWhen(false);
        builder.setContentIntent(notificationIntent);
        // The accent colour is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) id, builder.build());
    }

    /**
     * Does nothing if no request has been taken yet. Otherwise it cancels by the same int id
     * sendNotification used, and an IllegalArgumentException from the cancel is swallowed.
     */
    private void cancelNotification(){

        if (appNotificationModel == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Long key = appNotificationModel.getBookingId();
            if (key != null) {
                notificationManager.cancel(key.intValue());
            }
        } catch (IllegalArgumentException e) {

        }
    }
}
