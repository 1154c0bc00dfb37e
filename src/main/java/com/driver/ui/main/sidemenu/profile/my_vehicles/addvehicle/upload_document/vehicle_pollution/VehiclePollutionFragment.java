/*
 * Lets the driver view and replace a vehicle's pollution document, an image plus an expiry date,
 * held in the TaxiModel passed to setTaxiModel. initializeComponent binds the views, routes their
 * taps through onClick and fills them from the model's pollution document. The expiry Calendar is
 * kept in the expiry TextView's tag and the picked image's large and thumbnail paths in tags on
 * the pollution ImageView; onSubmit reads both back. A new image is uploaded through
 * S3BucketHelper before the update request is sent, otherwise the request is sent at once; a
 * successful reply replaces the model's document and closes the screen.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_pollution;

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

public class VehiclePollutionFragment extends AppBaseFragment
{
    private ImageView iv_pollution_image;
    private RelativeLayout rl_banner;
    private TextView tv_expiry_date;
    private TextView tv_submit;
    /**
     * Vehicle being edited; handleVehiclePollutionResponse writes the server's returned pollution
     * document back into this same object.
     */
    private TaxiModel taxiModel;
    private ImageView ic_camera;
    /**
     * Spinner over the pollution image; hidden at start and shown once an image is picked.
     */
    private ProgressBar pb_image;

    @Override
    public void initializeComponent()
    {
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        tv_expiry_date = (TextView) getView().findViewById(R.id.tv_expiry_date);
        iv_pollution_image = (ImageView) getView().findViewById(R.id.iv_pollution_image);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        // The fragment is the listener for all three views; onClick separates them by id.
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        updateViewVisibitity(pb_image, View.GONE);

        // Runs after the views are bound and needs taxiModel set first; with no model or no
        // pollution document nothing is filled and the expiry tag stays null.
        updateUi();
        setBannerHeight();
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.fragment_vehicle_pollution;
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
     * Replaces the banner height from the layout with the profile banner height from the
     * DeviceScreenModel singleton; setting the params back is what applies it.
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
     * Shows the existing pollution document: status label, expiry as Calendar tag and text, and
     * the stored image when it has a URL.
     */
    private void updateUi()
    {
        if (taxiModel == null)
            return;

        TaxiDocumentModel polution_image = taxiModel.getPolution_image();
        if (polution_image == null)
            return;

        checkExpired(polution_image);
        polution_image.getDocument_number();
        polution_image.getExpiry();
        // onSubmit sends this tag rather than the text, so both are taken from the same document.
        tv_expiry_date.setTag(polution_image.getExpiryCalendar());
        tv_expiry_date.setText(polution_image.getExpiryDate());
        String image = polution_image.getImage();

        // Without an image URL the ImageView is left as it is and no load starts.
        if (isValidString(image))
        {
            AppBaseActivity baseActivity = (AppBaseActivity) getContext();
            baseActivity.loadImage(getContext(), iv_pollution_image, pb_image, image, R.drawable.map_grid_bg);
        }
    }

    /**
     * Expired wins over rejected, so a document that is both is labelled Expired; one that is
     * neither hides the label.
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
     * Builds the update request from the tagged state. A tagged new image skips the check on the
     * existing document, which it replaces; the expiry date is always checked. is_update is 1 when
     * the model already holds a pollution document and 0 otherwise, so a first upload sends 0.
     */
    private void onSubmit()
    {
        try
        {
            // Set by updateUi from the stored document or by the date picker; otherwise null.
            Calendar expiry_date = (Calendar) tv_expiry_date.getTag();
            Object image_path = iv_pollution_image.getTag(R.id.image_path_tag);
            TaxiDocumentModel polution_image = taxiModel.getPolution_image();
            boolean is_update = isValidObject(polution_image);

            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            // 4 is the pollution document type for validation
            if (image_path == null && !validate.validTaxiDocument(polution_image, 4)) return;
            if (!validate.validExpiryDate(expiry_date)) return;

            final UpdateTaxiDocumentRequestModel requestModel = new UpdateTaxiDocumentRequestModel();
            // The Calendar's milliseconds pass through getTimeStampInSecond before sending.
            requestModel.document_expiry = getTimeStampInSecond(expiry_date.getTimeInMillis());
            requestModel.ducument_type = "PO";
            requestModel.taxi_id = taxiModel.getTaxi_id();
            requestModel.is_update = is_update ? 1 : 0;
            hideKeyboard();

            // A new image makes sending wait for the upload; otherwise the request goes out now
            // with no image field set.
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
     * Uploads the picked large and thumbnail files under the user's pollution bucket path; only on
     * success does the large file's URL go into the final request before submitToServer. The
     * progress bar shown here is dismissed in the callback, before submitToServer shows it again,
     * or in the catch if setup throws.
     */
    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel requestModel)
    {
        // The tags are read before the try, so they are taken even when getMainActivity throws.
        String image_path = (String) iv_pollution_image.getTag(R.id.image_path_tag);
        String thumb_image_path = (String) iv_pollution_image.getTag(R.id.image_path_thumb_tag);
        TaxiDocumentModel polution_image = taxiModel.getPolution_image();

        try
        {
            UserModel userModel = getMainActivity().getUserModel();
            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            if (image_path == null && !validate.validTaxiDocument(polution_image, 4)) return;

            displayProgressBar(false);
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile(userModel.getFullBucketPath("pollution"), thumb_image_path, image_path);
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
                        // After a failed upload nothing reaches the server; the user must submit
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
     * Sends the update with this fragment as callback; onWebRequestResponse later dismisses the
     * progress bar shown here.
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
        // The progress bar is dismissed on every reply. Only ID_UPDATE_TAXI_DOCUMENTS successes
        // are handled; failures show the server's message only when it is non-empty.
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();

        if (webRequest.isSuccess())
        {
            switch (webRequest.getWebRequestId())
            {
                // update taxi document request
                case ID_UPDATE_TAXI_DOCUMENTS:
                    handleVehiclePollutionResponse(webRequest);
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
     * On a parsed reply, shows its message, stores the returned pollution document in the model
     * and goes back; an unparsed reply keeps the screen open.
     */
    private void handleVehiclePollutionResponse(WebRequest webRequest)
    {
        UpdateTaxiDocumentResponseModel responsePojo = webRequest.getResponsePojo(UpdateTaxiDocumentResponseModel.class);
        if (isValidObject(responsePojo))
        {
            showCustomToast(responsePojo.getMessage());
            taxiModel.setPolution_image(responsePojo.getData());
            getActivity().onBackPressed();
        }
    }

    /**
     * Stores the picked Calendar as the TextView's tag for onSubmit and shows it as two-digit day,
     * two-digit month and four-digit year joined by dashes.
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
     * After a pick, writes two copies from one name made for the pollution type, one built with
     * 800, 800 under large/ and one with 300, 300 under thumb/. Tagging their paths on the
     * ImageView is what sends onSubmit down the upload path; the thumbnail is loaded as the
     * preview.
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
                    String imageName = getImageNameAccortingToType("pollution");
                    String image_path = fileInfo.getBitmapPathForUpload(getContext(), 800, 800, "large/" + imageName);
                    String thumb_image_path = fileInfo.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + imageName);
                    iv_pollution_image.setTag(R.id.image_path_tag, image_path);
                    iv_pollution_image.setTag(R.id.image_path_thumb_tag, thumb_image_path);

                    AppBaseActivity baseActivity = (AppBaseActivity) getContext();
                    baseActivity.loadImage(getContext(), iv_pollution_image, pb_image, thumb_image_path, R.drawable.map_grid_bg);
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

            // Removal does nothing; any tagged paths stay set.
            @Override
            public void onProfilePicRemoved()
            {

            }
        });
        profilePicDialog.showDialog(getContext(), getChildFm());
    }

    /**
     * Must be called before initializeComponent for the existing document to be shown; onSubmit
     * and the upload read this model directly.
     */
    public void setTaxiModel(TaxiModel taxiModel) { this.taxiModel = taxiModel; }
}
