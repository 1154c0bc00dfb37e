/*
 * Validates driver sign-up and profile input: names, email or mobile number, passwords, OTP,
 * location pickers, taxi details, document numbers and document images. Each public check returns
 * true when its input passes. On failure it calls showErrorMessage with a fixed message and
 * returns false, so callers can stop at the first false. Composite checks such as validState,
 * validCity and validTaxiModel run the parent check first, so an unset parent picker gives a
 * "select ... first" message instead of the child's message. The activity passed to the
 * constructor is the only instance state; when it is null, results are still returned but nothing
 * is shown.
 */
package com.driver.ui.utilities;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.CityModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;

import java.util.Calendar;
import java.util.regex.Pattern;

public class Validate {

    private static final String FIRST_NAME_MSG_EMPTY = "Please enter your first name.";
    private static final String FIRST_NAME_MSG_INVALID ="Your first name can't start or end with a blank space.";
    private static final String FIRST_NAME_MSG_INVALID_LENGTH ="First name should be 3 to 20 Alphabetic Characters only.";
    private static final String LAST_NAME_MSG_EMPTY ="Please enter your last name.";
    private static final String LAST_NAME_MSG_INVALID ="Your last name can't start or end with a blank space.";
    private static final String LAST_NAME_MSG_INVALID_LENGTH ="Last name should be 3 to 20 Alphabetic Characters only.";
    private static final String MOBILENUMBER_MSG_INVALID="You have entered an invalid mobile number.";
    private static final String MOBILENUMBER_MSG_EMPTY="Please enter your mobile number.";
    private static final String MOBILENUMBER_VALIDATION = "Mobile number should contain 10 digits.";
    private static final String EMAIL_MSG_INVALID="You have entered an invalid email address.";
    private static final String EMAIL_MSG_EMPTY="Please enter your email id.";
    private static final String EMAIL_OR_MOBILE_MSG_EMPTY = "Please enter your valid email / mobile number.";
    private static final String OTP_MSG_EMPTY="Please enter your OTP.";
    private static final String OTP_MSG_INVALID="You have entered an invalid OTP.";
    private static final String PASSWORD_MSG_EMPTY="Please enter your password.";
    private static final String PASSWORD_MSG_INVALID = "Your password can't start or end with a blank space.";
    private static final String PASSWORD_MSG_INVALID_LENGTH = "You must be provide at least 6 to 30 characters for password.";

    private static final String CITY_MSG_EMPTY = "Please select City.";
    private static final String CITY_MODEL_MSG_EMPTY = "Service is not available in current city.";
    private static final String STATE_MSG_EMPTY = "Please select State.";
    private static final String MOBILE_CODE_MSG_EMPTY = "Select mobile code.";

    private static final String EXPIRY_DATE_EMPTY = "Select expiry date.";
    private static final String INVALID_DATE_EMPTY = "Invalid dates";

    private static final String REGISTRATION_IMAGE_MSG_EMPTY = "Select registration image.";
    private static final String INSURANCE_PHOTO_EMPTY = "Select insurance image.";
    private static final String PERMIT_IMAGE_MSG_EMPTY = "Select permit image.";
    private static final String POLLUTION_IMAGE_MSG_EMPTY = "Select pollution image.";
    private static final String REGISTRATION_NUMBER_MSG_EMPTY = "Enter registeration number.";

    /*User documents*/
    private static final String DRIVING_LICENSE_IMAGE_MSG_EMPTY = "Please select a photo of your Driving License.";
    private static final String CARD_NUMBER_MSG_EMPTY = "Please enter pan card number.";
    private static final String CARD_NUMBER_MSG_VALIDATION = "PAN card number should contain 10 digits.";
    private static final String AADHAR_CARD_NUMBER_MSG_EMPTY = "Enter aadhar card number.";
    private static final String AADHAR_CARD_NUMBER_MSG_VALIDATION = "Aadhaar card number should contain 12 digits.";
    private static final String PROFILE_PHOTO_EMPTY = "Please select a photo of your Profile photo.";
    private static final String CARD_NUMBER_IMAGE_EMPTY = "Please select a photo of your Pan Card.";
    private static final String AADHAR_CARD_NUMBER_IMAGE_EMPTY = "Please select a photo of your Aadhaar Card.";

