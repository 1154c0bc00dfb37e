/*
 * Shows the driver's stored identity document and lets them send a new number and, optionally, a
 * new image to the server. On start, views are bound, the banner is sized, clicks are wired and
 * the form is filled from the logged-in user's document record, including an Expired or Rejected
 * label. A picked image is not sent at once. The picker callback stores its large and thumbnail
 * file paths as tags on iv_aadhar_image, and onSubmit reads those tags to choose its path. With a
 * tagged image, the image goes to an S3 bucket first and its large URL joins the request. Without
 * one, the request goes straight to the server. A successful reply updates the activity's copy of
 * the document and usually closes the screen.
 */
package com.driver.ui.main.sidemenu.profile.aadharcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.DrivingDocumentUploadRequestModel;
import com.driver.model.web_response.DriverDocumentsResponseModel;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

public class AadharCardFragment extends AppBaseFragment {

    private static final String TAG = AadharCardFragment.class.getSimpleName();
    private TextView tv_submit;
    private RelativeLayout rl_banner;
    private ImageView ic_camera;
    private EditText et_aadhar_number;
    private ImageView iv_aadhar_image;
    private ProgressBar pb_image;
    /**
     * When true, a successful save closes the screen only if checkAllRequiredDocuments returns
     * false. When false, every successful save closes it.
     */
    public boolean isOpenAuto;


    @Override
    public void initializeComponent() {
        // findViews must run first because init and initializeUI use the fields it sets.
        findViews();
        init();
        initializeUI();
    }

    private void findViews() {
        tv_submit = getView().findViewById(R.id.tv_submit);
        rl_banner = getView().findViewById(R.id.rl_banner);
        et_aadhar_number = getView().findViewById(R.id.et_aadhar_number);
        ic_camera = getView().findViewById(R.id.ic_camera);
        iv_aadhar_image = getView().findViewById(R.id.iv_aadhar_image);
        pb_image = getView().findViewById(R.id.pb_image);
        // The image spinner stays hidden until an image load starts.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    private void setBannerHeight() {
        // The layout params object is changed in place and then set back, so the banner is laid
        // out again at the shared profile banner height.
        int height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams params = rl_banner.getLayoutParams();
        params.height = height;
        rl_banner.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Handles the two views whose click listener init sets to this fragment.
        int id = view.getId();
        switch (id) {
            case R.id.ic_camera:
                showImagePickerDialog();
                break;

            case R.id.tv_submit:
                onSubmit();
                break;
        }
    }

    private void initializeUI() {
        try {
            // With no user or no stored document record, the form stays empty. getMainActivity can
            // throw IllegalAccessException, which is caught below.
            UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) return;
            UserDocumentModel aadhaar_obj = userModel.getDriver_aadhar_image();
            if (!isValidObject(aadhaar_obj)) return;
            checkExpired(aadhaar_obj);
            String document_number = aadhaar_obj.getDocument_number();
            if (isValidString(document_number)) {
                et_aadhar_number.setText(document_number);
            }
            String image = aadhaar_obj.getImage();
            // The spinner is shown before the branch. loadImage receives pb_image to manage, while
            // the else branch hides it directly.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidString(image)) {
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_aadhar_image, pb_image, image, R.mipmap.aadhaar_card);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
                iv_aadhar_image.setImageResource(R.drawable.profile);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    private void checkExpired(UserDocumentModel data) {

        // tv_expire is looked up on every call rather than kept as a field.
        TextView tv_expire = getView().findViewById(R.id.tv_expire);

        // If a document is both expired and rejected, it shows Expired.
        if (data.isDocumentExpired()) {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        } else if (data.isDocumentRejected()) {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        } else {
            tv_expire.setVisibility(View.GONE);

        }
    }

