/*
 * Shows a single profile image in a dialog whose window is 80% of the screen height. The caller
 * sets the image path before the dialog is shown. initializeComponent shows a progress bar and
 * loads the image through the hosting activity, or hides the bar at once when there is no path.
 * The back icon dismisses the dialog.
 */
package com.driver.ui.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseDialogFragment;
import com.models.DeviceScreenModel;

public class FullScreenProfileDialog extends AppBaseDialogFragment {

    private String imagePath;
    private ImageView iv_back;
    private ImageView tiv_profile;
    private ProgressBar pb_image;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_profile;
    }

    @Override
    public void initializeComponent() {
        tiv_profile = getView().findViewById(R.id.tiv_profile);
        pb_image = getView().findViewById(R.id.pb_image);
        iv_back = getView().findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        updateViewVisibitity(pb_image,View.VISIBLE);
        // A null or empty path skips loading entirely. Loading requires the dialog's context to be
        // an AppBaseActivity, which receives the progress bar along with the image view.
        if(imagePath!=null && !imagePath.isEmpty()){
            ((AppBaseActivity) getContext()).loadImage(getContext(), tiv_profile, pb_image, imagePath, R.drawable.profile);
        }else {
            updateViewVisibitity(pb_image,View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;

        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The height is written into the window attributes after the base setup runs, so it is not
        // replaced by that setup.
        dialog.getWindow().getAttributes().height = DeviceScreenModel.getInstance().getHeight(0.8f);
    }

}
