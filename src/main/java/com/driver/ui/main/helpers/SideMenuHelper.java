/*
 * Binds the navigation drawer views that MainActivity has already inflated. It fills the drawer
 * header from the activity's UserModel and turns taps on menu rows into screen changes. The
 * constructor looks up every view at once, so it must run after the activity's layout is set. Each
 * menu tap either opens a new fragment through mainActivity.changeFragment with the same animation
 * arguments, shows the logout dialog, or resets the home screen, and then closes the drawer. The
 * home switch mirrors the user's home flag and sends "Y" or "N" through mainActivity. The class
 * also offers open, close and lock control of the drawer and keeps one menu label highlighted.
 */
package com.driver.ui.main.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.driver.R;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.OffersFragment;
import com.driver.ui.main.sidemenu.earnings.EarningsFragment;
import com.driver.ui.main.sidemenu.invites.InvitesFragment;
import com.driver.ui.main.sidemenu.my_trips.MyTripsFragment;
import com.driver.ui.main.sidemenu.notification.NotificationFragment;
import com.driver.ui.main.sidemenu.profile.ProfileFragment;
import com.driver.ui.main.sidemenu.support.SupportFragment;
import com.driver.ui.main.sidemenu.wallet.WalletFragment;
import com.driver.ui.main.sidemenu.wallet.WithdrawnFragment;
import com.google.android.material.navigation.NavigationView;
import com.kyleduo.switchbutton.SwitchButton;
import com.models.DeviceScreenModel;

/**
 * Registered as the click listener for every menu row, so onClick branches on the view id.
 */
public class SideMenuHelper implements View.OnClickListener {

    private static final String TAG = "SideMenuHelper";
    /**
     * All views are found through this activity, so its layout must contain every id looked up
     * below.
     */
    MainActivity mainActivity;
    DrawerLayout drawer_layout;
    NavigationView navigation_view_left;
    LinearLayout ll_my_trips, ll_home, ll_earnings, ll_profile, ll_support, ll_logout, ll_wallet, ll_withdraw, ll_invites, ll_offers;
    public LinearLayout ll_notification;
    public TextView tv_my_trips, tv_earnings, tv_support, tv_logout, tv_notification,tv_offers;
    public TextView tv_wallet, tv_withdawan, tv_invites;
    public TextView tv_home;
    RatingBar rider_RatingBar;
    /**
     * The menu label currently highlighted; null until setSelectedTextView is first called.
     */
    public TextView sel_text_view;
    TextView tv_user_name, tv_user_phone;
    private ProgressBar pb_image;
    ImageView iv_user_image;
    private SwitchButton sw_home_status;
    private CardView cv_home_layout;
    public TextView tv_profile;


