/*
 * Gives empty bodies for all five StreamService.Callback methods, so a subclass overrides only the
 * events it needs, for example just success, and the rest are ignored.
 */
package com.synelia.taxiexchange.pubnub;

public abstract class CallbackAdapter implements StreamService.Callback {

    @Override
    public void connect(String channelName, Object message) {
        // do nothing
    }

    @Override
    public void reconnect(String channelName, Object message) {
        // do nothing
    }

    @Override
    public void disconnect(String channelName, Object message) {
        // do nothing
    }

    @Override
    public void success(String channelName, Object message) {
        // do nothing
    }

    @Override
    public void error(String channelName, Throwable error) {
        // do nothing
    }
}
