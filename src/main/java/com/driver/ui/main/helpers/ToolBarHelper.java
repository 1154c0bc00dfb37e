/*
 * Keeps the main screen's shared toolbar in step with whichever fragment is showing, and routes
 * taps on the toolbar. The constructor looks up the toolbar views in the MainActivity layout and
 * stores them in fields that every later method reuses, so the activity's content view must
 * already be set. onCreateViewFragment picks one branch by fragment type and sets the visibility
 * of the container, menu, back, right-action, status switch, icon and title views. The same branch
 * also sets the title text, the highlighted side-menu entry and the drawerLock flag. The status
 * switch is loaded from the user model with its checked-change listener detached, then reattached
 * so that only the driver's own toggles reach the activity's online/offline calls.
 */
package com.driver.ui.main.helpers;

import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseFragment;
import com.driver.R;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.selectbooking.SelectBookingFragment;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.sidemenu.OffersFragment;
import com.driver.ui.main.sidemenu.earnings.EarningsFragment;
import com.driver.ui.main.sidemenu.invites.InvitesFragment;
import com.driver.ui.main.sidemenu.my_trips.MyTripsFragment;
import com.driver.ui.main.sidemenu.notification.NotificationFragment;
import com.driver.ui.main.sidemenu.profile.ProfileFragment;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.additionaldocs.AdditionalDocumentListFragment;
import com.driver.ui.main.sidemenu.profile.bankdetails.BankDetailsFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.MyVehiclesFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_insurance.VehicleInsuranceFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_permit.VehiclePermitFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_pollution.VehiclePollutionFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_registration.VehicleRegistrationFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.driver.ui.main.sidemenu.support.SupportFragment;
import com.driver.ui.main.sidemenu.wallet.WalletFragment;
import com.driver.ui.main.sidemenu.wallet.WithdrawnFragment;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * One instance serves as the click listener for the menu, back, right-action and switch views, so
 * all toolbar taps pass through onClick below.
 */
public class ToolBarHelper implements View.OnClickListener {

    private static final String TAG = ToolBarHelper.class.getSimpleName();
    /**
     * These view fields are filled once in initializeComponent and are never looked up again, so
     * they stay bound to the layout that was present when the helper was built.
     */
    ImageView iv_menu_left, iv_back;
    TextView tv_title;
    ImageView iv_right_menu;
    SwitchButton sw_driver_status;
    ImageView iv_icon;
    /**
     * Owning activity; it supplies the views, resources, user model, side-menu helper, latest
     * fragment and the online/offline server calls used throughout.
     */
    MainActivity mainActivity;
    /**
     * Outer toolbar container; each branch of onCreateViewFragment makes it visible if it is
     * hidden, and no method here hides it.
     */
    RelativeLayout ll_tool_bar;

    /**
     * initializeComponent runs straight away, so the activity must already hold rl_tool_bar and
     * its child views; a missing id makes findViewById return null and the first setVisibility or
     * setOnClickListener call throws NullPointerException.
     */
    public ToolBarHelper(MainActivity activity) {
        this.mainActivity = activity;
        initializeComponent();
    }
    private void initializeComponent() {
        // Each lookup casts to the concrete widget type, so an id whose layout element is a
        // different class fails here with ClassCastException.
        ll_tool_bar = (RelativeLayout) mainActivity.findViewById(R.id.rl_tool_bar);
        iv_menu_left = (ImageView) mainActivity.findViewById(R.id.iv_menu_left);
        iv_back = (ImageView) mainActivity.findViewById(R.id.iv_back);
        tv_title = (TextView) mainActivity.findViewById(R.id.tv_title);
        iv_right_menu = (ImageView) mainActivity.findViewById(R.id.iv_right_menu);
        sw_driver_status = (SwitchButton) mainActivity.findViewById(R.id.sw_driver_status);
        iv_icon = (ImageView) mainActivity.findViewById(R.id.iv_icon);

        iv_back.setVisibility(View.GONE);

        // Listeners are attached only after every lookup, so no tap can reach onClick while a
        // field is still unset.
        iv_menu_left.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_right_menu.setOnClickListener(this);
        // The switch also gets this click listener, but onClick has no case for its id, so a click
        // on it does nothing there; its on/off effect comes only from onlineOflinechangeListener,
        // which setUpToggleButton attaches.
        sw_driver_status.setOnClickListener(this);
        // Ends in the home-screen look and syncs the switch with the current user, before any
        // fragment has reported its view.
        updateUI();
    }

