/*
 * Turns an order into a stream of driver positions. Each subscription first polls the backend for
 * the cab's location and emits that one result, then joins the order's stream-service channel. On
 * connect it asks for the latest history entry, and every history reply or live message is parsed
 * by onReceiveMessageFromStreamService into a DriverLocation. Unsubscribing leaves the channel and
 * completes the subscriber.
 */
package com.synelia.taxiexchange.models;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.entity.SingleCabLocation;
import com.synelia.taxiexchange.api.ApiConnector;
import com.synelia.taxiexchange.pubnub.CallbackAdapter;
import com.synelia.taxiexchange.pubnub.StreamService;

import java.io.IOException;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class DriverLocationFetcher {

  private static final String TAG = DriverLocationFetcher.class.getSimpleName();
  private static final long SLEEP_BETWEEN_UPDATES = 10;

  @Inject private StreamService streamService;
  @Inject private ApiConnector apiConnector;
  @Inject private Gson gson;

  @NonNull
  public Observable<DriverLocation> tracking(@NonNull Order order) {
    return getStreamServiceObservable(order);
  }

  @NonNull
  private Observable<DriverLocation> getBackendObservable(@NonNull final Order order) {
    return Observable.create(new Observable.OnSubscribe<DriverLocation>() {
      @Override
      public void call(Subscriber<? super DriverLocation> subscriber) {
        // Polls until the subscriber unsubscribes; through toBlocking().first() the first emitted
        // location ends the loop, because first() unsubscribes after one item.
        while (!subscriber.isUnsubscribed()) {
          try {
            SingleCabLocation cabLocation = apiConnector.getSingleCabLocation(order.getDriver().getCabId());
            subscriber.onNext(getDriverLocation(cabLocation));
          } catch (IOException | JSONException e) {
            Log.e(TAG, "error during fetching a cab location", e);
          }
        }
        subscriber.onCompleted();
      }
    });
  }

  @NonNull
  private DriverLocation getDriverLocation(@NonNull SingleCabLocation cabLocation) {
    DriverLocation driverLocation = new DriverLocation();
    driverLocation.setCab(new DriverLocation.Cab(0, cabLocation.getLatitude(), cabLocation.getLongitude(), 0f));
    return driverLocation;
}

  @NonNull
  private Observable<DriverLocation> getStreamServiceObservable(@NonNull final Order order) {
    return Observable.create(new Observable.OnSubscribe<DriverLocation>() {
      @Override
      public void call(final Subscriber<? super DriverLocation> subscriber) {
        // Blocks the subscribing thread until the backend poll yields one location, so a position
        // is emitted before any channel message arrives.
        DriverLocation driverLocation = getBackendObservable(order).toBlocking().first();
        if (driverLocation != null && !subscriber.isUnsubscribed()) {
          subscriber.onNext(driverLocation);
        }
        streamService.subscribe(getChannelName(order), new CallbackAdapter() {

          @Override
          public void connect(String channel, Object message) {
            Log.i(TAG, "Connected to " + channel);
            // request the latest driver location
            streamService.history(channel, 1);
          }

          @Override
          public void error(String channel, Throwable error) {
            Log.e(TAG, "error receiving driver location updates", error);
            // A channel error ends the stream through onError.
            subscriber.onError(error);
          }

          @Override
          public void success(String channel, Object message) {
            onReceiveMessageFromStreamService(message, subscriber);
          }

        });
        // Runs when the subscriber unsubscribes: leaves the same channel derived from the order,
        // then signals completion.
        subscriber.add(Subscriptions.create(new Action0() {
          @Override
          public void call() {
            streamService.unsubscribe(getChannelName(order));
            subscriber.onCompleted();
          }
        }));
      }
    });
  }

  /**
   * Both history replies and live messages are parsed from message.toString() and converted with
   * the injected Gson; nothing is emitted once the subscriber has unsubscribed.
   */
  public void onReceiveMessageFromStreamService(@NonNull Object message, @NonNull Subscriber<? super DriverLocation> subscriber) {
    Log.d(TAG, "receive message");
    Log.d(TAG, message.toString());
    // when pubnub responds with a history call, there is always one array wrapping the output
    // whilst a message happens, message is not wrapped with an array
    JsonParser jsonParser = new JsonParser();
    JsonElement element = jsonParser.parse(message.toString());
    if (element.isJsonArray()) {
      JsonArray historyArray = element.getAsJsonArray();
      // A history reply needs more than one element, with the message array first: [[{...}], a, b]
      // yields {...}, while [] or [[{...}]] emit nothing.
      if (historyArray.size() > 1) {
        JsonElement messagesElement = historyArray.get(0);
        if (messagesElement.isJsonArray()) {
          JsonArray messages = messagesElement.getAsJsonArray();
          if (messages.size() > 0) {
            // Only the first entry is used, matching the connect callback's request for a single
            // history message.
            JsonObject messageJson = messages.get(0).getAsJsonObject();
            DriverLocation driverLocation = gson.fromJson(messageJson, DriverLocation.class);
            if (!subscriber.isUnsubscribed()) {
              subscriber.onNext(driverLocation);
            }
          }
        }
      }
    } else {
      // A live message is the DriverLocation object itself, so it is deserialised whole.
      DriverLocation driverLocation = gson.fromJson(message.toString(), DriverLocation.class);
      if (!subscriber.isUnsubscribed()) {
        subscriber.onNext(driverLocation);
      }
    }
  }

  @NonNull
  private static String getChannelName(@NonNull Order order) {
    // An order id of 42 gives "order_42"; subscribe and unsubscribe both call this, so they always
    // address the same channel.
    return "order_" + order.getOrderId();
  }
}
