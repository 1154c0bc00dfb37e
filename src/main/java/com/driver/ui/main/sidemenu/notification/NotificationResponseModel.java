package com.driver.ui.main.sidemenu.notification;

import com.driver.appbase.AppBaseResponseModel;

import java.util.List;

/**
 * Reply of get_notification/{page}: one page of the driver's notifications, newest first.
 */
public class NotificationResponseModel extends AppBaseResponseModel {

    /**
     * The fragment treats null or an empty list as the last page.
     */
    private List<NotificationModel> data;

    public List<NotificationModel> getData() {
        return data;
    }
}
