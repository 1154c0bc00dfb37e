package com.driver.model.pusher;

/**
 * The driver's position as published on the driver's Pusher channel.
 */
public class PusherLocationModel {

    public long user_id;
    public double latitude;
    public double longitude;
    /**
     * Sent with the position so receivers can judge how close the fix is.
     */
    public float accuracy;
}
