/*
 * Edit profile screen for the driver. initializeComponent binds the views, sizes the header banner
 * from the device screen model, fills the form from the main activity's user model and requests
 * the country list. Picking a photo stores its large and thumbnail file paths as tags on
 * iv_user_image. On save, those tags decide the path: either upload to S3 first and send the
 * update with the uploaded URL, or send the update directly. Replies are routed by request id. The
 * country list feeds the country picker dialog, and a successful profile update stores the
 * returned user and may close the screen depending on isOpenAuto. loggedInUserUpdate fills the
 * form again.
 */
package com.driver.ui.main.sidemenu.profile.edit_profile;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenex.TypefaceEditText;
import com.torvenex.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.CountryModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.UpdateProfileRequestModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.util.ArrayList;
import java.util.List;

public class EditProfileFragment extends AppBaseFragment {

  private TypefaceEditText et_email, et_first_name, et_last_name, et_gst_number, et_employee_id, et_password;
  private TextView tv_mobile;
  private TypefaceTextView tv_country_code, tv_user_name, tv_user_email;
  private ImageView iv_user_image, iv_camera;
  private LinearLayout ll_header;
  private ProgressBar pb_image;
  /**
   * Filled only by handleCountryResponse. It stays empty until that reply arrives, and
   * showDataDialog will not open while it is empty.
   */
  private List<CountryModel> countryList;

  /**
   * When true, a successful update closes the screen only if validAllRequiredDocuments returns
   * false. When false, every successful update closes the screen.
   */
  public boolean isOpenAuto=false;

  @Override
  public void initializeComponent() {
    super.initializeComponent();
    ll_header = (LinearLayout) getView().findViewById(R.id.ll_header);
    et_email = (TypefaceEditText) getView().findViewById(R.id.et_email);
    et_first_name = (TypefaceEditText) getView().findViewById(R.id.et_first_name);
    et_last_name = (TypefaceEditText) getView().findViewById(R.id.et_last_name);
    et_gst_number=(TypefaceEditText)getView().findViewById(R.id.et_gst_number);
    et_employee_id=(TypefaceEditText)getView().findViewById(R.id.et_employee_id);
    et_password = (TypefaceEditText) getView().findViewById(R.id.et_password);
    tv_mobile = (TextView) getView().findViewById(R.id.et_mobile);
    tv_country_code = (TypefaceTextView) getView().findViewById(R.id.tv_country_code);
    iv_camera = (ImageView) getView().findViewById(R.id.iv_camera);
    iv_user_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
    tv_user_name = (TypefaceTextView) getView().findViewById(R.id.tv_user_name);
    tv_user_email = (TypefaceTextView) getView().findViewById(R.id.tv_user_email);
    pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

    // Created before getCountries so the countries reply always has a list to fill.
    countryList = new ArrayList<>();
    // Needs ll_header, so it must run after the lookups above.
    setBannerHeight();
    initializeUI();

    getCountries();

    tv_country_code.setOnClickListener(this);
    iv_camera.setOnClickListener(this);
    updateViewVisibitity(pb_image, View.GONE);
  }

  private void setBannerHeight() {

    // The singleton's banner height replaces the height given in the layout.
    int profileBannerHeight = DeviceScreenModel.getInstance().getProfileBannerHeight();
    ViewGroup.LayoutParams layoutParams = ll_header.getLayoutParams();
    layoutParams.height = profileBannerHeight;
    ll_header.setLayoutParams(layoutParams);
  }

