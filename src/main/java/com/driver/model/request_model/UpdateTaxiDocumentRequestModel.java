package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Uploads a taxi document: ducument_type "RE", "IN", "PE" or "PO"; document_expiry in Unix seconds.
 */
public class UpdateTaxiDocumentRequestModel extends AppBaseRequestModel {

    public long taxi_id;
    public String ducument_type;
    public String document_number;
    /**
     * Unix seconds, as in DrivingDocumentUploadRequestModel; convert from milliseconds before
     * setting.
     */
    public long document_expiry;
    public String image;
    public int is_update;
}