    private void onSubmit() {

        try {
            UserModel user = getMainActivity().getUserModel();
            if (!isValidObject(user)) return;
            // The number is trimmed before validation, so surrounding spaces don't affect
            // validAadharCardNumber.
            String aadhaar_number = et_aadhar_number.getText().toString().trim();
            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            if (validate != null) {
                if (!validate.validAadharCardNumber(aadhaar_number)) return;

            } else {
                return;
            }

            // Only the image picker callback sets this tag, so a non-null value means an image was
            // picked on this screen.
            Object tag_image = iv_aadhar_image.getTag(R.id.image_path_tag);
            UserDocumentModel aadhaar_obj = user.getDriver_aadhar_image();
            // is_update becomes 1 when the user already has a document record and 0 otherwise.
            boolean isUpdateRequest = isValidObject(aadhaar_obj);

            // With no newly picked image, the stored document record must pass
            // validUserDocumentModel with argument 7, or submission stops silently.
            if (tag_image == null) {
                if (validate != null) {
                    if (!validate.validUserDocumentModel(aadhaar_obj, 7))
                        return;
                } else {
                    return;
                }
            }
            DrivingDocumentUploadRequestModel requestModel = new DrivingDocumentUploadRequestModel();
            requestModel.document_number = aadhaar_number;
            requestModel.document_type = "AA";
            requestModel.is_update = isUpdateRequest ? 1 : 0;

            // The keyboard is hidden before either network path starts.
            hideKeyboard();

            // With a new image, the server call is deferred until the S3 upload callback supplies
            // the image URL.
            if (tag_image != null) {
                uploadImageToS3(requestModel);
            } else {
                submitToServer(requestModel);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void uploadImageToS3(final DrivingDocumentUploadRequestModel requestModel) {

        // Both tags are set together by the picker callback, one path per bitmap size.
        String path_large = (String) iv_aadhar_image.getTag(R.id.image_path_tag);
        String path_thumb = (String) iv_aadhar_image.getTag(R.id.image_path_thumb_tag);

        try {
            UserModel user = getMainActivity().getUserModel();
            if (!isValidObject(user)) return;

            UserDocumentModel aadhaar_obj = user.getDriver_aadhar_image();

            if (path_large == null) {
                Validate validate = getValidate();
                if (!isValidObject(validate)) return;
                if (!validate.validUserDocumentModel(aadhaar_obj, 7))
                    return;
            }

            // The spinner is dismissed in the upload callback, or in the catch block if setup
            // throws.
            displayProgressBar(false);
            // Both the thumbnail and the large file go under the user's "drivers_aadhaar" bucket
            // path.
            S3BucketHelper.S3BucketFile image = new S3BucketHelper.S3BucketFile(user.getFullBucketPath("drivers_aadhaar"), path_thumb, path_large);
            image.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile s3BucketFile) {
                    printLog(s3BucketFile.toString());
                    dismissProgressBar();
                    if (s3BucketFile.isSuccess()) {
                        // Only the large image URL goes into the request.
                        requestModel.image = s3BucketFile.getBucket_large_url();
                        submitToServer(requestModel);
                    } else {
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });

            // The completion listener is attached before uploadFile is called.
            S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext(), user);
            s3BucketHelper.uploadFile(image);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void submitToServer(DrivingDocumentUploadRequestModel requestModel) {

        try {
            displayProgressBar(false);
            // This fragment is passed as the callback, so the reply arrives in
            // onWebRequestResponse.
            getMainActivity().getWebRequestHelper().updateDriverDocuments(requestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }


    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The spinner is dismissed for every reply, whether it succeeds or fails.
        dismissProgressBar();

        if (webRequest.isSuccess()) {

            // Replies with any other request id are ignored.
            if (webRequest.getWebRequestId() == ID_UPDATE_DRIVER_DOCUMENTS) {
                handleDriverDocumentResponse(webRequest);
            }

        } else {
            String errorMessageHeader = webRequest.getErrorMessageFromResponse();
            // A failed reply with no error message shows nothing.
            if (isValidString(errorMessageHeader)) {
                webRequest.showInvalidResponse(errorMessageHeader);
            }
        }
    }

    private void handleDriverDocumentResponse(WebRequest webRequest) {
        // If the reply can't be parsed into a valid object, or it has no data, the screen stays
        // open.
        DriverDocumentsResponseModel response = webRequest.getResponsePojo(DriverDocumentsResponseModel.class);
        if (isValidObject(response)) {
            showCustomToast(response.getMessage());
            UserDocumentModel data1 = response.getData();
            if (data1 != null) {
                //handle aadhaar card details
                try {
                    // Writes the returned document into the activity's user state before the
                    // screen may close.
                    getMainActivity().updateAadhaarCard(data1);
                    // In auto-open mode, the screen stays open when checkAllRequiredDocuments
                    // returns true.
                    if (isOpenAuto) {
                  if(!  getMainActivity().checkAllRequiredDocuments()){
                      getActivity().onBackPressed();
                  }
                    }
                    else
                    getActivity().onBackPressed();

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    // The same generated name is reused under the "large/" and "thumb/" prefixes,
                    // so the two uploads pair up.
                    String img_postfix = getImageNameAccortingToType("drivers_aadhaar");

                    // An 800 by 800 bitmap is made for upload and a 300 by 300 one for the
                    // thumbnail and the preview.
                    String path_large = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + img_postfix);
                    String path_thumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + img_postfix);

                    iv_aadhar_image.setTag(R.id.image_path_tag, path_large);
                    iv_aadhar_image.setTag(R.id.image_path_thumb_tag, path_thumb);

                    ((AppBaseActivity) getContext()).loadImage(getContext(), iv_aadhar_image, pb_image, path_thumb, R.mipmap.aadhaar_card);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Removing the picture does nothing, so any earlier image tags stay set.
            @Override
            public void onProfilePicRemoved() {

            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        // Each user update refills the form from the new user's document record.
        initializeUI();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_aadhar_card;
    }
}