  private void initializeUI() {
    try {

      UserModel loginUserModel = getMainActivity().getUserModel();
      if (loginUserModel == null) {
        return;
      }
      String email = loginUserModel.getEmail();
      String phone = loginUserModel.getPhone();
      String countryCode = loginUserModel.getMobile_code();
      String first_name = loginUserModel.getFirstname();
      String last_name = loginUserModel.getLastname();
      String employe_id=loginUserModel.getEmployee_id();

      et_email.setText(email);
      et_gst_number.setText(loginUserModel.getGst_number());
      et_employee_id.setText(employe_id);
      // Once an employee id exists, the field is locked. An empty id stays editable.
      if(!TextUtils.isEmpty(employe_id))
      {
        et_employee_id.setEnabled(false);
      }
      tv_user_email.setText(email);
      tv_user_name.setText(loginUserModel.getFullName());
      tv_mobile.setText(phone);
      et_last_name.setText(last_name);
      et_first_name.setText(first_name);
      tv_country_code.setText(countryCode);
      // The code is kept in the tag as well as the text. The country picker updates both together.
      tv_country_code.setTag(countryCode);

      UserDocumentModel driver_image = loginUserModel.getDriver_image();

      // The placeholder is set and the spinner shown before checking for an image. With no driver
      // image or a blank URL, the spinner is hidden and the placeholder stays.
      iv_user_image.setImageResource(R.drawable.profile);
      updateViewVisibitity(pb_image, View.VISIBLE);
      if(driver_image == null || !isValidString(driver_image.getImage())){
        updateViewVisibitity(pb_image, View.GONE);
        iv_user_image.setImageResource(R.drawable.profile);
        return;
      }
      String image = loginUserModel.getDriver_image().getImage();

      ((AppBaseActivity) getContext()).loadImage(getContext(), iv_user_image, pb_image, image, R.drawable.profile);

    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  private void getCountries(){

    // Does nothing while the fragment is detached, because there is no activity to send the
    // request through.
    if(getActivity() == null) return;
    try {
      displayProgressBar(false);
      getMainActivity().getWebRequestHelper().countries(this);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      dismissProgressBar();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_country_code:
        hideKeyboard();
        // The dialog refuses to open until the countries reply has filled countryList.
        showDataDialog("Select Country:", tv_country_code, countryList);
        break;
      case R.id.iv_camera:
        hideKeyboard();
        showImagePickerDialog();
        break;
      case R.id.iv_right_menu:
        hideKeyboard();
        // onSubmit calls validate again before building the request.
        if (validate()) {
          onSubmit();
        }
        break;
    }
  }

  private void uploadImageToS3(final UpdateProfileRequestModel requestModel){

    try {
      UserModel userModel = getMainActivity().getUserModel();
      // Both tags are set by the photo picker. A null large path means no new photo was picked.
      String image_path = (String) iv_user_image.getTag(R.id.image_path_tag);
      String image_path_thumb = (String) iv_user_image.getTag(R.id.image_path_thumb_tag);
      // Without a new photo, the upload goes ahead only if the stored driver image passes
      // validDriverImage.
      if(image_path == null){

        Validate validate = getValidate();
        if(validate == null) return;
        if(!validate.validDriverImage(userModel)) return;
      }
      // The spinner shown here is dismissed in the upload callback, and submitToServer then shows
      // it again for the profile request.
      displayProgressBar(false);
      // Uploads go under the user's "drivers" bucket path, with both the thumbnail and the large
      // file.
      S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile(userModel.getFullBucketPath("drivers"),
              image_path_thumb,
              image_path);

      // The listener is attached before uploadFile starts. On success, the large file's URL
      // becomes profile_image and the update is sent. On failure, an error shows and no update is
      // sent.
      s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
        @Override
        public void onUploadComplete(S3BucketHelper.S3BucketFile file) {
          printLog(file.toString());
          dismissProgressBar();
          if(file.isSuccess())
          {
            requestModel.profile_image = file.getBucket_large_url();
            submitToServer(requestModel);
          }else
          {
            showErrorMsg(getString(R.string.file_upload_error_msg));
          }

        }
      });
      S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext(), userModel);
      s3BucketHelper.uploadFile(s3BucketFile);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      dismissProgressBar();
    }
  }

  private boolean validate() {

    try {
      Validate validate = getValidate();
      if (validate == null) {
        return false;
      }
      if(!isValidObject(validate)){
        return false;
      }
      String email = et_email.getText().toString().trim();
      // Checks run in order and return false at the first failure: email, first name, last name,
      // password length (only when one was typed), country code, then the stored driver image when
      // no new photo was picked.
      if (!validate.validEmailAddress(et_email)) return false;
      if (!validate.validFirstName(et_first_name)) return false;
      if (!validate.validLastName(et_last_name)) return false;

      // A blank password skips the length check, and onSubmit then leaves requestModel.password
      // unset.
      if(!et_password.getText().toString().isEmpty()) {
        if (!validate.validPasswordLength(et_password)) return false;
      }
      if (!validate.validMobileCode(tv_country_code, false)) return false;

      Object image_path_tag = iv_user_image.getTag(R.id.image_path_tag);
      // With no newly picked photo, the profile must already have a driver image that passes
      // validDriverImage.
      if (image_path_tag == null) {
        UserModel userModel = null;
        try {
          userModel = getMainActivity().getUserModel();
          if (!validate.validDriverImage(userModel)) return false;
        } catch (IllegalAccessException e) {
          e.printStackTrace();
          return false;
        }
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private void onSubmit(){
    if (!validate()) return;
    String first_name = et_first_name.getText().toString().trim();
    String last_name = et_last_name.getText().toString().trim();
    // Unlike the other fields, the password is not trimmed, so spaces count toward it.
    String password = et_password.getText().toString();
    String country_code = tv_country_code.getText().toString().trim();
    Object image_path_tag = iv_user_image.getTag(R.id.image_path_tag);
    String mobile_number = tv_mobile.getText().toString().trim();
    String email = et_email.getText().toString().trim();
    String gst_number=et_gst_number.getText().toString().trim();
    String employee_id=et_employee_id.getText().toString().trim();


    UpdateProfileRequestModel requestModel = new UpdateProfileRequestModel();
    requestModel.email= email;
    requestModel.firstname = first_name;
    requestModel.lastname = last_name;
    requestModel.mobile_code = country_code;
    requestModel.gst_number=gst_number;
    requestModel.phone = mobile_number;
    requestModel.employee_id=employee_id;

    // For example, an empty password field leaves password null in the request.
    if(password.length() > 0){
      requestModel.password = password;
    }

    hideKeyboard();

    // A picked photo goes through the S3 upload, which calls submitToServer from its callback.
    // Otherwise the update is sent now.
    if(image_path_tag != null){
      uploadImageToS3(requestModel);
    }else {
      submitToServer(requestModel);
    }
  }

  private void submitToServer(UpdateProfileRequestModel requestModel) {
    try {
      displayProgressBar(false);
      getMainActivity().getWebRequestHelper().update_profile(requestModel, this);
    } catch (IllegalAccessException e) {
      dismissProgressBar();
      e.printStackTrace();
    }
  }

  @Override
  public void onWebRequestCall(WebRequest webRequest) {
    super.onWebRequestCall(webRequest);
  }

  @Override
  public void onWebRequestResponse(WebRequest webRequest) {
    // The spinner is dismissed for every reply, before the base class handles it.
    dismissProgressBar();
    super.onWebRequestResponse(webRequest);

    if (webRequest.isSuccess()) {
      int webRequestId = webRequest.getWebRequestId();
      switch (webRequestId) {
        case ID_COUNTRIES:
          handleCountryResponse(webRequest);
          break;
        case ID_UPDATE_PROFILE:
          handleUpdateProfileResponse(webRequest);
          break;
      }
    } else {
      String errorMessage = webRequest.getErrorMessageFromResponse();
      if (isValidString(errorMessage)) {
        // The error is shown only while the activity is still valid.
        if (!isValidActivity()) return;
        webRequest.showInvalidResponse(errorMessage);
      }
    }
  }

  private void handleUpdateProfileResponse(WebRequest webRequest) {

    UserResponseModel responseModel = webRequest.getResponsePojo(UserResponseModel.class);
    if (responseModel != null) {
      showCustomToast(responseModel.getMessage());
      UserModel userModel = responseModel.getData();
      if (userModel != null) {
        try {
          getMainActivity().updateDriverProfile(userModel);
          // When isOpenAuto is set, the screen closes only if validAllRequiredDocuments is false.
          // Otherwise it stays open after the update.
          if(isOpenAuto){
            boolean validAllRequiredDocuments = getMainActivity().validAllRequiredDocuments();
            if(!validAllRequiredDocuments){
             getActivity().onBackPressed();
            }
          }else {
                getActivity().onBackPressed();
          }

        } catch (IllegalAccessException e) {
          e.printStackTrace();
          dismissProgressBar();
        }
      }
    }
  }

  private void handleCountryResponse(WebRequest webRequest){

    CountriesResponseModel responseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
    if(responseModel != null){
      // Any reply that is not null clears the list first. A reply with null or empty data
      // therefore leaves it empty, and the country dialog will not open.
      countryList.clear();
      List<CountryModel> countries = responseModel.getData();
      if(countries != null && countries.size() > 0) {
        countryList.addAll(responseModel.getData());
      }
    }
  }

  private void showDataDialog(final String title, final TextView textView, final List list) {
    // An empty list opens nothing.
    if (list.size() == 0) return;
    final DataDialog dialog = new DataDialog();
    dialog.setDataList(list);
    dialog.setTitle(title);
    dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
      @Override
      public void onItemSelectedListener(int position) {
        dialog.dismiss();
        // Only the country code view is handled. Its list entries are cast to CountryModel.
        if (textView.getId() == R.id.tv_country_code) {
          CountryModel model = (CountryModel) list.get(position);
          String countryCode = model.getCountry_mobile_code();
          tv_country_code.setTag(model.getCountry_mobile_code());
          tv_country_code.setText(countryCode);
        }
      }
    });
    dialog.show(getFragmentManager(), DataDialog.class.getSimpleName());
  }

  private void showImagePickerDialog() {

    final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
    dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
      @Override
      public void onProfilePicSelected(FileInformation information) {
        dialog.dismiss();
        updateViewVisibitity(pb_image, View.VISIBLE);

        try {
          final String file_name = getImageNameAccortingToType("drivers");
          // The picked image is written twice under the same file name, once in "large/" with 800
          // by 800 and once in "thumb/" with 300 by 300.
          final String large_path = information.getBitmapPathForUpload(getContext(), 800, 800, "large/" + file_name);
          final String thumb_path = information.getBitmapPathForUpload(getContext(), 300, 300, "thumb/"+file_name);

          // validate and onSubmit read these tags to choose between uploading and sending
          // directly. The preview loads the thumbnail.
          iv_user_image.setTag(R.id.image_path_tag, large_path);
          iv_user_image.setTag(R.id.image_path_thumb_tag, thumb_path);

          ((AppBaseActivity) getContext())
                  .loadImage(getContext(), iv_user_image, pb_image, thumb_path, R.drawable.profile);
        } catch (IllegalAccessException e) {
          // On failure the spinner is hidden and the path tags are not changed.
          e.printStackTrace();
          updateViewVisibitity(pb_image, View.GONE);
        }
      }

      @Override
      public void onProfilePicRemoved() {

      }
    });
    dialog.showDialog(getContext(), getChildFm());
  }

  @Override
  public void loggedInUserUpdate(UserModel userModel) {
    // Fills every field again from the new user model.
    initializeUI();
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_edit_profile;
  }
}
