/*
 * Implements the order API by combining a Retrofit proxy with two managers. Plan, profile, wallet,
 * location and outstanding-balance calls go straight to the proxy. Order lookup, cancel reasons,
 * cancellation, destination change, order creation, promo validation and journey sharing call
 * OrderManager or ReferDriverManager synchronously inside Observable.defer, so each runs when
 * subscribed. Failures are reported in three ways that callers must tell apart: lookups replace
 * any exception with NotFoundException, cancel and destination updates emit false instead of an
 * error, and creation, promo validation and sharing pass the original IOException or JSONException
 * to onError.
 */
package com.synelia.taxiexchange.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.synelia.api2.OrdersApi;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.entity.PromoCodes;
import com.synelia.entity.Reason;
import com.synelia.models.CabEta;
import com.synelia.models.CustomerPaymentMethod;
import com.synelia.models.HomeLocation;
import com.synelia.models.OrderPlan;
import com.synelia.models.OrderPlanRequest;
import com.synelia.models.OrderPlanType;
import com.synelia.models.OutStanding;
import com.synelia.models.OutStandingRequest;
import com.synelia.models.OutStandingResponse;
import com.synelia.models.ProfileModel;
import com.synelia.models.Response;
import com.synelia.models.TravelProfile;
import com.synelia.models.TravelProfileRequest;
import com.synelia.models.WalletRequestByManual;
import com.synelia.models.WalletRequestByPlan;
import com.synelia.models.WalletResponseByRequest;
import com.synelia.models.WorkLocation;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.api2.errors.NotFoundException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Path;

import rx.Observable;
import rx.functions.Func0;

class OrdersApiImpl implements OrdersApi {
    private static final String TAG = OrdersApiImpl.class.getSimpleName();

    private OrderManager orderManager;

    private ReferDriverManager referDriverManager;

    private RestAdapter restAdapter;

    /**
     * Retrofit proxy from the shared adapter, so its requests carry the token header and error
     * handler configured there.
     */
    private OrdersApi ordersApi;

    public OrdersApiImpl(RestAdapter restAdapter, ReferDriverManager referDriverManager, OrderManager orderManager) {
        this.restAdapter = restAdapter;
        this.referDriverManager = referDriverManager;
        this.orderManager = orderManager;
        // The proxy is created once here and reused by every forwarding method.
        ordersApi = restAdapter.create(OrdersApi.class);
    }



    @NonNull
    @Override
    public Observable<CabEta> getEta(@Path("id") final long orderId) {
        // Only building the Retrofit observable sits inside the try, so an exception there becomes
        // NotFoundException. A request that fails after subscription reaches the subscriber as the
        // error the adapter produced.
        return Observable.defer(new Func0<Observable<CabEta>>() {
            @Override
            public Observable<CabEta> call() {
                final Observable<CabEta> eta;
                try {
                    eta = ordersApi.getEta(orderId);

                } catch (Exception e) {
                    // The log tag here is the anonymous class's name, not TAG.
                    Log.e(this.getClass().getName(), "problem during downloading order", e);
                    return Observable.error(new NotFoundException());
                }

                return eta;
            }
        });
    }

    @NonNull
    @Override
    public Observable<List<OrderPlanType>> getOrderPlanType() {
        // The pass-through methods below return Retrofit's cold observables unchanged, so each
        // subscription sends a new request and errors arrive as the adapter reports them.
        return ordersApi.getOrderPlanType();
    }

    @NonNull
    @Override
    public Observable<OrderPlan> getOrderPlan() {
        return ordersApi.getOrderPlan();
    }

    @NonNull
    @Override
    public Observable<OrderPlan> requestOrderPlan(@Body OrderPlanRequest orderPlanRequest) {
        return ordersApi.requestOrderPlan(orderPlanRequest);
    }

    @NonNull
    @Override
    public Observable<Response> requestStop(@Path("id") String activeId) {
        return ordersApi.requestStop(activeId);
    }

    @NonNull
    @Override
    public Observable<TravelProfile> getTravelProfile(@Path("travelProfile") String travelProfile) {
        return ordersApi.getTravelProfile(travelProfile);
    }

    @NonNull
    @Override
    public Observable<TravelProfile> updateTravelProfile(@Body TravelProfileRequest travelProfileRequest, @Path("travelProfile") String travelProfile) {
        return ordersApi.updateTravelProfile(travelProfileRequest, travelProfile);
    }

    @NonNull
    @Override
    public Observable<List<TravelProfile>> getTravelProfileList() {
        return ordersApi.getTravelProfileList();
    }

    @NonNull
    @Override
    public Observable<List<CustomerPaymentMethod>> getCustomerPaymentMethod() {
        return ordersApi.getCustomerPaymentMethod();
    }

    @NonNull
    @Override
    public Observable<WalletResponseByRequest> walletReponseByManual(@Body WalletRequestByManual walletRequestByManual) {
        return ordersApi.walletReponseByManual(walletRequestByManual);
    }

