/*
 * Runs the sign-in screen, where one field takes either an email address or a phone number, plus a
 * password. A text watcher switches the field between email and phone modes and shows the
 * country-code picker only in phone mode. The country list is fetched when the screen starts and
 * feeds the picker dialog. On submit, the input is checked and a login request is sent. Both kinds
 * of response come back through onWebRequestResponse, which routes them by request id; a
 * successful login saves the user and opens MainActivity.
 */
package com.driver.ui.login;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.TypefaceEditText;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.model.CountryModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.LoginRequestModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.forgot.ForgotPasswordActivity;
import com.driver.ui.main.MainActivity;
import com.driver.ui.signup.SignUpActivity;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.Validate;
import com.fcm.NotificationPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceInfoModal;
import com.models.DeviceScreenModel;
import com.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppBaseActivity implements View.OnClickListener
{
    /**
     * Maximum input lengths for the two modes; a single filter instance per mode is shared and
     * reapplied to the field on each mode switch.
     */
    public static final int EMAIL_MAX_LENGTH = 50;
    public static final int PHONE_MAX_LENGTH = 15;
    public static final InputFilter.LengthFilter EMAIL_FILTER_LENGTH = new InputFilter.LengthFilter(EMAIL_MAX_LENGTH);
    public static final InputFilter.LengthFilter PHONE_FILTER_LENGTH = new InputFilter.LengthFilter(PHONE_MAX_LENGTH);

    /**
     * Remembers which length limit is on the field, so setFilters runs only when the mode actually
     * changes; it starts at the email limit because findViews applies the email filter.
     */
    private int lastFilterLength = EMAIL_MAX_LENGTH;

    /**
     * Created empty in findViews and filled from the countries response; the picker reads it, so
     * it stays empty until that response arrives.
     */
    private List<CountryModel> countryList;


    private TextView tv_sign_in, tv_logotext;
    private TextView tv_create_account, tv_forgot_password;
    private TextView tv_country_code;
    private ImageView iv_mail;
    private TypefaceEditText et_pass;
    private TypefaceEditText et_email;

    private WebRequestHelper webRequestHelper;



    /**
     * A helper method to initial required objects and views
     */
    @Override
    public void initializeComponent() {
        super.initializeComponent();

        // findViews must run before init, because init attaches listeners to the views and creates
        // webRequestHelper, which getCountries then uses.
        findViews();
        init();
        showMessageDialog();
        DeviceScreenModel.getInstance();
    }

    private void findViews() {
        clearDatabase();
        tv_sign_in = findViewById(R.id.tv_sign_in);
        tv_logotext = findViewById(R.id.tv_logotext);
        tv_create_account = findViewById(R.id.tv_create_account);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_country_code = findViewById(R.id.tv_country_code);
        iv_mail = findViewById(R.id.iv_mail);
        et_pass = findViewById(R.id.et_pass);
        et_email = findViewById(R.id.et_email);
        // Hidden at start because the empty field begins in email mode.
        tv_country_code.setVisibility(View.INVISIBLE);
        countryList = new ArrayList<>();
        et_email.setFilters(new InputFilter[]{EMAIL_FILTER_LENGTH});
    }

    private void init() {
        webRequestHelper = new WebRequestHelper(this);
        tv_sign_in.setOnClickListener(this);
        tv_create_account.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        tv_country_code.setOnClickListener(this);

        // Digits-only input is treated as a phone number: show the country code and use the shorter length limit
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Emptiness is checked first because TextUtils.isDigitsOnly returns true for an
                // empty string, which would otherwise select phone mode.
                if (text.isEmpty()) {
                    updateViewVisibitity(iv_mail, View.VISIBLE);
                    updateViewVisibitity(tv_country_code, View.INVISIBLE);
                    if (lastFilterLength != EMAIL_MAX_LENGTH) {
                        lastFilterLength = EMAIL_MAX_LENGTH;
                        et_email.setFilters(new InputFilter[]{EMAIL_FILTER_LENGTH});
                    }
                } else {
                    // Example: "98765" is digits only, so the mail icon is hidden, the code picker
                    // is shown and the limit becomes 15; typing "a" after it switches back to
                    // email mode with a limit of 50.
                    if (TextUtils.isDigitsOnly(text)) {
                        updateViewVisibitity(iv_mail, View.INVISIBLE);
                        updateViewVisibitity(tv_country_code, View.VISIBLE);
                        if (lastFilterLength != PHONE_MAX_LENGTH) {
                            lastFilterLength = PHONE_MAX_LENGTH;
                            et_email.setFilters(new InputFilter[]{PHONE_FILTER_LENGTH});
                        }
                    } else {
                        updateViewVisibitity(iv_mail, View.VISIBLE);
                        updateViewVisibitity(tv_country_code, View.INVISIBLE);
                        if (lastFilterLength != EMAIL_MAX_LENGTH) {
                            lastFilterLength = EMAIL_MAX_LENGTH;
                            et_email.setFilters(new InputFilter[]{EMAIL_FILTER_LENGTH});
                        }
                    }
                }
            }
        });

        getCountries();
    }

    private void getCountries() {
        // Asynchronous; the list arrives later in onWebRequestResponse under ID_COUNTRIES.
        webRequestHelper.countries(this);
    }


    private void showMessageDialog() {
        if(getIntent().getExtras() != null){
            // The "unAuth" extra is expected to hold a JSON response body; the "" default means no
            // extra produces no dialog.
            String errorMessage = getIntent().getExtras().getString("unAuth","");
            if(isValidString(errorMessage)){
                AppBaseResponseModel modelResponse = null;
                try{
                    // Malformed JSON is swallowed, leaving modelResponse null, so nothing is
                    // shown.
                    modelResponse = new Gson().fromJson(errorMessage,AppBaseResponseModel.class);
                }catch (JsonSyntaxException ex){
                }

                if(modelResponse!=null){
                    // Copied into a local that never changes so the anonymous Runnable can capture
                    // it.
                    AppBaseResponseModel finalModelResponse = modelResponse;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorMsg(finalModelResponse.getMessage());
                        }
                    });

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onSubmit reads the stored token from NotificationPrefs rather than
        // waiting for this call.
        AppNotificationMessagingService.generateLatestToken();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                hideKeyboard();
                // If the countries request has not returned yet, the dialog opens with an empty
                // list.
                showDataDialog("Select Country:", tv_country_code, countryList);
                break;

            case R.id.tv_create_account:
                hideKeyboard();
                sendActivity(this, SignUpActivity.class);
                break;

            case R.id.tv_forgot_password:
                hideKeyboard();
                sendActivity(this, ForgotPasswordActivity.class);
                break;

            case R.id.tv_sign_in:
                hideKeyboard();
                onSubmit();
                break;
        }
    }

    private void onSubmit() {
        Validate validate = getValidate();

        if (!isValidObject(validate)) {
            return;
        }

        // The short-circuit means the password is only checked after the email or mobile value
        // passes.
        if (!validate.validEmailOrMobile(et_email) || !validate.validPassword(et_pass)) {
            return;
        }

        String emailId = et_email.getText().toString().trim();
        // The password is not trimmed, unlike the identifier, so spaces at either end are sent as
        // typed.
        String password = et_pass.getText().toString();
        String code = tv_country_code.getText().toString().trim();
        LoginRequestModel model = new LoginRequestModel();

        // The identifier is trimmed first, so " 7700900" still counts as a phone number; with code
        // "44" the value sent becomes "447700900". The code is whatever text the country view
        // holds, which is its layout default until a country is picked.
        if (TextUtils.isDigitsOnly(emailId)) {
            emailId = code + emailId;
        }

        model.email = emailId;
        model.password = password;
        model.device_id = DeviceUtils.getUniqueDeviceId();
        // The same value is sent in the "devicetype" header by onWebRequestCall.
        model.device_type = "A";
        model.device_token = NotificationPrefs.getInstance(this).getNotificationToken();

        displayProgressBar(false);
        // The result is handled in onWebRequestResponse under ID_LOGIN.
        webRequestHelper.login(model, this);

    }


    /**
     * Tolerates null and does nothing on an empty list.
     */
    private void clearLists(List list) {
        if (list != null && list.size() > 0) {
            list.clear();
        }
    }


    @Override
    public void onWebRequestCall(WebRequest webRequest)
    {
        // Runs for each request this activity issues, so the login and countries calls both carry
        // these headers.
        super.onWebRequestCall(webRequest);
        webRequest.addHeader("lang","1");
        DeviceInfoModal modal = new DeviceInfoModal(this);
        webRequest.addHeader("devicetype","A");
        webRequest.addHeader("deviceinfo",modal.toString());
        webRequest.addHeader("appinfo",modal.getAppInfo());
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);

        // Dismissed for every response, including the countries response, which was started
        // without a progress bar.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            int requestId = webRequest.getWebRequestId();
            switch (requestId) {
                case WebRequestConstants.ID_LOGIN:
                    handleLoginResponse(webRequest);
                    break;

                case WebRequestConstants.ID_COUNTRIES:
                    // Cleared before adding, so a repeated countries response replaces the list
                    // instead of duplicating entries.
                    clearLists(countryList);
                    handleCountryResponse(webRequest);
                    break;
            }
        } else {
            String errorMessage = webRequest.getErrorMessageFromResponse();
            // On failure, feedback is shown only when the response carries a non-empty message.
            if (isValidString(errorMessage)) {
                webRequest.showInvalidResponse(errorMessage);
            }
        }
    }

    private void handleLoginResponse(WebRequest webRequest) {

        UserResponseModel responseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if (responseModel != null) {
            // The server message is toasted even when no user data follows.
            showCustomToast(responseModel.getMessage());
            UserPrefs userPrefs = ((MyApplication)getApplication()).getUserPrefs();
            UserModel user = responseModel.getData();
            // Without user data the screen stays on login; with it, the user is saved before
            // navigating, so MainActivity can read it.
            if (user != null) {
                userPrefs.saveLoggedInUser(user);
                sendActivityFinish(this,MainActivity.class);
            }
        }
    }

    private void handleCountryResponse(WebRequest webRequest) {
        CountriesResponseModel countriesResponseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (countriesResponseModel != null) {
            List<CountryModel> countries = countriesResponseModel.getData();
            // A null or empty list leaves countryList as it was; after the clear in
            // onWebRequestResponse, that means empty.
            if (countries != null && countries.size() > 0) {
                countryList.addAll(countriesResponseModel.getData());
            }
        }
    }

    /**
     * Generic picker: the chosen item's toString and the item itself go to the target view's text
     * and tag.
     */
    private void showDataDialog(String title, final TextView textView, final List list) {
        final DataDialog dialog = new DataDialog<>();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();
                textView.setText(list.get(position).toString());
                textView.setTag(list.get(position));

                // For the country view, the text and tag are then overwritten with the mobile code
                // string, so the tag ends up holding a String, not a CountryModel, and onSubmit
                // reads that code.
                if (textView.getId() == R.id.tv_country_code) {
                    CountryModel countryModel = (CountryModel) list.get(position);
                    String series = countryModel.getCountry_mobile_code();
                    tv_country_code.setTag(series);
                    tv_country_code.setText(series);
                }
            }
        });
        // Shown through the activity's fragment manager from getFm, tagged with the dialog's class
        // name.
        dialog.show(getFm(), DataDialog.class.getSimpleName());
    }
}
