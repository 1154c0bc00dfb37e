package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A state of a country, listed when signing up.
 */
public class StateModel extends AppBaseModel {

    private long state_id;
    /**
     * There is no getter; the name is read only through toString.
     */
    private String state_name;

    public long getState_id() {
        return state_id;
    }

    /**
     * The name shown in the state picker.
     */
    @Override
    public String toString() {
        return getValidString(state_name);
    }
}
