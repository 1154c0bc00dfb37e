/*
 * Lets the driver view and resubmit a PAN card document, made of a typed number and a picture
 * chosen through ProfilePicDialog. initializeComponent binds the views, wires the clicks and fills
 * the form from the user model's driver_pancard_image. On submit, a newly picked image (kept as
 * file-path tags on iv_pan_image) is sent to the S3 bucket first, and its large URL is added to
 * the request. Without a new image, the request goes straight to updateDriverDocuments. The
 * server's reply replaces the main activity's copy of the document and then closes the screen,
 * unless isOpenAuto is set and checkAllRequiredDocuments returns true.
 */
package com.driver.ui.main.sidemenu.profile.pancard;

import android.content.Context;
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
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

public class PanCardFragment extends AppBaseFragment {

    private static final String TAG = AadharCardFragment.class.getSimpleName();
    private TextView tv_submit;
    private ImageView ic_camera;
    private EditText et_pan_number;
    private ImageView iv_pan_image;
    /**
     * Public, so the caller sets it. When true, a successful save asks the main activity to check
     * all required documents, and the screen goes back only if that check returns false.
     */
    public boolean isOpenAuto;
    private RelativeLayout rl_banner;
    /**
     * One spinner serves both the stored image loaded in initializeUI and the thumbnail from the
     * picker.
     */
    private ProgressBar pb_image;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_pan_card;
    }

    @Override
    public void initializeComponent() {
        // The order matters: init attaches listeners to views and resizes a view, and initializeUI
        // writes into views, so findViews must run before both.
        findViews();
        init();
        initializeUI();
    }

    private void findViews() {
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        et_pan_number = (EditText) getView().findViewById(R.id.et_pan_number);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        iv_pan_image = (ImageView) getView().findViewById(R.id.iv_pan_image);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        // The spinner starts hidden. initializeUI and the picker callback show it only while an
        // image is loading.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    /**
     * Sets the banner to the profile-banner height from the DeviceScreenModel singleton. It
     * changes the height on the existing layout params and then sets them back on the view, so the
     * new height takes effect.
     */
    private void setBannerHeight() {
        DeviceScreenModel screenModel = DeviceScreenModel.getInstance();
        int bannerHeight = screenModel.getProfileBannerHeight();
        ViewGroup.LayoutParams rl_banner_layoutParams = rl_banner.getLayoutParams();
        rl_banner_layoutParams.height = bannerHeight;
        rl_banner.setLayoutParams(rl_banner_layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Both views reach this method because init registers the fragment as their click
        // listener. Clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.tv_submit:
                onSubmit();
                break;

            case R.id.ic_camera:
                showImagePickerDialog();
                break;
        }
    }


    /**
     * Returns early, leaving the fields unchanged, when there is no user or no PAN card document.
     * loggedInUserUpdate calls it again, so updated user data repaints the form. An
     * IllegalAccessException from getMainActivity is printed and ignored.
     */
    private void initializeUI() {
        try {
            UserModel user = getMainActivity().getUserModel();

            if (!isValidObject(user)) {
                return;
            }

            UserDocumentModel panCardDocumentModel = user.getDriver_pancard_image();

            if (!isValidObject(panCardDocumentModel)) {
                return;
            }

            checkExpired(panCardDocumentModel);

            String panNumber = panCardDocumentModel.getDocument_number();

            // Only a non-empty stored number overwrites whatever is in the field.
            if (isValidString(panNumber)) {
                et_pan_number.setText(panNumber);
            }

            String imagePath = panCardDocumentModel.getImage();

            // The spinner is shown before loadImage, which is given pb_image. When the stored
            // image path is empty, the spinner is hidden again at once, so it never keeps spinning
            // with nothing to load.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidString(imagePath)) {
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_pan_image, pb_image, panCardDocumentModel.getImage(), R.mipmap.pan_card);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
            }


        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expired is checked before rejected, so a document that is both shows only the Expired label.
     * A document that is neither hides the label.
     */
    private void checkExpired(UserDocumentModel uploadDocumentModel) {
        TextView tv_expire = (TextView) getView().findViewById(R.id.tv_expire);

        if (uploadDocumentModel.isDocumentExpired()) {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        } else if (uploadDocumentModel.isDocumentRejected()) {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        } else {
            tv_expire.setVisibility(View.GONE);
        }
    }

    /**
     * Three checks run in order: a user must exist, a Validate helper must exist and the PAN
     * number must pass validPanCardNumber. If any check fails, the method returns and nothing is
     * sent.
     */
    private void onSubmit() {
        try {
            UserModel user = getMainActivity().getUserModel();

            if (!isValidObject(user)) {
                return;
            }

            String panNumber = et_pan_number.getText().toString().trim();
            Validate validate = getValidate();

            if (!isValidObject(validate)) {
                return;
            }

            boolean isValidPanCardNumber = validate.validPanCardNumber(panNumber);

            if (!isValidPanCardNumber) {
                return;
            }

            // Only the picker callback sets this tag, so a non-null value means a new image was
            // chosen on this screen.
            Object imagePath = iv_pan_image.getTag(R.id.image_path_tag);
            UserDocumentModel document_model = user.getDriver_pancard_image();
            // The value is 1 when the user already has a PAN card document, so the server is told
            // this is an update. It is 0 for a first submission.
            int is_update = isValidObject(document_model) ? 1 : 0;

            // a newly picked image or an already uploaded valid document is required
            if ((imagePath != null) || (validate != null && validate.validUserDocumentModel(document_model, 6))) {

                DrivingDocumentUploadRequestModel requestModel = new DrivingDocumentUploadRequestModel();
                requestModel.document_number = panNumber;
                // The type code "PC" is sent as it stands. The licence screen uses the same
                // request model and endpoint with "DL".
                requestModel.document_type = "PC";
                requestModel.is_update = is_update;

                hideKeyboard();

                // A new image has to reach the bucket first, because its URL becomes
                // requestModel.image. Otherwise the request is sent with image left unset, reusing
                // the document that is already stored.
                if (imagePath != null) {
                    uploadImageToS3(requestModel);
                }else {
                    submitToServer(requestModel);
                }

            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads both path tags again and repeats the user, Validate and image-or-document checks
     * before uploading. The thumb and large paths go into one S3BucketFile, under the folder that
     * getFullBucketPath("drivers_pancard") returns.
     */
    private void uploadImageToS3(final DrivingDocumentUploadRequestModel requestModel) {

        String imagePath = (String) iv_pan_image.getTag(R.id.image_path_tag);
        String image_thumb_path = (String) iv_pan_image.getTag(R.id.image_path_thumb_tag);

        try {
            UserModel user = getMainActivity().getUserModel();

            if (!isValidObject(user)) {
                return;
            }

            UserDocumentModel document_model = user.getDriver_pancard_image();
            Validate validate = getValidate();

            if (!isValidObject(validate)) {
                return;
            }

            if ((imagePath != null) || (validate != null && validate.validUserDocumentModel(document_model, 6))) {

                // The spinner is shown for the upload. The listener dismisses it, and
                // submitToServer shows it again for the web call, so the user sees progress
                // through both steps.
                displayProgressBar(false);

                String fullBucketPath = user.getFullBucketPath("drivers_pancard");
                S3BucketHelper.S3BucketFile uploadFile = new S3BucketHelper.S3BucketFile(fullBucketPath, image_thumb_path, imagePath);
                uploadFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                    @Override
                    public void onUploadComplete(S3BucketHelper.S3BucketFile uploadedFile) {
                        printLog(uploadedFile.toString());
                        dismissProgressBar();

                        if (uploadedFile.isSuccess()) {
                            // On success, the large-image URL is stored in the request and the
                            // chain goes on to the server. On failure, an error message is shown
                            // and nothing is submitted.
                            requestModel.image = uploadedFile.getBucket_large_url();
                            submitToServer(requestModel);
                        } else {
                            showErrorMsg(getString(R.string.file_upload_error_msg));
                        }
                    }
                });

                S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext(), user);
                s3BucketHelper.uploadFile(uploadFile);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Passes the fragment itself as the callback, so the result arrives in onWebRequestResponse.
     * There, or in the catch below, the spinner is dismissed.
     */
    private void submitToServer(final DrivingDocumentUploadRequestModel requestModel) {
        try {
            displayProgressBar(false);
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
        // The spinner is dismissed before any branch, so it clears on both success and failure.
        dismissProgressBar();

        if (webRequest.isSuccess()) {

            // Only the document-update request id is handled here. Other successful responses are
            // ignored.
            if (webRequest.getWebRequestId() == ID_UPDATE_DRIVER_DOCUMENTS) {
                handleDriverDocumentResponse(webRequest);
            }
        } else {
            String errorMsg = webRequest.getErrorMessageFromResponse();

            // A failure that has no error message shows nothing to the user.
            if (isValidString(errorMsg)) {
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    /**
     * Shows the server's message, then stores the returned document in the main activity so that
     * other screens see the new state. If the response has no data, the screen stays open.
     */
    private void handleDriverDocumentResponse(WebRequest webRequest) {
        DriverDocumentsResponseModel documentsResponseModel = webRequest.getResponsePojo(DriverDocumentsResponseModel.class);

        if (isValidObject(documentsResponseModel)) {
            showCustomToast(documentsResponseModel.getMessage());
            UserDocumentModel pancard = documentsResponseModel.getData();

            if (pancard != null) {
                try {
                    getMainActivity().updatePanCard(pancard);

                    if (isOpenAuto) {
                        boolean isShifted = getMainActivity().checkAllRequiredDocuments();

                        if (!isShifted) {
                            getActivity().onBackPressed();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The removal callback is empty. Picking an image creates two files that share the name from
     * getImageNameAccortingToType: an 800x800 one under "large/" and a 300x300 one under "thumb/".
     * Their paths are stored as tags, which onSubmit and uploadImageToS3 read later. Only the
     * thumbnail is shown.
     */
    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicRemoved() {
            }

            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);

                try {
                    String imageName = getImageNameAccortingToType("drivers_pancard");
                    String bitmapPath = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + imageName);
                    String  bitmapPath_thumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + imageName);

                    iv_pan_image.setTag(R.id.image_path_tag, bitmapPath);
                    iv_pan_image.setTag(R.id.image_path_thumb_tag, bitmapPath_thumb);

                    ((AppBaseActivity) getContext()).loadImage(getContext(), iv_pan_image, pb_image, bitmapPath_thumb, R.mipmap.pan_card);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void loggedInUserUpdate(UserModel user) {
        // The form is repainted only when isValidActivity is true. Otherwise the view lookups in
        // initializeUI would run without a usable activity.
        if (isValidActivity()) {
            initializeUI();
        }
    }
}
