/*
 * Shows a form for adding a new vehicle or editing an existing one, and sends it to the server. On
 * start it fetches brands, then colors once the brand reply arrives, and it fetches models
 * whenever a brand is chosen or an edited taxi already has one. Each choice is kept as a model
 * object in the tag of its text view, and onContinue reads those tags back. On submit the fields
 * are checked, a newly picked photo is uploaded to S3 first, and then an add or update request is
 * sent. A successful reply becomes the current taxiModel and leads either to the document upload
 * screen or back to the caller.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.torvenex.TypefaceEditText;
import com.torvenex.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.TaxiBrandModel;
import com.driver.model.TaxiColorModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModalTypesModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.TaxiRequestModel;
import com.driver.model.web_response.TaxiBrandsResponseModel;
import com.driver.model.web_response.TaxiColorResponseModel;
import com.driver.model.web_response.TaxiModelsResponseModel;
import com.driver.model.web_response.TaxiResponseModel;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddVehicleFragment extends AppBaseFragment implements View.OnClickListener {


    //region Variable Declaration

    private ImageView iv_vehicle_image, ic_camera;
    /**
     * The text of these views is for display only; the chosen TaxiBrandModel, TaxiModalTypesModel,
     * TaxiColorModel or year string is stored as the view's tag, and onContinue reads the tags.
     */
    private TypefaceTextView tv_vehicle_brand, tv_vehicle_model, tv_vehicle_year, tv_vehicle_color;
    /**
     * These lists are created once in findViews and then cleared and refilled in place by the
     * response handlers, so a dialog opened before a reply arrives finds an empty list.
     */
    private List<TaxiBrandModel> brandList;
    private List<TaxiModalTypesModel> modelList;
    private List<TaxiColorModel> colorList;
    private TypefaceEditText et_plate_number;
    private TextView tv_submit;
    private RelativeLayout rl_banner;
    private OnTaxiUpdatedListener onTaxiUpdatedListener;
    /**
     * Set through setTaxiModel for editing and replaced by the first taxi in each successful add
     * or update reply; when it is non-null, a submit becomes an update and the document screen can
     * open.
     */
    private TaxiModel taxiModel;
    private ProgressBar pb_image;
    private CardView cv_doc_layout;

    public boolean isOpenAuto = false;
    /**
     * When true, taxiModel must already be set before initializeComponent runs, because updateUi
     * reads it right away.
     */
    public boolean openForEdit = false;
    //endregion

    //region Base Method(s)
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_add_vehicle;
    }

    @Override
    public void initializeComponent() {
        // findViews must run first because init, getBrands' handlers and updateUi all use the
        // views and lists it sets up; updateUi may start a model request while the brand request
        // is still pending.
        findViews();
        init();
        getBrands();
        updateUi();
    }

    //endregion

    //region Custom Method(s)
    private void findViews() {
        iv_vehicle_image = getView().findViewById(R.id.iv_vehicle_image);
        ic_camera = getView().findViewById(R.id.ic_camera);
        tv_vehicle_brand = getView().findViewById(R.id.tv_vehicle_brand);
        tv_vehicle_model = getView().findViewById(R.id.tv_vehicle_model);
        tv_vehicle_year = getView().findViewById(R.id.tv_vehicle_year);
        tv_vehicle_color = getView().findViewById(R.id.tv_vehicle_color);
        et_plate_number = getView().findViewById(R.id.et_plate_number);
        tv_submit = getView().findViewById(R.id.tv_submit);
        rl_banner = getView().findViewById(R.id.rl_banner);
        cv_doc_layout = getView().findViewById(R.id.cv_doc_layout);
        pb_image = getView().findViewById(R.id.pb_image);
        brandList = new ArrayList<>();
        modelList = new ArrayList<>();
        colorList = new ArrayList<>();
        // The image spinner stays hidden until updateUi or the image picker starts loading a
        // picture.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();

        tv_submit.setOnClickListener(this);
        tv_vehicle_brand.setOnClickListener(this);
        tv_vehicle_model.setOnClickListener(this);
        tv_vehicle_year.setOnClickListener(this);
        tv_vehicle_color.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        cv_doc_layout.setOnClickListener(this);
    }

    /**
     * Sets the banner's height to the profile banner height held by the DeviceScreenModel
     * singleton; setLayoutParams is needed so the changed height takes effect.
     */
    private void setBannerHeight() {
        int height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = height;
        rl_banner.setLayoutParams(layoutParams);
    }

    /**
     * In add mode this only hides the document card. In edit mode it fills each field from
     * taxiModel and stores the same model objects as tags, so an untouched field is submitted with
     * its current value.
     */
    private void updateUi() {

        if (!openForEdit) {

            cv_doc_layout.setVisibility(View.GONE);

        } else {
            TaxiDocumentModel taxiDocumentModel = taxiModel.getTaxi_image();

            if (taxiDocumentModel != null) {

                // The spinner is shown before loading and is handed to loadImage; it is hidden
                // here only when the stored URL is not a valid string.
                updateViewVisibitity(pb_image, View.VISIBLE);
                String url = taxiDocumentModel.getImage();
                if (isValidString(url)) {
                    ((AppBaseActivity) getContext())
                            .loadImage(getContext(), iv_vehicle_image, pb_image,
                                    url, R.drawable.map_grid_bg);
                } else {
                    updateViewVisibitity(pb_image, View.GONE);
                }
            }

            String plate_no = taxiModel.getLicense_plate_no();
            if (plate_no != null)
                et_plate_number.setText(plate_no);

            TaxiBrandModel taxiBrandModel = taxiModel.getBrand();
            if (taxiBrandModel != null) {
                tv_vehicle_brand.setText(taxiBrandModel.getBrand_name());
                tv_vehicle_brand.setTag(taxiBrandModel);
                // The brand's models are fetched so the model can be changed without picking the
                // brand again.
                getModels();
            }

            TaxiColorModel taxiColorModel = taxiModel.getColor();
            if (taxiColorModel != null) {
                tv_vehicle_color.setText(taxiColorModel.getName());
                tv_vehicle_color.setTag(taxiColorModel);
            }

            // A year of 0 counts as unset, so the field keeps its placeholder text.
            long year = taxiModel.getYear();
            if (year != 0) {
                tv_vehicle_year.setText(String.valueOf(year));
            }

            TaxiModalTypesModel taxiModalTypesModel = taxiModel.getModel();
            if (isValidObject(taxiModalTypesModel)) {
                tv_vehicle_model.setText(taxiModalTypesModel.getModel_name());
                tv_vehicle_model.setTag(taxiModalTypesModel);
            }

            cv_doc_layout.setVisibility(View.VISIBLE);
            // In edit mode the document card is shown and the submit button reads Update.
            tv_submit.setText(getString(R.string.Update));
        }

    }

    @Override
    public void onClick(View view) {

        // Every case hides the soft keyboard before it opens a dialog, the picker or another
        // screen.
        switch (view.getId()) {

            case R.id.tv_vehicle_brand:
                hideKeyboard();
                showDataDialog("Select Brand", tv_vehicle_brand, brandList);
                break;

            case R.id.tv_vehicle_model:
                hideKeyboard();
                showDataDialog("Select Model", tv_vehicle_model, modelList);
                break;
            case R.id.tv_vehicle_year:
                hideKeyboard();
                // The year list is rebuilt on each click from the current calendar year.
                showDataDialog("Select Year", tv_vehicle_year, getYear());
                break;
            case R.id.tv_vehicle_color:
                hideKeyboard();
                showDataDialog("Select Color", tv_vehicle_color, colorList);
                break;

            case R.id.ic_camera:
                hideKeyboard();
                showImagePickerDialog();
                break;

            case R.id.tv_submit:
                hideKeyboard();
                onContinue();
                break;
            case R.id.cv_doc_layout:
                hideKeyboard();
                addUploadDocumentFragment();
                break;

        }

    }

    /**
     * Checks come in a fixed order, and the first one that fails ends the method: photo, plate,
     * brand, model for that brand, year, color. A photo is required only when there is no
     * taxiModel. With a taxiModel and no new photo, the taxi's existing image is checked through
     * validTaxiDocument instead.
     */
    private void onContinue() {
        try {
            // This tag holds the local path of a photo picked in showImagePickerDialog; null means
            // no new photo was chosen.
            Object path = iv_vehicle_image.getTag(R.id.image_path_tag);
            String year = tv_vehicle_year.getText().toString().trim();
            String licenceNumber = et_plate_number.getText().toString().trim();
            Validate validate = getValidate();
            if (validate == null)
                return;
            if (path == null) {
                if (taxiModel == null) {
                    showErrorMsg(getString(R.string.taxi_photo_mandatory));
                    return;
                } else {
                    if (validate == null || !validate.validTaxiDocument(taxiModel.getTaxi_image(),
                            8)) return;
                }

            }

            if (validate == null || !validate.validLicenseNumber(licenceNumber)) return;
            if (validate == null || !validate.validBrandModel(tv_vehicle_brand, true)) return;
            if (validate == null || !validate.validTaxiModel(tv_vehicle_brand, tv_vehicle_model, true))
                return;
            if (validate == null || !validate.validYear(year)) return;
            if (validate == null || !validate.validColorOfTaxi(tv_vehicle_color, true)) return;

            TaxiBrandModel brand_models = (TaxiBrandModel) tv_vehicle_brand.getTag();
            TaxiModalTypesModel modalTypesModel = (TaxiModalTypesModel) tv_vehicle_model.getTag();
            // The model tag is checked again because picking another brand resets it to null.
            if (!isValidObject(modalTypesModel))
                return;

            TaxiColorModel colorModel = (TaxiColorModel) tv_vehicle_color.getTag();
            TaxiRequestModel requestModel = new TaxiRequestModel();
            requestModel.brand_id = brand_models.getBrand_id();
            requestModel.license_plate_no = licenceNumber;
            requestModel.model_id = modalTypesModel.getModel_id();
            requestModel.year = year;
            // Both the color's name and its hex code are sent.
            requestModel.color = colorModel.getName();
            requestModel.taxi_color_hex_code = colorModel.getHexcode();

            hideKeyboard();
            // With a new photo, the request is completed and sent only after the S3 upload
            // callback; otherwise it goes straight to the server.
            if (path != null) {
                uploadImageToS3(requestModel);
            } else {
                submitToServer(requestModel);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads the large and thumbnail paths set by the image picker and uploads them under the
     * user's bucket path for "taxi_image". The passed request is then finished inside the
     * completion callback.
     */
    private void uploadImageToS3(final TaxiRequestModel requestModel) {

        try {
            UserModel userModel = getMainActivity().getUserModel();

            String path = (String) iv_vehicle_image.getTag(R.id.image_path_tag);
            String thumb_path = (String) iv_vehicle_image.getTag(R.id.image_path_thumb_tag);
            Validate validate = getValidate();
            if (validate == null)
                return;

            if (path == null) {
                if (taxiModel == null ||
                        !validate.validTaxiDocument(taxiModel.getTaxi_image(),
                                8))
                    return;
            }

            // The progress bar shown here is dismissed in the callback before either outcome is
            // handled.
            displayProgressBar(false);
            final S3BucketHelper.S3BucketFile s3BucketFile =
                    new S3BucketHelper.S3BucketFile(userModel.getFullBucketPath("taxi_image")
                            , thumb_path, path);

            s3BucketFile.setOnS3BucketHelperListener
                    (new S3BucketHelper.OnS3BucketHelperListener() {
                        @Override
                        public void onUploadComplete(S3BucketHelper.S3BucketFile s3BucketFile) {

                            printLog(s3BucketFile.toString());
                            dismissProgressBar();
                            if (s3BucketFile.isSuccess()) {
                                // The request carries the large image's bucket URL; the thumbnail
                                // path is only handed to the upload.
                                requestModel.taxi_image = s3BucketFile.getBucket_large_url();
                                // On success the request is sent on; on failure an error message
                                // is shown and nothing is submitted.
                                submitToServer(requestModel);
                            } else
                                showErrorMsg(getString(R.string.file_upload_error_msg));
                        }
                    });
            S3BucketHelper helper = new S3BucketHelper(getContext(), userModel);
            helper.uploadFile(s3BucketFile);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }

    }

    private void submitToServer(TaxiRequestModel requestModel) {
        try {
            displayProgressBar(false);
            // An update is sent in edit mode and also whenever an earlier add has stored a
            // taxiModel, so a second submit changes the same taxi instead of adding another; the
            // taxi id comes from taxiModel.
            if (openForEdit || taxiModel != null) {
                requestModel.taxi_id = taxiModel.getTaxi_id();
                getMainActivity().getWebRequestHelper().update_taxi(requestModel, this);
            } else
                getMainActivity().getWebRequestHelper().add_taxi(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
        }
    }

    /**
     * An empty list opens no dialog, and only the model field explains why, asking for a brand
     * first. A picked item's toString becomes the text and the item itself becomes the tag.
     */
    private void showDataDialog(String title, final TextView textView, List list) {
        if (list.size() == 0) {
            if (textView == tv_vehicle_model) {
                showErrorMsg(getString(R.string.brand_validation));
            }
            return;
        }

        final DataDialog dialog = new DataDialog<>();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(position -> {
            dialog.dismiss();
            textView.setText(list.get(position).toString());
            textView.setTag(list.get(position));

            // A new brand makes the old model invalid, so the model text is reset, its tag is
            // cleared and the new brand's models are requested.
            if (textView.getId() == R.id.tv_vehicle_brand) {
                tv_vehicle_model.setText(getResources().getString(R.string.Selset_Model));
                tv_vehicle_model.setTag(null);
                getModels();
            }
        });
        dialog.show(getFragmentManager(), DataDialog.class.getSimpleName());
    }

    /**
     * A picked image is saved twice under the same file name: an 800 by 800 copy under "large/"
     * and a 300 by 300 copy under "thumb/". Both paths are stored as tags on the image view, and
     * the preview shows the thumbnail.
     */
    private void showImagePickerDialog() {

        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation information) {

                dialog.dismiss();
                // The spinner is shown before the files are written and hidden again if that
                // throws; otherwise loadImage receives it.
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {

                    String file_name = getImageNameAccortingToType("taxi_image");

                    String path = information.getBitmapPathForUpload
                            (getContext(), 800, 800, "large/" + file_name);
                    String thumnb_path = information.getBitmapPathForUpload
                            (getContext(), 300, 300, "thumb/" + file_name);

                    iv_vehicle_image.setTag(R.id.image_path_tag, path);
                    iv_vehicle_image.setTag(R.id.image_path_thumb_tag, thumnb_path);


                    ((AppBaseActivity) getContext())
                            .loadImage(getContext()
                                    , iv_vehicle_image, pb_image
                                    , thumnb_path, R.drawable.map_grid_bg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    updateViewVisibitity(pb_image, View.GONE);
                }

            }

            // Removing a picture has no effect on this form.
            @Override
            public void onProfilePicRemoved() {

            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }

    /**
     * Does nothing until a brand tag exists; otherwise it requests that brand's models, and the
     * reply is handled in handleModelResponse.
     */
    public void getModels() {
        if (tv_vehicle_brand.getTag() == null) return;

        TaxiBrandModel taxiBrandModel = (TaxiBrandModel) tv_vehicle_brand.getTag();
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().model_list(taxiBrandModel.getBrand_id(), this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Starts the brand request; its reply is handled in handleBrandResponse, which then asks for
     * colors.
     */
    public void getBrands() {

        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().brand_list(this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }

    }

    /**
     * Called from handleBrandResponse, so colors are requested only after a brand reply has been
     * parsed.
     */
    public void getColors() {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().color_list(this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    /**
     * Every reply first dismisses the progress bar. A successful reply is dispatched by request
     * id, and add and update share one handler. A failed reply shows the server's error message
     * only when that message is a valid string.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {

        dismissProgressBar();
        super.onWebRequestResponse(webRequest);
        if (webRequest.isSuccess()) {
            int request_id = webRequest.getWebRequestId();
            switch (request_id) {

                case ID_BRAND_LIST:
                    handleBrandResponse(webRequest);
                    break;
                case ID_MODEL_LIST:
                    handleModelResponse(webRequest);
                    break;
                case ID_COLOR_LIST:
                    handleColorResponse(webRequest);
                    break;
                case ID_ADD_TAXI:
                    handleAddTaxiResponse(webRequest);
                    break;
                case ID_UPDATE_TAXI:
                    handleAddTaxiResponse(webRequest);
                    break;
            }
        } else {
            String msg = webRequest.getErrorMessageFromResponse();
            if (isValidString(msg)) {
                webRequest.showInvalidResponse(msg);
            }
        }

    }

    /**
     * The first taxi in the reply becomes taxiModel. After an add, the listener is told, the main
     * activity's vehicle count goes up and the document screen opens. After an update in edit
     * mode, the form closes and the listener is told; otherwise the listener is told and the
     * document screen opens.
     */
    private void handleAddTaxiResponse(WebRequest webRequest) {
        TaxiResponseModel responseModel = webRequest.getResponsePojo(TaxiResponseModel.class);
        if (isValidObject(responseModel)) {
            showCustomToast(responseModel.getMessage());

            List<TaxiModel> taxiModelList = responseModel.getData();
            if (taxiModelList != null && taxiModelList.size() > 0) {
                // An empty or null data list leaves taxiModel unchanged, and neither the listener
                // nor the navigation runs.
                taxiModel = taxiModelList.get(0);

                switch (webRequest.getWebRequestId()) {

                    // add taxi
                    case ID_ADD_TAXI:

                        if (onTaxiUpdatedListener != null) {
                            onTaxiUpdatedListener.onTaxiAdded(taxiModel);
                        }
                        try {
                            getMainActivity().increaseVehicleCounts();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        addUploadDocumentFragment();
                        break;
                    // update taxi
                    case ID_UPDATE_TAXI:

                        if (openForEdit) {
                            // onBackPressed runs before onTaxiEdited, so the listener is notified
                            // after the form has been popped.
                            getActivity().onBackPressed();
                            if (onTaxiUpdatedListener != null) {
                                onTaxiUpdatedListener.onTaxiEdited(taxiModel);
                            }
                        } else {
                            // Reached when the update came from a second submit after an add, in
                            // which taxiModel was set by the add reply.
                            if (onTaxiUpdatedListener != null) {
                                onTaxiUpdatedListener.onTaxiEdited(taxiModel);
                            }
                            addUploadDocumentFragment();

                        }


                        break;

                }
            }


        }
    }

    /**
     * Needs taxiModel, so it does nothing before the first add reply in add mode. It passes the
     * taxi and any listener on to UploadDocumentFragment before switching screens.
     */
    private void addUploadDocumentFragment() {
        if (taxiModel == null) return;

        UploadDocumentFragment uploadDocumentFragment = new UploadDocumentFragment();
        uploadDocumentFragment.setTaxiModel(taxiModel);
        if (onTaxiUpdatedListener != null)
            uploadDocumentFragment.setOnTaxiUpdatedListener(onTaxiUpdatedListener);

        try {
            getMainActivity().changeFragment(uploadDocumentFragment, true, false,
                    0, R.anim.fadein,
                    0, 0, R.anim.fadeout,
                    false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The color list is cleared before it is refilled, and an empty reply leaves it empty and
     * shows a message.
     */
    private void handleColorResponse(WebRequest webRequest) {
        TaxiColorResponseModel responseModel = webRequest.getResponsePojo(TaxiColorResponseModel.class);
        if (isValidObject(responseModel)) {

            colorList.clear();
            if (responseModel.getData() != null && responseModel.getData().size() > 0) {
                colorList.addAll(responseModel.getData());
            } else
                showErrorMsg(getString(R.string.no_color_available_msg));
        }
    }

    /**
     * Coming back from the document screen, the plate field is filled again from the taxiModel
     * stored by the last reply.
     */
    @Override
    public void viewCreateFromBackStack() {
        super.viewCreateFromBackStack();
        if (taxiModel != null)
            et_plate_number.setText(taxiModel.getLicense_plate_no());
    }

    /**
     * Runs after any model request, whether from updateUi or from a brand choice in the dialog.
     */
    private void handleModelResponse(WebRequest webRequest) {

        TaxiModelsResponseModel responseModel = webRequest.getResponsePojo(TaxiModelsResponseModel.class);
        if (isValidObject(responseModel)) {
            // The old model list is cleared even when the response is empty, so the previous
            // brand's models never stay selectable; an empty response shows a message.
            clearModelList();
            if (responseModel.getData() != null && responseModel.getData().size() > 0) {
                modelList.addAll(responseModel.getData());
            } else
                showErrorMsg(getString(R.string.no_model_available_msg));
        }
    }

    /**
     * Colors are requested after any parsed brand reply, even one with no brands, so the color
     * list still loads.
     */
    private void handleBrandResponse(WebRequest webRequest) {
        TaxiBrandsResponseModel responseModel = webRequest.getResponsePojo(TaxiBrandsResponseModel.class);
        if (isValidObject(responseModel)) {

            brandList.clear();
            if (responseModel.getData() != null && responseModel.getData().size() > 0) {
                brandList.addAll(responseModel.getData());
            } else
                showErrorMsg(getString(R.string.no_brand_available_msg));

            getColors();

        }
    }

    /**
     * Empties the model list in place, keeping the same instance that showDataDialog receives.
     */
    private void clearModelList() {
        if (modelList.size() > 0) {
            modelList.clear();
        }
    }
    //endregion


    //region Getter Setter
    public TaxiModel getTaxiModel() {
        // Returns the taxi passed in for editing, or the one from the last successful add or
        // update reply.
        return taxiModel;
    }

    /**
     * When openForEdit is set, this must be called before the view is initialized, because
     * updateUi reads this model.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }

    public OnTaxiUpdatedListener getOnTaxiUpdatedListener() {
        return onTaxiUpdatedListener;
    }

    public void setOnTaxiUpdatedListener(OnTaxiUpdatedListener onTaxiUpdatedListener) {
        // The listener is also handed to UploadDocumentFragment when that screen opens.
        this.onTaxiUpdatedListener = onTaxiUpdatedListener;
    }
    //endregion

    //region Inner Class



    public interface OnTaxiUpdatedListener {
        /**
         * Called after a successful add reply, before the document screen opens.
         */
        void onTaxiAdded(TaxiModel taxiModel);

        /**
         * Called after a successful update reply, whether or not the form was opened for editing.
         */
        void onTaxiEdited(TaxiModel taxiModel);
    }

    /**
     * Builds 21 year strings, newest first: for a current year Y the loop appends Y-1 through Y-20
     * after Y, so the first entry is Y and the last is Y-20.
     */
    private List<String> getYear() {
        List<String> years = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        years.add(String.valueOf(currentYear));
        for (int i = 0; i < 20; i++) {
            currentYear = currentYear - 1;
            years.add(String.valueOf(currentYear));
        }
        return years;
    }
    //endregion

}