    public SideMenuHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        initializeComponent();
    }

    private void initializeComponent() {
        drawer_layout = mainActivity.findViewById(R.id.drawer_layout);
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }


        });
        navigation_view_left = mainActivity.findViewById(R.id.navigation_view_left);

        pb_image = mainActivity.findViewById(R.id.pb_image);
        iv_user_image = mainActivity.findViewById(R.id.iv_rider_image);

        tv_user_name = mainActivity.findViewById(R.id.tv_user_name);
        tv_user_phone = mainActivity.findViewById(R.id.tv_user_email);

        ll_home = mainActivity.findViewById(R.id.ll_home);
        ll_my_trips = mainActivity.findViewById(R.id.ll_my_trips);
        ll_earnings = mainActivity.findViewById(R.id.ll_earnings);
        ll_withdraw = mainActivity.findViewById(R.id.ll_withdraw);
        ll_profile = mainActivity.findViewById(R.id.ll_profile);
        ll_support = mainActivity.findViewById(R.id.ll_support);
        ll_logout = mainActivity.findViewById(R.id.ll_logout);
        ll_wallet = mainActivity.findViewById(R.id.ll_wallet);
        ll_invites = mainActivity.findViewById(R.id.ll_invites);
        ll_offers = mainActivity.findViewById(R.id.ll_offers);
        ll_notification = mainActivity.findViewById(R.id.ll_notification);

        rider_RatingBar = mainActivity.findViewById(R.id.rider_RatingBar);
        sw_home_status = mainActivity.findViewById(R.id.sw_home_status);
        cv_home_layout = mainActivity.findViewById(R.id.cv_home_layout);


        tv_home = mainActivity.findViewById(R.id.tv_home);
        tv_my_trips = mainActivity.findViewById(R.id.tv_my_trips);
        tv_earnings = mainActivity.findViewById(R.id.tv_earnings);
        tv_profile = mainActivity.findViewById(R.id.tv_profile);
        tv_support = mainActivity.findViewById(R.id.tv_support);


        tv_wallet = mainActivity.findViewById(R.id.tv_wallet);
        tv_withdawan = mainActivity.findViewById(R.id.tv_withdawan);
        tv_invites = mainActivity.findViewById(R.id.tv_invites);
        tv_offers = mainActivity.findViewById(R.id.tv_offers);

        tv_logout = mainActivity.findViewById(R.id.tv_logout);
        tv_notification = mainActivity.findViewById(R.id.tv_notification);

        ll_home.setOnClickListener(this);
        ll_my_trips.setOnClickListener(this);
        ll_earnings.setOnClickListener(this);
        ll_profile.setOnClickListener(this);
        ll_support.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_withdraw.setOnClickListener(this);
        ll_invites.setOnClickListener(this);
        ll_offers.setOnClickListener(this);
        ll_notification.setOnClickListener(this);
        // The drawer width is set before the profile is filled; both run once here, and
        // setUpProfile can run again later because it is public.
        adjustNavigationViewWidth();
        setUpProfile();

    }

    public void setUpToggleButton() {
        UserModel userModel = mainActivity.getUserModel();
        if (userModel == null) return;
        // The listener is removed before setChecked, so syncing the switch from the model does not
        // send a server request; it is attached again afterwards.
        sw_home_status.setOnCheckedChangeListener(null);
        if (userModel.isHomeEnabled()) {
            sw_home_status.setChecked(true);
        } else {
            sw_home_status.setChecked(false);
        }
        sw_home_status.setOnCheckedChangeListener(switchChangeListener);
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor reaches setUpToggleButton through setUpProfile.
     */
    private CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            HomeEnableRequestModel homeEnableRequestModel = new HomeEnableRequestModel();
            if (isChecked) {
                homeEnableRequestModel.home_enable = "Y";
            } else {
                homeEnableRequestModel.home_enable = "N";
            }
            // The switch shows the new state at once, and the request carrying "Y" or "N" is
            // handed to mainActivity.
            mainActivity.enableGoToHomeServer(homeEnableRequestModel);
        }
    };


    public void setUpProfile() {
        // Returns without changes when the activity is finishing or has no user model, so the
        // header keeps whatever it showed before.
        if (mainActivity.isFinishing()) return;
        if (mainActivity.getUserModel() == null) return;
        UserModel userModel = mainActivity.getUserModel();
        String number = userModel.getFormattedPhoneText();
        String firstName = userModel.getFirstname();
        String lastName = userModel.getLastname();
        float avg_rating = userModel.getAvg_rating();
        // A null phone leaves the old text; the name is set only when both first and last name are
        // non-null, for example "Ana" and null leaves the name unchanged.
        if (number != null) tv_user_phone.setText(number);
        if (firstName != null && lastName != null) {
            tv_user_name.setText(firstName + " " + lastName);
        }
        rider_RatingBar.setRating(avg_rating);

        // The home card and its switch appear only for an online user, and the switch is synced
        // only in that branch.
        if (userModel.isOnline()) {
            mainActivity.updateViewVisibitity(cv_home_layout, View.VISIBLE);
            setUpToggleButton();
        } else {
            mainActivity.updateViewVisibitity(cv_home_layout, View.GONE);
        }

        // The image is loaded only when both driver_image and its URL are non-null, with
        // R.drawable.profile passed to loadImage.
        if (userModel.getDriver_image() != null) {
            String imageUrl = userModel.getDriver_image().getImage();
            if (imageUrl != null)
                mainActivity.loadImage(mainActivity, iv_user_image, pb_image, imageUrl, R.drawable.profile);
        }
    }

    private void adjustNavigationViewWidth() {
        // The width comes from the DeviceScreenModel singleton; the height is forced to match the
        // parent, and the params are set again so the change applies.
        int width = DeviceScreenModel.getInstance().getNavigationViewWidth();
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigation_view_left.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = DrawerLayout.LayoutParams.MATCH_PARENT;
        navigation_view_left.setLayoutParams(layoutParams);
    }

    /**
     * Works as a toggle: if the drawer was open it is closed and the method returns, otherwise it
     * opens.
     */
    public void handleDrawer() {
        boolean wasOpen = closeDrawer();
        if (wasOpen) return;
        drawer_layout.openDrawer(navigation_view_left);
    }

    /**
     * Returns whether the left drawer was open before the call; when it was, every drawer is
     * closed.
     */
    public boolean closeDrawer() {
        boolean wasOpen;
        wasOpen = drawer_layout.isDrawerOpen(navigation_view_left);
        if (wasOpen) {
            drawer_layout.closeDrawers();
        }
        return wasOpen;
    }


    /**
     * true leaves the drawer unlocked and false locks it closed.
     */
    public void drawerLock(boolean isUnlocked) {
        // Unlocked is the default; only a false argument switches to locked-closed.
        int lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
        if (!isUnlocked) {
            lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        }
        drawer_layout.setDrawerLockMode(lockMode);
    }


    @Override
    public void onClick(View v) {
        // An id with no case does nothing here, but the drawer still closes below.
        switch (v.getId()) {
            case R.id.ll_home:
                // Home rebuilds the main screen through setupScreen instead of opening a fragment.
                mainActivity.setupScreen();
                break;
            case R.id.ll_earnings:
                addEarningsFragment();
                break;
            case R.id.ll_profile:
                addProfileFragment();
                break;
            case R.id.ll_wallet:
                addWalletFragment();
                break;
            case R.id.ll_logout:
                doLogout();
                break;

            case R.id.ll_invites:
                addInvitesFragment();
                break;
            case R.id.ll_offers:
                addOffersFragment();
                break;
            case R.id.ll_withdraw:
                addWithdawanFragment();
                break;
            case R.id.ll_my_trips:
                addMyTripsFragment();
                break;
            case R.id.ll_support:
                addSupportFragment();
                break;
            case R.id.ll_notification:
                addNotificationFragment();
                break;
        }
        // Runs after every branch, including logout, so the drawer closes behind the logout
        // dialog.
        closeDrawer();
    }

    private void addNotificationFragment() {
        NotificationFragment fragment = new NotificationFragment();
        // Each tap builds a new fragment instance; every menu row passes the same animation and
        // flag arguments to changeFragment.
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }


    /**
     * textView must be non-null; the previous label is deselected first, so at most one label is
     * selected at a time.
     */
    public void setSelectedTextView(TextView textView) {
        if (sel_text_view != null) sel_text_view.setSelected(false);
        sel_text_view = textView;
        sel_text_view.setSelected(true);
    }

    private void doLogout() {
        // Passes the message text, the cancel label and the logout label to the activity's dialog.
        mainActivity.showLogoutDialog(mainActivity.getString(R.string.logout_msg), mainActivity.getString(R.string.cancel), mainActivity.getString(R.string.text_side_menu_logout));
    }

    private void addOffersFragment() {
        OffersFragment fragment = new OffersFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void addInvitesFragment() {
        InvitesFragment fragment = new InvitesFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    public void addWalletFragment() {
        WalletFragment fragment = new WalletFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }


    public void addProfileFragment() {
        ProfileFragment fragment = new ProfileFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void addSupportFragment() {
        SupportFragment fragment = new SupportFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    public void addEarningsFragment() {
        EarningsFragment fragment = new EarningsFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    public void addWithdawanFragment() {
        WithdrawnFragment fragment = new WithdrawnFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void addMyTripsFragment() {
        MyTripsFragment fragment = new MyTripsFragment();
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void shareApp() {
        String appName = mainActivity.getString(R.string.app_name);
        String packageName = mainActivity.getPackageName();
        // The share text joins the app name and a Play Store link built from this package name.
        String text = "Hey! Download the " + appName + " App, and sell and purchase item, https://play.google.com/store/apps/details?id=" + packageName;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is wrapped in a try block; if no app can handle it, an error message is
        // shown instead of the exception spreading.
        try {
            mainActivity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (ActivityNotFoundException e1) {
            mainActivity.showErrorMsg(mainActivity.getString(R.string.no_App_found_please_install_app_from_playstore_msg));
        }
    }
}
