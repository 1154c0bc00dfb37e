// Part of the stand-in for the Google Places SDK, which these machines lack; not a type of the real SDK.
// Answers autocomplete by asking the Places web service
// (https://maps.googleapis.com/maps/api/place/autocomplete/json) on a background thread, with the query as
// "input" and the request's session token, type filter ("types"), country ("components=country:xx") and
// location bias ("locationbias=rectangle:south,west|north,east"). When the JVM system property
// driver.server.url is set, its scheme, host and port replace Google's. Status OK and ZERO_RESULTS complete
// the task with the predictions; any other status, HTTP error or unreadable body fails it with an
// ApiException. Task listeners run on the main thread, as with the real SDK.
package com.google.android.libraries.places.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class WebServicePlacesClient implements PlacesClient {
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "places-autocomplete");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String apiKey;

    WebServicePlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        final String url;
        try {
            url = buildUrl(request);
        } catch (UnsupportedEncodingException e) {
            source.setException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
            return source.getTask();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(parse(get(url)));
                } catch (ApiException e) {
                    source.setException(e);
                } catch (IOException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
                } catch (JSONException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString())));
                }
            }
        });
        return source.getTask();
    }

    private String buildUrl(FindAutocompletePredictionsRequest request) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(serverUrl(AUTOCOMPLETE_URL));
        url.append("?input=").append(encode(request.getQuery() == null ? "" : request.getQuery()));
        url.append("&key=").append(encode(apiKey));
        if (request.getSessionToken() != null) {
            url.append("&sessiontoken=").append(encode(request.getSessionToken().toString()));
        }
        if (request.getTypeFilter() != null) {
            url.append("&types=").append(encode(request.getTypeFilter().name().toLowerCase(Locale.US)));
        }
        if (request.getCountry() != null) {
            url.append("&components=").append(encode("country:" + request.getCountry().toLowerCase(Locale.US)));
        }
        RectangularBounds bias = request.getLocationBias();
        if (bias != null) {
            url.append("&locationbias=").append(encode("rectangle:" + bias.getSouthwest().latitude + ","
                    + bias.getSouthwest().longitude + "|" + bias.getNortheast().latitude + ","
                    + bias.getNortheast().longitude));
        }
        return url.toString();
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("driver.server.url");
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            return server + new URL(url).getFile();
        } catch (IOException e) {
            return url;
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String get(String url) throws IOException, ApiException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "HTTP " + code));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static FindAutocompletePredictionsResponse parse(String body) throws JSONException, ApiException {
        JSONObject json = new JSONObject(body);
        String status = json.optString("status");
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            String message = json.optString("error_message");
            // Every status other than OK and ZERO_RESULTS becomes CommonStatusCodes.ERROR here,
            // while the real SDK reports Places status codes such as 9011 (REQUEST_DENIED) for a
            // rejected API key, so code that branches on the status code sees only ERROR from this
            // stub.
            throw new ApiException(new Status(CommonStatusCodes.ERROR, message.isEmpty() ? status : status + ": " + message));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        JSONArray array = json.optJSONArray("predictions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject prediction = array.getJSONObject(i);
            JSONObject formatting = prediction.optJSONObject("structured_formatting");
            String description = prediction.optString("description");
            predictions.add(AutocompletePrediction.builder(prediction.getString("place_id"))
                    .setFullText(description)
                    .setPrimaryText(formatting != null ? formatting.optString("main_text") : description)
                    .setSecondaryText(formatting != null ? formatting.optString("secondary_text") : "")
                    .build());
        }
        return FindAutocompletePredictionsResponse.newInstance(predictions);
    }
}
