package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

/**
 * The tolls paid on a trip and their total fare.
 */
public class TotalTollsModel extends AppBaseModel {

    private float toll_fare;
    private List<TollModel> tolls;

    /**
     * The total as received, not summed here from tolls; use the Text getter for display.
     */
    public float getToll_fare() {
        return toll_fare;
    }

    public String getToll_fareText() {
        return getValidDecimalFormat(toll_fare);
    }

    public List<TollModel> getTolls() {
        return tolls;
    }
}