    /*Taxi data*/

    private static final String LICENSE_PLATE_NUMBER_EMPTY = "Please enter license plate number.";
    private static final String TAXI_BRAND_VALIDATION = "Please select brand first.";
    private static final String TAXI_BRAND__EMPTY = "Please select brand.";
    private static final String TAXI_MODELS_EMPTY = "Please select model.";
    private static final String YEAR_EMPTY= "Please select year.";
    private static final String COLOR_EMPTY = "Please select color.";

    private static final String TAXI_IMAGE_MSG_EMPTY = "Please upload taxi image.";
    private static final String COUNTRY_MSG_EMPTY = "Please select Country.";
    private static final String COUNTRY_MSG_VALIDATION = "Please select Country first.";
    private static final String STATE_MSG_VALIDATION = "Please select State first.";

    private static final String CONFIRM_PASSWORD_MSG_EMPTY = "Please enter your confirm password.";
    private static final String CONFIRM_PASSWORD_MSG_INVALID = "Password and confirm password does not match.";

    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * An optional leading "+" followed by 7 to 15 digits. Because validMobileNumber first requires
     * exactly 10 characters, "+123456789" (a plus and nine digits) passes both checks, but "98765
     * 4321" fails here because of its inner space.
     */
    private static final String MOBILE_REGEX = "^[+]?[0-9]{7,15}$";

    /**
     * Document-type codes are passed as dockType to validDocumentNumber, validTaxiDocument (codes
     * 1–4 and 8) and validUserDocumentModel (codes 5–7). A code that a switch does not list falls
     * through to true without any check.
     */
    private static final int REGISTRATION_TAXI_DOC = 1;
    private static final int INSURANCE_TAXI_DOC = 2;
    private static final int PERMIT_TAXI_DOC = 3;
    private static final int POLLUTION_TAXI_DOC = 4;

    private static final int DRIVING_LICENSE = 5;
    private static final int PAN_CARD = 6;
    private static final int AADHAR_CARD = 7;
    private static final int TAXI_IMAGE = 8;



    /**
     * Activity that displays error messages; it may be null, and showErrorMessage guards against
     * that.
     */
    private AppBaseActivity context;

    public Validate(AppBaseActivity context){
        this.context = context;
    }

    /**
     * Empty input is tested first because TextUtils.isDigitsOnly returns true for an empty string.
     * All-digit input such as "9876543210" goes through the mobile rules. Anything else goes
     * through the email rules, so "+9876543210" is not digits-only, fails the email regex and
     * shows the email message.
     */
    public boolean validEmailOrMobile(EditText emailEditText) {
        String emailId = emailEditText.getText().toString().trim();

        if(emailId.length() == 0) {
            showErrorMessage(EMAIL_OR_MOBILE_MSG_EMPTY);
            return false;
        }else if (TextUtils.isDigitsOnly(emailId)){
            return validMobileNumber(emailEditText);
        }else{
            return validEmailAddress(emailEditText);
        }
    }

    /**
     * Each method re-reads the field, so validEmailPattern sees the same trimmed text after the
     * empty check here.
     */
    public boolean validEmailAddress(EditText emailEditText) {
        String emailId = emailEditText.getText().toString().trim();

        if(emailId.length() == 0) {
            showErrorMessage(EMAIL_MSG_EMPTY);
            return false;
        }
        return  validEmailPattern(emailEditText);
    }

    /**
     * When called on its own, empty text fails the regex and reports the invalid-email message
     * rather than the empty-field message.
     */
    public boolean validEmailPattern(EditText emailEditText) {
        String strEmail = emailEditText.getText().toString().trim();

        if(!Pattern.matches(EMAIL_REGEX, strEmail)) {
            showErrorMessage(EMAIL_MSG_INVALID);
            return false;
        }

        return true;
    }


