/*
 * Lets the driver view and resubmit a driving licence: a typed number, an expiry date from a date
 * picker and a picture from ProfilePicDialog. initializeComponent binds the views, wires three
 * click targets and fills the form from the user's driving_license document. The chosen expiry
 * Calendar and the picked image paths are kept as view tags, which the submit path reads. On
 * submit, a new image is first uploaded to the S3 bucket, and then updateDriverDocuments is
 * called. Its reply updates the main activity's licence and, as on the PAN card screen, closes the
 * fragment unless isOpenAuto is set and checkAllRequiredDocuments returns true.
 */
package com.driver.ui.main.sidemenu.profile.upload_license;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenex.TypefaceEditText;
import com.torvenex.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.DrivingDocumentUploadRequestModel;
import com.driver.model.web_response.DriverDocumentsResponseModel;
import com.driver.ui.utilities.DatePickerUtil;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UploadLicenseFragment extends AppBaseFragment implements View.OnClickListener {

    private static final String TAG = UploadLicenseFragment.class.getSimpleName();
    private TextView tv_submit;
    private ImageView ic_camera;
    private TypefaceEditText et_license_number;
    private ImageView iv_license_image;
    /**
     * The text shows the date to the user. The tag holds the Calendar that is actually submitted.
     */
    private TypefaceTextView tv_expiry_date;
    private RelativeLayout rl_banner;
    /**
     * When true, a successful save asks the main activity to check all required documents, and the
     * screen goes back only if that check returns false.
     */
    public boolean isOpenAuto = false;
    private ProgressBar pb_image;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_upload_license;
    }

    @Override
    public void initializeComponent() {
        // The views must be found before init attaches listeners to them and initializeUI writes
        // into them.
        findViews();
        init();
        initializeUI();
    }


    private void findViews() {
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        et_license_number = (TypefaceEditText) getView().findViewById(R.id.et_license_number);
        tv_expiry_date = (TypefaceTextView) getView().findViewById(R.id.tv_expiry_date);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        iv_license_image = (ImageView) getView().findViewById(R.id.iv_texi_image);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        // The spinner stays hidden until an image starts loading.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();
        tv_submit.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    /**
     * Sets the banner height from the DeviceScreenModel singleton by changing the existing layout
     * params and setting them back on the view.
     */
    private void setBannerHeight() {
        DeviceScreenModel screenModel = DeviceScreenModel.getInstance();
        int bannerHeight = screenModel.getProfileBannerHeight();
        ViewGroup.LayoutParams rl_banner_layoutParams = rl_banner.getLayoutParams();
        rl_banner_layoutParams.height = bannerHeight;
        rl_banner.setLayoutParams(rl_banner_layoutParams);
    }

    /**
     * Returns early when there is no user or no licence document. The expiry text and its Calendar
     * tag are set together, so a stored licence can be resubmitted without picking the date again.
     */
    private void initializeUI() {
        try {
            UserModel user = getMainActivity().getUserModel();

            if (!isValidObject(user)) {
                return;
            }

            UserDocumentModel licenseDocumentModel = user.getDriving_license();

            if (!isValidObject(licenseDocumentModel)) {
                return;
            }

            // Expired is checked before rejected. A document that is neither hides the label.
            checkExpired(licenseDocumentModel);

            String expiryDate = licenseDocumentModel.getExpiryDate();

            if (isValidString(expiryDate)) {
                tv_expiry_date.setText(expiryDate);
                tv_expiry_date.setTag(licenseDocumentModel.getExpiryCalendar());
            }

            String licenseNumber = licenseDocumentModel.getDocument_number();

            if (isValidString(licenseNumber)) {
                et_license_number.setText(licenseNumber);
            }

            String imagePath = licenseDocumentModel.getImage();
            // The spinner is shown for loadImage, which is given pb_image. When there is no stored
            // image path, the spinner is hidden again at once.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidString(imagePath)) {
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_license_image, pb_image, licenseDocumentModel.getImage(), R.mipmap.driving_license);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
            }


        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public void onClick(View v) {
        // Three views are registered in init: submit, camera and the expiry date field. Any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.tv_submit:
                onSubmit();
                break;

            case R.id.ic_camera:
                showImagePickerDialog();
                break;

            case R.id.tv_expiry_date:
                showDatePickerDialog(tv_expiry_date);
                break;
        }
    }

    /**
     * Checks run in order: a Validate helper must exist, the licence number must pass
     * validLicenseNumber and the expiry Calendar must pass validExpiryDate. If any check fails,
     * the method returns and nothing is sent.
     */
    private void onSubmit() {
        try {
            UserModel user = getMainActivity().getUserModel();

            String licenseNumber = et_license_number.getText().toString().trim();
            Validate validate = getValidate();

            if (!isValidObject(validate)) {
                return;
            }

            boolean isValidLicenseNumber = validate.validLicenseNumber(licenseNumber);

            if (validate != null && !isValidLicenseNumber) {
                return;
            }

            String expiryDateText = getString(R.string.Select_Expiry_Date);
            // The tag stays null until initializeUI or the date picker stores a Calendar.
            // validExpiryDate receives it as it is.
            Calendar expiary_date_calendar = (Calendar) tv_expiry_date.getTag();

            Object imagePath = iv_license_image.getTag(R.id.image_path_tag);
            boolean validExpiryDate = validate != null && validate.validExpiryDate(expiary_date_calendar);

            if (validate != null && !validExpiryDate) {
                return;
            }

            UserDocumentModel document_model = user.getDriving_license();
            // The value is 1 when the user already has a licence document and 0 for a first
            // submission.
            int is_update = isValidObject(document_model) ? 1 : 0;

            // a newly picked image or an already uploaded valid document is required
            if ((imagePath != null) || (validate != null && validate.validUserDocumentModel(document_model, 5))) {
                // The Calendar is dereferenced here, after validExpiryDate has accepted it. Its
                // milliseconds go through getTimeStampInSecond, and the result is sent as
                // document_expiry.
                long timeStampInSecond = getTimeStampInSecond(expiary_date_calendar.getTimeInMillis());

                DrivingDocumentUploadRequestModel requestModel = new DrivingDocumentUploadRequestModel();
                requestModel.document_expiry = timeStampInSecond;
                requestModel.document_number = licenseNumber;
                // The type code "DL" is sent as it stands. The PAN card screen uses "PC" with the
                // same request model.
                requestModel.document_type = "DL";
                requestModel.is_update = is_update;

                hideKeyboard();

                // A new image is uploaded first so that its URL can fill requestModel.image.
                // Without a new image, the request goes out with image unset.
                if (imagePath != null) {
                    uploadImageToS3(requestModel);
                }
                else {
                    submitToServer(requestModel);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads both path tags, repeats the Validate and image-or-document checks, then uploads the
     * thumb and large files together under the folder from getFullBucketPath("license").
     */
    private void uploadImageToS3(final DrivingDocumentUploadRequestModel requestModel) {
        String imagePath = (String) iv_license_image.getTag(R.id.image_path_tag);
        String image_thumb_path = (String) iv_license_image.getTag(R.id.image_path_thumb_tag);

        try {
            UserModel user = getMainActivity().getUserModel();
            UserDocumentModel document_model = user.getDriving_license();
            Validate validate = getValidate();

            if (!isValidObject(validate)) {
                return;
            }

            if ((imagePath != null) || (validate != null && validate.validUserDocumentModel(document_model, 5))) {

                // The spinner is shown for the upload. The listener dismisses it, and
                // submitToServer shows it again for the web call.
                displayProgressBar(false);

                String fullBucketPath = user.getFullBucketPath("license");
                S3BucketHelper.S3BucketFile uploadFile = new S3BucketHelper.S3BucketFile(fullBucketPath, image_thumb_path, imagePath);
                uploadFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                    @Override
                    public void onUploadComplete(S3BucketHelper.S3BucketFile uploadedFile) {
                        printLog(uploadedFile.toString());
                        dismissProgressBar();

                        if (uploadedFile.isSuccess()) {
                            // Only a successful upload goes on to the server, carrying the
                            // large-image URL. A failed upload shows an error and stops the flow.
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
     * The fragment is the callback, so the reply arrives in onWebRequestResponse. An
     * IllegalAccessException clears the spinner here instead.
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
        // The spinner is cleared before the branch, so it clears on success and on failure.
        dismissProgressBar();

        if (webRequest.isSuccess()) {
            // Only the document-update request id is handled here. Other successful replies are
            // ignored.
            if (webRequest.getWebRequestId() == ID_UPDATE_DRIVER_DOCUMENTS) {
                handleDriverDocumentUploadResponse(webRequest);
            }
        } else {
            String errorMsg = webRequest.getErrorMessageFromResponse();

            if (isValidString(errorMsg)) {
                // A failure that has no error message shows nothing.
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    /**
     * Shows the server message, then stores the returned licence in the main activity. When the
     * reply has no data, the screen stays open.
     */
    private void handleDriverDocumentUploadResponse(WebRequest webRequest) {
        DriverDocumentsResponseModel documentsResponseModel = webRequest.getResponsePojo(DriverDocumentsResponseModel.class);

        if (isValidObject(documentsResponseModel)) {
            showCustomToast(documentsResponseModel.getMessage());

            UserDocumentModel driver_license = documentsResponseModel.getData();

            if (driver_license != null) {
                try {
                    getMainActivity().updateDriverLicense(driver_license);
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
     * Removing the picture does nothing. Picking one makes an 800x800 file under "large/" and a
     * 300x300 file under "thumb/", with a shared name from getImageNameAccortingToType("license").
     * Both paths are stored as tags for onSubmit and uploadImageToS3, and only the thumbnail is
     * displayed.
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
                    String imageName = getImageNameAccortingToType("license");
                    String bitmapPath = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + imageName);
                    String  bitmapPath_thumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + imageName);

                    iv_license_image.setTag(R.id.image_path_tag, bitmapPath);
                    iv_license_image.setTag(R.id.image_path_thumb_tag, bitmapPath_thumb);

                    ((AppBaseActivity) getContext()).loadImage(getContext(), iv_license_image, pb_image, bitmapPath_thumb, R.mipmap.driving_license);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }

    /**
     * The flag true is passed to DatePickerUtil as it stands. The chosen Calendar is stored as the
     * view's tag, which is the value submitted. The text is formatted with the pattern
     * "dd-MM-yyyy": two-digit day, two-digit month and four-digit year, joined by hyphens.
     */
    private void showDatePickerDialog(final TextView textView) {
        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                Date date = calendar.getTime();
                String dateString = new SimpleDateFormat("dd-MM-yyyy").format(date);

                textView.setTag(calendar);
                textView.setText(dateString);
            }
        });
    }

    @Override
    public void loggedInUserUpdate(UserModel user) {
        // Repaints the form from the updated user's licence document, using the same early returns
        // as the first fill.
        initializeUI();
    }
}
