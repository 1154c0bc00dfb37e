/*
 * Shows the signed-in user's referral code and, when the share view is tapped, sends a plain-text
 * invitation through the system share chooser. setData fills the code from the application's user
 * model. shareApp later reads the code back from that TextView, so an empty code blocks sharing.
 */
package com.driver.ui.main.sidemenu.invites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;
import com.driver.ui.MyApplication;

public class InvitesFragment extends AppBaseFragment {

    private TextView tv_share;
    private TextView tv_refer_code;
    /**
     * Inserted into the default invitation text, and unused when the user model supplies its own
     * referral message.
     */
    private String rideAmount = "\u20B925";


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_invites;
    }

    @Override
    public void initializeComponent() {
        tv_share = (TextView) getView().findViewById(R.id.tv_share);
        tv_refer_code = (TextView) getView().findViewById(R.id.tv_refer_code);

        // The fragment is the click handler, and tv_share is the only view registered here, so
        // onClick goes straight to shareApp.
        tv_share.setOnClickListener(this);

        setData();
    }

    private void setData() {
        try {
            // getMyApplication can throw IllegalAccessException, which is caught below and leaves
            // the code view empty.
            UserModel user = getMyApplication().getUserModel();

            if (!isValidActivity())
                return;

            tv_refer_code.setText(user.getReferral_code());

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View clickedView) {
        super.onClick(clickedView);

        shareApp();
    }

    public void shareApp() {

        String sub = getString(R.string.app_name);
        String storeLink = "https://play.google.com/store/apps/details?id=com.example.driverapp&hl=en\n";
        // A blank code means there is nothing useful to share, so the user gets the error message
        // instead of a chooser.
        if (isValidString(tv_refer_code.getText().toString()) && !tv_refer_code.getText().toString().isEmpty()) {
            String appMessage = "\nInvite your friends and family, \n Get a free ride worth up to"+rideAmount+"\n  when you refer a friend to try ";
            // a referral message from the server replaces the default text
            if(MyApplication.getInstance().getUserModel() != null
                    && !TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getReferral_msg()))
                appMessage= MyApplication.getInstance().getUserModel().getReferral_msg();
            String refCode = " Referral code "+tv_refer_code.getText().toString().trim();
            // The message runs in this order: store link, invitation text, a space, app name, then
            // Referral code and the trimmed code.
            String sApp = storeLink+appMessage+" "+sub+refCode;
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
            shareIntent.putExtra(Intent.EXTRA_TEXT, sApp);
            try {
                // The chooser lets the user pick any app that handles ACTION_SEND with text/plain;
                // if none can be started, the error message is shown.
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (ActivityNotFoundException ex) {
                showErrorMsg(getString(R.string.unable_to_share_app_msg));
            }
        } else
            showErrorMsg(getString(R.string.unable_to_share_app_msg));
    }
}
