/*
 * Puts a PubNub client behind StreamService, one instance per context. A single
 * PubnubCallbackDelegate is passed to every subscribe, publish and history call. The delegate
 * keeps a map from channel name to Callback and forwards each PubNub event to the callback stored
 * for that channel. subscribe registers the callback before subscribing so the earliest events
 * find their listener. unsubscribe removes both the map entry and the PubNub subscription.
 */
package com.synelia.taxiexchange.pubnub;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class PubnubStreamService implements StreamService {

    private static final String TAG = PubnubStreamService.class.getSimpleName();

	private final Pubnub pubnub;
    private final PubnubCallbackDelegate callbackDelegate;

	public PubnubStreamService() {
        this.callbackDelegate = new PubnubCallbackDelegate();

		this.pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY",
				"YOUR_PUBNUB_SUBSCRIBE_KEY");

		pubnub.setUUID("android_id");

	}

	public void subscribe(@NonNull String channelName, @Nullable Callback callback) {
		try {
            // A null callback still subscribes, but the channel is then absent from the map, so
            // its events are dropped and unsubscribeAll does not reach it.
            if (callback != null) {
                // Subscribing a channel again with another callback replaces the map entry, so
                // only the latest callback gets events.
                callbackDelegate.addCallback(channelName, callback);
            }
            pubnub.subscribe(channelName, callbackDelegate);

		} catch(PubnubException e) {
            // A subscribe failure goes straight to the caller's callback; with no callback it is
            // not reported.
            if (callback != null) {
                callback.error(channelName, e);
            }
        }
    }

	public void unsubscribe(String channelName) {
        // The callback is removed before unsubscribing, so events arriving during unsubscribe are
        // not forwarded.
        callbackDelegate.removeCallback(channelName);
        pubnub.unsubscribe(channelName);

    }

    @Override
    public void unsubscribeAll() {
        // Walks the live key set while unsubscribe removes from it; ConcurrentHashMap's weakly
        // consistent iterator allows this without ConcurrentModificationException.
        for (String channelName : callbackDelegate.getChannelsName()) {
            unsubscribe(channelName);
        }
    }

    @Override
	public void publish(@NonNull String channelName, @NonNull JSONObject message) {
		// Results reach the delegate, which forwards them only if a callback is registered under
		// the channel name it receives; history below works the same way.
		pubnub.publish(channelName, message, callbackDelegate);
    }

    @Override
    public void history(String channelName, int count) {
        pubnub.history(channelName, count, callbackDelegate);
    }

    /**
     * Static nested class, so it holds no reference to the service; the ConcurrentHashMap lets
     * callback lookups run alongside add and remove calls.
     */
    private static class PubnubCallbackDelegate extends com.pubnub.api.Callback {

        private final Map<String, Callback> callbacks = new ConcurrentHashMap<>();

        public void addCallback(@NonNull String channelName, @NonNull Callback callback) {
            callbacks.put(channelName, callback);
        }

        public void removeCallback(@NonNull String channelName) {
            callbacks.remove(channelName);
        }

        public void removeAllCallbacks() {
            callbacks.clear();
        }

        /**
         * Returns the map's live key view, not a copy, so later removals show in it.
         */
        public Set<String> getChannelsName() {
            return callbacks.keySet();
        }

        @Override
        public void connectCallback(String channel, Object message) {
            Log.d(TAG, "Connect to " + channel);
            Callback listener = callbacks.get(channel);
            if (listener != null) {
                listener.connect(channel, message);
            }
        }

        @Override
        public void reconnectCallback(String channel, Object message) {
            Log.d(TAG, "Reconnect to " + channel);
            Callback listener = callbacks.get(channel);
            if (listener != null) {
                listener.reconnect(channel, message);
            }
        }

        @Override
        public void disconnectCallback(String channel, Object message) {
            Log.d(TAG, "Disconnect from " + channel);
            Callback listener = callbacks.get(channel);
            if (listener != null) {
                listener.disconnect(channel, message);
            }
        }

        @Override
        public void successCallback(String channel, Object response) {
            Callback listener = callbacks.get(channel);
            if (listener != null) {
                listener.success(channel, response);
            }
        }

        /**
         * The PubNub error is logged only when a listener exists, and is wrapped in a plain
         * Exception carrying its error string because Callback.error takes a Throwable.
         */
        @Override
        public void errorCallback(String channel, PubnubError error) {
            Callback listener = callbacks.get(channel);
            if (listener != null) {
                Log.e(TAG, error.toString());
                listener.error(channel, new Exception(error.getErrorString()));
            }
        }
    }

}
