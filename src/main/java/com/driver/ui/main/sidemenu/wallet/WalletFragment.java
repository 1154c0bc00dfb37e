/*
 * Lets the driver pick or type a recharge amount, checks it, and opens a payment dialog that
 * carries the amount. It also shows the current wallet balance. initializeComponent binds the
 * views and listeners, then asks the server for wallet detail, while onResume shows the balance
 * already cached in the application's user model. Responses come back through
 * onWebRequestResponse, which copies the returned wallet into that shared user model and passes it
 * to the main activity. The text watcher and the quick-amount buttons both write into et_wallet,
 * so onNext must strip the currency prefix the watcher adds before it parses.
 */
package com.driver.ui.main.sidemenu.wallet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;
import com.driver.model.web_response.WalletRechargeResponseModel;
import com.driver.model.web_response.WalletResponseModel;
import com.driver.ui.main.dialog.paytmpayment.PaytmPaymentDialog;
import com.obvavo.retrofitwrapper.WebRequest;

/**
 * Recharges the driver's wallet and shows the driver's wallet balance.
 */
public class WalletFragment extends AppBaseFragment {
    private static final String TAG = WalletFragment.class.getSimpleName();

    private EditText et_wallet;
    private TextView tv_wallet, tv_50, tv_100, tv_200, tv_next;

    /**
     * Inclusive upper bound checked in onNext: 10000 passes, 10000.01 is refused.
     */
    public final int MAX_AMOUNT = 10000;

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        // Views must be bound before listeners are attached and before the detail request goes
        // out, since both the click handlers and the response handlers write to these fields.
        et_wallet = getView().findViewById(R.id.et_wallet);
        tv_wallet = getView().findViewById(R.id.tv_wallet);

        tv_50 = getView().findViewById(R.id.tv_50);
        tv_100 = getView().findViewById(R.id.tv_100);
        tv_200 = getView().findViewById(R.id.tv_200);
        tv_next = getView().findViewById(R.id.tv_next);

        tv_next.setOnClickListener(this);
        tv_50.setOnClickListener(this);
        tv_100.setOnClickListener(this);
        tv_200.setOnClickListener(this);

        et_wallet.addTextChangedListener(textWatcher);

