package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Uploads an additional driver document; is_update is 1 when it replaces one, else 0.
 */
public class AddtionalDocsUploadRequestModel extends AppBaseRequestModel {

    public String name;
    public String image;
    /**
     * An int flag rather than a boolean, so it is sent as 1 or 0.
     */
    public int is_update;
}
