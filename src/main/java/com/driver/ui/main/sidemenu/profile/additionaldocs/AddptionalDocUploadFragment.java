/*
 * Lets the driver name an additional document and attach an optional image, then sends both to the
 * server. Views are bound and clicks wired on start. Nothing is prefilled, and user updates don't
 * change the form. Submitting requires a non-empty name. If the image picker stored file paths as
 * tags on iv_pan_image, the image is uploaded to the user's "drivers_upload_documents" bucket path
 * first and its large URL joins the request. Otherwise the name alone is sent. A successful reply
 * shows the server message and closes the screen.
 */
package com.driver.ui.main.sidemenu.profile.additionaldocs;

import android.content.Context;
import android.text.TextUtils;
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
import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.AddtionalDocsUploadRequestModel;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

public class AddptionalDocUploadFragment extends AppBaseFragment {


    private static final String TAG = AadharCardFragment.class.getSimpleName();
    private TextView tv_submit;
    private RelativeLayout rl_banner;
    private ImageView ic_camera;
    /**
     * Despite its name, this field holds the document name the user types.
     */
    private EditText et_pan_number;
    private ImageView iv_pan_image;
    private ProgressBar pb_image;



    @Override
    public void initializeComponent() {
        // There is no step that fills the form from the user model, so the screen always opens
        // empty.
        findViews();
        init();

    }

    private void findViews() {
        tv_submit = getView().findViewById(R.id.tv_submit);
        rl_banner = getView().findViewById(R.id.rl_banner);
        et_pan_number = getView().findViewById(R.id.et_pan_number);
        ic_camera = getView().findViewById(R.id.ic_camera);
        iv_pan_image = getView().findViewById(R.id.iv_pan_image);
        pb_image = getView().findViewById(R.id.pb_image);
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    private void setBannerHeight() {
        int height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams params = rl_banner.getLayoutParams();
        params.height = height;
        rl_banner.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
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



    private void onSubmit() {

        try {
            UserModel user = getMainActivity().getUserModel();
            if (!isValidObject(user)) return;
            String documentName = et_pan_number.getText().toString().trim();
            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            // A name that is empty after trimming shows a fixed message and stops submission.
            if(TextUtils.isEmpty(documentName)){
                showErrorMsg("Please enter document name");
                return;
            }

            // Only the picker callback sets this tag, so non-null means an image was picked here.
            Object tag_image = iv_pan_image.getTag(R.id.image_path_tag);
            AddtionalDocsUploadRequestModel requestModel = new AddtionalDocsUploadRequestModel();
            requestModel.name = documentName;
            // Always sent as a new document, never as an update.
            requestModel.is_update = 0;

            hideKeyboard();

            // With an image, the server call waits for the S3 upload callback to supply the URL.
            if (tag_image != null) {
                uploadImageToS3(requestModel);
            } else {
                submitToServer(requestModel);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void uploadImageToS3(final AddtionalDocsUploadRequestModel requestModel) {

        // Both paths come from tags that the picker callback sets together.
        String path_large = (String) iv_pan_image.getTag(R.id.image_path_tag);
        String path_thumb = (String) iv_pan_image.getTag(R.id.image_path_thumb_tag);

        try {
            UserModel user = getMainActivity().getUserModel();
            if (!isValidObject(user)) return;

            // Unlike the identity document flow, a missing Validate object ends the upload here,
            // before the path check below.
            UserDocumentModel pan_card_obj = user.getDriver_pancard_image();
            Validate validate = getValidate();
            if (!isValidObject(validate)) return;
            // With no large path tagged, the user's stored pan card record must pass
            // validUserDocumentModel with argument 6.
            if (path_large == null) {
                if (!validate.validUserDocumentModel(pan_card_obj, 6))
                    return;
            }

            // The spinner is dismissed in the upload callback, or in the catch block if setup
            // throws.
            displayProgressBar(false);
            S3BucketHelper.S3BucketFile image = new S3BucketHelper.S3BucketFile(user.getFullBucketPath("drivers_upload_documents"), path_thumb, path_large);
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

            // The listener is attached before uploadFile is called.
            S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext(), user);
            s3BucketHelper.uploadFile(image);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void submitToServer(AddtionalDocsUploadRequestModel requestModel) {

        try {
            displayProgressBar(false);
            // This fragment is the callback, so the reply arrives in onWebRequestResponse.
            getMainActivity().getWebRequestHelper().updateDriverAddtionalDocument(requestModel, this);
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

            // Only replies with ID_UPDATE_DRIVER_DOCUMENTS are handled, and any other id is
            // ignored.
            if (webRequest.getWebRequestId() == ID_UPDATE_DRIVER_DOCUMENTS) {
                handleDriverDocumentResponse(webRequest);
            }

        } else {
            // A failed reply with no error message shows nothing.
            String errorMessageHeader = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMessageHeader)) {
                webRequest.showInvalidResponse(errorMessageHeader);
            }
        }
    }

    private void handleDriverDocumentResponse(WebRequest webRequest) {
        // The reply is parsed as the base response model and only its message is used, with no
        // document data.
        AppBaseResponseModel response = webRequest.getResponsePojo(AppBaseResponseModel.class);
        if (isValidObject(response)) {
            showCustomToast(response.getMessage());
            // The screen closes whenever the parsed reply is valid.
            getActivity().onBackPressed();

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
                    String img_postfix = getImageNameAccortingToType("drivers_upload_documents");

                    // An 800 by 800 bitmap is made for upload and a 300 by 300 one for the
                    // thumbnail and the preview.
                    String path_large = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + img_postfix);
                    String path_thumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + img_postfix);

                    iv_pan_image.setTag(R.id.image_path_tag, path_large);
                    iv_pan_image.setTag(R.id.image_path_thumb_tag, path_thumb);

                    ((AppBaseActivity) getContext()).loadImage(getContext(), iv_pan_image, pb_image, path_thumb, R.mipmap.pan_card);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Removing the picture does nothing, so the earlier image tags stay set and the next
            // submit still uploads them.
            @Override
            public void onProfilePicRemoved() {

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
    public void loggedInUserUpdate(UserModel userModel) {
        // A user update only calls isValidActivity, and the form is left as it is.
        isValidActivity();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_addtional_docs_upload;
    }

}
