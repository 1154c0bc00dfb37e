package com.obvavo.retrofitwrapper;

/**
 * Root of the Gson models exchanged with the server; the app's models extend it through
 * AppBaseModel.
 */
public class BaseModel {
}
