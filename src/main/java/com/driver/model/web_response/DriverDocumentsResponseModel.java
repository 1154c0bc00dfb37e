/*
 * Wraps the shared base response with a single user document payload, read and replaced through
 * its getter and setter.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.UserDocumentModel;

public class DriverDocumentsResponseModel extends AppBaseResponseModel {

    private UserDocumentModel data;

    public UserDocumentModel getData() {
        return data;
    }

    public void setData(UserDocumentModel data) {
        this.data = data;
    }
}