        // The balance shown by onResume comes from the cached user model; this request refreshes
        // it, and handleGetDriverWalletDetailsResponse stores the result.
        getDriverWalletDetail();
    }

    // -----------------------------------------------Other Methods----------------------------------------------------------------------------------------------

    private void getDriverWalletDetail() {
        // If the chain throws IllegalAccessException the trace is printed and no request is sent,
        // so the screen keeps the cached balance.
        try {
            getMainActivity().getWebRequestHelper()
                    .getDriverWalletDetail(this);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------Click Handler-------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each quick-amount button fills the field with plain digits; the text watcher then adds
        // the currency prefix.
        switch (v.getId()) {
            case R.id.tv_50:

                setRupeeText(50);
                break;

            case R.id.tv_100:

                setRupeeText(100);
                break;

            case R.id.tv_200:

                setRupeeText(200);
                break;
            case R.id.tv_next:

                onNext();
                break;
        }
    }

    private void onNext() {
        String strAmount = et_wallet.getText().toString().trim();
        // The watcher keeps the symbol in front, so the first character is dropped before parsing:
        // the symbol followed by " 150" becomes "150" after the trim. A field holding only the
        // symbol is left as is and fails the checks below.
        if (strAmount.startsWith(currency_symbol) && strAmount.length() > 1) {
            strAmount = strAmount.substring(1)
                    .trim();
        }
        if (!isValidString(strAmount)) {

            showErrorMsg(getString(R.string.amount_mandatory));
            return;
        }

        // This accepts any positive double, so "10.5" passes here and is compared as a double
        // below.
        if (!checkValidAmount(strAmount)) {

            showErrorMsg(getString(R.string.amount_validation));
            return;
        }

        if (Double.parseDouble(strAmount) > MAX_AMOUNT) {

            showErrorMsg(getString(R.string.amount_validation_20));
            return;
        }

        // The dialog gets this fragment as its target with request code 100 and the validated
        // text, not a parsed number. The response handler later finds a dialog under this class
        // name in the recharge request's extra data and dismisses it.
        PaytmPaymentDialog dialog = new PaytmPaymentDialog();
        dialog.setTargetFragment(this, 100);
        dialog.setWalletRechargeAmount(strAmount);
        dialog.show(getFragmentManager(), PaytmPaymentDialog.class.getSimpleName());
    }

    private boolean checkValidAmount(String amount) {
        // Starts false, so empty text, unparsable text, zero and negative values all yield false.
        // A NumberFormatException is caught here instead of reaching onNext.
        boolean isValidAmount = false;

        if (isValidString(amount)) {
            try {
                isValidAmount = Double.parseDouble(amount) > 0;
            } catch (NumberFormatException e) {
                isValidAmount = false;
            }
        }

        return isValidAmount;
    }

    // Keeps the currency symbol in front of the entered amount.
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString()
                    .trim();

            if (isValidString(text)) {

                // Text and symbol are both compared trimmed. When the user deletes the digits and
                // only the symbol remains, the field is cleared so the prefix does not linger.
                if (text.equals(currency_symbol.trim())) {
                    et_wallet.setText("");
                    et_wallet.setSelection(0);
                } else if (!text.startsWith(currency_symbol.trim())) {

                    // Any other text without the prefix is rewritten with it, and the cursor is
                    // moved to the end. setText fires this method again, but that pass sees the
                    // prefix and changes nothing, so it does not loop.
                    text = currency_symbol + text;

                    et_wallet.setText(text);
                    et_wallet.setSelection(text.length());
                }
            }
        }
    };


    // -------------------------------------------access by other method------------------------------------------------------------------------------------------

    private void setRupeeText(long amount) {

        // Writes digits only; for 50 the watcher then turns the field into the symbol followed by
        // "50", with the cursor at the end.
        et_wallet.setText(String.valueOf(amount));
    }


    //----------------------------------------------Web API Handeler---------------------------------------------------------------------------------------------------------

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Hidden for every response, success or failure, before any branching.
        dismissProgressBar();

        // The dialog is dismissed for request 39 whether or not it succeeded, so a failed recharge
        // still closes it. isValidObject covers the case where no dialog was attached.
        if (webRequest.getWebRequestId() == 39){
            PaytmPaymentDialog dialog = webRequest.getExtraData(PaytmPaymentDialog.class.getSimpleName());
            if (isValidObject(dialog))
                dialog.dismiss();
        }

        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case 40://This is get Driver's wallet detail api.
                    handleGetDriverWalletDetailsResponse(webRequest);
                    break;
                case 39://This is wallet recharge api.
                    handleWalletRechargeResponse(webRequest);
                    break;
            }
        } else {

            // On failure a message is shown only when one could be read from the response;
            // otherwise the user sees nothing.
            final String strMessage = webRequest.getErrorMessageFromResponse();
            if (isValidString(strMessage)) {
                webRequest.showInvalidResponse(strMessage);
            }
        }
    }

    private void handleWalletRechargeResponse(WebRequest webRequest) {

        // Cleared before the body is parsed, so the field empties even when the response cannot be
        // read.
        et_wallet.setText("");
        final WalletRechargeResponseModel responseModel = webRequest.getResponsePojo(WalletRechargeResponseModel.class);
        if (isValidObject(responseModel)) {

            showCustomToast(responseModel.getMessage());

            try {
                final UserModel userObj = getMyApplication().getUserModel();
                if (!isValidObject(userObj)) {
                    return;
                }

                if (!isValidObject(responseModel.getData())) {
                    return;
                }

                // The recharge response nests the wallet inside its data, unlike the detail
                // response, whose data is the wallet itself. The updated shared model is then
                // passed to updateDriverProfile.
                userObj.setWallet(responseModel.getData()
                        .getWallet());
                getMainActivity().updateDriverProfile(userObj);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleGetDriverWalletDetailsResponse(WebRequest webRequest) {
        // Each check returns silently if the body, its data or the cached user is missing, leaving
        // the shown balance unchanged.
        final WalletResponseModel responseModel = webRequest.getResponsePojo(WalletResponseModel.class);
        if (!isValidObject(responseModel)) {
            return;
        }

        if (!isValidObject(responseModel.getData())) {
            return;
        }

        try {
            final UserModel userObj = getMyApplication().getUserModel();
            if (!isValidObject(userObj)) {
                return;
            }

            // Here the data object itself is the wallet and replaces the one on the cached user.
            userObj.setWallet(responseModel.getData());
            getMainActivity().updateDriverProfile(userObj);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the balance from the cached user without a network call, so returning to the
        // screen shows the last known value at once.
        try {
            final UserModel userObj = getMyApplication().getUserModel();
            if (!isValidObject(userObj)) {
                return;
            }

            loggedInUserUpdate(userObj);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        // With no wallet on the user, a zero balance is shown with the symbol in front; otherwise
        // the amount text from the wallet is shown as is.
        if (userModel.getWallet() != null)
            tv_wallet.setText(String.valueOf(currency_symbol + userModel.getWallet()
                    .getWallet_amountText()));
        else {
            tv_wallet.setText(String.valueOf(currency_symbol + "0.00"));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_wallet;
    }
}