    /**
     * The text is trimmed, must be exactly 10 characters long and must then match MOBILE_REGEX.
     * Only the ends are trimmed, so inner spaces still count toward the length.
     */
    public boolean validMobileNumber(EditText mobileNumberEditText) {

        String mobileNumber = mobileNumberEditText.getText().toString().trim();

        if(mobileNumber.length() == 0) {
            showErrorMessage(MOBILENUMBER_MSG_EMPTY);
            return false;
        }else if( mobileNumber.length() < 10 || mobileNumber.length() > 10){
            showErrorMessage(MOBILENUMBER_VALIDATION);
            return false;
        }
        return validMobilePattern(mobileNumberEditText);
    }

    public boolean validMobilePattern(EditText mobileNumberEditText) {

        String mobileNumber = mobileNumberEditText.getText().toString().trim();

        if(!Pattern.matches(MOBILE_REGEX, mobileNumber)) {
            showErrorMessage(MOBILENUMBER_MSG_INVALID);
            return false;
        }

        return true;
    }

    /**
     * The text is deliberately not trimmed, so comparing it with its trimmed form detects leading
     * or trailing whitespace; " abc" fails with the blank-space message. There is no length limit
     * here; validPasswordLength adds one.
     */
    public boolean validPassword(EditText etPassword){
        String password = etPassword.getText().toString();
        if (password.length() == 0) {
            showErrorMessage(PASSWORD_MSG_EMPTY);
            return false;
        }else if(!password.equals(password.trim())){
            showErrorMessage(PASSWORD_MSG_INVALID);
            return false;
        }
        return true;
    }

    public boolean validPasswordLength(EditText etPassword){

        String password = etPassword.getText().toString();
        if (password.length() == 0) {
            showErrorMessage(PASSWORD_MSG_EMPTY);
            return false;
        }else if(!password.equals(password.trim())){
            showErrorMessage(PASSWORD_MSG_INVALID);
            return false;
        }

        // The bounds are inclusive: lengths 6 and 30 pass, while 5 and 31 fail.
        if (password.length() < 6 || password.length() > 30){
            showErrorMessage(PASSWORD_MSG_INVALID_LENGTH);
            return false;
        }
        return true;
    }

    /**
     * The comparison is exact and case-sensitive against a password string that the caller has
     * already extracted. That argument must be non-null, because equals is called on it.
     */
    public boolean validConfirmPassword(String password, EditText confirmPassword){

        String confPassword = confirmPassword.getText().toString();
        if (confPassword.length() == 0) {
            showErrorMessage(CONFIRM_PASSWORD_MSG_EMPTY);
            return false;
        }
        if (!password.equals(confPassword)){
            showErrorMessage(CONFIRM_PASSWORD_MSG_INVALID);
            return false;
        }
        return true;
    }
    /**
     * Only length is checked, not the characters. With minOtpLength 0 any non-empty value passes,
     * and otp must be non-null.
     */
    public boolean validOtp(String otp, int minOtpLength){
        if(otp.length() == 0) {
            showErrorMessage(OTP_MSG_EMPTY);
            return false;
        }
        if (otp.length() < minOtpLength){
            showErrorMessage(OTP_MSG_INVALID);
            return false;
        }
        return true;
    }

    /**
     * Trimming happens before every check, so the length rule applies to the trimmed text. For
     * example, "  Al " becomes "Al", length 2, and gets the length message. Letters are not
     * checked; any characters within 3 to 30 pass.
     */
    public boolean validFirstName(EditText etFirstName){

        String firstName = etFirstName.getText().toString().trim();

        if(firstName.length() == 0){
            showErrorMessage(FIRST_NAME_MSG_EMPTY);
            return false;
        }
        if(!firstName.equals(firstName.trim())){
            showErrorMessage(FIRST_NAME_MSG_INVALID);
            return false;
        }
        if(firstName.length() < 3 || firstName.length() > 30){
            showErrorMessage(FIRST_NAME_MSG_INVALID_LENGTH);
            return false;
        }
        return true;
    }

