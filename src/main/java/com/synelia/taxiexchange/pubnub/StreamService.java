package com.synelia.taxiexchange.pubnub;

import org.json.JSONObject;

/**
 * Channel messaging abstraction implemented by PubnubStreamService. There, each channel keeps at
 * most one Callback, and events for channels without one are dropped. Results of publish and
 * history calls are delivered through the channel's success or error callback, not returned from
 * the call.
 */
public interface StreamService {


    /**
     * Subscribe to a channel.
     * @param channelName name of the channel
     * @param callback optional callback
     */
    void subscribe(String channelName, Callback callback);

    /**
     * Unsubscribe from a channel.
     * @param channelName name of the channel
     */
    void unsubscribe(String channelName);

    /**
     * Unsubscribe from all channels.
     */
    void unsubscribeAll();

    /**
     * Publish a message to a channel.
     * @param channelName name of the channel
     * @param message Message to be delivered
     */
    void publish(String channelName, JSONObject message);



    /**
     * Fetch historical messages of a channel.
     *
     * @param channelName name of the channel
     * @param numberOfMessages Number of historical messages to be returned.
     */
    void history(String channelName, int numberOfMessages);

    /**
     * A callback used for receiving channel events.
     */
    interface Callback {

        /**
         * Channel on connect event.
         *
         * @param channel channel name
         * @param message event message
         */
        void connect(String channel, Object message);

        /**
         * Channel on reconnect event.
         *
         * @param channel channel name
         * @param message event message
         */
        void reconnect(String channel, Object message);

        /**
         * Channel on disconnect event.
         *
         * @param channel channel name
         * @param message event message
         */
        void disconnect(String channel, Object message);

        /**
         * Callback method for receiving data from a Channel.
         *
         * @param channel channel name
         * @param message Message from server
         */
        void success(String channel, Object message);

        /**
         * Error callback.
         *
         * @param channel channel name
         * @param error error
         */
        void error(String channel, Throwable error);
    }
}
