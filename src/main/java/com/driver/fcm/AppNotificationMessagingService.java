/*
 * Receives Firebase Cloud Messaging data messages and turns them into driver-facing alerts.
 * pushMessageReceived hands each model to the in-app listener when the app is in the foreground,
 * or to generatePushNotification when it is in the background. That method picks one path per
 * type. A new booking starts the pickup request screen directly. A cancellation removes the
 * booking from BookingRequestTable and posts a plain notification keyed by booking id. An admin
 * alert with a large image loads the bitmap on a background task, then posts a custom image
 * notification. Anything else posts a plain notification. Every builder posts to the channel whose
 * id is the app_name string, which createNotificationChannel registers on Android O and later.
 */
package com.driver.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.locationservice.NewBookingService;
import com.driver.ui.MyApplication;
import com.driver.ui.main.dialog.pickup_request.PickUpRequestActivity;
import com.driver.ui.splash.SplashActivity;
import com.fcm.NotificationMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.utilities.MediaplayerHandler;

import java.util.concurrent.ExecutionException;

/**
 * The model type is fixed to AppNotificationModel, so the overridden methods receive typed models.
 * Implementing AppNotificationType brings the TYPE_ constants into scope.
 */
public class AppNotificationMessagingService extends NotificationMessagingService<AppNotificationModel> implements AppNotificationType {

    /**
     * Keys of the FCM data payload. AppNotificationModel reads each field through getDataFromKey
     * with these names, so they must match the names the server sends exactly.
     */
    public static final String KEY_NOTIFICATION_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_NOTIFICATION_TYPE = "noti_type";

    public static final String KEY_NOTIFICATION_TIME = "noti_time";

    public static final String KEY_DOC_TYPE = "document_type";
    public static final String KEY_DOC_STATUS = "document_status";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DRIVER_ID = "driver_id";
    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_TAXI_ID = "taxi_id";
    public static final String KEY_LATITUDE_FROM = "latitude_from";
    public static final String KEY_LONGITUDE_FROM = "longitude_from";
    public static final String KEY_PICKUPADDRESS = "pickupaddress";
    public static final String KEY_BOOKING_DATE = "booking_date";
    public static final String KEY_JSON_DATA = "json_data";
    public static final String KEY_BOOKING_RUNNING_TYPE = "booking_running_type";
    public static final String KEY_PACKAGE_NAME = "package_name";

    //Keys used in admin alert booking
    public static final String KEY_IMAGE_LARGE = "noti_large";
    /**
     * The thumbnail key has a getter in the model, but only the large image URL decides whether an
     * admin alert gets a picture notification.
     */
    public static final String KEY_IMAGE_SMALL = "noti_thumb";

    /**
     * Wraps the raw RemoteMessage so the typed getters and the is* checks of AppNotificationModel
     * can read its data.
     */
    @Override
    public AppNotificationModel getNotificationModal(RemoteMessage remoteMessage) {
        return new AppNotificationModel(remoteMessage);
    }

    @Override
    public void pushMessageReceived(AppNotificationModel notificationModel) {
        // A null model is dropped without posting anything or calling the listener.
        if (notificationModel != null) {
            // isAppIsInBackground comes from the superclass. In the foreground nothing is posted
            // here, and the listener held by MyApplication's helper decides what to show.
            if (isAppIsInBackground()) {
                generatePushNotification(notificationModel);
            } else {
                //app is in foreground send data to broadcast helper
                MyApplication.getInstance().getPushNotificationHelper().triggerNotificationListener(notificationModel);
            }
        }
    }

