/*
 * Wraps the shared base response with a list of user documents; data is package-private, so this
 * package can also access it directly.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.UserDocumentModel;

import java.util.ArrayList;

public class AdditionDocumentResponseModel extends AppBaseResponseModel {

    ArrayList<UserDocumentModel> data;

    public ArrayList<UserDocumentModel> getData() {
        return data;
    }

    public void setData(ArrayList<UserDocumentModel> data) {
        this.data = data;
    }
}
