package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Uploads a driver document: document_type "DL", "AA" or "PC"; document_expiry in Unix seconds.
 */
public class DrivingDocumentUploadRequestModel extends AppBaseRequestModel {

    public String document_type;
    public String document_number;
    /**
     * Unix seconds, not milliseconds: divide System.currentTimeMillis() by 1000.
     */
    public long document_expiry;
    public String image;
    public int is_update;
}