    @Override
    public void generatePushNotification(AppNotificationModel appNotificationModel) {

        // A new booking is shown by starting the pickup screen at once. The method returns before
        // any table update or notification below.
        if (appNotificationModel.isNewBookingNotification()) {

            //Show the pickup request dialog, also on the lock screen.
            showPickupRequestDialogOnLockScreen(appNotificationModel);
            return;
        }

        //Handle notification
        handleNotification(appNotificationModel);

        if (appNotificationModel.isNewBookingNotification()) {
            sendNewBookingNotification(appNotificationModel);
            return;
        }

        // An admin alert with a non-blank large image URL is posted later, from
        // GeneratePictureNotification.onPostExecute, once the bitmap has loaded. An admin alert
        // with a blank or missing URL falls through to the plain notification.
        if (appNotificationModel.isAdminAlert()) { //Send notification with image
            String imageUrl = appNotificationModel.getImageLarge();
            if (imageUrl != null && imageUrl.trim().length() > 0) {
                // execute() returns at once, and the image is fetched off the main thread in
                // doInBackground.
                new GeneratePictureNotification(appNotificationModel).execute();
                return;
            }
        }

        //This notification is not a new booking or a image notification

        final String title = appNotificationModel.getTitle();
        final String message = appNotificationModel.getMessage();
        final Bundle bundle = appNotificationModel.getBundle();

        // default ringtone
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Tapping opens SplashActivity with the payload bundle as extras. NEW_TASK with CLEAR_TASK
        // replaces any existing task of the app instead of stacking on it.
        Intent resultIntent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            resultIntent.putExtras(bundle);
        }

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Id 0 is shared by every plain notification and by the picture notification, so each new
        // one replaces the one before. Cancellations use the booking id instead, so each booking
        // keeps its own entry.
        long notification_id = 0;

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all equal
        // SplashActivity intents, because extras are not part of intent equality. An older
        // notification with the same intent that is still showing therefore opens with the newest
        // extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (appNotificationModel.isBookingCancelledByRider() || appNotificationModel.isAutoCancelBookingNotification()) {
            // getBookingId throws IllegalArgumentException when booking_id is missing or not a
            // number, which ends this method before anything is posted. The cast keeps only the
            // low 32 bits: booking id 4294967301 becomes notification id 5.
            notification_id = appNotificationModel.getBookingId();
        }

        // The channel id is the app_name string, the same one createNotificationChannel registers.
        // On Android O and later, the channel's settings decide the sound, not setSound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationBuilder.setContentTitle(title)
                .setContentText(message);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // shows Application color in Lollipop devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) notification_id, notificationBuilder.build());
    }

    /**
     * Method is used to create notification channel using context
     *
     * @param context the context
     */
    public static void createNotificationChannel(Context context) {
        // Below Android O channels do not exist, so nothing is created. A null context is also
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return;
            }

            // Id, name and description all come from app_name. The id must stay equal to the
            // channel id passed to every NotificationCompat.Builder in this class.
            String channelId = context.getString(R.string.app_name);
            String channelName = context.getString(R.string.app_name);
            // IMPORTANCE_HIGH lets these notifications make a sound and appear as heads-up
            // notifications.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelDescription = context.getString(R.string.app_name);

            createNotificationChannel(context, channelId, channelName, importance, channelDescription);
        }
    }

    /**
     * The method is used to handle notification object in order
     * to maintain a list of booking requests.
     *
     * @param notiModel notification object
     */
    public void handleNotification(AppNotificationModel notiModel) {
        if (notiModel == null) {
            return;
        }

        // Only new bookings are added, and only the two cancellation types are removed; any other
        // type leaves BookingRequestTable unchanged. The delete reads getBookingId, which throws
        // IllegalArgumentException if booking_id is missing or not numeric.
        if (notiModel.isNewBookingNotification()) {
            //add entry to table
            BookingRequestTable.getInstance().addBookingRequest(notiModel);
        } else if (notiModel.isAutoCancelBookingNotification() || notiModel.isBookingCancelledByRider()) {
            //Delete booking request entry from table
            BookingRequestTable.getInstance().deleteBookingRequest(notiModel.getBookingId());
        }
    }


    private void showPickupRequestDialogOnLockScreen(AppNotificationModel appNotificationModel) {

        //Opens the pickup request screen with the notification passed as JSON
        Bundle bundle = new Bundle();
        // The whole model is serialized with Gson under the BookCabModel key, so the activity
        // receives the payload only as this JSON string.
        bundle.putString("BookCabModel", new Gson().toJson(appNotificationModel));
        Intent intent = new Intent(this, PickUpRequestActivity.class);
        intent.putExtras(bundle);
        // A service has no activity task of its own, so NEW_TASK is required to start an activity
        // from here. CLEAR_TASK also clears the app's existing task, leaving the pickup screen as
        // its only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Method used to set listeners to the notification view to perform certain action on notification
     * and its button.
     *
     * @param appNotificationModel Notification object of type {@link AppNotificationModel} ,
     */
    private void sendNewBookingNotification(AppNotificationModel appNotificationModel) {

        final Bundle bundle = appNotificationModel.getBundle();
        //the id can be used to update or cancel the notification
        final long notification_id = appNotificationModel.getBookingId();

        Intent resultIntent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            resultIntent.putExtras(bundle);
        }

        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent match a launcher tap. It also
        // compares equal to the intent built in sendPictureNotification, so both share one
        // PendingIntent under request code 0.
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // new booking sound
        Uri defaultRingToneUri = MediaplayerHandler.getInstance(MyApplication.getInstance()).getUriFromResource(R.raw.newbooking);

        // Collapsed and expanded views use the same layout, so the content is identical either
        // way. Each text and click setting must still be applied to both views separately.
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.layout_booking_notification);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.layout_booking_notification);
        collapsedView.setTextViewText(R.id.tv_pickup_address, appNotificationModel.getPickupAddress());
        expandedView.setTextViewText(R.id.tv_pickup_address, appNotificationModel.getPickupAddress());
        // Rental (R) and outstation (O) bookings show the package name as the title, which is
        // empty when the payload has none. Other bookings keep the layout's own title.
        if (appNotificationModel.isRentalBooking() || appNotificationModel.isOutstationBooking()) {
            collapsedView.setTextViewText(R.id.tv_booking_title, appNotificationModel.getPackageName());
            expandedView.setTextViewText(R.id.tv_booking_title, appNotificationModel.getPackageName());
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(defaultRingToneUri);

        notificationBuilder.setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setShowWhen(false);

        // Accept and reject both start NewBookingService with request code 0. Their different
        // actions keep them as separate PendingIntents, and FLAG_ONE_SHOT lets each be sent only
        // once.
        Intent rejectIntent = NewBookingService.createIntent(this);
        rejectIntent.setAction("reject");
        PendingIntent rejectPendingIntent = PendingIntent.getService(this, 0, rejectIntent, PendingIntent.FLAG_ONE_SHOT);
        collapsedView.setOnClickPendingIntent(R.id.tv_reject, rejectPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.tv_reject, rejectPendingIntent);

        Intent acceptIntent = NewBookingService.createIntent(this);
        acceptIntent.setAction("accept");
        PendingIntent acceptPendingIntent = PendingIntent.getService(this, 0, acceptIntent, PendingIntent.FLAG_ONE_SHOT);
        collapsedView.setOnClickPendingIntent(R.id.tv_accept, acceptPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.tv_accept, acceptPendingIntent);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // shows Application color in Lollipop devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // The assignment replaces every flag the builder set, including auto-cancel from
        // setAutoCancel, leaving only FLAG_INSISTENT. That flag repeats the sound until the
        // notification is cancelled or the notification shade is opened.
        notification.flags = Notification.FLAG_INSISTENT;
        // The id is the same cast booking id that cancellation notifications use, so a later
        // cancellation for this booking replaces this alert.
        notificationManager.notify((int) notification_id, notification);
    }

    /**
     * Method used to send a notification with image.
     *
     * @param appNotificationModel notification object.
     * @param bitmap               bitmap of image to be displayed.
     */
    public void sendPictureNotification(AppNotificationModel appNotificationModel, Bitmap bitmap) {

        final Bundle bundle = appNotificationModel.getBundle();

        Intent resultIntent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            resultIntent.putExtras(bundle);
        }
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // default ringtone
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.layout_image_notification_small);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.layout_image_notification_big);
        collapsedView.setTextViewText(R.id.tv_title, appNotificationModel.getTitle());
        expandedView.setTextViewText(R.id.tv_title, appNotificationModel.getTitle());

        collapsedView.setTextViewText(R.id.tv_message, appNotificationModel.getMessage());
        expandedView.setTextViewText(R.id.tv_message, appNotificationModel.getMessage());

        // Without a bitmap the collapsed view hides its image area, while the expanded view keeps
        // whatever its layout shows by default.
        if (bitmap != null) {
            collapsedView.setImageViewBitmap(R.id.iv_image, bitmap);
            expandedView.setImageViewBitmap(R.id.iv_image, bitmap);
            collapsedView.setViewVisibility(R.id.ll_image_layout, View.VISIBLE);
        } else {
            collapsedView.setViewVisibility(R.id.ll_image_layout, View.GONE);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationBuilder.setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setShowWhen(false);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // shows Application color in Lollipop devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 is shared with plain notifications, so a picture notification replaces any
        // plain one still showing, and the reverse.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Async Task used to load and resolve image to the bitmap.
     */
    public class GeneratePictureNotification extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The model is held until onPostExecute, so the notification can be built from it once the
         * bitmap is ready.
         */
        AppNotificationModel appNotificationModel;

        public GeneratePictureNotification(AppNotificationModel appNotificationModel) {
            this.appNotificationModel = appNotificationModel;
        }

        @Override
        protected Bitmap doInBackground(Void... v) {


            // The URL is checked again here, so a task started with a blank or missing URL still
            // posts a notification, just without an image.
            final String imageUrl = appNotificationModel.getImageLarge();

            if (imageUrl != null && imageUrl.trim().length() > 0) {
                RequestManager requestManager = Glide.with(MyApplication.getInstance());

                // override(400) asks Glide for a 400 by 400 pixel target, and the high priority
                // moves this load ahead of normal requests.
                RequestOptions requestOptions = new RequestOptions()
                        .override(400)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .priority(Priority.HIGH);

                try {
                    // submit().get() blocks until the load ends, which works only because
                    // doInBackground runs off the main thread. A failed or interrupted load
                    // returns null instead of throwing.
                    return requestManager.asBitmap().load(imageUrl).apply(requestOptions).submit().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Runs on the main thread and posts the notification whether or not a bitmap was
            // loaded.
            sendPictureNotification(appNotificationModel, bitmap);
        }
    }


}
