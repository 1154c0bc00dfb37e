package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * Payload of the rating reply; the app reads only the envelope's message.
 */
public class RatingModel extends AppBaseModel {
}
