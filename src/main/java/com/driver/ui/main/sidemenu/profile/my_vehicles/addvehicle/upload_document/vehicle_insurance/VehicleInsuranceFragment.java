/*
 * Lets the driver view, replace and resubmit a vehicle's insurance document along with its expiry
 * date. On creation it fills the screen from the TaxiModel passed in through setTaxiModel: the
 * stored image, the expiry date (kept as a Calendar in the date field's tag) and an Expired or
 * Rejected label. A picked photo is written as a large file and a thumbnail file, and their paths
 * are kept in the image view's tags. Submitting validates the input, uploads a newly picked image
 * to an S3 bucket first, then sends the document-update request. A successful response stores the
 * returned document in the shared TaxiModel and goes back.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_insurance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.UpdateTaxiDocumentRequestModel;
import com.driver.model.web_response.UpdateTaxiDocumentResponseModel;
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

public class VehicleInsuranceFragment extends AppBaseFragment {
    private static final String TAG = VehicleInsuranceFragment.class.getSimpleName();
 
    private RelativeLayout rl_banner;
    private TextView tv_submit;
    private TextView tv_expiry_date;
    private ImageView iv_insurance_image;
    private ImageView ic_camera;
    private ProgressBar pb_image;
    /**
     * Shared with the screen that opened this one. It must be set before the view is built,
     * because initializeComponent reads it through updateUi.
     */
    private TaxiModel taxiModel;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_vehicle_insurance;
    }

    @Override
    public void initializeComponent() {
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        tv_expiry_date = (TextView) getView().findViewById(R.id.tv_expiry_date);
        iv_insurance_image = (ImageView) getView().findViewById(R.id.iv_insurance_image);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        // The spinner stays hidden until updateUi starts an image load.
        updateViewVisibitity(pb_image, View.GONE);
        updateUi();
        setBannerHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
            case R.id.tv_expiry_date:
                hideKeyboard();
                showDatePickerDialog(tv_expiry_date);
                break;
            case R.id.ic_camera:
                hideKeyboard();
                showImagePickerDialog();
                break;
        }
    }

    private void updateUi() {
        // With no model, the fields keep their layout defaults and the date tag stays empty until
        // a date is picked.
        if (taxiModel == null) {
            return;
        }
        TaxiDocumentModel insurance_image = taxiModel.getInsurance_image();

        if (insurance_image != null) {
            checkExpired(insurance_image);
            insurance_image.getDocument_number();
            insurance_image.getExpiry();
            String image = insurance_image.getImage();
            tv_expiry_date.setText(insurance_image.getExpiryDate());
            // onSubmit reads the expiry back from this tag, so the tag, not the displayed text, is
            // what gets submitted.
            tv_expiry_date.setTag(insurance_image.getExpiryCalendar());

            // The spinner is shown before loading, and loadImage receives pb_image; an empty image
            // string hides the spinner again at once.
            updateViewVisibitity(pb_image, View.VISIBLE);
            if (isValidString(image)) {

                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_insurance_image, pb_image, image, R.drawable.map_grid_bg);

            } else {
                updateViewVisibitity(pb_image, View.GONE);

            }

        }


    }

    private void checkExpired(TaxiDocumentModel insurance_image) {
        // Expired is checked first, so a document that is both expired and rejected shows Expired;
        // any other document hides the label.
        TextView tv_expire=(TextView)getView().findViewById(R.id.tv_expire);
        if(insurance_image.isDocumentExpired()){
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        }else if(insurance_image.isDocumentRejected()){
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
         }else {
            tv_expire.setVisibility(View.GONE);
         }
    }

    private void setBannerHeight() {
        DeviceScreenModel deviceScreenModel = DeviceScreenModel.getInstance();
        // The height comes from the shared DeviceScreenModel singleton rather than from the layout
        // file.
        int height = deviceScreenModel.getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = height;
        rl_banner.setLayoutParams(layoutParams);

    }


    private void onSubmit() {
        try {
            Calendar expiry_calender = (Calendar) tv_expiry_date.getTag();
            TaxiDocumentModel insurance_image = taxiModel.getInsurance_image();
            // An existing document makes this an update, so is_update becomes 1; otherwise it is
            // 0.
            boolean isUpdate = isValidObject(insurance_image);

            // Set only by the image picker; null means no new photo was chosen.
            Object image_path = iv_insurance_image.getTag(R.id.image_path_tag);
            Validate validate = getValidate();
            if (isValidObject(validate) == false) {
                return;
            }

            // Without a new photo, the existing document must pass validTaxiDocument; with a new
            // photo, this check is skipped.
            if (image_path == null && validate.validTaxiDocument(insurance_image, 2) == false) {
                return;
            }

            // This runs even when a new photo was picked, so every submit needs a valid expiry
            // Calendar in the date field's tag.
            if (validate.validExpiryDate(expiry_calender) == false) {
                return;
            }

            /// All validation passed make request object
            final UpdateTaxiDocumentRequestModel requestModel = new UpdateTaxiDocumentRequestModel();
            // The Calendar's milliseconds are converted by getTimeStampInSecond before sending.
            requestModel.document_expiry = getTimeStampInSecond(expiry_calender.getTimeInMillis());
            // Fixed document-type code used by this insurance screen.
            requestModel.ducument_type = "IN";
            requestModel.taxi_id = taxiModel.getTaxi_id();
            requestModel.is_update = isUpdate ? 1 : 0;


            hideKeyboard();

            // A new photo goes to S3 first, and submitToServer then runs from the upload callback;
            // otherwise the request is sent without setting image.
            if (image_path != null) {
                uploadImageToS3(requestModel);

            } else {
                submitToServer(requestModel);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel requestModel) {
        try {
            UserModel userModel = getMainActivity().getUserModel();
            String originalPath = (String) iv_insurance_image.getTag(R.id.image_path_tag);
            String thumbPath = (String) iv_insurance_image.getTag(R.id.image_path_thumb_tag);
            //// Validate document
            TaxiDocumentModel insurance_image = taxiModel.getInsurance_image();
            Validate validate = getValidate();
            if (isValidObject(validate) == false) {
                return;
            }

            // On the onSubmit path originalPath is non-null, so this check is skipped there.
            if (originalPath == null && validate.validTaxiDocument(insurance_image, 2) == false) {
                return;

            }
            displayProgressBar(false);

            // Files go under the user's bucket folder for vehicle_insurance, and the helper
            // receives both the thumbnail path and the large-file path.
            String folderPath = userModel.getFullBucketPath("vehicle_insurance");
            S3BucketHelper.S3BucketFile file = new S3BucketHelper.S3BucketFile(folderPath, thumbPath, originalPath);
            file.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile file) {
                    printLog(file.toString());
                    // Progress is dismissed here before submitToServer shows it again for the web
                    // request.
                    dismissProgressBar();
                    if (file.isSuccess()) {
                        // Only the large file's URL is sent as the document image; a failed upload
                        // shows an error and sends nothing.
                        requestModel.image = file.getBucket_large_url();
                        submitToServer(requestModel);

                    } else {
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });
            S3BucketHelper helper = new S3BucketHelper(getContext(), userModel);
            helper.uploadFile(file);


        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Progress may already have been shown before the failure, so it is dismissed.
            dismissProgressBar();
        }
    }

    private void submitToServer(UpdateTaxiDocumentRequestModel requestModel) {
        try {
            displayProgressBar(false);
            // This fragment is the callback, and the reply arrives in onWebRequestResponse.
            getMainActivity().getWebRequestHelper().updateTaxiDocuments(requestModel, this);


        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }

    }


    @Override
    public void onWebRequestCall(WebRequest request) {
        super.onWebRequestCall(request);
    }

    @Override
    public void onWebRequestResponse(WebRequest request) {
        super.onWebRequestResponse(request);
        // Progress closes on every response, whether it succeeded or not.
        dismissProgressBar();
        if (request.isSuccess()) {
            switch (request.getWebRequestId()) {
                // update taxi documents request
                case ID_UPDATE_TAXI_DOCUMENTS:
                    handleVehicleInsuranceResponse(request);
                    break;
            }

        } else {
            // A failure with an empty or missing message shows nothing.
            String errorMessage = request.getErrorMessageFromResponse();
            if (isValidString(errorMessage)) {
                request.showInvalidResponse(errorMessage);
            }
        }
    }

    private void handleVehicleInsuranceResponse(WebRequest request) {
        UpdateTaxiDocumentResponseModel upDateDocumentResponseModel = request.getResponsePojo(UpdateTaxiDocumentResponseModel.class);
        if (isValidObject(upDateDocumentResponseModel)) {
            String msg = upDateDocumentResponseModel.getMessage();
            showCustomToast(msg);
            // Writes into the same TaxiModel the calling screen holds, so that screen sees the new
            // document after onBackPressed.
            taxiModel.setInsurance_image(upDateDocumentResponseModel.getData());
            getActivity().onBackPressed();
        }
    }


    private void showDatePickerDialog(final TextView textView) {
        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                Date date = calendar.getTime();

                // The text shows day, month and four-digit year separated by hyphens; the Calendar
                // itself goes into the tag for onSubmit.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String dateString = format.format(date);
                textView.setTag(calendar);
                textView.setText(dateString);

            }
        });
    }

    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation info) {
                dialog.dismiss();
                // The spinner shows while the picked file is resized and loaded.
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    String fileName = getImageNameAccortingToType("vehicle_insurance");
                    // Two copies are written, one requested at 800 by 800 and one at 300 by 300;
                    // they share a single generated file name under large/ and thumb/.
                    String orignal_path = info.getBitmapPathForUpload(getContext(), 800, 800, "large/" + fileName);
                    String thumb_path = info.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + fileName);
                    // onSubmit and uploadImageToS3 read these tags to decide on the upload and to
                    // perform it.
                    iv_insurance_image.setTag(R.id.image_path_tag, orignal_path);
                    iv_insurance_image.setTag(R.id.image_path_thumb_tag, thumb_path);
                    ((AppBaseActivity) getContext()).loadImage(getContext(), iv_insurance_image, pb_image, thumb_path, R.mipmap.pan_card);


                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProfilePicRemoved() {

            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }


    /**
     * Call this before the fragment is shown; the reference is stored as it is, not copied.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }

}
