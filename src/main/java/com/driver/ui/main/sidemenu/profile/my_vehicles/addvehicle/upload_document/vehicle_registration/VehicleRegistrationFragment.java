/*
 * Lets a driver view and submit the registration document for one vehicle: a registration number,
 * an expiry date and a photo. On setup the fields are filled from the taxi model given through
 * setTaxiModel. Submitting validates the inputs and builds an update request. If a new image was
 * picked, it is uploaded to an S3 bucket first, then the request is sent. A successful response
 * updates the taxi model, closes the screen and notifies the optional listener. The picked image
 * paths and the chosen expiry Calendar pass between steps as view tags, not fields.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_registration;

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
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.UpdateTaxiDocumentRequestModel;
import com.driver.model.web_response.UpdateTaxiDocumentResponseModel;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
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

public class VehicleRegistrationFragment extends AppBaseFragment
{
    private static final String TAG = VehicleRegistrationFragment.class.getSimpleName();

    private RelativeLayout rl_banner;
    private TextView tv_submit;
    private TypefaceEditText et_register_number;
    private TypefaceTextView tv_expiry_date;
    private ImageView iv_register_image;
    private ImageView ic_camera;
    private ProgressBar pb_image;
    private TaxiModel taxiModel;

    private AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener;

    @Override
    public void initializeComponent()
    {

        // Views are looked up through getView(), so this only works once the fragment's view has
        // been created.
        rl_banner = (RelativeLayout)getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView)getView().findViewById(R.id.tv_submit);
        et_register_number = (TypefaceEditText)getView().findViewById(R.id.et_register_number);
        tv_expiry_date = (TypefaceTextView)getView().findViewById(R.id.tv_expiry_date);
        iv_register_image = (ImageView) getView().findViewById(R.id.iv_register_image);
        ic_camera = (ImageView)getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        tv_submit.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        ic_camera.setOnClickListener(this);

        // The image progress bar stays hidden until an image load starts in updateUi or the
        // picker.
        updateViewVisibitity(pb_image,View.GONE);

        updateUi();
        setBannerHeight();
    }

    private void updateUi()
    {
        // Nothing in this fragment sets taxiModel, so the caller must call setTaxiModel before
        // setup or every field stays empty.
        if(taxiModel==null)
            return;

        TaxiDocumentModel document = taxiModel.getRegistration_image();

        // With no registration document yet, only the license plate number is prefilled as the
        // registration number; the expiry date and image stay empty.
        if(document == null)
        {
            String registrationNo = taxiModel.getLicense_plate_no();
            et_register_number.setText(registrationNo);
        }
        else
        {
            checkExpired(document);

            String registrationNo = document.getDocument_number();
            String imageUrl = document.getImage();

            tv_expiry_date.setText(document.getExpiryDate());
            // The expiry Calendar is stored as the view's tag so onSubmit can read it back without
            // parsing the displayed text; picking a new date replaces it.
            tv_expiry_date.setTag(document.getExpiryCalendar());
            et_register_number.setText(registrationNo);

            // The stored image is loaded only for a valid URL, with map_grid_bg as the
            // placeholder.
            if (isValidString(imageUrl))
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_register_image, pb_image, imageUrl, R.drawable.map_grid_bg);

        }

    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.fragment_vehicle_registration;
    }

    /**
     * Expired is checked before rejected, so a document that is both shows "Expired"; in every
     * other case the label is hidden.
     */
    private void checkExpired(TaxiDocumentModel document)
    {
        TextView tv_exprired= (TextView)getView().findViewById(R.id.tv_expire);

        if(document.isDocumentExpired())
        {
            tv_exprired.setText(getString(R.string.Expired));
            tv_exprired.setVisibility(View.VISIBLE);
        }
        else if(document.isDocumentRejected())
        {
            tv_exprired.setText(getString(R.string.Rejected));
            tv_exprired.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_exprired.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from views other than these three ids fall through the switch and are ignored.
        switch (v.getId())
        {
            case R.id.ic_camera:
                showImagePickerDialog();
                break;

            case R.id.tv_expiry_date:
                showDatePickerDialog(tv_expiry_date);
                break;

            case R.id.tv_submit:
                onSubmit();
                break;
        }
    }

    private void onSubmit()
    {
        try
        {
            String document_number =  et_register_number.getText().toString().trim();
            Calendar document_expiry = null;

            // The tag is null until a date is loaded from the document or picked, so
            // document_expiry stays null then; the request below is only built after
            // validExpiryDate accepts it.
            Object expiry = tv_expiry_date.getTag();
            if (expiry instanceof Calendar)
                document_expiry = (Calendar) expiry;

            Validate validation = getValidate();
            if(!isValidObject(validation))
                return;

            // A failed check returns without further action here; any message is left to the
            // Validate helper.
            if(validation.validDocumentNumber(document_number, 1) == false )
            {
                return;
            }

            TaxiDocumentModel document = taxiModel.getRegistration_image();

            // isUpdate is true when the taxi already has a registration document, and is sent
            // below as is_update 1 or 0.
            boolean isUpdate = isValidObject(document);
            Object image = iv_register_image.getTag(R.id.image_path_tag);
            // The existing document is checked only when no new image has been picked; a picked
            // image alone satisfies the image requirement.
            if(image == null && validation.validTaxiDocument(document , 1) == false)
                return;

            if(validation.validExpiryDate(document_expiry) == false)
                return;


            UpdateTaxiDocumentRequestModel model = new UpdateTaxiDocumentRequestModel();
            // The expiry is sent as the Calendar's epoch milliseconds passed through
            // getTimeStampInSecond.
            model.document_expiry = getTimeStampInSecond(document_expiry.getTimeInMillis());
            model.document_number = document_number;
            model.ducument_type = "RE";
            model.taxi_id = taxiModel.getTaxi_id();
            model.is_update = (isUpdate ? 1 : 0);

            hideKeyboard();

            // a newly picked image is uploaded first, then the document is submitted
            if(image!=null)
                uploadImageToS3(model);
            else
                submitToServer(model);


        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reads the large and thumbnail paths tagged by showImagePickerDialog and uploads both under
     * the user's vehicle_registration bucket path. On success, the large-image URL becomes
     * model.image before the request is sent.
     */
    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel model)
    {
        try
        {
            UserModel user = getMainActivity().getUserModel();

            String path = (String) iv_register_image.getTag(R.id.image_path_tag);
            String path_thumb = (String) iv_register_image.getTag(R.id.image_path_thumb_tag);

            TaxiDocumentModel document = taxiModel.getRegistration_image();

            //check image
            Validate validation = getValidate();
            if(!isValidObject(validation))
                return;

            // The image check repeats the one in onSubmit, so this method also refuses to start
            // without a picked path or a valid existing document.
            if(path == null && validation.validTaxiDocument(document , 1) == false)
                return;

            // The progress bar shown here is dismissed in the upload callback, or in the catch
            // block if setup throws.
            displayProgressBar(false);

            S3BucketHelper.S3BucketFile bucketFile= new S3BucketHelper.S3BucketFile(
                    user.getFullBucketPath("vehicle_registration"),
                    path_thumb,
                    path
            );

            bucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener()
            {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile file)
                {
                    printLog(file.toString());

                    // The bar is dismissed before submitToServer, which shows it again for the web
                    // request.
                    dismissProgressBar();
                    if (file.isSuccess())
                    {
                           model.image = file.getBucket_large_url();
                           submitToServer(model);
                    }
                    else
                    {
                        // On a failed upload the document request is not sent, and the user has to
                        // submit again.
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });

            S3BucketHelper s3bucket = new S3BucketHelper(getContext(), user);
            s3bucket.uploadFile(bucketFile);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
           dismissProgressBar();
        }
    }

    /**
     * Passing this as the callback routes the result to onWebRequestResponse, where the progress
     * bar is dismissed.
     */
    private void submitToServer(UpdateTaxiDocumentRequestModel model)
    {
        try
        {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().updateTaxiDocuments(model, this);

        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webrequest)
    {
        super.onWebRequestCall(webrequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest)
    {
        super.onWebRequestResponse(webRequest);
        // The progress bar is dismissed for every response, successful or not, before the result
        // is inspected.
        dismissProgressBar();
        if (webRequest.isSuccess())
        {
            switch (webRequest.getWebRequestId())
            {
                // Only the update-document request id is handled; other successful responses are
                // ignored.
                case ID_UPDATE_TAXI_DOCUMENTS:
                    handleVehicleRegisterationResponse(webRequest);
                    break;
            }
        }
        else
        {
            String errorStr = webRequest.getErrorMessageFromResponse();
            // An error is shown only when the response carries a non-empty message; otherwise a
            // failure passes silently.
            if (isValidString(errorStr))
                webRequest.showInvalidResponse(errorStr);
        }
    }


    /**
     * The stored taxiModel is the caller's object, so setting the plate number and registration
     * document here changes that same model. The listener then receives it after the screen is
     * closed.
     */
    private void handleVehicleRegisterationResponse(WebRequest webRequest)
    {
        UpdateTaxiDocumentResponseModel responsePojo = webRequest.getResponsePojo(UpdateTaxiDocumentResponseModel.class);
        if (isValidObject(responsePojo))
        {
            showCustomToast(responsePojo.getMessage());
            // update taxi plate no.
            taxiModel.setLicense_plate_no(responsePojo.getData().getDocument_number());
            taxiModel.setRegistration_image(responsePojo.getData());

            // The screen is closed before the listener is called; the listener still gets the
            // updated taxiModel through the field.
            getActivity().onBackPressed();

            if(onTaxiUpdatedListener!=null)
                onTaxiUpdatedListener.onTaxiEdited(taxiModel);

        }
    }


    /**
     * The banner height comes from the DeviceScreenModel singleton's profile banner height,
     * replacing the layout's own height.
     */
    private void setBannerHeight()
    {
        int height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = height;
        rl_banner.setLayoutParams(layoutParams);
    }

    /**
     * The chosen date is shown as two-digit day, two-digit month and four-digit year, joined by
     * hyphens. The Calendar itself is stored as the tag that onSubmit reads.
     */
    private void showDatePickerDialog(final TextView textView)
    {
        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar selectedCal) {
                Date date = selectedCal.getTime();
                String DATE_FORMAT = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                String selectedDate = sdf.format(date);
                textView.setTag(selectedCal);
                textView.setText(selectedDate);
            }
        });
    }



    /**
     * Each picked image is saved as two scaled copies with the same name: an 800 by 800 copy under
     * "large/" and a 300 by 300 copy under "thumb/". Both paths are tagged on the image view, and
     * the thumbnail is shown as the preview.
     */
    private void showImagePickerDialog()
    {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner()
        {
            @Override
            public void onProfilePicSelected(FileInformation info)
            {
                dialog.dismiss();
                // The progress bar is shown while the thumbnail preview loads into the image view.
                updateViewVisibitity(pb_image , View.VISIBLE);
                try
                {
                    String IMAGE_NAME = getImageNameAccortingToType("vehicle_registration");
                    String bitmapPath = info.getBitmapPathForUpload(getContext(), 800, 800, "large/" + IMAGE_NAME);
                    String path_thumb = info.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + IMAGE_NAME);
                    iv_register_image.setTag(R.id.image_path_tag,bitmapPath);
                    iv_register_image.setTag(R.id.image_path_thumb_tag,path_thumb);
                    ((AppBaseActivity) getContext()).loadImage(getContext(), iv_register_image, pb_image, path_thumb, R.drawable.map_grid_bg);
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

            // Removing the picture does nothing, so any previously tagged paths remain and would
            // still be uploaded.
            @Override
            public void onProfilePicRemoved()
            {

            }

        });
        dialog.showDialog(getContext(), getChildFm());
    }

    public TaxiModel getTaxiModel() {
        return taxiModel;
    }

    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }

    public AddVehicleFragment.OnTaxiUpdatedListener getOnTaxiUpdatedListener() {
        return onTaxiUpdatedListener;
    }

    /**
     * The listener is optional; when it is null, a successful update still closes the screen but
     * notifies no one.
     */
    public void setOnTaxiUpdatedListener(AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener) {
        this.onTaxiUpdatedListener = onTaxiUpdatedListener;
    }
}
