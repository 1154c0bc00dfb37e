package com.obvavo.retrofitwrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * One asynchronous HTTP call (GET, or POST with a form-urlencoded body) and its result.
 * <p>
 * The POST body holds the Gson fields of the request model (null fields left out; nested objects
 * and lists sent as their JSON text) followed by the params added with addParam. When the system
 * property driver.server.url is set, the scheme, host and port of every URL are replaced by it.
 */
public class WebRequest {

    private static final String SERVER_URL_PROPERTY = "driver.server.url";

    /**
     * One client is shared by every request, so connections and threads are reused. Only the
     * Retrofit wrapper is built per request.
     */
    private static OkHttpClient okHttpClient;

    private final int webRequestId;
    private final String url;
    private final String method;
    private WebServiceBaseRequestModel requestModel;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> extras = new HashMap<>();

    /**
     * Kept for showInvalidResponse, which needs an Activity to show its dialog.
     */
    private Context context;
    private int responseCode;
    private String responseString;
    private Exception webRequestException;
    private boolean success;
    private boolean invalidResponseShown;

    public WebRequest(int webRequestId, String url, String method) {
        this.webRequestId = webRequestId;
        this.url = url;
        this.method = method;
    }

    public void setRequestModel(WebServiceBaseRequestModel requestModel) {
        this.requestModel = requestModel;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setBasicAuth(String userName, String password) {
        headers.put("Authorization", Credentials.basic(userName, password));
    }

    /**
     * Extras never leave the device; they let the response handler read back what was sent.
     */
    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtraData(String key) {
        return (T) extras.get(key);
    }

    public void send(Context context, final WebServiceResponseListener listener) {
        this.context = context;
        // Called before the call is built, because the headers map is read when the call is
        // created below. Headers added in this callback are sent.
        listener.onWebRequestCall(this);

        // Retrofit runs its callbacks on this executor, so both response callbacks reach the
        // listener on the main thread.
        Executor mainThread = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                responseCode = response.code();
                // A non-2xx reply is read from the error body, so the envelope's message can still
                // be shown.
                ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                try {
                    // Reads the whole body. If this fails, the exception is recorded, and the
                    // request then counts as failed with the "unable to reach" text.
                    responseString = body == null ? null : body.string();
                } catch (IOException e) {
                    webRequestException = e;
                }
                deliverResponse(listener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Wrapped, so getWebRequestException can always return an Exception.
                webRequestException = t instanceof Exception ? (Exception) t : new Exception(t);
                deliverResponse(listener);
            }
        };

        // Retrofit needs a base url, so the root of the request's own host is used. The full url
        // is passed with @Url on each call.
        HttpUrl requestUrl = HttpUrl.parse(getServerUrl(url));
        WebRequestService service = new Retrofit.Builder()
                .baseUrl(requestUrl.resolve("/"))
                .client(getOkHttpClient())
                .callbackExecutor(mainThread)
                .build()
                .create(WebRequestService.class);
        Call<ResponseBody> call;
        if ("POST".equalsIgnoreCase(method)) {
            call = service.post(requestUrl.toString(), headers, getFormFields());
        } else {
            call = service.get(requestUrl.toString(), headers);
        }
        call.enqueue(callback);
    }

    private void deliverResponse(WebServiceResponseListener listener) {
        // Worked out once, before either callback, so both callbacks see the same value.
        success = checkSuccess();
        listener.onWebRequestPreResponse(this);
        listener.onWebRequestResponse(this);
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * The url with its scheme, host and port replaced by the driver.server.url property's, when it
     * is set; every URL the app calls goes through here.
     */
    public static String getServerUrl(String url) {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        // A missing or blank property means no override.
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            return url;
        }
        HttpUrl server = HttpUrl.parse(serverUrl.trim());
        HttpUrl target = HttpUrl.parse(url);
        // If either url does not parse, the url is returned unchanged.
        if (server == null || target == null) {
            return url;
        }
        // The path, query and fragment of the url are kept. Only the scheme, host and port are
        // taken from the property.
        return target.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build()
                .toString();
    }

    private Map<String, String> getFormFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        if (requestModel != null) {
            // Gson leaves null fields out of the tree. The model must serialize to a JSON object.
            JsonObject json = new Gson().toJsonTree(requestModel).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                // Primitives are sent as plain text, e.g. true or 12. Objects and arrays are sent
                // as their JSON text.
                fields.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        // Params come last. A param with the same key as a model field replaces its value but
        // keeps the field's position.
        fields.putAll(params);
        return fields;
    }

    public int getWebRequestId() {
        return webRequestId;
    }

    /**
     * The HTTP status of the reply, 0 when no reply arrived.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

    /**
     * Set when the call failed before an HTTP reply was read (no connection, timeout).
     */
    public Exception getWebRequestException() {
        return webRequestException;
    }

    /**
     * Success is an HTTP 200 reply whose envelope has status true.
     */
    public boolean checkSuccess() {
        // Only 200 counts. Any other status, even another 2xx, is a failure.
        if (webRequestException != null || responseCode != 200) {
            return false;
        }
        WebServiceBaseResponseModel baseResponse = getBaseResponsePojo();
        return baseResponse != null && !baseResponse.isError();
    }

    /**
     * The result of checkSuccess, taken when the reply arrived.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Null when there is no body or it does not parse into the class.
     */
    public <T> T getResponsePojo(Class<T> cls) {
        // A blank body returns null without calling Gson.
        if (!isValidString(responseString)) {
            return null;
        }
        try {
            return new Gson().fromJson(responseString, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public WebServiceBaseResponseModel getBaseResponsePojo() {
        return getResponsePojo(WebServiceBaseResponseModel.class);
    }

    /**
     * The envelope's message, or a short text when the server could not be reached or replied
     * without an envelope.
     */
    public String getErrorMessageFromResponse() {
        if (webRequestException != null) {
            return "Unable to reach the server. Please check your internet connection.";
        }
        WebServiceBaseResponseModel baseResponse = getBaseResponsePojo();
        if (baseResponse != null) {
            return baseResponse.getMessage();
        }
        return "Invalid response from server (HTTP " + responseCode + ").";
    }

    /**
     * Shows the message in a dialog when the request was sent with a running Activity, once per
     * request: the screen and the activity it hands the request on to may both ask.
     */
    public void showInvalidResponse(String msg) {
        // The flag is only set once a dialog is actually created, so a call that returns early
        // leaves a later call free to show one.
        if (invalidResponseShown || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // A dialog cannot be shown on an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        WebRequestErrorDialog dialog = new WebRequestErrorDialog(activity, msg) {
            @Override
            public int getLayoutResourceId() {
                return R.layout.dialog_webrequest_response_invalid;
            }

            @Override
            public int getMessageTextViewId() {
                return R.id.tv_message;
            }

            @Override
            public int getDismissBtnTextViewId() {
                return R.id.tv_dismiss_btn;
            }
        };
        invalidResponseShown = true;
        dialog.show();
    }

    public boolean isValidString(String str) {
        return str != null && !str.trim().isEmpty();
    }

    private interface WebRequestService {

        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers,
                                @FieldMap Map<String, String> fields);
    }
}
