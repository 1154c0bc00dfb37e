package com.obvavo.retrofitwrapper;

/**
 * Root of the request models. WebRequest sends the Gson fields of a request model as the form
 * fields of a POST.
 */
public class WebServiceBaseRequestModel {
}