    /**
     * Uses the same trimmed-length rule as validFirstName, with the last-name messages.
     */
    public boolean validLastName(EditText etLastName){

        String lastName = etLastName.getText().toString().trim();

        if(lastName.length() == 0){
            showErrorMessage(LAST_NAME_MSG_EMPTY);
            return false;
        }
        if(!lastName.equals(lastName.trim())){
            showErrorMessage(LAST_NAME_MSG_INVALID);
            return false;
        }
        if(lastName.length() < 3 || lastName.length() > 30){
            showErrorMessage(LAST_NAME_MSG_INVALID_LENGTH);
            return false;
        }
        return true;
    }

    /**
     * isStoreInTag selects where the selection lives: in the view's tag (any non-null tag passes)
     * or in its visible text (trimmed text must be non-empty).
     */
    public boolean validCountry(TextView textView,boolean isStoreInTag){
        return validCountryValidation(textView, isStoreInTag, COUNTRY_MSG_EMPTY);
    }

    /**
     * The country check uses the "select Country first" message, so a missing country is reported
     * before the state is examined.
     */
    public boolean validState(TextView textViewCountry, TextView textViewState,boolean isStoreInTag){


        if (!validCountryValidation(textViewCountry, isStoreInTag, COUNTRY_MSG_VALIDATION))
            return false;
        if (!validStateValidation(textViewState, isStoreInTag, STATE_MSG_EMPTY))
            return false;
        return true;
    }

    /**
     * Checks run in the order country, state, city, and each parent failure uses its "first"
     * message, so only the first missing level is reported.
     */
    public boolean validCity(TextView textViewCountry,TextView textViewState, TextView textViewCity,boolean isStoreInTag){
        if (!validCountryValidation(textViewCountry, isStoreInTag, COUNTRY_MSG_VALIDATION))
            return false;
        if (!validStateValidation(textViewState, isStoreInTag, STATE_MSG_VALIDATION))
            return false;

        if (!validCityValidation(textViewCity, isStoreInTag, CITY_MSG_EMPTY))
            return false;
        return true;
    }

    /**
     * In tag mode the text is ignored, so a view with a tag and empty text passes. In text mode
     * the tag is ignored, and whitespace-only text fails. The state and city helpers below follow
     * the same logic and differ only by the message the caller passes in.
     */
    public boolean validCountryValidation(TextView textView,boolean isStoreInTag, String msg){
        if (isStoreInTag) {
            if (textView.getTag()  == null) {
                showErrorMessage(msg);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(msg);
                return false;
            }
        };
        return true;
    }

    public boolean validStateValidation(TextView textView,boolean isStoreInTag, String msg){
        if (isStoreInTag) {
            if (textView.getTag()  == null) {
                showErrorMessage(msg);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(msg);
                return false;
            }
        };
        return true;
    }

    public boolean validCityValidation(TextView textView,boolean isStoreInTag, String msg){
        if (isStoreInTag) {
            if (textView.getTag()  == null) {
                showErrorMessage(msg);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(msg);
                return false;
            }
        };
        return true;
    }

    /**
     * Uses the same tag-or-text rule as the location pickers, with a fixed message.
     */
    public boolean validMobileCode(TextView textView,boolean isStoreInTag){
        if (isStoreInTag){
            if (textView.getTag() == null){
                showErrorMessage(MOBILE_CODE_MSG_EMPTY);
                return false;
            }
        }else{
            if (textView.getText().toString().trim().isEmpty()){
                showErrorMessage(MOBILE_CODE_MSG_EMPTY);
                return false;
            }
        }
        return true;
    }

