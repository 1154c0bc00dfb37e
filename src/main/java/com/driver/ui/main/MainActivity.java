/*
 * Runs the driver's main screen, which puts a fragment back stack on top of a map layout owned by
 * MapHandler and hides or shows that layout as fragments come and go. initializeComponent sends a
 * user with no stored UserModel to login; otherwise setUpActivity builds the side menu, toolbar
 * and map helpers, but only once location permission is held. Each onResume then waits for the
 * disclaimer to be accepted before goToForward runs a chain of permission checks. Server replies
 * come back through onWebRequestResponse, sorted by request id, and push messages come through
 * onPushNotificationReceived. Both paths change the application's shared UserModel and pass it on
 * through updateDriverProfile.
 */
package com.driver.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appupdater.AppUpdateChecker;
import com.appupdater.AppUpdatemodal;
import com.appupdater.DialogAppUpdater;
import com.base.BaseFragment;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.AppBaseMapFragment;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.fcm.AppNotificationModel;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.BankDetailsModel;
import com.driver.model.BookCabModel;
import com.driver.model.CityModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.model.request_model.OnlineOfflineRequestModel;
import com.driver.model.request_model.UpdateNotificationTokenRequestModel;
import com.driver.model.web_response.TaxiResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.dialog.confirmation.ConfirmationDialog;
import com.driver.ui.main.dialog.discalimer.DisClaimerDialog;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.main.dialog.pickup_request.PickupRequestDialog;
import com.driver.ui.main.dialog.verifiedtaxi.VerifiedTaxiDialog;
import com.driver.ui.main.helpers.SideMenuHelper;
import com.driver.ui.main.helpers.ToolBarHelper;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.driver.ui.utilities.MapHandler;
import com.fcm.NotificationModal;
import com.fcm.NotificationPrefs;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;
import com.models.DeviceInfoModal;
import com.permissions.PermissionHelperNew;
import com.utilities.DeviceUtils;
import com.utilities.Utils;

import java.util.Collection;
import java.util.List;

/**
 * Plays four listener roles: view clicks, user-pref changes (registered in initializeUserModel),
 * push notifications (registered in goToForward) and permission results for request codes 1225 and
 * 1230.
 */
