/*
 * Callers create the dialog through getNewInstance, which packs the title, message and tag into
 * the fragment arguments. initializeComponent unpacks them when the view is built, so they survive
 * when the fragment is re-created. The title is hidden unless isValidString accepts it, and Cancel
 * is shown only for a tag it accepts. Both buttons dismiss the dialog. The two-argument form
 * passes a null tag.
 */
package com.driver.ui.main.dialog.message;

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
import com.driver.ui.main.helpers.SideMenuHelper;

/**
 * Shows a title and a message with an OK button. With a tag the dialog also gets a Cancel button,
 * and OK then acts on the tag: "adminalert" opens the notification list.
 */
public class MessageDialog extends AppBaseDialogFragment {

    /**
     * Compared case-insensitively, so "AdminAlert" also opens the notifications.
     */
    private static final String TAG_ADMIN_ALERT = "adminalert";

    /**
     * These are filled from the arguments in initializeComponent and are unset before that.
     */
    private String title, message, tag;

    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_cancel;
    private TextView tv_ok;

    public static MessageDialog getNewInstance(String title, String message) {
        // A null tag never matches the admin alert, so OK only dismisses the dialog.
        return getNewInstance(title, message, null);
    }

    public static MessageDialog getNewInstance(String title, String message, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("tag", tag);
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setArguments(bundle);
        return messageDialog;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_message;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // Requires the arguments from getNewInstance; a dialog made with the bare constructor has
        // none, and the reads below would throw.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        message = bundle.getString("message");
        tag = bundle.getString("tag");
        tv_title = getView().findViewById(R.id.tv_title);
        tv_message = getView().findViewById(R.id.tv_message);
        tv_cancel = getView().findViewById(R.id.tv_cancel);
        tv_ok = getView().findViewById(R.id.tv_ok);

        // A push without a title shows only its message.
        if (isValidString(title)) {
            tv_title.setText(title);
            updateViewVisibitity(tv_title, View.VISIBLE);
        } else {
            updateViewVisibitity(tv_title, View.GONE);
        }
        tv_message.setText(message);
        // Cancel appears only on tagged dialogs; for example, the tag "adminalert" gives both OK
        // and Cancel.
        updateViewVisibitity(tv_cancel, isValidString(tag) ? View.VISIBLE : View.GONE);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // The constant comes first, so a null tag compares false instead of throwing.
                if (TAG_ADMIN_ALERT.equalsIgnoreCase(tag)) {
                    // The notifications open first, and then the dialog is dismissed either way.
                    showNotifications();
                }
                dismiss();
                break;

            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Opens the notification list the same way a tap on an admin alert notification does, through
     * the side menu item.
     */
    private void showNotifications() {
        try {
            // The checked IllegalAccessException from these calls is only printed, so OK still
            // dismisses the dialog.
            SideMenuHelper sideMenuHelper = getMainActivity().getSideMenuHelper();
            // Without a side menu helper nothing opens, and the tap just closes the dialog.
            if (sideMenuHelper != null) {
                // performClick runs the row's own click listener, so the list opens through the
                // menu's handling.
                sideMenuHelper.ll_notification.performClick();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // requestFeature must be called before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back and an outside tap both close the dialog, like Cancel, without acting on the tag.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
