package com.appupdater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.driver.R;

/**
 * Tells the driver a newer version is on the Play Store; its Update button opens the app's store
 * page. Back or a tap outside closes it.
 */
public class DialogAppUpdater extends Dialog implements View.OnClickListener {

    private final Activity activity;

    public DialogAppUpdater(Activity activity, String title) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before setContentView; Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_update);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Set after the content, this widens the dialog to the screen width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_update = findViewById(R.id.tv_update);
        tv_title.setText(title);
        tv_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_update) {
            openStorePage();
            // dismiss runs after the store page is started, so the dialog is gone when the driver
            // comes back.
            dismiss();
        }
    }

    /**
     * The Play Store app when it is installed, otherwise the store's web page.
     */
    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            // market: links open only in a store app; without one, ActivityNotFoundException leads
            // to the web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
