package com.pusher;

import android.net.Uri;

import com.pusher.client.PusherOptions;
import com.pusher.client.util.HttpChannelAuthorizer;
import com.obvavo.retrofitwrapper.WebRequest;

/**
 * Holds the Pusher app key and the URL that signs private-channel subscriptions. When the JVM
 * property "driver.server.url" names a server, the websocket and the auth URL go to that server
 * (plain ws, its host and port) instead.
 */
public class PusherConfig {

    private static final String SERVER_URL_PROPERTY = "driver.server.url";

    private static PusherConfig instance;

    private String key;
    private String authUrl;

    private PusherConfig() {
    }

    public static synchronized PusherConfig getInstance() {
        if (instance == null) {
            instance = new PusherConfig();
        }
        return instance;
    }

    /**
     * Must run before PusherHandler.connectPusher first builds its Pusher, because the key and
     * options are read only at that point.
     */
    public void setupPusher(String key, String authUrl) {
        this.key = key;
        this.authUrl = authUrl;
    }

    String getKey() {
        return key;
    }

    /**
     * Built fresh on every call, so the server property is read again each time.
     */
    PusherOptions getPusherOptions() {
        PusherOptions options = new PusherOptions();
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (serverUrl != null && !serverUrl.trim().isEmpty()) {
            Uri server = Uri.parse(serverUrl.trim());
            int port = server.getPort() != -1 ? server.getPort() : ("https".equals(server.getScheme()) ? 443 : 80);
            options.setHost(server.getHost());
            options.setWsPort(port);
            options.setUseTLS(false);
        }
        options.setChannelAuthorizer(new HttpChannelAuthorizer(WebRequest.getServerUrl(authUrl)));
        return options;
    }
}
