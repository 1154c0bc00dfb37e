/*
 * Exposes four private account fields through getters only; nothing in the class assigns them a
 * value.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The driver's bank account that wallet withdrawals are paid into.
 */
public class BankDetailsModel extends AppBaseModel {

    private String account_holder_name;
    private String account_number;
    private String bank_name;
    private String ifsc_code;

    /**
     * Each getter returns the raw field, which is null when unset; use the base class's
     * getValidString where text is needed.
     */
    public String getAccount_holder_name() {
        return account_holder_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }
}