    /**
     * A null CityModel is treated as "service not available in current city"; the model's fields
     * are not inspected.
     */
    public boolean hasCity(CityModel cityModel){
        if (!isValidObject(cityModel)){
            showErrorMessage(CITY_MODEL_MSG_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * Only null is rejected, and the caller chooses the message; the date's value is not checked.
     */
    public boolean isValidDate(Calendar calendar, String errorMsg){

        if (calendar ==null){
            showErrorMessage(errorMsg);
            return false;
        }
        return true;
    }

    public boolean validExpiryDate(Calendar expiryCalendar){

        if (!isValidDate(expiryCalendar,EXPIRY_DATE_EMPTY))
            return false;
        return true;
    }

    /**
     * Both dates must be non-null before they are compared, since after() is called on registerCal
     * with expiredCal as its argument. after() is strict, so equal instants pass and a
     * registration one day later than expiry fails.
     */
    public boolean validDatesValidation(Calendar registerCal, Calendar expiredCal){
        if (!isValidDate(registerCal, INVALID_DATE_EMPTY))
            return false;
        if (!isValidDate(expiredCal, INVALID_DATE_EMPTY))
            return false;

        if(registerCal.after(expiredCal)){
            showErrorMessage(INVALID_DATE_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * Only REGISTRATION_TAXI_DOC has a rule (non-null, non-empty). Every other code returns true
     * without looking at docNumber.
     */
    public boolean validDocumentNumber(String docNumber, int dockType) {

        switch (dockType){
            case REGISTRATION_TAXI_DOC:
                if (!isValidString(docNumber)){
                    showErrorMessage(REGISTRATION_NUMBER_MSG_EMPTY);
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * All five listed codes apply the same test, the model's own isValidDocument through the
     * null-safe wrapper, and differ only in the message shown.
     */
    public boolean validTaxiDocument(TaxiDocumentModel taxiDocumentModel, int dockType) {

        switch (dockType){
            case REGISTRATION_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)){
                    showErrorMessage(REGISTRATION_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case INSURANCE_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)){
                    showErrorMessage(INSURANCE_PHOTO_EMPTY);
                    return false;
                }
                break;
            case PERMIT_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)){
                    showErrorMessage(PERMIT_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case POLLUTION_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)){
                    showErrorMessage(POLLUTION_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case TAXI_IMAGE:
                if (!isValidDocument(taxiDocumentModel)){
                    showErrorMessage(TAXI_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * A null model fails; otherwise the model decides what counts as a valid document.
     */
    private boolean isValidDocument(TaxiDocumentModel taxiDocumentModel){
        return taxiDocumentModel !=null && taxiDocumentModel.isValidDocument();
    }

    private boolean hasValidImage(TaxiDocumentModel taxiDocumentModel){
        return taxiDocumentModel!= null && taxiDocumentModel.hasValidImage();
    }

    private boolean hasValidImage(UserDocumentModel userDocumentModel){
        return userDocumentModel!= null && userDocumentModel.hasValidImage();
    }

    /**
     * User documents are judged only by the model's hasValidImage result. A null model fails for
     * each of the three listed codes.
     */
    public boolean validUserDocumentModel(UserDocumentModel documentModel, int dockType) {

        switch (dockType) {
            case DRIVING_LICENSE:
                if (!hasValidImage(documentModel)) {
                    showErrorMessage(DRIVING_LICENSE_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case PAN_CARD:
                if (!hasValidImage(documentModel)) {
                    showErrorMessage(CARD_NUMBER_IMAGE_EMPTY);
                    return false;
                }
                break;
            case AADHAR_CARD:
                if (!hasValidImage(documentModel)) {
                    showErrorMessage(AADHAR_CARD_NUMBER_IMAGE_EMPTY);
                    return false;
                }
                break;

        }
        return true;
    }

    /**
     * Only null, empty and exact length 10 are checked; the characters themselves are not.
     * "ABCDE1234F" passes, and untrimmed spaces count toward the length.
     */
    public boolean validPanCardNumber(String cardNumber){
        if (!isValidString(cardNumber)){
            showErrorMessage(CARD_NUMBER_MSG_EMPTY);
            return false;
        }
        if (cardNumber.length() != 10){
            showErrorMessage(CARD_NUMBER_MSG_VALIDATION);
            return false;
        }
        return true;
    }
    /**
     * Requires exactly 12 characters, for example "123412341234", and does not check that they are
     * digits.
     */
    public boolean validAadharCardNumber(String cardNumber){
        if (!isValidString(cardNumber)){
            showErrorMessage(AADHAR_CARD_NUMBER_MSG_EMPTY);
            return false;
        }
        if (cardNumber.length() != 12){
            showErrorMessage(AADHAR_CARD_NUMBER_MSG_VALIDATION);
            return false;
        }
        return true;
    }

    /**
     * Any non-null, non-empty string passes, including one made only of spaces.
     */
    public boolean validLicenseNumber(String licenseNumber){
        if (!isValidString(licenseNumber)){
            showErrorMessage(LICENSE_PLATE_NUMBER_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * This uses the plain "select brand" message. validTaxiModel reuses the same helper with the
     * "select brand first" message instead.
     */
    public boolean validBrandModel(TextView textView,boolean isStoreInTag){

        return validationBrandModel(textView,isStoreInTag,TAXI_BRAND__EMPTY);
    }

    private boolean validationBrandModel(TextView textView,boolean isStoreInTag,String msg){
        if (isStoreInTag) {
            if (textView.getTag() == null) {
                showErrorMessage(msg);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same tag-or-text rule as validationBrandModel, kept as a separate helper for the
     * model picker.
     */
    private boolean validationTaxiModel(TextView textView,boolean isStoreInTag,String msg){
        if (isStoreInTag) {
            if (textView.getTag() == null) {
                showErrorMessage(msg);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * The brand is checked before the model, so an unset brand stops validation before the model
     * view is read.
     */
    public boolean validTaxiModel(TextView tvBrand, TextView tvModel,boolean isStoreInTag){

        if (!validationBrandModel(tvBrand,isStoreInTag,TAXI_BRAND_VALIDATION))
            return false;
        if (!validationTaxiModel(tvModel,isStoreInTag,TAXI_MODELS_EMPTY))
            return false;
        return true;
    }

    /**
     * Besides empty input, this rejects the placeholder string resource (ignoring case), so a
     * picker still showing its prompt counts as no selection. Unlike showErrorMessage, this reads
     * context directly, so it needs a non-null activity.
     */
    public boolean validYear(String year){
        if (!isValidString(year)){
            showErrorMessage(YEAR_EMPTY);
            return false;
        }
        if (year.equalsIgnoreCase(context.getString(R.string.Selset_Year))){
            showErrorMessage(YEAR_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * Uses the same tag-or-text selection rule as the other pickers, with the colour message.
     */
    public boolean validColorOfTaxi(TextView textView,boolean isStoreInTag){
        if (isStoreInTag){
            if (textView.getTag() == null){
                showErrorMessage(COLOR_EMPTY);
                return false;
            }
        }else {
            if (textView.getText().toString().trim().isEmpty()){
                showErrorMessage(COLOR_EMPTY);
                return false;
            }
        }
        return true;
    }

    /**
     * Null or zero-length strings fail, while whitespace-only strings pass because nothing is
     * trimmed.
     */
    private boolean isValidString(String value){
        return value!= null && !value.isEmpty();
    }

    /**
     * This method is public so callers can show their own messages through the same route. With no
     * activity the message is dropped silently.
     */
    public void showErrorMessage(String msg){
        if (context == null)
            return;
        context.showErrorMsg(msg);
    }

    /**
     * Fails when the driver or its image reference is null; the image itself is not inspected.
     */
    public boolean validDriverImage(UserModel driver){

        if (driver == null || driver.getDriver_image() == null) {
            showErrorMessage(PROFILE_PHOTO_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * A plain null test, used by hasCity.
     */
    private boolean isValidObject(Object obj){
        return obj != null;
    }

}
