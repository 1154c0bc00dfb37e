package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Goes online ("Y") or offline ("N"); sent in the URL path, not as a body.
 */
public class OnlineOfflineRequestModel extends AppBaseRequestModel {

    public String status;
    /**
     * An "I" or "S" code, as in VehicleRunningTypes.getType().
     */
    public String vehicle_running_type;
    public long taxi_id;
    public long taxi_vehicle_type_id;
}
