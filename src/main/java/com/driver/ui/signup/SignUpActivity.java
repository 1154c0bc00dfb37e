/*
 * Drives driver registration: the form collects account, contact, GST and employee fields plus a
 * cascading country → state → city choice whose options come from web requests. On start it clears
 * the database, wires click handlers and requests the countries. Picking a country fills the
 * mobile code and requests its states; picking a state requests its cities. Each response refills
 * its own list after clearing that level and every level below it. The chosen models live in the
 * text views' tags, which validation, the follow-up requests and submission all read. Submitting
 * passes validation and an SMS permission check, then posts the new-driver request; a successful
 * reply opens an OTP dialog whose confirmation saves the user and opens the main screen.
 */
package com.driver.ui.signup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenex.TypefaceEditText;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.model.CityModel;
import com.driver.model.CountryModel;
import com.driver.model.StateModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.NewDriverRequestModel;
import com.driver.model.web_response.CityResponseModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.model.web_response.StateResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.signup.dialog.VerifyOtpDialog;
import com.driver.ui.utilities.Validate;
import com.fcm.NotificationPrefs;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceInfoModal;
import com.permissions.PermissionHelperNew;
import com.utilities.DeviceUtils;
import com.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends AppBaseActivity implements View.OnClickListener, PermissionHelperNew.OnSpecificPermissionGranted {

    private static final String TAG = SignUpActivity.class.getSimpleName();

    // Component Variables <---Start--->
    private TextView tv_next, tv_logotext, tv_login, tv_country, tv_state, tv_city, tv_country_code;
    private LinearLayout ll_country, ll_state, ll_city;
    private TypefaceEditText et_email, et_fname, et_lname, et_pass, et_cPass, et_mobile, et_referrer_code, et_employee_id;
    EditText et_gst_number;
    CheckBox check_box;
    private WebRequestHelper webRequestHelper;
    // Component Variables <---End--->

    // Flow Control Variables <---Start--->
    private List<CountryModel> countryList;
    /**
     * These lists are created once in init and are only cleared and refilled in place afterwards,
     * so a dialog built from one of them sees the same list object the response handlers fill.
     */
    private List<StateModel> stateList;
    private List<CityModel> cityList;
    // Flow Control Variables <---End--->

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // Order matters: views must be found before init attaches listeners to them, and
        // getCountries needs the WebRequestHelper that init creates.
        findViews();
        init();
        getCountries();
    }


    private void findViews() {
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_logotext = (TextView) findViewById(R.id.tv_logotext);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_country = (TextView) findViewById(R.id.tv_country);
        ll_country = (LinearLayout) findViewById(R.id.ll_country);
        ll_state = (LinearLayout) findViewById(R.id.ll_state);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);

        et_email = (TypefaceEditText) findViewById(R.id.et_email);
        et_fname = (TypefaceEditText) findViewById(R.id.et_fname);
        et_lname = (TypefaceEditText) findViewById(R.id.et_lname);
        et_pass = (TypefaceEditText) findViewById(R.id.et_pass);
        et_cPass = (TypefaceEditText) findViewById(R.id.et_cPass);
        et_mobile = (TypefaceEditText) findViewById(R.id.et_mobile);
        et_referrer_code = (TypefaceEditText) findViewById(R.id.et_referrer_code);
        et_employee_id = (TypefaceEditText) findViewById(R.id.et_employee_id);
        et_gst_number = findViewById(R.id.et_gst_number);
        check_box = findViewById(R.id.check_box);
    }

    private void init() {
        // Clear database
        clearDatabase();

        tv_next.setOnClickListener(this);
        tv_login.setOnClickListener(this);

        tv_login.setOnClickListener(this);
        ll_country.setOnClickListener(this);
        ll_state.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        tv_country_code.setOnClickListener(this);

        // The lists exist before the countries request is sent, because the response handlers and
        // showDataDialog use them without null checks.
        countryList = new ArrayList<>();
        stateList = new ArrayList<>();
        cityList = new ArrayList<>();

        // Every request method below goes through this helper, with this activity as the callback
        // target for onWebRequestCall and onWebRequestResponse.
        webRequestHelper = new WebRequestHelper(this);
    }


    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.tv_login:
                hideKeyboard();
                finishActivity();
                break;

            case R.id.ll_country:
            case R.id.tv_country_code:
                hideKeyboard();
                // The reset happens before the dialog opens, so dismissing it without a pick still
                // leaves state and city at their placeholder text with null tags; the state and
                // city lists themselves are cleared only when a new country is picked.
                resetStateCity();
                showDataDialog("Select Country:", tv_country, countryList);
                break;

            case R.id.ll_state:
                hideKeyboard();
                resetCity();
                showDataDialog("Select State:", tv_state, stateList);
                break;

            case R.id.ll_city:
                hideKeyboard();
                showDataDialog("Select City:", tv_city, cityList);
                break;

            case R.id.tv_next:
                hideKeyboard();
                // goToForward may defer submission until the SMS permission result arrives, so
                // validation runs before the permission prompt.
                if (isValidate())
                    goToForward();
                break;
        }
    }


    /**
     * Each check returns false at the first failure, so later fields are not checked until earlier
     * ones pass; a null validator also counts as failure.
     */
    private boolean isValidate() {
        Validate validate = getValidate();
        if (validate == null)
            return false;

        if (!validate.validEmailAddress(et_email))
            return false;
        if (!validate.validFirstName(et_fname))
            return false;
        if (!validate.validLastName(et_lname))
            return false;
        if (!validate.validPasswordLength(et_pass))
            return false;
        if (!validate.validConfirmPassword(et_pass.getText().toString(), et_cPass))
            return false;
        if (!validate.validMobileNumber(et_mobile))
            return false;
        if (!validate.validCountry(tv_country, true))
            return false;
        if (!validate.validState(tv_country, tv_state, true))
            return false;
        if (!validate.validCity(tv_country, tv_state, tv_city, true))
            return false;
        if (!validate.validMobileCode(tv_country_code, false)) {
            return false;
        }

        return true;
    }


    private void onSubmit() {
        // get data
        String lname = et_lname.getText().toString().trim();
        String referral_code = et_referrer_code.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String fname = et_fname.getText().toString().trim();
        // Both passwords are read untrimmed, unlike the other fields, so spaces typed at either
        // end are kept and sent as entered.
        String pass = et_pass.getText().toString();
        String cPass = et_cPass.getText().toString();
        String mobile = et_mobile.getText().toString().trim();
        String countryMobileCode = tv_country_code.getText().toString().trim();

        String strGstNumber = et_gst_number.getText().toString().trim();
        String employeeId = et_employee_id.getText().toString().trim();

        // The tags hold the models chosen in showDataDialog; they are dereferenced below without
        // null checks, so this method relies on isValidate having already passed the country,
        // state and city checks.
        CountryModel country = (CountryModel) tv_country.getTag();
        StateModel state = (StateModel) tv_state.getTag();
        CityModel city = (CityModel) tv_city.getTag();

        NewDriverRequestModel requestModel = new NewDriverRequestModel();
        // set data
        requestModel.city_id = city.getCity_id();
        requestModel.state_id = state.getState_id();
        requestModel.country_id = country.getCountry_id();

        requestModel.email = email;
        requestModel.firstname = fname;
        requestModel.password = pass;
        requestModel.confirm_password = cPass;
        requestModel.mobileno = mobile;
        requestModel.mobile_code = countryMobileCode;
        requestModel.referral_code = referral_code;
        requestModel.lastname = lname;
        requestModel.device_id = DeviceUtils.getUniqueDeviceId();
        requestModel.device_type = "A";
        requestModel.device_token = NotificationPrefs.getInstance(this).getNotificationToken();
        // is_helper defaults to "N" and becomes "Y" only when the check box is ticked.
        requestModel.is_helper = "N";
        requestModel.gst_number = strGstNumber;
        requestModel.employee_id = employeeId;
        if (check_box.isChecked()){
            requestModel.is_helper = "Y";
        }


        // The progress bar shown here is dismissed in onWebRequestResponse for both success and
        // failure.
        displayProgressBar(false);
        webRequestHelper.new_driver(requestModel, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // get token
        AppNotificationMessagingService.generateLatestToken();
    }

    private void showOtpDialog(final NewDriverRequestModel requestModel) {
        final VerifyOtpDialog otpDialog = new VerifyOtpDialog();
        otpDialog.setRequestModel(requestModel);
        // The request model is handed to the dialog so the OTP step works with the same data that
        // was submitted.
        otpDialog.setType("V");
        otpDialog.setListeners(new VerifyOtpDialog.OnOtpConfirmListener() {
            @Override
            public void onOtpConfirmListener(UserModel userModel) {
                // dismiss
                otpDialog.dismiss();
                // save to user prefs
                ((MyApplication) getApplication()).getUserPrefs().saveLoggedInUser(userModel);
                // after successful signup go to the main screen
                sendActivityFinish(SignUpActivity.this, MainActivity.class);
            }
        });
        // On confirmation the dialog is dismissed first, then the returned user is stored as
        // logged in, and the main screen replaces this activity.
        otpDialog.show(getFm(), otpDialog.getClass().getSimpleName());
    }


    //<editor-fold defaultstate="collapsed" desc="WEB REQUESTS">

    private void getCountries() {
        displayProgressBar(false);
        webRequestHelper.countries(this);
    }

    private void getStates() {
        // With no country tag (nothing chosen yet, or reset by resetStateCity) no request or
        // progress bar is started.
        if (tv_country.getTag() != null) {
            displayProgressBar(false);
            webRequestHelper.states(((CountryModel) tv_country.getTag()).getCountry_id(), this);
        }
    }

    private void getCities() {
        // Same guard as getStates: cities are requested only when a state model is held in the
        // tag.
        if (tv_state.getTag() != null) {
            displayProgressBar(false);
            webRequestHelper.cities(((StateModel) tv_state.getTag()).getState_id(), this);
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // These headers are added to every request made through this activity before the base
        // class handles the call.
        webRequest.addHeader("lang", "1");

        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(this);
        webRequest.addHeader("devicetype", "A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());

        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // The progress bar is dismissed before branching, so it closes on errors as well as on
        // success.
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case WebRequestConstants.ID_COUNTRIES:
                    // Clearing follows the cascade: a countries reply empties all three lists, a
                    // states reply empties states and cities, and a cities reply only cities, so a
                    // lower list never keeps entries from an earlier parent.
                    clearLists(countryList);
                    clearLists(stateList);
                    clearLists(cityList);
                    handleCountryResponse(webRequest);
                    break;

                case WebRequestConstants.ID_STATES:
                    clearLists(stateList);
                    clearLists(cityList);
                    handleStatesResponse(webRequest);
                    break;

                case WebRequestConstants.ID_CITIES:
                    clearLists(cityList);
                    handleCityResponse(webRequest);
                    break;

                case WebRequestConstants.ID_NEW_DRIVER:
                    handleNewDriverResponse(webRequest);
                    break;
            }
        } else {
            String msg = webRequest.getErrorMessageFromResponse();
            // A failed request with no usable error message shows nothing.
            if (isValidString(msg)) {
                webRequest.showInvalidResponse(msg);
            }
        }
    }

    /**
     * Takes a raw List so all three model lists can share it; a null or already empty list is left
     * untouched.
     */
    private void clearLists(List list) {
        if (list != null && list.size() > 0)
            list.clear();
    }

    private void handleNewDriverResponse(WebRequest webRequest) {
        OtpResponseModel responseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        if (responseModel != null) {
            // The submitted request model is read back from the request's extra data under
            // "new_driver" rather than rebuilt from the form fields.
            NewDriverRequestModel requestModel = (NewDriverRequestModel) webRequest
                    .getExtraData("new_driver");
            Utils.showOtp(this, responseModel.getData());
            showOtpDialog(requestModel);
        }
    }

    private void handleCountryResponse(WebRequest webRequest) {
        // Entries are added only when the reply carries a non-empty list; a null or empty payload
        // leaves countryList empty, and showDataDialog then returns without opening the country
        // dialog or showing any message.
        CountriesResponseModel responseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (responseModel != null) {
            List<CountryModel> list = responseModel.getData();
            // add to list
            if (list != null && list.size() > 0)
                countryList.addAll(responseModel.getData());
        }
    }


    private void handleStatesResponse(WebRequest webRequest) {
        // An empty or missing payload leaves stateList empty, which showDataDialog reports as no
        // states available for the chosen country.
        StateResponseModel responseModel = webRequest.getResponsePojo(StateResponseModel.class);
        if (responseModel != null) {
            List<StateModel> list = responseModel.getData();
            // add to list
            if (list != null && list.size() > 0)
                stateList.addAll(list);
        }
    }

    private void handleCityResponse(WebRequest webRequest) {
        // As with states, an empty payload leaves cityList empty, and the city dialog then reports
        // that no cities exist for the chosen state.
        CityResponseModel responseModel = webRequest.getResponsePojo(CityResponseModel.class);
        if (responseModel != null) {
            List<CityModel> list = responseModel.getData();
            if (list != null && list.size() > 0)
                cityList.addAll(list);
        }
    }

    //</editor-fold>


    private void showDataDialog(String title, final TextView textView, final List list) {
        // Example: tapping state with an empty stateList and no country chosen fails validCountry
        // and returns; with a country chosen it shows the "state not available" message instead.
        // An empty country list matches neither branch and simply returns.
        if (list.size() == 0) {
            Validate validate = getValidate();
            if (validate == null)
                return;

            if (textView == tv_state) {
                if (!validate.validCountry(tv_country, true))
                    return;
                showErrorMsg(getString(R.string.state_not_available_in_this_country_msg));
            } else if (textView == tv_city) {
                if (!validate.validState(tv_country, tv_state, true))
                    return;
                showErrorMsg(getString(R.string.city_not_available_in_this_state));
            }
            return;
        }

        final DataDialog dialog = new DataDialog();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();
                // set text
                textView.setText(list.get(position).toString());
                textView.setTag(list.get(position));

                int viewId = textView.getId();

                switch (viewId) {
                    case R.id.tv_country:
                        // Choosing a country copies its mobile code into the code field, empties
                        // the state and city lists, then requests the new country's states; state
                        // and city labels were already reset when the dialog was opened.
                        String phoneCode = ((CountryModel) list.get(position)).getCountry_mobile_code();
                        tv_country_code.setText(phoneCode);
                        clearLists(stateList);
                        clearLists(cityList);
                        getStates();
                        break;
                    case R.id.tv_state:
                        // A state choice empties only the city list before requesting cities; a
                        // city choice needs no follow-up request, so it has no case here.
                        clearLists(cityList);
                        getCities();
                        break;
                }
            }
        });
        dialog.show(getFm(), DataDialog.class.getSimpleName());
    }


    private void resetStateCity() {
        // Restoring the placeholder text and clearing the tags makes validation treat these levels
        // as unchosen and makes getStates and getCities skip their requests.
        tv_city.setText(getString(R.string.City));
        tv_state.setText(getString(R.string.State));
        tv_city.setTag(null);
        tv_state.setTag(null);
    }

    private void resetCity() {
        tv_city.setText(getString(R.string.City));
        tv_city.setTag(null);
    }


    //------- Need SMS Permission---------//

    private void goToForward() {
        // When the helper reports that permission is still needed, submission stops here;
        // onPermissionGranted calls this method again once everything is granted, which re-checks
        // and then submits.
        if (PermissionHelperNew.needSMSPermission(this, this))
            return;
        onSubmit();
    }

    // fragment/activity result
    private boolean callOnResume = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length > 0)
            callOnResume = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // call helper
        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(boolean isAllGranted, boolean neverAskAgain, String permission, int request_code) {
        // Only request code 1229 is handled; other codes are ignored.
        switch (request_code) {
            // SMS permission request
            case 1229:
                // A grant re-enters goToForward; a "never ask again" denial shows the helper's
                // never-ask alert, and any other denial shows its deny alert for that permission.
                if (isAllGranted)
                    goToForward();
                else if (neverAskAgain)
                    PermissionHelperNew.showNeverAskAlert(this, true, request_code);
                else
                    PermissionHelperNew.showSpecificDenyAlert(this, permission, request_code, true);
                break;
        }
    }
    //------- END---------//


    @Override
    public int getLayoutResourceId() {
        // Inflated by the base activity; the view IDs looked up in findViews must exist in this
        // layout.
        return R.layout.activity_signup;
    }


}
