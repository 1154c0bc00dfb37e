/*
 * Form for viewing and submitting the driver's bank account details. initializeComponent binds the
 * four fields and the submit button, then fills them from the user model held by the main
 * activity. Submitting validates the fields in order, stops at the first error and sends the
 * details through the web request helper while a progress bar shows. On a successful reply the
 * returned details are stored back on the main activity and the screen closes.
 */
package com.driver.ui.main.sidemenu.profile.bankdetails;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BankDetailsModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.BankDetailsRequestModel;
import com.driver.model.web_response.BankDetailsUpdateResponse;
import com.obvavo.retrofitwrapper.WebRequest;

public class BankDetailsFragment extends AppBaseFragment {


    EditText et_account_names,et_account_number,et_bank_name,et_bank_ifsc;
    TextView tv_submit;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_edit_bank_details;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        et_account_names=getView().findViewById(R.id.et_account_names);
        et_account_number=getView().findViewById(R.id.et_account_number);
        et_bank_name=getView().findViewById(R.id.et_bank_name);
        et_bank_ifsc=getView().findViewById(R.id.et_bank_ifsc);
        tv_submit=getView().findViewById(R.id.tv_submit);
        // The fragment is its own click listener, and onClick sends the submit click to
        // UpdateBankDetails.
        tv_submit.setOnClickListener(this);
        // Must run after the views above are bound, because it writes into them.
        initializeUI();

    }

    private void initializeUI() {
        try {
            UserModel detail = getMainActivity().getUserModel();
            if(detail==null){
            return;
            }
            BankDetailsModel bank_detail = detail.getBank_detail();
            // When the user has no bank details yet, the fields stay empty and the button keeps
            // its layout label.
            if(bank_detail==null)return;
            et_account_names.setText(bank_detail.getAccount_holder_name());
            et_account_number.setText(bank_detail.getAccount_number());
            et_bank_name.setText(bank_detail.getBank_name());
            et_bank_ifsc.setText(bank_detail.getIfsc_code());
            // The button reads Update only when existing details were loaded into the form.
            tv_submit.setText(getString(R.string.Update));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        if (view .getId() == R.id.tv_submit) {
            UpdateBankDetails();
        }
    }

    private void UpdateBankDetails() {
        String accountName = et_account_names.getText().toString();
        String accountNumber = et_account_number.getText().toString();
        String bankName = et_bank_name.getText().toString();
        String bankCode = et_bank_ifsc.getText().toString();

        // Checks run in this order and return at the first failure. For example, account number
        // "123456789" is not empty but has 9 characters, so it fails the check below that needs at
        // least 10.
        if(TextUtils.isEmpty(accountName)){
            showErrorMsg("Please enter account holder name");
            return;
        }
        if(TextUtils.isEmpty(accountNumber)){
            showErrorMsg("Please enter bank account number");
            return;
        }
        // length() counts characters of any kind, not only digits.
        if(accountNumber.length()<10){
            showErrorMsg("Please enter valid account number");
            return;
        }
        if(TextUtils.isEmpty(bankName)){
            showErrorMsg("Please enter bank name");
            return;
        }
        if(TextUtils.isEmpty(bankCode)){
            showErrorMsg("Please enter bank ifsc code");
            return;
        }
        // The IFSC code needs at least 4 characters. "AB1" fails, "AB12" passes.
        if(bankCode.length()<4){
            showErrorMsg("Please enter valid bank ifsc code");
            return;
        }

        BankDetailsRequestModel requestModel=new BankDetailsRequestModel();
        try {
            // The progress bar is shown before the request. The catch below hides it so it does
            // not stay up when the request cannot be sent.
            displayProgressBar(false);

            //add request model
            requestModel.account_holder_name=accountName;
            requestModel.account_number=accountNumber;
            requestModel.bank_name=bankName;
            requestModel.ifsc_code=bankCode;

            getMainActivity().getWebRequestHelper().addBankDeatils(requestModel,this);

        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }



    }


    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Dismissed for every reply, whether it succeeds or fails.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            int webRequestId = webRequest.getWebRequestId();
            switch (webRequestId) {
                // This is the only request id handled here. Successful replies to any other id are
                // ignored.
                case ID_ADD_BANK_DETAILS:
                    handelbankresponsemodel(webRequest);
                    break;
            }
        }else {

            String errorMessage = webRequest.getErrorMessageFromResponse();
            // A failed reply with no error text shows nothing.
            if (isValidString(errorMessage)) {
                webRequest.showInvalidResponse(errorMessage);
            }
        }

    }


    private void handelbankresponsemodel(WebRequest webRequest) {
        BankDetailsUpdateResponse responseModel = webRequest.getResponsePojo(BankDetailsUpdateResponse.class);
        if (isValidObject(responseModel)) {
            showCustomToast(responseModel.getMessage());
           BankDetailsModel data = responseModel.getData();
            // The screen closes only when the reply includes details. If it has none, the user
            // sees the toast and stays on the form.
            if (data != null) {
                try {
                    // The details are stored on the main activity before going back, so the screen
                    // below sees the new values.
                    getMainActivity().updateBankdetails(data);
                    getActivity().onBackPressed();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
