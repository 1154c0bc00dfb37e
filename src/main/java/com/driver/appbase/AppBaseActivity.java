package com.driver.appbase;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.RunningBookingHead;
import com.driver.ui.utilities.Validate;
import com.google.android.gms.maps.model.LatLng;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebRequestErrorDialog;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for the app's activities. onCreate runs beforeSetContentView(), sets the layout of
 * getLayoutResourceId() and then calls initializeComponent(). Fragments go into
 * getFragmentContainerResourceId() through changeFragment. While started, an SMS receiver hands
 * the OTP of messages from the app's sender to otpMessageReceived.
 */
public abstract class AppBaseActivity extends AppCompatActivity implements WebServiceResponseListener {


    /**
     * Single slot: displayProgressBar closes the previous dialog before replacing it, so only one
     * ever shows.
     */
    private Dialog alertDialogProgressBar;
    private WebRequestErrorDialog errorMessageDialog;
    private Validate validate;

    /**
     * One instance, so unregister removes the same receiver that register added.
     */
    private final OtpSmsReceiver otpSmsReceiver = new OtpSmsReceiver() {
        @Override
        void onOtpReceived(String otp) {
            otpMessageReceived(otp);
        }
    };

    public abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, because window features can only be requested before content
        // is added.
        beforeSetContentView();
        setContentView(getLayoutResourceId());
        // Runs after setContentView, so subclasses can find their views.
        initializeComponent();
    }

    /**
     * Runs before the layout is set, e.g. for window flags.
     */
    public void beforeSetContentView() {

    }

    /**
     * Runs once the layout is set; subclasses look up their views here.
     */
    public void initializeComponent() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so OTPs are only read while the activity is started.
        otpSmsReceiver.register(this);
        // The booking head is only for while no screen of the app is shown.
        updateHeadService(true);
    }

    @Override
    protected void onStop() {
        otpSmsReceiver.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are closed before the window goes, so they are not leaked.
        dismissProgressBar();
        if (errorMessageDialog != null && errorMessageDialog.isShowing()) {
            errorMessageDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Hook for the OTP read from an incoming SMS of the app's sender.
     */
    public void otpMessageReceived(String otp) {

    }

    public FragmentManager getFm() {
        return getSupportFragmentManager();
    }

    public FragmentTransaction getNewFragmentTransaction() {
        return getFm().beginTransaction();
    }

    /**
     * The container changeFragment puts fragments in; -1 when the activity has none.
     */
    public int getFragmentContainerResourceId() {
        // -1 is View.NO_ID, the value for no container.
        return -1;
    }

    /**
     * The fragment on top of the container, or null when it is empty or not a BaseFragment.
     */
    public BaseFragment getLatestFragment() {
        Fragment fragment = getFm().findFragmentById(getFragmentContainerResourceId());
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    public void changeFragment(Fragment fragment, boolean isAddFragment, boolean isRemoveCurrentFragment, int backstack,
                               boolean isAllowingStateLoss) {
        // This overload runs without animations (all four ids 0), and backstack is ignored.
        commitFragment(fragment, isAddFragment, isRemoveCurrentFragment, 0, 0, 0, 0, isAllowingStateLoss);
    }

    /**
     * Shows the fragment in getFragmentContainerResourceId(), tagged with its simple class name.
     * isAddFragment puts the transaction on the back stack, so Back removes the fragment again.
     * isRemoveCurrentFragment replaces whatever the container shows (it comes back on Back when
     * it was on the back stack); otherwise the fragment is added on top of it and the fragments
     * below keep their views. The four anim ids go to setCustomAnimations (0 for none).
     * backstack is kept for the callers' signature; they pass 0.
     */
    public void changeFragment(Fragment fragment, boolean isAddFragment, boolean isRemoveCurrentFragment, int backstack,
                               int anim_in, int anim_out, int pop_anim_in, int pop_anim_out, boolean isAllowingStateLoss) {
        commitFragment(fragment, isAddFragment, isRemoveCurrentFragment, anim_in, anim_out, pop_anim_in, pop_anim_out,
                isAllowingStateLoss);
    }

    private void commitFragment(Fragment fragment, boolean isAddFragment, boolean isRemoveCurrentFragment,
                                int anim_in, int anim_out, int pop_anim_in, int pop_anim_out, boolean isAllowingStateLoss) {
        // Two instances of one class share this tag, and the back stack entry is named by it too.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getNewFragmentTransaction();
        // Custom animations only apply to operations added after them, so this comes before add or
        // replace.
        transaction.setCustomAnimations(anim_in, anim_out, pop_anim_in, pop_anim_out);
        if (isRemoveCurrentFragment) {
            // replace removes every fragment in the container, not only the top one.
            transaction.replace(getFragmentContainerResourceId(), fragment, tag);
        } else {
            transaction.add(getFragmentContainerResourceId(), fragment, tag);
        }
        if (isAddFragment) {
            transaction.addToBackStack(tag);
        }
        if (isAllowingStateLoss) {
            // commit throws IllegalStateException after the state is saved. This commits anyway,
            // and the change may be lost on restore.
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public void clearFragmentBackStack() {
        clearFragmentBackStack(0);
    }

    /**
     * Pops the back stack entry at index and every entry above it; nothing when there are fewer
     * entries. The pop runs with the fragment manager's pending transactions, in order.
     */
    public void clearFragmentBackStack(int index) {
        FragmentManager fragmentManager = getFm();
        // E.g. with 3 entries, index 1 pops entries 1 and 2, and index 0 empties the stack; index
        // 3 or more does nothing.
        if (fragmentManager.getBackStackEntryCount() > index) {
            int id = fragmentManager.getBackStackEntryAt(index).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Called by BaseFragment once a fragment's view is set up.
     */
    public void onCreateViewFragment(BaseFragment fragment) {

    }

    /**
     * Called by BaseFragment when a fragment's view is destroyed.
     */
    public void onDestroyViewFragment(BaseFragment fragment) {

    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {

    }

    @Override
    public void onWebRequestPreResponse(WebRequest webRequest) {

    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {

    }

    public WebRequestHelper getWebRequestHelper() {
        return getMyApplication().getWebRequestHelper();
    }

    public MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    public Validate getValidate() {
        // Created on first use and reused afterwards.
        if (validate == null) {
            validate = new Validate(this);
        }
        return validate;
    }

    /**
     * Shows the progress dialog (R.layout.progress_dialog) without a message; a dialog already
     * showing is closed first, so there is never more than one.
     */
    public void displayProgressBar(boolean isCancelable) {
        dismissProgressBar();
        // A finishing activity's window may already be gone, so no new dialog is shown.
        if (isFinishing()) {
            return;
        }
        alertDialogProgressBar = new Dialog(this, R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(isCancelable);
        // Comes before setContentView, which the no-title request needs.
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);
        TextView tv_loader_msg = (TextView) alertDialogProgressBar.findViewById(R.id.tv_loader_msg);
        tv_loader_msg.setVisibility(View.GONE);
        alertDialogProgressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogProgressBar.show();
    }

    public void dismissProgressBar() {
        if (alertDialogProgressBar != null && alertDialogProgressBar.isShowing()) {
            alertDialogProgressBar.dismiss();
        }
    }

    /**
     * A short toast; null or blank text shows nothing.
     */
    public void showCustomToast(String msg) {
        if (!isValidString(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message in the error dialog (R.layout.errordialog); a later message replaces the
     * one showing.
     */
    public void showErrorMsg(String msg) {
        if (isFinishing()) {
            return;
        }
        // Built once and reused; later calls only change its message.
        if (errorMessageDialog == null) {
            errorMessageDialog = new WebRequestErrorDialog(this, msg) {

                @Override
                public int getLayoutResourceId() {
                    return R.layout.errordialog;
                }

                @Override
                public int getMessageTextViewId() {
                    return R.id.tv_message;
                }

                @Override
                public int getDismissBtnTextViewId() {
                    return R.id.tv_ok;
                }
            };
        } else if (errorMessageDialog.isShowing()) {
            // A showing dialog is closed and shown again with the new message.
            errorMessageDialog.dismiss();
        }
        errorMessageDialog.setMsg(msg);
        errorMessageDialog.show();
    }

    public void printLog(String msg) {
        MyApplication.printLog(this, msg);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still gives a window token.
            view = getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void updateViewVisibitity(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Loads the image at url into imageView with Glide, showing placeholderResId meanwhile and
     * when the url is empty or fails. The progress bar, if any, shows while loading and is hidden
     * once the load ends either way.
     */
    public void loadImage(Context context, ImageView imageView, final ProgressBar progressBar, String url, int placeholderResId) {
        if (imageView == null) {
            return;
        }
        // Glide.with throws IllegalArgumentException for a destroyed activity, so such loads are
        // skipped.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        if (!isValidString(url)) {
            // For a blank url the placeholder is set directly and no Glide request is made.
            imageView.setImageResource(placeholderResId);
            updateViewVisibitity(progressBar, View.GONE);
            return;
        }
        updateViewVisibitity(progressBar, View.VISIBLE);
        Glide.with(context)
                .load(WebRequest.getServerUrl(url.trim()))
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        updateViewVisibitity(progressBar, View.GONE);
                        // Returning false lets Glide go on to show the error placeholder.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        updateViewVisibitity(progressBar, View.GONE);
                        // Returning false lets Glide set the loaded image itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    public void sendActivity(Context context, Class<?> activityClass) {
        startActivity(new Intent(context, activityClass));
    }

    /**
     * Opens activityClass as the new first screen: the screens under the caller go with it.
     */
    public void sendActivityFinish(Context context, Class<?> activityClass) {
        // CLEAR_TASK, which needs NEW_TASK, removes every screen of the task before activityClass
        // starts.
        startActivity(new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Starts turn-by-turn navigation to destination; without a navigation app a toast asks to
     * install one.
     */
    public void openGoogleMapNavigation(LatLng destination, String address) {
        // Navigation goes by coordinates only. The URI is handled by a navigation app, and with
        // none installed startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + destination.latitude + "," + destination.longitude));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showCustomToast(getString(R.string.no_App_found_please_install_app_from_playstore_msg));
        }
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only one.
        notificationManager.cancelAll();
    }

    public void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Empties the local tables: stored bookings, booking requests and travel routes.
     */
    public void clearDatabase() {
        BookingTable.getInstance().deleteAllBookings();
        BookingRequestTable.getInstance().deleteAllRoute();
        TravelRouteTable.getInstance().deleteAllRoute();
    }

    /**
     * Whether the app may draw over other apps, which the booking head needs.
     */
    public boolean checkOverlayOn() {
        // Before API 23 the permission came with installation, so only newer versions ask
        // Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    /**
     * Starts the floating booking head (RunningBookingHead) when the app's screens are no longer
     * visible, and stops it when one is.
     */
    public void updateHeadService(boolean isAppVisible) {
        Intent intent = new Intent(this, RunningBookingHead.class);
        try {
            if (isAppVisible) {
                // A visible screen stops the head; onStart always takes this branch.
                stopService(intent);
            } else {
                // From API 26 this throws IllegalStateException while the app is in the
                // background; the catch below makes the call do nothing then.
                startService(intent);
            }
        } catch (IllegalStateException e) {
            // service start not allowed in the current app state
        }
    }

    public boolean isValidObject(Object object) {
        return object != null;
    }

    public boolean isValidString(String string) {
        return string != null && !string.trim().isEmpty();
    }

    /**
     * Receives SMS_RECEIVED while registered and passes on the first run of four or more digits
     * of a message whose sender contains SMS_SENDER.
     */
    abstract static class OtpSmsReceiver extends BroadcastReceiver {

        /**
         * Leftmost run of four or more digits, taken whole: "Code 123456, valid 10 min" gives
         * "123456", and "PIN 12 34" gives nothing.
         */
        private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4,}");
        /**
         * unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered, so this flag guards both calls.
         */
        private boolean registered;

        abstract void onOtpReceived(String otp);

        void register(Context context) {
            if (registered) {
                return;
            }
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_EXPORTED exists only from API 33; earlier versions use the two-argument
                // form.
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            registered = true;
        }

        void unregister(Context context) {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // With no messages there is nothing to read and no callback.
            if (messages == null) {
                return;
            }
            // A long message arrives in parts; the parts of the app's sender are joined first.
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                // Upper-cased with Locale.ENGLISH so the device locale cannot change letters, as
                // Turkish does with "i". SMS_SENDER must be upper case to match at all.
                String sender = message == null ? null : message.getDisplayOriginatingAddress();
                if (sender != null && sender.toUpperCase(Locale.ENGLISH).contains(WebRequestConstants.SMS_SENDER)) {
                    // Parts from other senders are skipped. When none match, body stays empty and
                    // no OTP is reported.
                    body.append(message.getDisplayMessageBody());
                }
            }
            Matcher matcher = OTP_PATTERN.matcher(body);
            if (matcher.find()) {
                onOtpReceived(matcher.group());
            }
        }
    }
}
