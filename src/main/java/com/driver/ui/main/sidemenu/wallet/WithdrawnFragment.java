/*
 * Lets the driver pick or type a whole-number amount to withdraw, checks it against the cached
 * wallet balance and the presence of bank detail, and sends a withdrawal request. Setup follows
 * the same steps as the recharge screen: initializeComponent binds views and listeners and sends a
 * wallet detail request, and onResume shows the balance from the application's user model. The
 * response handler acts only on the withdrawal request id, copying the returned wallet into the
 * shared user model and passing it to the main activity. The balance check in onNext reads that
 * same shared model, so it is only as current as the last update to it.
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
import com.driver.model.request_model.WithdrawanRequestModel;
import com.driver.model.web_response.WalletWithdrawnResponseModel;
import com.driver.ui.MyApplication;
import com.obvavo.retrofitwrapper.WebRequest;

/**
 * Withdraws an amount from the driver's wallet and shows the driver's wallet balance.
 */
public class WithdrawnFragment extends AppBaseFragment {

    private static final String TAG = WithdrawnFragment.class.getSimpleName();

    private EditText et_wallet;
    private TextView tv_wallet, tv_50, tv_100, tv_200, tv_next;

    public final int MAX_AMOUNT = 10000;

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        // Views must be bound before listeners are attached and before any response handler writes
        // to them.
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

        // This fragment's response handler acts only on the withdrawal id, so the result of this
        // request reaches its default branch and is not stored here.
        getDriverWalletDetail();
    }

    // -----------------------------------------------Other Methods----------------------------------------------------------------------------------------------

    private void getDriverWalletDetail() {
        // If the chain throws IllegalAccessException the trace is printed and no request is sent.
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
        String strAmount = et_wallet.getText()
                .toString()
                .trim();
        // Drops the leading symbol the watcher adds: the symbol followed by " 300" becomes "300".
        // A lone symbol is kept and fails the checks below.
        if (strAmount.startsWith(currency_symbol) && strAmount.length() > 1) {
            strAmount = strAmount.substring(1)
                    .trim();
        }

        if (!isValidString(strAmount)) {

            showErrorMsg(getString(R.string.amount_mandatory));
            return;
        }

        // Only a positive whole number passes, as the request carries the amount as a long.
        if (!checkValidAmount(strAmount)) {

            showErrorMsg(getString(R.string.amount_validation));
            return;
        }

        // This parse cannot fail, because checkValidAmount has already parsed the same string as a
        // long.
        long amount = Long.parseLong(strAmount);
        // Without a cached user the method returns without any message.
        if (MyApplication.getInstance().getUserModel() == null) return;
        // A driver without wallet data has nothing to withdraw.
        long myWalletAmount = MyApplication.getInstance().getUserModel().getWallet() == null ? 0
                : (long) MyApplication.getInstance().getUserModel().getWallet().getWallet_amount();

        // Bank detail is checked before the balance, so a driver without bank detail sees this
        // message even for an amount over the balance.
        if(MyApplication.getInstance().getUserModel().getBank_detail() == null){
            showErrorMsg("Please add bank detail");
            return;
        }
        // A balance of 500.75 is cut to 500, so 500 is allowed and 501 is refused.
        if (amount > myWalletAmount ){
            showErrorMsg("Withdraw amount can not be greater then wallate amount.");
            return;
        }
        // The request goes out only when a helper exists. The progress bar is shown first and
        // hidden in onWebRequestResponse.
        if (getWebRequestHelper() != null) {
            WithdrawanRequestModel withdrawanRequestModel = new WithdrawanRequestModel();
            // The parsed long is sent, so the request always carries a whole number.
            withdrawanRequestModel.amount = amount;
            displayProgressBar(false);
            getWebRequestHelper().withdawan_amount(withdrawanRequestModel, this);
        }


    }

    private boolean checkValidAmount(String amount) {
        // Decimal text such as "10.5" and values beyond the long range throw NumberFormatException
        // and yield false, as do zero and negative values.
        boolean isValidAmount = false;

        if (isValidString(amount)) {
            try {
                isValidAmount = Long.parseLong(amount) > 0;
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

                // When only the symbol remains after the digits are deleted, the field is cleared.
                if (text.equals(currency_symbol.trim())) {
                    et_wallet.setText("");
                    et_wallet.setSelection(0);
                } else if (!text.startsWith(currency_symbol.trim())) {

                    // Text without the prefix gets it, and the cursor goes to the end. The setText
                    // call fires this method again, but that pass sees the prefix and changes
                    // nothing.
                    text = currency_symbol + text;

                    et_wallet.setText(text);
                    et_wallet.setSelection(text.length());
                }
            }
        }
    };


    // -------------------------------------------access by other method------------------------------------------------------------------------------------------

    private void setRupeeText(long amount) {

        // Writes digits only; the watcher adds the symbol, so 200 shows as the symbol followed by
        // "200".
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
        // Hidden for every response, including a failed withdrawal started in onNext.
        dismissProgressBar();

        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case ID_WITHDARWAN_AMOUNT:
                    handleWalletWithdrawanResponse(webRequest);
                    break;

                default:
                    break;
            }
        } else {

            // On failure a message is shown only when one could be read from the response.
            final String strMessage = webRequest.getErrorMessageFromResponse();
            if (isValidString(strMessage)) {
                webRequest.showInvalidResponse(strMessage);
            }
        }
    }

    private void handleWalletWithdrawanResponse(WebRequest webRequest) {

        // Cleared before parsing, so the field empties even when the body cannot be read.
        et_wallet.setText("");
        WalletWithdrawnResponseModel walletWithdrawnResponseModel = webRequest.getResponsePojo(WalletWithdrawnResponseModel.class);
        if (!isValidObject(walletWithdrawnResponseModel)){
            return;
        }


        showCustomToast(walletWithdrawnResponseModel.getMessage());

        try {
            final UserModel userObj = getMyApplication().getUserModel();
            if (!isValidObject(userObj)) {
                return;
            }

            if (walletWithdrawnResponseModel.getData() == null){
                return;
            }

            // The withdrawal response's data is the wallet itself and replaces the one on the
            // cached user, which is what the next balance check in onNext reads.
            userObj.setWallet(walletWithdrawnResponseModel.getData());
            getMainActivity().updateDriverProfile(userObj);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the cached balance without a network call each time the screen returns.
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
        // With no wallet on the user a zero balance is shown; otherwise the wallet's amount text
        // is shown with the symbol in front.
        if (userModel.getWallet() != null)
            tv_wallet.setText(String.valueOf(currency_symbol + userModel.getWallet()
                    .getWallet_amountText()));
        else {
            tv_wallet.setText(String.valueOf(currency_symbol + "0.00"));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_wallet_withdrawn;
    }
}
