package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A way a taxi can run: type "I" individual or "S" sharing, with the name shown for it.
 */
public class VehicleRunningTypes extends AppBaseModel {

    /**
     * Display text only; code should branch on type, not on this name.
     */
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
