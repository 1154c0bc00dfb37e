/*
 * Shows a full-screen, non-cancelable dialog built from dialog_disclaimer whose only control,
 * tv_ok, forwards its click to a caller-supplied OnclickListener. setupDialog styles the window
 * and inflates the layout, then initializeComponent finds tv_ok in the fragment's view and routes
 * its clicks to onClick, which invokes the listener. The dialog never dismisses itself, so closing
 * it is left to the listener.
 */
package com.driver.ui.main.dialog.discalimer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;

public class DisClaimerDialog extends AppBaseDialogFragment {
    private TextView tv_ok;

    /**
     * Creates the dialog with an empty argument bundle; the listener must be set separately
     * through setOnclickListener.
     */
    public static DisClaimerDialog getNewInstance() {
        Bundle args = new Bundle();
        DisClaimerDialog fragment = new DisClaimerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    OnclickListener onclickListener;


    public void setOnclickListener(OnclickListener onclickListener){
        this.onclickListener = onclickListener;
    }
    @Override
    public void initializeComponent() {
        // getView() must already exist here, otherwise this call throws a NullPointerException.
        tv_ok = (TextView) getView().findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(this);
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_disclaimer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // With no listener set the click does nothing, and because the dialog cannot be
                // cancelled, it then stays on screen.
                if (onclickListener != null) {
                    onclickListener.OnclickListenerButton(view);
                }
                break;

        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // requestFeature must run before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.BadeDialogStyle;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public interface OnclickListener {
        void OnclickListenerButton(View view);
    }
}