public class MainActivity extends AppBaseActivity implements View.OnClickListener, UserPrefs.UserPrefsListener,
        PushNotificationHelper.PushNotificationHelperListener, PermissionHelperNew.OnSpecificPermissionGranted {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The root content view, found in initializeComponent; it is used only to post a delayed
     * setUpActivity call after location permission is first granted.
     */
    private FrameLayout android_content;
    /**
     * Created in setUpActivity before the permission check, so it exists even when the map helpers
     * do not. Every server call in this class goes through it, with this activity as the listener.
     */
    public WebRequestHelper webRequestHelper;
    /**
     * These three helpers stay null until setUpActivity finds location permission. changeFragment,
     * setupScreen, zoomToCurrentLocation and onCreateViewFragment use mapHandler or toolBarHelper
     * directly, so they must run after that.
     */
    private SideMenuHelper sideMenuHelper;
    private ToolBarHelper toolBarHelper;
    private MapHandler mapHandler;
    /**
     * Taken from the application. This activity is added as its listener in goToForward and
     * removed in onDestroy.
     */
    private PushNotificationHelper pushNotificationHelper;

    /**
     * Reads the application's UserModel on every call instead of keeping a copy. The result can be
     * null, as the null checks throughout this class expect.
     */
    public UserModel getUserModel() {
        return getMyApplication().getUserModel();
    }

    @Override
    public WebRequestHelper getWebRequestHelper() {
        // Null until setUpActivity has run.
        return webRequestHelper;
    }

    /**
     * Collapses bursts of back stack changes into one pass. The listener in initializeComponent
     * drops any pending what=1 message and posts a new one 100 ms later, so only the last change
     * in a quick burst is handled.
     */
    private Handler backStackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // An empty stack means the map is the visible screen, so the driver details are
                // refreshed. Otherwise the toolbar is set up for the top fragment, and that
                // fragment is told its view came back from the back stack.
                BaseFragment baseFragment = getLatestFragment();
                if (baseFragment == null) {
                    getMapHandler().callDriverDetail();
                } else {
                    toolBarHelper.onCreateViewFragment(baseFragment);
                    if (baseFragment != null) {
                        baseFragment.viewCreateFromBackStack();
                    }
                }
            }
        }
    };

    public Handler getBackStackHandler() {
        return backStackHandler;
    }

    public SideMenuHelper getSideMenuHelper() {
        return sideMenuHelper;
    }

    public ToolBarHelper getToolBarHelper() {
        return toolBarHelper;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return R.id.main_container;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        // Keeps the display awake for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        getFm().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Removing the pending message first is what makes the 100 ms delay a debounce
                // rather than a queue of repeated passes.
                backStackHandler.removeMessages(1);
                backStackHandler.sendEmptyMessageDelayed(1, 100);
            }
        });
        android_content = findViewById(android.R.id.content);
        ((MyApplication) getApplication()).getCityHelper().getCitiesFromServer();
        // The city list is requested before the login check, so it loads even when the user is
        // about to be sent to login. setUpActivity runs only for a logged-in user.
        boolean isValid = initializeUserModel();
        if (isValid) {
            setUpActivity();
        }
    }

    /**
     * Replays at most one stored booking request. It takes the first row of BookingRequestTable
     * and deletes that row by booking id before dispatching it, so the next call picks up the
     * following row. It then passes the row to onPushNotificationReceived as if it had just
     * arrived.
     */
    public void getNotificationData() {
        List<AppNotificationModel> notifications = BookingRequestTable.getInstance().getBooingRequests();
        if (notifications != null && notifications.size() > 0) {
            AppNotificationModel appNotificationModel = notifications.get(0);
            if (isValidObject(appNotificationModel)) {
                BookingRequestTable.getInstance().deleteBookingRequest(appNotificationModel.getBookingId());
                onPushNotificationReceived(appNotificationModel);
            }
        }
    }

    /**
     * Asks AppUpdateChecker whether a newer store version exists. The callback can arrive after
     * the activity has begun finishing, so the update dialog is only shown while isFinishing is
     * false.
     */
    private void checkForAppUpdate() {
        AppUpdateChecker updateChecker = new AppUpdateChecker(this, new AppUpdateChecker.onAppUpdateAvaliable() {
            @Override
            public void appUpdateAvaliable(AppUpdatemodal appUpdatemodal) {
                printLog(appUpdatemodal.toString());
                if (!isFinishing()) {
                    String title = String.format(getString(R.string.text_app_update), appUpdatemodal.getFormatedVersionName());
                    DialogAppUpdater updater = new DialogAppUpdater(MainActivity.this, title);
                    updater.show();
                }
            }
        });
        updateChecker.checkForUpdate("https://driver-api.example/admin/apis/driver/v2/get_playstore_app_version/%s");
    }

    /**
     * Can run more than once: from initializeComponent, from the delayed post in
     * locationPermissionListener, and from onPermissionGranted. Each run replaces the helpers with
     * new instances. Without location permission it stops after creating webRequestHelper, which
     * leaves the three map helpers null.
     */
    private void setUpActivity() {
        webRequestHelper = new WebRequestHelper(this);
        pushNotificationHelper = ((MyApplication) getApplication()).getPushNotificationHelper();
        if (!PermissionHelperNew.hasLocationPermission(this)) {
            return;
        }
        sideMenuHelper = new SideMenuHelper(this);
        toolBarHelper = new ToolBarHelper(this);
        mapHandler = new MapHandler(this, "");
        checkForAppUpdate();
    }

    /**
     * Returns false and hands off to LoginActivity through sendActivityFinish when no user is
     * stored. Otherwise it registers this activity for user-pref changes, which onDestroy removes
     * again.
     */
    public boolean initializeUserModel() {
        boolean isValid = true;
        if (((MyApplication) getApplication()).getUserModel() == null) {
            goToLoginActivity();
            isValid = false;
        } else {
            ((MyApplication) getApplication()).getUserPrefs().addListener(this);
        }
        return isValid;
    }

    private void goToLoginActivity() {
        sendActivityFinish(this, LoginActivity.class);
    }

    /**
     * Checks the required items in a fixed order (license, Aadhaar card, PAN card, profile image,
     * vehicle) and opens the screen for the first one that is missing. It returns true when it
     * opens that screen, or finds it already on top. It returns false when everything is present,
     * when no user is stored, or while any booking is running, so no screen is forced during a
     * trip. Example: license valid, Aadhaar missing: addAadhaarCard runs, the method returns true,
     * and the PAN card is never checked.
     */
    public boolean checkAllRequiredDocuments() {
        if (getMyApplication().getUserModel() != null) {
            Collection<BookCabModel> bookCabModelCollection = getMyApplication().getRunningBookings();
            if (bookCabModelCollection != null && bookCabModelCollection.size() > 0) {
                return false;
            }
            if (!checkDrivingLicense()) {
                addDrivingLicense();
                return true;
            }
            if (!checkAadhaarCard()) {
                addAadhaarCard();
                return true;
            }
            if (!checkPanCard()) {
                addPanCard();
                return true;
            }
            if (!checkDriverProfile()) {
                addEditProfileFragment();
                return true;
            }

            if (!checkDriverVehicleDetails()) {
                addVehicleDetailFragment();
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same order of checks as checkAllRequiredDocuments but opens nothing and ignores
     * running bookings. True means at least one item is still missing; no stored user gives false.
     */
    public boolean validAllRequiredDocuments() {

        if (getMyApplication().getUserModel() != null) {
            if (!checkDrivingLicense())
                return true;
            if (!checkAadhaarCard()) {
                return true;
            }
            if (!checkPanCard()) {
                return true;
            }
            if (!checkDriverProfile()) {
                return true;
            }

            return !checkDriverVehicleDetails();

        }
        return false;
    }

    /**
     * A document counts only when it is present and its isValidDocument is true. A missing user
     * also gives false.
     */
    public boolean checkDrivingLicense() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            UserDocumentModel drivingLicense = userModel.getDriving_license();
            if (drivingLicense == null) {
                return false;
            }
            return drivingLicense.isValidDocument();
        }
        return false;
    }

    /**
     * Same rule as checkDrivingLicense, applied to the Aadhaar image.
     */
    public boolean checkAadhaarCard() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            UserDocumentModel aadharCard = userModel.getDriver_aadhar_image();
            if (aadharCard == null) {
                return false;
            }
            return aadharCard.isValidDocument();
        }
        return false;
    }

    /**
     * Same rule as checkDrivingLicense, applied to the PAN card image.
     */
    public boolean checkPanCard() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            UserDocumentModel pancard = userModel.getDriver_pancard_image();
            if (pancard == null) {
                return false;
            }
            return pancard.isValidDocument();
        }
        return false;
    }

    /**
     * Same rule as checkDrivingLicense, applied to the driver's profile image.
     */
    public boolean checkDriverProfile() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            UserDocumentModel driver_image = userModel.getDriver_image();
            if (driver_image == null) {
                return false;
            }
            return driver_image.isValidDocument();
        }
        return false;
    }

    /**
     * Unlike the document checks, a missing user returns true here. With a user present, only a
     * vehicle count of exactly zero fails.
     */
    public boolean checkDriverVehicleDetails() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            return !(0 == userModel.getTotal_vehicle_count());
        }
        return true;
    }

    /**
     * Changes the shared application UserModel in place and then passes it to updateDriverProfile.
     * With no stored user, the given document is simply dropped.
     */
    public void updateDriverLicense(UserDocumentModel userDocumentModel) {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            userModel.setDriving_license(userDocumentModel);
            updateDriverProfile(userModel);
        }
    }

    /**
     * Same pattern as updateDriverLicense, for the Aadhaar image.
     */
    public void updateAadhaarCard(UserDocumentModel userDocumentModel) {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            userModel.setDriver_aadhar_image(userDocumentModel);
            updateDriverProfile(userModel);
        }
    }

    /**
     * Same pattern as updateDriverLicense, for the PAN card image.
     */
    public void updatePanCard(UserDocumentModel userDocumentModel) {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            userModel.setDriver_pancard_image(userDocumentModel);
            updateDriverProfile(userModel);
        }
    }

    /**
     * Same pattern as updateDriverLicense, for the bank details.
     */
    public void updateBankdetails(BankDetailsModel bankDetailsModel) {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            userModel.setBank_detail(bankDetailsModel);
            updateDriverProfile(userModel);
        }
    }

    /**
     * Every change to the user made in this class is handed to the application through this one
     * method.
     */
    public void updateDriverProfile(UserModel userModel) {
        getMyApplication().updateDriverProfile(userModel);
    }

    /**
     * Adds one to the cached vehicle total. Going from 0 to 1 is what lets
     * checkDriverVehicleDetails pass.
     */
    public void increaseVehicleCounts() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            userModel.setTotal_vehicle_count(userModel.getTotal_vehicle_count() + 1);
            updateDriverProfile(userModel);
        }
    }

    /**
     * The pre-decrement means count already holds the new total when it is stored and tested.
     * Example: 1 becomes 0, which is saved, and the toolbar switch is set unchecked; 2 becomes 1,
     * which is saved, and the switch is left alone.
     */
    public void decreaseVehicleCounts() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel != null) {
            int count = userModel.getTotal_vehicle_count();
            userModel.setTotal_vehicle_count(--count);
            updateDriverProfile(userModel);
            if (count == 0) {
                TaxiModel taxiModel = new TaxiModel();
                taxiModel.setTaxi_id(0l);
                taxiModel.setVehicle_type_id(0l);
                getToolBarHelper().updateSwitchCheckedState(false);
            }
        }
    }

    /**
     * Returns early if the license screen is already on top, so repeated calls from
     * checkAllRequiredDocuments or loggedInUserUpdate do not stack copies. The screen is added
     * through this class's changeFragment, which also hides the map layout.
     */
    private void addDrivingLicense() {
        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null && baseFragment instanceof UploadLicenseFragment) {
            return;
        }
        UploadLicenseFragment uploadLicenseFragment = new UploadLicenseFragment();
        uploadLicenseFragment.isOpenAuto = true;
        changeFragment(uploadLicenseFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    /**
     * Same guard and transaction as addDrivingLicense, for the Aadhaar screen.
     */
    private void addAadhaarCard() {
        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null && baseFragment instanceof AadharCardFragment) {
            return;
        }
        AadharCardFragment aadharCardFragment = new AadharCardFragment();
        aadharCardFragment.isOpenAuto = true;
        changeFragment(aadharCardFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    /**
     * Same guard and transaction as addDrivingLicense, for the PAN card screen.
     */
    private void addPanCard() {
        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null && baseFragment instanceof PanCardFragment) {
            return;
        }
        PanCardFragment panCardFragment = new PanCardFragment();
        panCardFragment.isOpenAuto = true;
        changeFragment(panCardFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    /**
     * Same guard and transaction as addDrivingLicense, for the profile screen.
     */
    private void addEditProfileFragment() {
        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null && baseFragment instanceof EditProfileFragment) {
            return;
        }
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        editProfileFragment.isOpenAuto = true;
        changeFragment(editProfileFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    /**
     * Same guard and transaction as addDrivingLicense, for the add-vehicle screen.
     */
    private void addVehicleDetailFragment() {
        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null && baseFragment instanceof AddVehicleFragment) {
            return;
        }
        AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
        addVehicleFragment.isOpenAuto = true;
        changeFragment(addVehicleFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    /**
     * The order of checks matters. An open drawer takes the back press first. Next, a mandatory
     * screen whose item is still missing offers logout instead of closing. Otherwise the fragment
     * is popped, and the map layout is shown again if nothing is left on top. With no fragment at
     * all, mapHandler gets a chance to consume the press before the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (sideMenuHelper != null && sideMenuHelper.closeDrawer()) {
            return;
        }
        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null) {
            // Example: on UploadLicenseFragment with no valid license, back opens the
            // exit-or-logout confirmation and the screen stays where it is.
            if (baseFragment instanceof UploadLicenseFragment) {
                if (!checkDrivingLicense()) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            }
            if (baseFragment instanceof AadharCardFragment) {
                if (!checkAadhaarCard()) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            }
            if (baseFragment instanceof PanCardFragment) {
                if (!checkPanCard()) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            }
            if (baseFragment instanceof EditProfileFragment) {
                if (!checkDriverProfile()) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            }
            if (baseFragment instanceof AddVehicleFragment) {
                if (!checkDriverVehicleDetails()) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            }
            super.onBackPressed();
            // The top fragment is read again after super.onBackPressed, so a null result means the
            // map is what the user now sees.
            baseFragment = getLatestFragment();
            if (baseFragment == null) {
                mapHandler.showLayout();
            }
        } else if (mapHandler == null || !mapHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * False when there is no user or no online taxi. Otherwise it is true exactly when that taxi
     * is not running individually.
     */
    private boolean checkonlineAsSharing() {
        UserModel userModel = getUserModel();
        if (!isValidObject(userModel)) {
            return false;
        }
        TaxiModel onlineTaxi = userModel.getOnlineTaxi();
        if (!isValidObject(onlineTaxi)) {
            return false;
        }
        return !onlineTaxi.isIndividualRunning();
    }

    /**
     * Every transaction sent through this override hides the map layout. onBackPressed and
     * setupScreen are the methods that show it again.
     */
    @Override
    public void changeFragment(Fragment fragment, boolean isAddFragment, boolean isRemoveCurrentFragment, int backstack,
                               int anim_in, int anim_out, int pop_anim_in, int pop_anim_out, boolean isAllowingStateLoss) {
        super.changeFragment(fragment, isAddFragment, isRemoveCurrentFragment, backstack, anim_in, anim_out, pop_anim_in, pop_anim_out, isAllowingStateLoss);
        mapHandler.hideLayout();
    }

    /**
     * The short overload hides the map layout in the same way.
     */
    @Override
    public void changeFragment(Fragment fragment, boolean isAddFragment, boolean isRemoveCurrentFragment, int backstack, boolean isAllowingStateLoss) {
        super.changeFragment(fragment, isAddFragment, isRemoveCurrentFragment, backstack, isAllowingStateLoss);
        mapHandler.hideLayout();
    }

    /**
     * Forwards to the toolbar so its state follows the fragment whose view was just created.
     */
    @Override
    public void onCreateViewFragment(BaseFragment fragment) {
        toolBarHelper.onCreateViewFragment(fragment);
    }

    @Override
    public void onDestroyViewFragment(BaseFragment fragment) {
        toolBarHelper.onDestroyViewFragment(fragment);
    }

    /**
     * Returns to the bare map: clears the fragment back stack, then shows the map layout.
     */
    public void setupScreen() {
        clearFragmentBackStack();
        mapHandler.showLayout();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Runs on every return to this screen and first calls cancelNotification. Once the disclaimer
     * has been accepted (stored as the string True, compared ignoring case), it continues into
     * goToForward. Otherwise it shows the disclaimer, whose OK button calls goToForward.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cancelNotification();
        String disclaimerRead = MyApplication.getInstance().getUserPrefs().getDiscalimar();
        if (!TextUtils.isEmpty(disclaimerRead) && disclaimerRead.equalsIgnoreCase("True")) {
            goToForward();
        } else {
            DisClaimerDialog();
        }


    }


    /**
     * Undoes the registrations made in initializeUserModel and goToForward and calls
     * awakReleaseApp on the application. It then stops location tracking only when the driver is
     * not online.
     */
    @Override
    protected void onDestroy() {
        getMyApplication().getUserPrefs().removeListener(this);
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().awakReleaseApp();
        }
        // Runs before super.onDestroy, while getUserModel can still be read.
        stopLocationService();
        super.onDestroy();
    }

    /**
     * Applies only to an online driver leaving the foreground. It asks the location service to
     * generate its foreground notification, which goToForward removes on return, and calls
     * updateHeadService(false) when checkOverlayOn is true.
     */
    @Override
    protected void onStop() {
        UserModel userModel = getUserModel();
        if (isValidObject(userModel) && userModel.isOnline()) {
            if (mapHandler != null && mapHandler.getLocationservice() != null) {
                mapHandler.getLocationservice().generateForegroundNotification();
            }
            if (checkOverlayOn()) {
                updateHeadService(false);
            }
        }
        super.onStop();
    }

    /**
     * A null user counts as offline, so after logout the location service is stopped.
     */
    private void stopLocationService() {
        if (getUserModel() == null || !getUserModel().isOnline()) {
            getMyApplication().stopLocationService();
        }
    }

    /**
     * Acts only when PermissionHelperNew's static flag records a request sent to settings. The
     * flag is cleared first, so the check runs once per trip. Only for code 1225, and only with
     * location permission now held, is locationPermissionListener called as a first-time grant
     * with ACCESS_FINE_LOCATION.
     */
    private void checkLocationPermissionGrantFromSettring() {
        if (PermissionHelperNew.requestingPermissionFromSetting) {
            PermissionHelperNew.requestingPermissionFromSetting = false;
            if (PermissionHelperNew.requestingPermissionFromSettingCode == 1225) {
                if (PermissionHelperNew.hasLocationPermission(this)) {
                    locationPermissionListener.onPermissionGranted(true, false, Manifest.permission.ACCESS_FINE_LOCATION, 1225);
                }
            }
        }
    }

    @Override
    public void userLoggedIn(UserModel userModel) {
    }

    @Override
    public void loggedInUserClear() {
    }

    /**
     * Called when the stored user changes. It refreshes the side-menu profile, then re-runs the
     * document check, which may open a mandatory screen. It also forwards the user to the map's
     * bottom fragment when that is a SharingBookingFragment, and to the top fragment when that is
     * an AppBaseFragment.
     */
    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        getSideMenuHelper().setUpProfile();
        checkAllRequiredDocuments();
        Fragment fragment = getMapHandler().getBottomFragment();
        if (fragment != null && fragment instanceof SharingBookingFragment) {
            ((SharingBookingFragment) fragment).loggedInUserUpdate(userModel);
            ((SharingBookingFragment) fragment).handleOnlineTaxiStatus();
        }


        BaseFragment baseFragment = getLatestFragment();
        if (baseFragment != null && baseFragment instanceof AppBaseFragment) {
            ((AppBaseFragment) baseFragment).loggedInUserUpdate(userModel);
        }
    }


    /**
     * Adds the same header set to every outgoing request: fixed lang and devicetype values, device
     * and app info, and the device id as token. For a logged-in user it also sets basic auth,
     * where the user name is mobile code and phone joined with no separator (code 44 and phone
     * 1234 give 441234) and the password is the stored one.
     */
    @Override
    public void onWebRequestCall(WebRequest request) {
        request.addHeader("lang", "1");
        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(this);
        request.addHeader("devicetype", "A");
        request.addHeader("deviceinfo", deviceInfoModal.toString());
        request.addHeader("appinfo", deviceInfoModal.getAppInfo());
        request.addHeader("token", DeviceUtils.getUniqueDeviceId());
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            request.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
        }
    }

    /**
     * A 401 or 412 response is handed to the application, and the method returns before
     * dismissProgressBar. A successful response is dispatched by request id, and ids not listed in
     * the switch are ignored. A failure is handled only when it carries a message.
     */
    @Override
    public void onWebRequestResponse(WebRequest request) {
        if (checkUnAuthCode(request)) {
            return;
        }
        dismissProgressBar();
        if (request.checkSuccess()) {
            int requestId = request.getWebRequestId();
            switch (requestId) {
                case WebRequestConstants.ID_LOGOUT:
                    handleLogoutResponse(request);
                    break;
                case WebRequestConstants.ID_PRECHECKONLINE:
                    handlePreCheckOnlineResponse(request);
                    break;
                case WebRequestConstants.ID_ONLINEOFFLINE:
                    handleOnlineOfflineResponse(request);
                    break;
                case WebRequestConstants.ID_ENABLE_GO_TO_HOME:
                    handleEnableGoToHomeResponse(request);
                    break;
            }


        } else {
            String errorMessage = request.getErrorMessageFromResponse();
            if (isValidString(errorMessage)) {
                if (request.getWebRequestId() == WebRequestConstants.ID_PRECHECKONLINE) {
                    // A failed pre-check or online/offline request sets up the toolbar toggle
                    // again and shows its message in a dialog. It returns before the generic
                    // invalid-response display.
                    getToolBarHelper().setUpToggleButton();
                    showMessageDialog(getString(R.string.app_name), errorMessage);
                    return;
                } else if (request.getWebRequestId() == WebRequestConstants.ID_ONLINEOFFLINE) {
                    getToolBarHelper().setUpToggleButton();
                    showMessageDialog(getString(R.string.app_name), errorMessage);
                    return;
                } else if (request.getWebRequestId() == WebRequestConstants.ID_ENABLE_GO_TO_HOME) {
                    // A failed go-to-home request re-saves the current user and then falls through
                    // to the generic invalid-response display.
                    UserModel userModel = getUserModel();
                    if (isValidObject(userModel)) {
                        updateDriverProfile(userModel);
                    }
                }
                request.showInvalidResponse(errorMessage);
            }
        }
    }

    /**
     * Copies only the two home-enable fields from the server's user onto the local user and keeps
     * the rest of the local model. A missing response or missing data leaves the local user
     * untouched.
     */
    private void handleEnableGoToHomeResponse(WebRequest request) {
        UserResponseModel userResponseModel = request.getResponsePojo(UserResponseModel.class);
        if (!isValidObject(userResponseModel)) {
            return;
        }
        UserModel data = userResponseModel.getData();
        if (!isValidObject(data)) {
            return;
        }
        UserModel userModel = getUserModel();
        userModel.setHome_enable(data.getHome_enable());
        userModel.setHome_enable_created(data.getHome_enable_created());
        updateDriverProfile(userModel);
    }

    /**
     * Response codes 401 and 412 are both treated as unauthorized. The parsed base response goes
     * to the application's unAuthorizedResponse, and true tells the caller to stop.
     */
    public boolean checkUnAuthCode(WebRequest request) {
        if (request.getResponseCode() == 401 || request.getResponseCode() == 412) {
            WebServiceBaseResponseModel webServiceBaseResponseModel = request.getBaseResponsePojo();
            getMyApplication().unAuthorizedResponse(webServiceBaseResponseModel);
            return true;
        }
        return false;
    }

    /**
     * Reads back the request model and the chosen taxi stored on the request under the keys
     * onlineoffline and onlineoffline2. The user is changed and saved only when both are present;
     * the new status comes from the request model.
     */
    private void handleOnlineOfflineResponse(WebRequest request) {
        WebServiceBaseResponseModel baseResponseModel = request.getResponsePojo(WebServiceBaseResponseModel.class);
        showCustomToast(baseResponseModel.getMessage());
        OnlineOfflineRequestModel onlineOfflineRequestModel = (OnlineOfflineRequestModel) request.getExtraData("onlineoffline");
        TaxiModel taxiModel = (TaxiModel) request.getExtraData("onlineoffline2");
        MyApplication app = (MyApplication) getApplication();
        UserModel userModel = app.getUserModel();
        if (onlineOfflineRequestModel != null && taxiModel != null) {
            userModel.setOnlineTaxi(taxiModel);
            userModel.setIs_online(onlineOfflineRequestModel.status);
            // Going online starts booking handling and sends one location update at once. Going
            // offline switches home-enable off, removes the bottom fragment and resets the map
            // padding.
            if (userModel.isOnline()) {
                getMapHandler().handleBookiing();
                AppBaseLocationservice appBaseLocationservice = mapHandler.getLocationservice();
                if (isValidObject(appBaseLocationservice)) {
                    Location location = mapHandler.getRealCurrentLocation();
                    if (location != null) {
                        // The accuracy is overwritten with a fixed value before the location is
                        // sent.
                        location.setAccuracy(16);
                        String bookingIds = appBaseLocationservice.getRunningBookings();
                        // Toll data is computed only when the running-booking id string has
                        // non-blank text; a null or blank string sends null.
                        appBaseLocationservice.updateLocationToServer(location, bookingIds,
                                bookingIds != null && bookingIds.trim().length() > 0
                                        ? appBaseLocationservice.getTollModel(location) : null);
                    }
                }
            } else {
                userModel.setHome_enable("N");
                mapHandler.removeBottonFragment();
                mapHandler.setMapPadding(0, 0, Math.round(getResources().getDimension(R.dimen.dp20)), 0);
            }
            updateDriverProfile(userModel);
        }
    }

    /**
     * The pre-check returns a taxi list. The driver's choice in that list's dialog is what sends
     * the actual online request.
     */
    private void handlePreCheckOnlineResponse(WebRequest request) {
        TaxiResponseModel taxiResponseModel = request.getResponsePojo(TaxiResponseModel.class);
        List<TaxiModel> taxiList = taxiResponseModel.getData();
        showVerifiedTaxiListDialog(taxiList);

    }

    /**
     * After the server message is shown, the same unAuthorizedResponse handling used for 401 and
     * 412 runs, with no response body.
     */
    private void handleLogoutResponse(WebRequest request) {
        AppBaseResponseModel appBaseResponseModel = request.getResponsePojo(AppBaseResponseModel.class);
        showCustomToast(appBaseResponseModel.getMessage());
        ((MyApplication) getApplication()).unAuthorizedResponse(null);
    }

    /**
     * A null or empty list opens no dialog. A pick goes online with status Y only when both the
     * running type and the taxi are present, and cancelling sets the toolbar toggle up again.
     */
    private void showVerifiedTaxiListDialog(List<TaxiModel> taxiList) {
        if (taxiList == null || taxiList.size() == 0) {
            return;
        }
        VerifiedTaxiDialog verifiedTaxiDialog = new VerifiedTaxiDialog();
        verifiedTaxiDialog.setTaxi_list(taxiList);
        verifiedTaxiDialog.setTaxiSelectedListener(new VerifiedTaxiDialog.TaxiSelectedListener() {
            @Override
            public void onTaxiSelected(String vehicle_running_type, TaxiModel taxiModel) {
                if (vehicle_running_type != null && taxiModel != null) {
                    onlineofflineRequestOnServer("Y", vehicle_running_type, taxiModel);
                }
            }

            @Override
            public void onCanceled() {
                getToolBarHelper().setUpToggleButton();
            }
        });
        verifiedTaxiDialog.show(getFm(), VerifiedTaxiDialog.class.getSimpleName());
    }

    /**
     * onWebRequestResponse dismisses this progress bar when the reply arrives, unless the reply is
     * 401 or 412.
     */
    public void logout() {
        displayProgressBar(false);
        webRequestHelper.logout(this);
    }

    /**
     * Only a confirm with isCheck true dismisses the dialog and logs out; other presses are left
     * to ConfirmationDialog.
     */
    public void showLogoutDialog(String message, String positive, String negative) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        final ConfirmationDialog finalDialog = ConfirmationDialog.getNewInstance(message, positive, negative);
        finalDialog.setConfirmationDialogListener(new ConfirmationDialog.ConfirmationDialogListener() {
            @Override
            public void onClickConfirm(boolean isCheck) {
                if (isCheck) {
                    finalDialog.dismiss();
                    logout();
                }
            }
        });
        finalDialog.show(getFm(), ConfirmationDialog.class.getSimpleName());
    }

    /**
     * Requires a current GPS position and a city that CityHelper matches to that point. Without a
     * position, a GPS error is shown. Without a city, the toggle is set up again and a
     * not-available message is shown. Otherwise the city id is sent with the pre-check.
     */
    public void precheckOnlineOnServer() {
        LatLng latLng = getMapHandler().getRealCurrentLatLng();
        if (!isValidObject(latLng)) {
            showErrorMsg(getString(R.string.gps_mandatory));
            return;
        }
        MyApplication myApplication = (MyApplication) getApplication();
        CityModel cityModel = myApplication.getCityHelper().getCityModelFromLatLng(
                latLng.latitude, latLng.longitude);
        if (!isValidObject(cityModel)) {
            getToolBarHelper().setUpToggleButton();
            showErrorMsg(getString(R.string.service_is_not_available_msg));
            return;
        }
        displayProgressBar(false);
        webRequestHelper.precheckonline(cityModel.getCity_id(), this);
    }

    public void showMessageDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog();
        MessageDialog finalDialog = MessageDialog.getNewInstance(title, message);
        finalDialog.show(getFm(), MessageDialog.class.getSimpleName());
    }

    /**
     * The tag is passed into MessageDialog; admin alerts use adminalert.
     */
    public void showMessageDialogWithCancel(String title, String message, final String tag) {
        MessageDialog dialog = new MessageDialog();
        MessageDialog finalDialog = MessageDialog.getNewInstance(title, message, tag);
        finalDialog.show(getFm(), MessageDialog.class.getSimpleName());
    }

    public void zoomToCurrentLocation() {
        mapHandler.getMapFragment().goToRealCurrentLocation();
    }

    /**
     * Builds the status request from the chosen taxi's id and vehicle type. The whole taxi also
     * goes with the request so handleOnlineOfflineResponse can store it as the online taxi.
     */
    public void onlineofflineRequestOnServer(String status, String vehicle_running_type, TaxiModel taxiModel) {
        OnlineOfflineRequestModel online_offline = new OnlineOfflineRequestModel();
        online_offline.status = status;
        online_offline.vehicle_running_type = vehicle_running_type;
        online_offline.taxi_id = taxiModel.getTaxi_id();
        online_offline.taxi_vehicle_type_id = taxiModel.getVehicle_type_id();
        displayProgressBar(false);
        webRequestHelper.onlineoffline(online_offline, taxiModel, this);
    }

    /**
     * Sorts notifications by kind in a fixed priority, and the first is* test that matches wins.
     * New bookings open the pickup dialog. Rider and auto cancellations clear the system
     * notification for that booking. Admin alerts, auto home-disable and the document and
     * drop-change kinds show a message, and some of them also update the stored user.
     */
    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {
        AppNotificationModel appNotificationModel = (AppNotificationModel) notificationModal;
        if (isValidObject(appNotificationModel)) {
            if (appNotificationModel.isNewBookingNotification()) {
                BookCabModel bookCabModel = appNotificationModel.getNewBookingDetail();
                if (isValidObject(bookCabModel)) {
                    showPickupRequestDialog(bookCabModel);
                }
            } else if (appNotificationModel.isBookingCancelledByRider() || appNotificationModel.isAutoCancelBookingNotification()) {
                Long bookingId = appNotificationModel.getBookingId();
                if (bookingId != null) {
                    // The notification id is the booking id narrowed to int, the same id that
                    // showPickupRequestDialog clears.
                    cancelNotification(bookingId.intValue());
                }
            } else if (appNotificationModel.isAdminAlert()) {
                showMessageDialogWithCancel(appNotificationModel.getTitle(), appNotificationModel.getMessage(), "adminalert");
            } else if (appNotificationModel.isAutoHomeDisable()) {
                UserModel userModel = getUserModel();
                if (isValidObject(userModel)) {
                    // Only an enabled home mode is switched off and saved; the message is shown
                    // either way.
                    if (userModel.isHomeEnabled()) {
                        userModel.setHome_enable("N");
                        updateDriverProfile(userModel);
                    }
                    showMessageDialog(appNotificationModel.getTitle(), appNotificationModel.getMessage());
                }
            } else if (appNotificationModel.isDriverDocument()) {
                showMessageDialog(appNotificationModel.getTitle(), appNotificationModel.getMessage());
                handleDriverDocNotification(appNotificationModel);
            } else if (appNotificationModel.isTaxiDocument()) {
                showMessageDialog(appNotificationModel.getTitle(), appNotificationModel.getMessage());
                handleTaxiDocNotification(appNotificationModel);
            } else if (appNotificationModel.isDriverDocumentApproved()) {
                showMessageDialog(appNotificationModel.getTitle(), appNotificationModel.getMessage());
                handleDriverDocApprovedNotification(appNotificationModel);
            } else if (appNotificationModel.isTaxiDocumentApproved()) {
                showMessageDialog(appNotificationModel.getTitle(), appNotificationModel.getMessage());
            } else if (appNotificationModel.isDropChange()) {
                showMessageDialog(appNotificationModel.getTitle(), appNotificationModel.getMessage());
            }
        }
    }

    /**
     * Applies only when the notification's driver id matches the logged-in driver. The four
     * document objects are then replaced from the JSON payload, and other user fields are kept. A
     * blank payload or malformed JSON leaves the user unchanged.
     */
    private void handleDriverDocApprovedNotification(AppNotificationModel appNotificationModel) {
        UserModel userModel = getUserModel();
        if (!isValidObject(userModel)) {
            return;
        }
        Long userId = appNotificationModel.getDriverId();
        if (isValidObject(userId) && userModel.getDriver_id() == userId) {
            String jsonData = appNotificationModel.getJsonData();
            if (!isValidString(jsonData)) {
                return;
            }
            try {
                Gson gson = new Gson();
                UserModel userFromJson = gson.fromJson(jsonData, UserModel.class);
                if (isValidObject(userFromJson)) {
                    userModel.setDriver_image(userFromJson.getDriver_image());
                    userModel.setDriving_license(userFromJson.getDriving_license());
                    userModel.setDriver_aadhar_image(userFromJson.getDriver_aadhar_image());
                    userModel.setDriver_pancard_image(userFromJson.getDriver_pancard_image());
                    updateDriverProfile(userModel);
                }
            } catch (JsonSyntaxException e) {
            }
        }
    }

    /**
     * Reacts only to status X or R. The type code picks which document gets that status: DL the
     * license, PI the profile image, PC the PAN card, AA the Aadhaar image. An unrecognised code
     * changes no document, but the rest still runs. Example: status R and type PC set the PAN card
     * status to R; an online, verified driver is then marked N and the user is saved.
     */
    private void handleDriverDocNotification(AppNotificationModel appNotificationModel) {
        String status = appNotificationModel.getDocStatus();
        if (!isValidString(status)) {
            return;
        }
        if (status.equals("X") || status.equals("R")) {
            UserModel userModel = getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            String docType = appNotificationModel.getDocType();
            switch (docType) {
                case "DL":
                    if (userModel.getDriving_license() != null) {
                        userModel.getDriving_license().setStatus(status);
                    }
                    break;
                case "PI":
                    if (userModel.getDriver_image() != null) {
                        userModel.getDriver_image().setStatus(status);
                    }
                    break;
                case "PC":
                    if (userModel.getDriver_pancard_image() != null) {
                        userModel.getDriver_pancard_image().setStatus(status);
                    }
                    break;
                case "AA":
                    if (userModel.getDriver_aadhar_image() != null) {
                        userModel.getDriver_aadhar_image().setStatus(status);
                    }
                    break;
            }
            if (userModel.isOnline() && userModel.isVerified()) {
                userModel.setIs_verified("N");
            }
            updateDriverProfile(userModel);
        }
    }

    /**
     * Only the online taxi of an online driver is affected, and only for status X or R. The
     * notification's taxi id must match that taxi, and the taxi must currently be verified; it is
     * then marked N and the user is saved. Offline drivers, other taxis and any other status
     * change nothing.
     */
    private void handleTaxiDocNotification(AppNotificationModel appNotificationModel) {
        Long taxiId = appNotificationModel.getTaxiId();
        if (!isValidObject(taxiId)) {
            return;
        }
        String status = appNotificationModel.getDocStatus();
        if (!isValidString(status)) {
            return;
        }
        if (status.equals("X") || status.equals("R")) {
            UserModel userModel = getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            if (userModel.isOnline()) {
                TaxiModel taxiModel = userModel.getOnlineTaxi();
                if (!isValidObject(taxiModel)) {
                    return;
                }
                if (taxiModel.getTaxi_id() != taxiId) {
                    return;
                }
                if (taxiModel.isTaxiVerified()) {
                    taxiModel.setIs_verified("N");
                    updateDriverProfile(userModel);
                }
            }
        }
    }

    /**
     * Clears the system notification for this booking before the dialog is shown. Accepting stores
     * the booking as running, both in the application and in BookingTable, and then opens the
     * start-trip screen for it. An IllegalStateException, which showing a dialog after the
     * activity has saved its state can throw, is caught, and the request is not shown.
     */
    private void showPickupRequestDialog(BookCabModel newBookingDetail) {
        try {
            cancelNotification((int) newBookingDetail.getBooking_id());
            PickupRequestDialog dialog = new PickupRequestDialog();
            dialog.setBookCabModel(newBookingDetail);
            dialog.setListeners(new PickupRequestDialog.PickupRequestListener() {
                @Override
                public void onRequestAcceptListener(BookCabModel bookCabModel) {
                    ((MyApplication) getApplication()).setRunningBookingModel(bookCabModel);
                    BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
                    getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());
                }
            });
            dialog.show(getFm(), dialog.getClass().getName());
        } catch (IllegalStateException e) {
        }
    }

    public void makeCall(String mobileNumber) {
        makeDirectCall(mobileNumber);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission. If no
     * app can handle it, an error message is shown.
     */
    public void makeDirectCall(String mobileNumber) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
            showErrorMsg(getString(R.string.no_app_found_for_call_msg));
        }
    }

    /**
     * Only the result for the map fragment's REQUEST_CHECK_SETTINGS is inspected. If the user
     * cancelled and GPS is still off, a toast asks them to turn it on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppBaseMapFragment.REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (!Utils.isGpsProviderEnabled(this)) {
                    showCustomToast(getString(R.string.turn_on_gps_msg));
                }
            }
        }
    }

    /**
     * Sends the device id and the token stored in NotificationPrefs. goToForward calls it on every
     * pass that has a logged-in user.
     */
    private void updateNotificationTokenToServer() {
        UpdateNotificationTokenRequestModel model = new UpdateNotificationTokenRequestModel();
        model.device_id = com.utilities.DeviceUtils.getUniqueDeviceId();
        model.device_token = NotificationPrefs.getInstance(this).getNotificationToken();
        webRequestHelper.updateToken(model, this);
    }


    /**
     * Without a home address, the request is not sent: the user is re-saved, a toast is shown, and
     * the home address screen opens. Otherwise the request carries the UTC offset of the user's
     * city.
     */
    public void enableGoToHomeServer(HomeEnableRequestModel model) {
        UserModel userModel = getUserModel();
        if (!isValidObject(userModel)) {
            return;
        }
        if (!isValidObject(userModel.getHome_address())) {
            updateDriverProfile(userModel);
            showCustomToast("Please set Home Address first");
            addHomeAddressFragment(model);
            return;
        }
        model.offset = userModel.getCity().getUtc_offset();
        displayProgressBar(false);
        webRequestHelper.enable_go_to_home(model, this);
    }

    /**
     * isRemoveCurrentFragment is false here, so the current fragment stays underneath the address
     * screen.
     */
    private void addHomeAddressFragment(final HomeEnableRequestModel model) {
        final HomeAddressFragment fragment = new HomeAddressFragment();
        fragment.setChooseAddressListener(null);
        changeFragment(fragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }


    /**
     * Set false by onRequestPermissionsResult whenever a non-empty result arrives. The next
     * goToForward pass then skips the second location request once and sets the flag back to true,
     * so a permission dialog is not immediately followed by another.
     */
    private boolean checkLocationPermission = true;
    /**
     * Handles the second location request in goToForward and the return-from-settings path. A
     * first-time grant posts setUpActivity 100 ms later on the content view; a denial shows the
     * never-ask alert or the specific deny alert. Unlike onPermissionGranted, it does not call
     * goToForward.
     */
    PermissionHelperNew.OnSpecificPermissionGranted locationPermissionListener = new PermissionHelperNew.OnSpecificPermissionGranted() {
        @Override
        public void onPermissionGranted(boolean isFirstTime, boolean neverAskAgain, String permission, int requestCode) {
            if (requestCode == 1225) {
                if (isFirstTime) {
                    if (android_content != null) {
                        android_content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setUpActivity();
                            }
                        }, 100l);
                    }
                } else {
                    if (neverAskAgain) {
                        PermissionHelperNew.showNeverAskAlert(MainActivity.this, true, requestCode);
                    } else {
                        PermissionHelperNew.showSpecificDenyAlert(MainActivity.this, permission, requestCode, true);
                    }
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    //DisClaimer
    public void DisClaimerDialog() {
        // OK dismisses the dialog, continues into goToForward, and then records the disclaimer as
        // read so later onResume calls skip it. Any other button only dismisses it, and the next
        // onResume shows it again.
        DisClaimerDialog dialog = new DisClaimerDialog();
        final DisClaimerDialog finalDialog = DisClaimerDialog.getNewInstance();
        finalDialog.setOnclickListener(new DisClaimerDialog.OnclickListener() {
            @Override
            public void OnclickListenerButton(View view) {
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                if (view.getId() == R.id.tv_ok) {
                    goToForward();
                    MyApplication.getInstance().getUserPrefs().saveDiscalimarRead();
                }
            }
        });

        finalDialog.show(getNewFragmentTransaction(), MessageDialog.class.getSimpleName());

    }

    /**
     * Runs a chain of checks on each pass: foreground location, background location on Android 10
     * and later, then Utils.isValidPlayServices. A missing permission returns early, and
     * onPermissionGranted calls this method again once that permission is granted.
     */
    private void goToForward() {

        //check location permission

        if (PermissionHelperNew.needLocationPermission(this, this)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (PermissionHelperNew.needBackroundLocationPermission(this, this)) {
                return;
            }
        }

        if (!Utils.isValidPlayServices(this)) {
            return;
        }

        //start location service
        ((MyApplication) getApplication()).startLocationService(null);
        // startLocationService is called before the user check, so it runs even when no user is
        // logged in.
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            // Returning to the foreground removes the notification that onStop generated.
            if (mapHandler != null && mapHandler.getLocationservice() != null) {
                mapHandler.getLocationservice().removeForegroundNotification();
            }

            AppNotificationMessagingService.generateLatestToken();
            if (checkLocationPermission) {
                PermissionHelperNew.needLocationPermission(this, locationPermissionListener);
            } else {
                checkLocationPermission = true;
            }

            // Runs after the request above, so a grant made from settings is still picked up when
            // no dialog result arrived.
            checkLocationPermissionGrantFromSettring();

            if (isValidObject(pushNotificationHelper)) {
                pushNotificationHelper.addNotificationHelperListener(this);
            }
            // Sent on every pass, right after generateLatestToken is called.
            updateNotificationTokenToServer();

            if (isValidObject(mapHandler)) {
                // When ProfilePicDialog.isOpened is set, the user is not re-saved on this pass.
                // The flag is cleared either way before mapHandler resumes.
                if (!ProfilePicDialog.isOpened) {
                    updateDriverProfile(userModel);
                }
                ProfilePicDialog.isOpened = false;
                mapHandler.onResume();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any non-empty result clears checkLocationPermission before the result is passed to
        // PermissionHelperNew together with this activity.
        if (permissions != null && permissions.length > 0) {
            checkLocationPermission = false;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(boolean isFirstTime, boolean neverAskAgain, String permission, int requestCode) {
        // For code 1225, a first grant rebuilds the helpers through setUpActivity and then resumes
        // goToForward. For code 1230, a grant only resumes goToForward. For both codes, a denial
        // shows the never-ask alert or the specific deny alert with the same code.
        if (requestCode == 1225) {
            if (isFirstTime) {
                setUpActivity();
                goToForward();
            } else {
                if (neverAskAgain) {
                    PermissionHelperNew.showNeverAskAlert(this, true, requestCode);
                } else {
                    PermissionHelperNew.showSpecificDenyAlert(this, permission, requestCode, true);
                }
            }
        }
        // background location permission request
        if (requestCode == 1230) {
            if (isFirstTime) {
                goToForward();
            } else {
                if (neverAskAgain) {
                    PermissionHelperNew.showNeverAskAlert(this, true, requestCode);
                } else {
                    PermissionHelperNew.showSpecificDenyAlert(this, permission, requestCode, true);
                }
            }
        }
    }
}
