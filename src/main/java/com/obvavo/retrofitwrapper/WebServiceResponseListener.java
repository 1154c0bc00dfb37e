package com.obvavo.retrofitwrapper;

/**
 * Callbacks of a WebRequest. onWebRequestCall runs on the sending thread before the request goes
 * out (headers and basic auth are added there); the two response callbacks run on the main
 * looper, pre-response first.
 */
public interface WebServiceResponseListener {

    void onWebRequestCall(WebRequest webRequest);

    /**
     * Runs before onWebRequestResponse, with isSuccess already set.
     */
    void onWebRequestPreResponse(WebRequest webRequest);

    void onWebRequestResponse(WebRequest webRequest);
}
