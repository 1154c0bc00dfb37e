/*
 * Four plain text fields sent together; nothing here checks or formats them.
 */
package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Saves the driver's bank account.
 */
public class BankDetailsRequestModel extends AppBaseRequestModel {

    public String account_holder_name;
    public String account_number;
    public String bank_name;
    public String ifsc_code;
}
