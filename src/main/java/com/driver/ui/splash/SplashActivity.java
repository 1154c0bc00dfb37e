package com.driver.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.ui.main.MainActivity;

/**
 * Launcher: hands straight on to MainActivity, which itself sends a driver without a login to
 * LoginActivity. The extras of a notification tap (noti_type, title, message, booking_id, ...)
 * are passed on, so MainActivity can act on them.
 */
public class SplashActivity extends AppBaseActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        Intent intent = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        // A plain launcher start has no extras, and then none are copied.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // This activity is finished so that back from MainActivity does not return to it.
        finish();
    }
}