    @NonNull
    @Override
    public Observable<WalletResponseByRequest> walletReponseByPlan(@Body WalletRequestByPlan walletRequestByPlan) {
        return ordersApi.walletReponseByPlan(walletRequestByPlan);
    }

    @NonNull
    @Override
    public Observable<ProfileModel> updateLocation(@Body HomeLocation homeLocation) {
        return ordersApi.updateLocation(homeLocation);
    }

    @NonNull
    @Override
    public Observable<ProfileModel> updateLocationWork(@Body WorkLocation workLocation) {
        return ordersApi.updateLocationWork(workLocation);
    }

    @NonNull
    @Override
    public Observable<OutStandingResponse> getOutStandings() {
        return ordersApi.getOutStandings();
    }

    @NonNull
    @Override
    public Observable<List<OutStanding>> clearOutStandings(@Body OutStandingRequest outStandingRequest) {
        return ordersApi.clearOutStandings(outStandingRequest);
    }

    @NonNull
    @Override
    public Observable<Order> findOrderById(final long orderId) {
        // Deferring keeps the blocking lookup from running when the observable is built; each
        // resubscription, for example a retry, repeats the lookup.
        return Observable.defer(new Func0<Observable<Order>>() {
            @Override
            public Observable<Order> call() {
                Observable<Order> order;
                try {
                    // getOrderById runs here, at subscription time. Any exception, not only I/O or
                    // parsing, is logged and replaced by NotFoundException, so the subscriber
                    // loses the original cause.
                    order = Observable.just(orderManager.getOrderById(orderId));

                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "problem during downloading order", e);
                    return Observable.error(new NotFoundException());
                }

                return order;
            }
        });
    }

    @NonNull
    @Override
    public Observable<List<Reason>> getCancelReasons() {
        return Observable.defer(new Func0<Observable<List<Reason>>>() {
            @Override
            public Observable<List<Reason>> call() {
                Observable<List<Reason>> reasons;
                try {
                    // Same pattern as the order lookup: the list is fetched when subscribed and
                    // every failure becomes NotFoundException.
                    reasons = Observable.just(orderManager.getReasons());

                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "problem during fetching reasons", e);
                    return Observable.error(new NotFoundException());
                }

                return reasons;
            }
        });
    }

    @NonNull
    @Override
    public Observable<Boolean> cancelOrder(@NonNull final Order order, @NonNull final String reasonId, @Nullable final String comment) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                Observable<Boolean> observable;
                try {
                    // Only the order's id is sent, along with the reason id and the optional
                    // comment.
                    orderManager.cancelOrder(order.getOrderId(), reasonId, comment);
                    observable = Observable.just(true);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "problem during cancelling reasons", e);
                    // A failed cancel emits false and completes normally, so subscribers must
                    // check the value rather than rely on onError.
                    observable = Observable.just(false);
                }

                return observable;
            }
        });
    }

    @NonNull
    @Override
    public Observable<Boolean> updateDestination(final long orderId, @NonNull final Place place) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                Observable<Boolean> observable;
                try {
                    orderManager.updateOrderDestination(orderId, place);
                    observable = Observable.just(true);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "problem during update destination", e);
                    // As with cancelling, a failure shows up as false rather than as an error.
                    observable = Observable.just(false);
                }

                return observable;
            }
        });
    }

    @NonNull
    @Override
    public Observable<Long> newOrder(@NonNull final Order order, final String selectedPayment) {
        // The order is submitted only on subscription, so subscribing twice submits it twice.
        return Observable.defer(new Func0<Observable<Long>>() {
            @Override
            public Observable<Long> call() {
                try {
                    // The long returned by submitNewOrder is the only item emitted. Unlike the
                    // lookups, an IOException or JSONException is passed to onError as it is.
                    long result = orderManager.submitNewOrder(order, selectedPayment);
                    return Observable.just(result);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error creating new order", e);
                    return Observable.error(e);
                }
            }
        });
    }

    @NonNull
    @Override
    public Observable<PromoCodes> validatePromoCodes(@NonNull final Order order) {
        return Observable.defer(new Func0<Observable<PromoCodes>>() {
            @Override
            public Observable<PromoCodes> call() {
                try {
                    // Unlike findOrderById, failures keep their original exception, so callers can
                    // tell network errors from parsing errors.
                    PromoCodes promoCodes = orderManager.validatePromoCode(order);
                    return Observable.just(promoCodes);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error validate promo codes", e);
                    return Observable.error(e);
                }
            }
        });
    }
    /**
     * Asks ReferDriverManager for the journey's share data and emits only its link string.
     */
    @NonNull
    @Override
    public Observable<String> shareJourney(final long orderId) {
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                try {
                    JSONObject jsonObject = referDriverManager.shareJourney(orderId);
                    // getString throws JSONException when the response has no share_link field,
                    // and that is emitted as an error just like a network failure.
                    String result = jsonObject.getString("share_link");
                    return Observable.just(result);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error getting share text", e);
                    return Observable.error(e);
                }
            }
        });
    }
}
