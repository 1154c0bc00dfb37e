/*
 * Defines the server root and the API base path built from it; both are compile-time constants, so
 * classes using them need recompiling after a change.
 */
package com.driver.rest;

public interface ServerConstants {

    String DOMAIN = "https://www.freight-service.example/";
    String BASE = DOMAIN + "admin/apis/driver/v2/";
}
