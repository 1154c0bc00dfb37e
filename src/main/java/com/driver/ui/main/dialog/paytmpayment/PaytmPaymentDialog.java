package com.driver.ui.main.dialog.paytmpayment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.UserModel;
import com.driver.rest.WebRequestConstants;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

/**
 * Paytm wallet top-up: shows the server's recharge page for the amount in a WebView. When the page
 * moves on to the wallet callback, the dialog asks the server for the result of the top-up
 * (request 39) on behalf of its target fragment, which closes the dialog and refreshes the
 * wallet when the reply arrives. Whether the payment went through is only the server's answer.
 */
public class PaytmPaymentDialog extends AppBaseDialogFragment {


    private WebView web_view;
    private ProgressBar pb_loading;
    private ImageView iv_close;

    private String walletRechargeAmount;
    private String callbackUrl;
    /**
     * Set once the callback url is seen. From then on the result is asked for only once, and the
     * spinner stays on until the target fragment closes the dialog.
     */
    private boolean callbackReached = false;

    public void setWalletRechargeAmount(String walletRechargeAmount) {
        this.walletRechargeAmount = walletRechargeAmount;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_paytm_payment;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        web_view = getView().findViewById(R.id.web_view);
        pb_loading = getView().findViewById(R.id.pb_loading);
        iv_close = getView().findViewById(R.id.iv_close);
        // The close listener is set before the user lookup, so the close button still works when
        // no user is available and no page is loaded.
        iv_close.setOnClickListener(this);

        UserModel userModel;
        try {
            userModel = getMyApplication().getUserModel();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        // This is matched as a prefix, so the callback with any query string appended still counts
        // as the callback.
        callbackUrl = WebRequest.getServerUrl(WebRequestConstants.URL_PAYTM_WALLET_CALLBACK);
        // The amount is url-encoded before it goes into the recharge url.
        String rechargeUrl = WebRequest.getServerUrl(String.format(WebRequestConstants.URL_WALLET_RECHARGE_PAYTM,
                Uri.encode(walletRechargeAmount), userModel.getDriver_id()));

        // The payment pages run scripts of their own.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the callback url itself.
                return onUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A form posted to the callback is not offered to shouldOverrideUrlLoading, so the
                // callback is caught here as well.
                if (onUrlLoading(url)) {
                    // This keeps the callback's own reply off the screen. The spinner shown next
                    // stays up because callbackReached is already set.
                    view.stopLoading();
                }
                // The spinner shows on every page start. onPageFinished hides it only until the
                // callback is reached.
                updateViewVisibitity(pb_loading, View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!callbackReached) {
                    updateViewVisibitity(pb_loading, View.GONE);
                }
            }
        });
        web_view.loadUrl(rechargeUrl);
    }

    /**
     * True when url is the wallet callback: the payment page is done, and the result is asked for
     * once, whatever the page did.
     */
    private boolean onUrlLoading(String url) {
        if (!url.startsWith(callbackUrl)) {
            return false;
        }
        if (!callbackReached) {
            callbackReached = true;
            updateViewVisibitity(pb_loading, View.VISIBLE);
            // The full callback url is passed on, so any query the page added reaches the server.
            requestRechargeResult(url);
        }
        return true;
    }

    /**
     * Sends the callback url (with the order the page put in its query, if any) as request 39; the
     * target fragment handles the reply and dismisses this dialog, found in the extras.
     */
    private void requestRechargeResult(String url) {
        WebRequest webRequest = new WebRequest(WebRequestConstants.ID_WALLET_RECHARGE_PAYTM, url, "GET");
        // The target fragment looks the dialog up under this key to dismiss it, so renaming the
        // class changes the key.
        webRequest.addExtra(PaytmPaymentDialog.class.getSimpleName(), this);
        // The target fragment must implement WebServiceResponseListener; any other target fails
        // this cast.
        webRequest.send(getActivity(), (WebServiceResponseListener) getTargetFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (web_view != null) {
            // Stops a page still loading when the dialog's view goes away.
            web_view.stopLoading();
        }
        super.onDestroyView();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.CustomDialogStyle;
        // Together with MATCH_PARENT on both sides, this fills the screen, sliding in from the
        // bottom.
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back or the close button leaves the payment page; only the callback reports a result.
        setCancelable(true);
        // A stray tap outside does not drop the payment page.
        dialog.setCanceledOnTouchOutside(false);
    }
}
