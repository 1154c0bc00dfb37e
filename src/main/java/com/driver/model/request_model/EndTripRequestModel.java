package com.driver.model.request_model;

import com.driver.appbase.AppBaseRequestModel;
import com.driver.model.TravelRouteModel;

import java.util.List;

/**
 * Ends a trip with where it ended and the recorded route; travel_distance is in kilometres,
 * travel_route and travel_tolls travel as JSON text.
 */
public class EndTripRequestModel extends AppBaseRequestModel {

    public long booking_id;
    public double end_lat;
    public double end_lng;
    public String end_address;
    public String state;
    public String stateFull;
    /**
     * Text, like start_km in StartBookingRequestModel; travel_distance is the kilometre figure.
     */
    public String end_km;
    public float travel_distance;
    public List<TravelRouteModel> travel_route;
    public List<TravelRouteModel> travel_tolls;
}
