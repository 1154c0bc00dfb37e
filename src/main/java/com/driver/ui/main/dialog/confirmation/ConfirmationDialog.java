/*
 * A generic two-button confirmation dialog. The factory methods store a message and button labels
 * in the arguments bundle, and initializeComponent copies them into the text views. The right
 * button reports true to the listener and dismisses. The left button only dismisses, without
 * calling the listener, except when its label matches the Exit string, in which case it also
 * finishes the host activity. Unlike the base setup, this dialog builds its own untitled,
 * transparent, centered window that can be dismissed by back or an outside touch.
 */
package com.driver.ui.main.dialog.confirmation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.BaseDialogFragment;
import com.driver.R;

public class ConfirmationDialog extends BaseDialogFragment {
    String message, rightAction, leftAction;

    private TextView tv_mobile;
    private TextView tv_cancel;
    private TextView tv_call_now;
    ConfirmationDialogListener confirmationDialogListener;

    public void setConfirmationDialogListener(ConfirmationDialogListener confirmationDialogListener) {
        this.confirmationDialogListener = confirmationDialogListener;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_call;
    }

    /**
     * This variant stores no left label, so initializeComponent falls back to "Cancel".
     */
    public static ConfirmationDialog getNewInstance(String message, String rightAction){
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("rightAction", rightAction);
        ConfirmationDialog confirmationDialog= new ConfirmationDialog();
        confirmationDialog.setArguments(bundle);
        return confirmationDialog;
    }

    public static ConfirmationDialog getNewInstance(String message,String leftAction,String rightAction){
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("rightAction", rightAction);
        bundle.putString("leftAction", leftAction);
        ConfirmationDialog confirmationDialog= new ConfirmationDialog();
        confirmationDialog.setArguments(bundle);
        return confirmationDialog;
    }

    @Override
    public void initializeComponent() {
        // When no arguments are set, the fields stay null and the checks below turn them into
        // empty texts.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            message = bundle.getString("message", "");
            rightAction = bundle.getString("rightAction", "");
            // Bundle.getString returns the default for a missing key or a stored null, so passing
            // null as leftAction also yields "Cancel".
            leftAction = bundle.getString("leftAction", "Cancel");
        }
        tv_mobile = getView().findViewById(R.id.tv_mobile);
        tv_cancel = getView().findViewById(R.id.tv_cancel);
        tv_call_now = getView().findViewById(R.id.tv_call_now);
        tv_mobile.setText(message == null ? "" : message);
        tv_call_now.setText(rightAction == null ? "" : rightAction);
        tv_cancel.setText(leftAction == null ? "" : leftAction);
        tv_cancel.setOnClickListener(this);
        tv_call_now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_now:
                if (confirmationDialogListener != null) {
                    confirmationDialogListener.onClickConfirm(true);
                }
                dismiss();
                break;

            case R.id.tv_cancel:
                // The trimmed label is compared case-insensitively with the Exit string. Passing
                // that string as leftAction turns the left button into one that closes the
                // activity.
                if(tv_cancel.getText().toString().trim().equalsIgnoreCase(getString(R.string.Exit))) {
                    getActivity().finish();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // requestFeature must run before setContentView, which the window requires. The layout is
        // inflated here with no parent instead of relying on the base setup.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The attributes object is changed in place for the animation style, centering, full width
        // and wrap-content height.
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // This dialog, unlike the cancel-booking one, can be closed by back or by an outside
        // touch, and neither path calls the listener.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public interface ConfirmationDialogListener{
        public void onClickConfirm(boolean confirm);
    }

}
