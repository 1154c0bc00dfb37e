/*
 * Lets the driver view and replace a vehicle's permit document, an image plus an expiry date, held
 * in the TaxiModel passed to setTaxiModel. initializeComponent binds the views, makes this
 * fragment their click handler and fills them from the model's permit document. The expiry
 * Calendar is kept in the expiry TextView's tag, and the picked image's large and thumbnail paths
 * in tags on the permit ImageView; onSubmit reads both back. A newly picked image is uploaded
 * through S3BucketHelper before the update request is sent; otherwise the request goes out
 * directly, and a successful reply replaces the model's document and closes the screen.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_permit;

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

public class VehiclePermitFragment extends AppBaseFragment
{
    private ImageView iv_permit_image;
    private RelativeLayout rl_banner;
    private TextView tv_expiry_date;
    private TextView tv_submit;
    /**
     * Vehicle being edited; handleVehiclePermitResponse writes the server's returned permit
     * document back into this same object.
     */
    private TaxiModel taxiModel;
    private ImageView ic_camera;
    /**
     * Spinner over the permit image; hidden at start and shown while an existing or newly picked
     * image loads.
     */
    private ProgressBar pb_image;

    @Override
    public void initializeComponent()
    {
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        tv_expiry_date = (TextView) getView().findViewById(R.id.tv_expiry_date);
        iv_permit_image = (ImageView) getView().findViewById(R.id.iv_permit_image);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        // One listener serves all three views; onClick tells them apart by view id.
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        updateViewVisibitity(pb_image, View.GONE);

        // updateUi needs the views bound above and taxiModel already set; with no model or no
        // permit document the fields stay empty and no date tag is set.
        updateUi();
        setBannerHeight();
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.fragment_vehicle_permit;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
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
     * Overrides the banner height from the layout with the shared profile banner height from the
     * DeviceScreenModel singleton; the params must be set back on the view for the new height to
     * apply.
     */
    private void setBannerHeight()
    {
        DeviceScreenModel screenModel = DeviceScreenModel.getInstance();
        int profileBannerHeight = screenModel.getProfileBannerHeight();

        ViewGroup.LayoutParams params = rl_banner.getLayoutParams();
        params.height = profileBannerHeight;
        rl_banner.setLayoutParams(params);
    }

    /**
     * Shows the existing permit document: the status label, the expiry as text and as the Calendar
     * tag that onSubmit reads, and the stored image if it has a URL.
     */
    private void updateUi()
    {
        if (taxiModel == null)
            return;

        TaxiDocumentModel permit_image = taxiModel.getPermit_image();
        if (permit_image == null)
            return;

        checkExpired(permit_image);

        permit_image.getDocument_number();
        permit_image.getExpiry();
        String image = permit_image.getImage();

        tv_expiry_date.setText(permit_image.getExpiryDate());
        // onSubmit validates and sends the tag, not the text, so both must come from the same
        // document.
        tv_expiry_date.setTag(permit_image.getExpiryCalendar());
        // The spinner is handed to loadImage below; when there is no image URL it is hidden again
        // at once.
        updateViewVisibitity(pb_image, View.VISIBLE);

        if (isValidString(image))
        {
            AppBaseActivity baseActivity = (AppBaseActivity) getContext();
            baseActivity.loadImage(getContext(), iv_permit_image, pb_image, image, R.drawable.map_grid_bg);
        }
        else
        {
            updateViewVisibitity(pb_image, View.GONE);
        }
    }

    /**
     * Expired is checked before rejected, so a document that is both shows only Expired; one that
     * is neither hides the label.
     */
    private void checkExpired(TaxiDocumentModel document)
    {
        TextView tv_expire = (TextView) getView().findViewById(R.id.tv_expire);

        if (document.isDocumentExpired())
        {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        }
        else if (document.isDocumentRejected())
        {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_expire.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the update request from the tagged state. When a new image path is tagged, the check
     * on the existing document is skipped since it is being replaced; the expiry date is always
     * validated. is_update is 1 when the model already holds a permit document and 0 otherwise, so
     * a vehicle with no permit yet sends 0.
     */
    private void onSubmit()
    {
        try
        {
            // Set either by updateUi from the stored document or by the date picker; otherwise it
            // is null here.
            Calendar expiry_date = (Calendar) tv_expiry_date.getTag();
            Object image_path = iv_permit_image.getTag(R.id.image_path_tag);
            TaxiDocumentModel permit_image = taxiModel.getPermit_image();
            boolean is_update = isValidObject(permit_image);

            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            // 3 is the permit document type for validation
            if (image_path == null && !validate.validTaxiDocument(permit_image, 3)) return;
            if (!validate.validExpiryDate(expiry_date)) return;

            final UpdateTaxiDocumentRequestModel requestModel = new UpdateTaxiDocumentRequestModel();
            // The Calendar's milliseconds are converted by getTimeStampInSecond before sending.
            requestModel.document_expiry = getTimeStampInSecond(expiry_date.getTimeInMillis());
            requestModel.ducument_type = "PE";
            requestModel.taxi_id = taxiModel.getTaxi_id();
            requestModel.is_update = is_update ? 1 : 0;
            hideKeyboard();

            // With a new image the request is completed and sent only after the upload finishes;
            // without one it is sent now with no image field set.
            if (image_path != null)
            {
                uploadImageToS3(requestModel);
            }
            else
            {
                submitToServer(requestModel);
            }
        }
        catch (IllegalAccessException e) { e.printStackTrace(); }
    }

    /**
     * Uploads the picked large and thumbnail files under the user's vehicle_permit bucket path
     * and, only when the upload succeeds, puts the large file's URL into the request and passes it
     * to submitToServer. The request is final so the listener can fill it in later. The progress
     * bar shown here is dismissed in the callback, before submitToServer shows it again, or in the
     * catch if setup throws.
     */
    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel requestModel)
    {
        try
        {
            UserModel userModel = getMainActivity().getUserModel();
            String image_path = (String) iv_permit_image.getTag(R.id.image_path_tag);
            String thumb_image_path = (String) iv_permit_image.getTag(R.id.image_path_thumb_tag);
            TaxiDocumentModel permit_image = taxiModel.getPermit_image();

            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            if (image_path == null && !validate.validTaxiDocument(permit_image, 3)) return;

            displayProgressBar(false);
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile(userModel.getFullBucketPath("vehicle_permit"), thumb_image_path, image_path);
            s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener()
            {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile s3BucketFile)
                {
                    printLog(s3BucketFile.toString());
                    dismissProgressBar();

                    if (s3BucketFile.isSuccess())
                    {
                        requestModel.image = s3BucketFile.getBucket_large_url();
                        submitToServer(requestModel);
                    }
                    else
                    {
                        // A failed upload sends nothing to the server; the user has to submit
                        // again.
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });

            S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext(), userModel);
            s3BucketHelper.uploadFile(s3BucketFile);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            dismissProgressBar();
        }

    }

    /**
     * Sends the update with this fragment as the callback target; the reply arrives in
     * onWebRequestResponse, which dismisses the progress bar shown here.
     */
    private void submitToServer(UpdateTaxiDocumentRequestModel requestModel)
    {
        try
        {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().updateTaxiDocuments(requestModel, this);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest)
    {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest)
    {
        // The progress bar is dismissed for every reply. Only ID_UPDATE_TAXI_DOCUMENTS successes
        // are handled; a failure shows the server's message only when it is non-empty.
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();

        if (webRequest.isSuccess())
        {
            switch (webRequest.getWebRequestId())
            {
                // update taxi document request
                case ID_UPDATE_TAXI_DOCUMENTS:
                    handleVehiclePermitResponse(webRequest);
                    break;
            }
        }
        else
        {
            String errorMessageFromResponse = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMessageFromResponse))
            {
                webRequest.showInvalidResponse(errorMessageFromResponse);
            }
        }

    }

    /**
     * On a parsed reply, shows its message, replaces the model's permit document with the returned
     * one and leaves via back navigation; if the reply does not parse, the screen stays open.
     */
    private void handleVehiclePermitResponse(WebRequest webRequest)
    {
        UpdateTaxiDocumentResponseModel responsePojo = webRequest.getResponsePojo(UpdateTaxiDocumentResponseModel.class);
        if (isValidObject(responsePojo))
        {
            showCustomToast(responsePojo.getMessage());
            taxiModel.setPermit_image(responsePojo.getData());
            getActivity().onBackPressed();
        }
    }

    /**
     * The picked Calendar goes into the TextView's tag for onSubmit and its text form, two-digit
     * day and month and four-digit year joined by dashes, into the visible text, so the two stay
     * in step.
     */
    private void showDatePickerDialog(final TextView textView)
    {
        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(Calendar calendar)
            {
                Date time = calendar.getTime();
                String date_text = new SimpleDateFormat("dd-MM-yyyy").format(time);
                textView.setTag(calendar);
                textView.setText(date_text);
            }
        });
    }

    /**
     * After a pick, writes two copies of the image from one name made for the vehicle_permit type:
     * one built with 800, 800 under a large/ prefix and one with 300, 300 under thumb/. Their
     * paths become tags on the permit ImageView, which is what sends onSubmit down the upload
     * path, and the thumbnail is shown as the preview.
     */
    private void showImagePickerDialog()
    {
        final ProfilePicDialog profilePicDialog = ProfilePicDialog.getNewInstance(false);
        profilePicDialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner()
        {
            @Override
            public void onProfilePicSelected(FileInformation fileInfo)
            {
                profilePicDialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);

                try
                {
                    String imageName = getImageNameAccortingToType("vehicle_permit");
                    String image_path = fileInfo.getBitmapPathForUpload(getContext(), 800, 800, "large/" + imageName);
                    String thumb_image_path = fileInfo.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + imageName);
                    iv_permit_image.setTag(R.id.image_path_tag, image_path);
                    iv_permit_image.setTag(R.id.image_path_thumb_tag, thumb_image_path);

                    AppBaseActivity baseActivity = (AppBaseActivity) getContext();
                    baseActivity.loadImage(getContext(), iv_permit_image, pb_image, thumb_image_path, R.drawable.map_grid_bg);
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

            // Removal does nothing; paths already tagged on the ImageView stay set.
            @Override
            public void onProfilePicRemoved()
            {

            }
        });

        profilePicDialog.showDialog(getContext(), getChildFm());
    }

    /**
     * Must be called before initializeComponent for the existing permit to be shown; onSubmit also
     * reads this model directly.
     */
    public void setTaxiModel(TaxiModel taxiModel) { this.taxiModel = taxiModel; }
}