    /**
     * Resets the toolbar to the home look, with the menu and switch shown and the back and title
     * hidden, then re-reads the driver's online state; it leaves iv_icon, iv_right_menu and
     * ll_tool_bar as they are.
     */
    public void updateUI() {
        iv_menu_left.setVisibility(View.VISIBLE);
        sw_driver_status.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);
        // The title text is reset to the app name while hidden, so a later branch that only
        // changes visibility would not show a stale screen title.
        tv_title.setText(getResources().getString(R.string.app_name));
        // setUpToggleButton returns early when there is no user model, so in that case the switch
        // keeps whatever checked state it had.
        setUpToggleButton();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, and only three of the four registered views have a case.
        switch (view.getId()) {
            case R.id.iv_menu_left:
                // The menu icon hands drawer opening and closing to the activity's SideMenuHelper.
                mainActivity.getSideMenuHelper().handleDrawer();
                break;
            case R.id.iv_back:
                // The back icon follows the same path as the system back key through the
                // activity's onBackPressed.
                mainActivity.onBackPressed();
                break;
            case R.id.iv_right_menu:
                // The right icon has no action of its own: its image changes per screen (edit,
                // uplode or add), so the tap is passed, with this same view, to the latest
                // fragment, which can check R.id.iv_right_menu and act. With no latest fragment
                // the tap is ignored.
                if (mainActivity.getLatestFragment() != null)
                    mainActivity.getLatestFragment().onClick(view);
                break;
        }
    }

    /**
     * Makes the switch show the user model's online flag without sending anything to the server;
     * called from updateUI and available to the activity for later refreshes.
     */
    public void setUpToggleButton() {
        UserModel user = mainActivity.getUserModel();
        // With no user model the method ends before reaching the listener line, so the switch gets
        // no checked-change listener here until a later call finds a user.
        if (user == null) {
            return;
        }

        // Detach the listener so setting the state does not trigger a server request
        sw_driver_status.setOnCheckedChangeListener(null);

        // isOnline true leaves the switch checked and false leaves it unchecked, for example an
        // offline user gives setChecked(false).
        if (user.isOnline()) {
            sw_driver_status.setChecked(true);
        } else {
            sw_driver_status.setChecked(false);
        }
        // Reattaching only after setChecked is what keeps this refresh silent; if this line moved
        // above the if/else, every UI refresh that changed the switch would call
        // precheckOnlineOnServer or send an offline request.
        sw_driver_status.setOnCheckedChangeListener(onlineOflinechangeListener);
    }

    /**
     * Unlike setUpToggleButton, this keeps the listener attached. If is_state differs from the
     * current state, onlineOflinechangeListener fires and starts the online precheck or the
     * offline request; if it matches, CompoundButton reports no change and nothing is sent.
     */
    public void updateSwitchCheckedState(boolean is_state){
        sw_driver_status.setChecked(is_state);
    }

    /**
     * Runs for every checked-state change while attached, whether from a driver toggle or from
     * updateSwitchCheckedState. The new state is the only input, and the request goes to the
     * activity.
     */
    CompoundButton.OnCheckedChangeListener onlineOflinechangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Turning on does not go online directly; the activity's precheckOnlineOnServer is
            // called first and decides what follows.
            if (isChecked) {
                mainActivity.precheckOnlineOnServer();
            } else {
                // Turning off sends a fresh TaxiModel whose taxi id and vehicle-type id are both
                // 0L; its other fields keep their default values.
                TaxiModel taxiModel = new TaxiModel();
                taxiModel.setTaxi_id(0l);
                taxiModel.setVehicle_type_id(0l);
                // The literal arguments "N" and "NA" are passed as given, together with the
                // zero-id taxi model.
                mainActivity.onlineofflineRequestOnServer("N", "NA", taxiModel);
            }
        }
    };

    /**
     * Shorthand for the activity's resources; every title string in onCreateViewFragment is read
     * through it.
     */
    private Resources getResources(){
        return mainActivity.getResources();
    }

    /**
     * True only for View.VISIBLE.
     */
    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A view is always VISIBLE, INVISIBLE or GONE, so this is exactly the opposite of
     * isViewVisible. The guards below therefore only skip setVisibility calls that would change
     * nothing; an INVISIBLE view counts as hidden and is made VISIBLE.
     */
    private boolean isViewHide(View view) {
        return view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE;
    }

    /**
     *  Sets up the toolbar views and title for the fragment whose view was created.
     */
    public void onCreateViewFragment(BaseFragment fragment) {
        // Closes the soft keyboard first, so a keyboard left open by the previous screen does not
        // stay over the new one.
        mainActivity.hideKeyboard();
        // Only some branches call setSelectedTextView; the others, such as EditProfileFragment,
        // MyVehiclesFragment, the upload screens and BookTaxiFragment, keep whichever side-menu
        // entry was highlighted before.
        SideMenuHelper menuHelper = mainActivity.getSideMenuHelper();
        // Branches are tested in order and the first match wins. A type not listed gets only the
        // keyboard hide, and the toolbar stays as the previous screen left it. A null fragment
        // takes this home branch, the only one that shows the status switch and iv_icon and hides
        // the title.
        if(fragment==null
                || fragment instanceof SelectBookingFragment
                || fragment instanceof SharingBookingFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_home);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(sw_driver_status))
                sw_driver_status.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            // Icon and title visibility go through the activity's updateViewVisibitity rather than
            // direct setVisibility calls, as in every branch.
            mainActivity.updateViewVisibitity(iv_icon, View.VISIBLE);
            mainActivity.updateViewVisibitity(tv_title, View.GONE);
            // The text is set even though the title is hidden here, so it holds the app name
            // rather than the last screen's title.
            tv_title.setText(getResources().getString(R.string.app_name));
            // Top-level side-menu screens pass true to drawerLock, while nested screens with a
            // back icon mostly pass false; this choice is made per branch and is not derived.
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof MyTripsFragment) {
            menuHelper.setSelectedTextView(menuHelper.tv_my_trips);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.My_Trips));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof SupportFragment) {
            menuHelper.setSelectedTextView(menuHelper.tv_support);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.text_side_menu_support));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof EarningsFragment) {
            menuHelper.setSelectedTextView(menuHelper.tv_earnings);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Earnings));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof ProfileFragment) {
            menuHelper.setSelectedTextView(menuHelper.tv_profile);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewHide(iv_right_menu))
                iv_right_menu.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.text_side_menu_profile));
            // iv_right_menu is shared by all screens, so each branch that shows it must set its
            // own image; otherwise, for example, going from profile to vehicles would still show
            // the edit icon.
            iv_right_menu.setImageResource(R.mipmap.edit);
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else  if (fragment instanceof EditProfileFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewHide(iv_right_menu))
                iv_right_menu.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            // This branch sets back to VISIBLE without the isViewHide guard; either way the result
            // is a visible back icon.
            iv_back.setVisibility(View.VISIBLE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);

            tv_title.setText(getResources().getString(R.string.text_side_menu_profile));
            iv_right_menu.setImageResource(R.mipmap.uplode);
            mainActivity.getSideMenuHelper().drawerLock(false);
        } else if (fragment instanceof MyVehiclesFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewHide(iv_right_menu))
                iv_right_menu.setVisibility(View.VISIBLE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Vehicle));
            iv_right_menu.setImageResource(R.mipmap.add);
            mainActivity.getSideMenuHelper().drawerLock(false);
        } else  if (fragment instanceof AddVehicleFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);

            // The cast follows the instanceof test just above; openForEdit true gives the
            // Update_Vehicle_Detalis title and false gives Add_vehicle_details.
            if (((AddVehicleFragment) fragment).openForEdit) {
                tv_title.setText(getResources().getString(R.string.Update_Vehicle_Detalis));
            } else {
                tv_title.setText(getResources().getString(R.string.Add_vehicle_details));
            }

        } else if (fragment instanceof UploadDocumentFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.Upload_vehicle_documents));
        } else  if (fragment instanceof UploadLicenseFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.Upload_driving_license));
        } else  if (fragment instanceof BankDetailsFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.bank_details));
        } else if (fragment instanceof AadharCardFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.Aadhar_Card));
        } else if (fragment instanceof PanCardFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.Pan_Card));
        } else if (fragment instanceof StartTripFragment) {
            menuHelper.setSelectedTextView(menuHelper.tv_home);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.On_Trip));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof EndTripFragment) {
            menuHelper.setSelectedTextView(menuHelper.tv_home);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.EndTrip));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof TripDetailsFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.Trip_Details));
        } else  if (fragment instanceof VehicleRegistrationFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            mainActivity.getSideMenuHelper().drawerLock(false);
            tv_title.setText(getResources().getString(R.string.Vehicle_Registration));
        } else if (fragment instanceof VehicleInsuranceFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Vehicle_Insurance));
            mainActivity.getSideMenuHelper().drawerLock(false);
        } else if (fragment instanceof VehiclePermitFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Vehicle_Permit));
            mainActivity.getSideMenuHelper().drawerLock(false);

        } else if (fragment instanceof VehiclePollutionFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);

            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Vehicle_Pollution));
            mainActivity.getSideMenuHelper().drawerLock(false);
        } else  if (fragment instanceof WalletFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_wallet);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Wallet));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof WithdrawnFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_withdawan);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Withdraw));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else  if (fragment instanceof OffersFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_offers);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Offers));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else  if (fragment instanceof InvitesFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_invites);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Invites));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else if (fragment instanceof BookTaxiFragment) {
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.Book_A_Ride));
            mainActivity.getSideMenuHelper().drawerLock(false);
        } else if (fragment instanceof NotificationFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_notification);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.Notification));
            mainActivity.getSideMenuHelper().drawerLock(false);
        } else if (fragment instanceof HomeAddressFragment){
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_menu_left))
                iv_menu_left.setVisibility(View.GONE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewHide(iv_back))
                iv_back.setVisibility(View.VISIBLE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.Set_Home_Address));
            mainActivity.getSideMenuHelper().drawerLock(true);
        } else  if (fragment instanceof AdditionalDocumentListFragment){
            menuHelper.setSelectedTextView(menuHelper.tv_profile);
            if (isViewHide(ll_tool_bar))
                ll_tool_bar.setVisibility(View.VISIBLE);
            if (isViewHide(iv_menu_left))
                iv_menu_left.setVisibility(View.VISIBLE);
            if (isViewVisible(iv_right_menu))
                iv_right_menu.setVisibility(View.GONE);
            if (isViewVisible(sw_driver_status))
                sw_driver_status.setVisibility(View.GONE);
            if (isViewVisible(iv_back))
                iv_back.setVisibility(View.GONE);
            mainActivity.updateViewVisibitity(iv_icon, View.GONE);
            mainActivity.updateViewVisibitity(tv_title, View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.additional_document));
            mainActivity.getSideMenuHelper().drawerLock(true);
        }
    }

    public void onDestroyViewFragment(BaseFragment fragment) {

    }
}
