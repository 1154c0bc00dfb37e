/*
 * Runs the forgot-password screen, which takes a country mobile code and a mobile number and asks
 * the server to send a reset code. When the screen starts it fetches the country list that feeds
 * the code picker. Submit runs validation, then an SMS permission check through
 * PermissionHelperNew, then sends the forgot_password request. Each response comes back to
 * onWebRequestResponse and is routed by request ID. On success the request model, with the
 * response data attached, is passed to NewPasswordActivity under type "F".
 */
package com.driver.ui.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.CountryModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceInfoModal;
import com.permissions.PermissionHelperNew;
import com.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordActivity extends AppBaseActivity implements View.OnClickListener, PermissionHelperNew.OnSpecificPermissionGranted {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    private ImageView iv_back, iv_icon;
    private TextView tv_title, tv_submit;
    private EditText et_mobile;
    private TextView tv_country_code;

    private WebRequestHelper webRequestHelper;

    /**
     * Starts empty and is filled only by handleCountryResponse, so the picker has nothing to show
     * until the countries request succeeds.
     */
    private List<CountryModel> countryList;
    private boolean callOnResume = false;

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        findViews();
        init();

        // Fetched once per screen start, after init() has created webRequestHelper and
        // countryList, which this call and its response handler need.
        getCountries();
    }

    private void findViews() {
        iv_back = findViewById(R.id.iv_back);
        iv_icon = findViewById(R.id.iv_icon);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.forgot_password_title));

        et_mobile = findViewById(R.id.et_mobile);
        tv_submit = findViewById(R.id.tv_submit);

        // The shared header's icon is hidden on this screen.
        updateViewVisibitity(iv_icon, View.GONE);
        tv_country_code = findViewById(R.id.tv_country_code);
    }

    private void init() {
        countryList = new ArrayList<>();
        webRequestHelper = new WebRequestHelper(this);
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_country_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finishActivity();
                break;

            case R.id.tv_country_code:
                // showDataDialog returns silently while countryList is empty, so tapping before
                // the countries arrive does nothing.
                showDataDialog("Select Country:", tv_country_code, countryList);
                break;

            case R.id.tv_submit:
                // Validation runs here so that no permission prompt appears for bad input.
                if (validate())
                    goToForward();
                break;
        }
    }

    private boolean validate() {
        Validate validate = getValidate();
        // A missing validator counts as a failed check, so nothing is sent.
        if (!isValidObject(validate))
            return false;

        // The code shown in tv_country_code is checked first, then the typed number; the first
        // failing check stops the submit.
        if (!validate.validMobileCode(tv_country_code, false))
            return false;

        if (!validate.validMobileNumber(et_mobile))
            return false;

        return true;
    }

    private void getCountries() {
        displayProgressBar(false);
        webRequestHelper.countries(this);
    }

    private void onSubmit() {
        // Validates again because goToForward is also reached from onPermissionGranted, which has
        // not run validate() itself.
        if (!validate())
            return;

        String mobileno = et_mobile.getText().toString().trim();
        // Both values are trimmed before they are put into the request model.
        forgotPassword(tv_country_code.getText().toString().trim(), mobileno);
    }

    private void forgotPassword(String mobile_code, String mobile) {
        ForgotPasswordRequestModel requestModel = new ForgotPasswordRequestModel();
        requestModel.mobile_code = mobile_code;
        requestModel.mobileno = mobile;

        displayProgressBar(false);
        // The activity is passed as the callback, so the result arrives in onWebRequestResponse
        // under ID_FORGOT_PASSWORD.
        webRequestHelper.forgot_password(requestModel, this);
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {

        // These headers are added to every request this screen sends, the countries request and
        // the forgot_password request alike.
        webRequest.addHeader("lang", "1");
        DeviceInfoModal deviceInfoModal = new DeviceInfoModal(this);
        webRequest.addHeader("devicetype", "A");
        webRequest.addHeader("deviceinfo", deviceInfoModal.toString());
        webRequest.addHeader("appinfo", deviceInfoModal.getAppInfo());
        super.onWebRequestCall(webRequest);
    }


    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The progress bar is dismissed before the success check, so it is cleared on failures as
        // well.
        dismissProgressBar();
        if (!webRequest.isSuccess()) {
            String errorMsg = webRequest.getErrorMessageFromResponse();
            // A failure with an empty error message is dropped without any message, and neither
            // handler runs.
            if (isValidString(errorMsg))
                webRequest.showInvalidResponse(errorMsg);
            return;
        }

        switch (webRequest.getWebRequestId()) {
            // forgot password request
            case WebRequestConstants.ID_FORGOT_PASSWORD:
                handleForgotPasswordResponse(webRequest);
                break;
            // countries request
            case WebRequestConstants.ID_COUNTRIES:
                handleCountryResponse(webRequest);
                break;
        }
    }

    private void handleForgotPasswordResponse(WebRequest webRequest) {
        OtpResponseModel responseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        // A response that cannot be parsed leaves the entered number in place and does not
        // navigate.
        if (responseModel == null)
            return;

        clearFields();
        showCustomToast(responseModel.getMessage());

        // The request model is read back from the request's extra data under "forgot_password". If
        // it is absent, the field has already been cleared and the toast shown, but the next
        // screen is never opened.
        ForgotPasswordRequestModel passwordReq = (ForgotPasswordRequestModel) webRequest.getExtraData("forgot_password");
        if (passwordReq == null)
            return;
        // Attaches the server's response data to the model that goes to NewPasswordActivity.
        passwordReq.data = responseModel.getData();

        Bundle bundle = new Bundle();
        // NewPasswordActivity reads this type and sends it with its resend and verify requests.
        bundle.putString("type", "F");
        bundle.putParcelable("requestModel", passwordReq);

        Intent intent = new Intent(this, NewPasswordActivity.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);

    }

    private void handleCountryResponse(WebRequest webRequest) {
        CountriesResponseModel countriesResponseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (countriesResponseModel == null)
            return;
        // The list is cleared before the data is checked, so a response with null or empty data
        // leaves the picker empty instead of keeping older entries.
        countryList.clear();
        List<CountryModel> countries = countriesResponseModel.getData();
        if (countries == null || countries.size() <= 0)
            return;

        countryList.addAll(countries);
    }

    private void clearFields() {
        et_mobile.setText("");
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_forgot_password;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so that this animation replaces the default one for
        // the closing screen.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * The list is raw, and the listener casts the selected item to CountryModel, so only a list of
     * CountryModel may be passed when the target is tv_country_code.
     */
    private void showDataDialog(String title, final TextView textView, final List list) {
        if (list.size() == 0)
            return;
        final DataDialog dialog = new DataDialog();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();
                if (textView.getId() == R.id.tv_country_code) {
                    CountryModel countryModel = (CountryModel) list.get(position);
                    String code = countryModel.getCountry_mobile_code();
                    // The mobile code is stored both as the tag and as the text; onSubmit reads
                    // the text.
                    tv_country_code.setTag(code);
                    tv_country_code.setText(code);
                }
            }
        });
        dialog.show(getFm(), DataDialog.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void goToForward() {
        // A true result defers the submit. onPermissionGranted calls goToForward again once the
        // permission answer arrives, and the check is repeated then.
        if (PermissionHelperNew.needSMSPermission(this, this)) {
            return;
        }
        onSubmit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length > 0)
            callOnResume = false;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw results are handed to PermissionHelperNew together with this activity, which
        // implements its OnSpecificPermissionGranted callback.
        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(boolean isGranted, boolean isNeverAsk, String permission, int request_code) {
        // SMS permission request
        if (request_code == 1229) {
            // When the permission is granted, goToForward runs again, which checks the permission
            // once more and then submits.
            if (isGranted) {
                goToForward();
            } else {
                // A denial with "never ask" set gets the never-ask alert; any other denial gets
                // the permission-specific deny alert. Both use the same request code.
                if (isNeverAsk) {
                    PermissionHelperNew.showNeverAskAlert(this, true, request_code);
                } else {
                    PermissionHelperNew.showSpecificDenyAlert(this, permission, request_code, true);
                }
            }
        }
    }
}
