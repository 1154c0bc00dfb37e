package com.pusher;

import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionState;

/**
 * One Pusher connection for the app, set up from PusherConfig. Private channels carry the
 * driver's live location: messages are sent as client events, which reach the other subscribers
 * of the channel.
 */
public class PusherHandler {

    private static PusherHandler instance;

    private Pusher pusher;

    private PusherHandler() {
    }

    public static synchronized PusherHandler getInstance() {
        if (instance == null) {
            instance = new PusherHandler();
        }
        return instance;
    }

    public synchronized void connectPusher() {
        // The Pusher is built once, so a later setupPusher takes effect only after destroyPusher.
        if (pusher == null) {
            PusherConfig pusherConfig = PusherConfig.getInstance();
            pusher = new Pusher(pusherConfig.getKey(), pusherConfig.getPusherOptions());
        }
        // Only a disconnected connection is started, so a call made while connecting or connected
        // opens no second connection.
        if (pusher.getConnection().getState() == ConnectionState.DISCONNECTED) {
            pusher.connect();
        }
    }

    /**
     * Subscribing before the connection is up is fine; Pusher subscribes once it is connected.
     * For a channel already subscribed only the event is bound.
     */
    public synchronized void subscribePrivateChannelWithEvent(String channelName, String eventName) {
        // Before connectPusher the request is dropped, not queued.
        if (pusher == null) {
            return;
        }
        PrivateChannel channel = pusher.getPrivateChannel(channelName);
        if (channel == null) {
            pusher.subscribePrivate(channelName, privateChannelEventListener, eventName);
        } else {
            channel.bind(eventName, privateChannelEventListener);
        }
    }

    /**
     * The data goes out as JSON. While the channel is not subscribed on a live connection the
     * message is dropped; the next one goes out once it is.
     */
    public synchronized void publishMessageOnPrivateChannel(String channelName, String eventName, Object data) {
        if (pusher == null || pusher.getConnection().getState() != ConnectionState.CONNECTED) {
            return;
        }
        PrivateChannel channel = pusher.getPrivateChannel(channelName);
        if (channel == null || !channel.isSubscribed()) {
            return;
        }
        // Pusher only triggers client events whose names start with "client-".
        channel.trigger(eventName, new Gson().toJson(data));
    }

    public synchronized void unSubscribePrivateChannel(String channelName) {
        if (pusher == null || pusher.getPrivateChannel(channelName) == null) {
            return;
        }
        pusher.unsubscribe(channelName);
    }

    public synchronized void destroyPusher() {
        if (pusher == null) {
            return;
        }
        pusher.disconnect();
        // From here every method returns early until connectPusher builds a new Pusher. That
        // Pusher rereads PusherConfig, and channels have to be subscribed again.
        pusher = null;
    }

    /**
     * One listener serves every channel and event bound here.
     */
    private final PrivateChannelEventListener privateChannelEventListener = new PrivateChannelEventListener() {
        @Override
        public void onAuthenticationFailure(String message, Exception e) {

        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {

        }

        @Override
        public void onEvent(PusherEvent event) {

        }
    };
}
