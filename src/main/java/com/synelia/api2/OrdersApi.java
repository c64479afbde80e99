/*
 * Order-related remote calls returned as RxJava observables. Annotated methods map directly to
 * HTTP endpoints for ETA, outstanding balances, order plans, wallet payments, saved cards, home
 * and work locations, travel profiles and plan types. The others, such as finding, creating and
 * cancelling orders, validating promo codes and sharing a journey, carry no Retrofit annotation
 * and take entity objects or plain ids.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface OrdersApi {
    @NonNull
    Observable<List<Reason>> getCancelReasons();

    @NonNull
    Observable<Order> findOrderById(long id);

    @NonNull
    Observable<Boolean> updateDestination(long orderId, @NonNull Place destination);

    /**
     * reason must be non-null, while cancellationReasonType may be null.
     */
    @NonNull
    Observable<Boolean> cancelOrder(@NonNull Order order, @NonNull String reason, @Nullable String cancellationReasonType);

    @NonNull
    Observable<PromoCodes> validatePromoCodes(@NonNull Order order);

    /**
     * Emits the new order's id as a Long.
     */
    @NonNull
    Observable<Long> newOrder(@NonNull Order order, String actas);

    @NonNull
    Observable<String> shareJourney(long orderId);

    @GET("/orders/{id}/eta")
    @NonNull
    Observable<CabEta> getEta(@Path("id") long id);

    /**
     * Posts the request body and receives the list of outstanding items in reply.
     */
    @POST("/customers/pay_outstandings")
    @NonNull
    Observable<List<OutStanding>> clearOutStandings(@Body OutStandingRequest outStandingRequest);

    /**
     * The scopes=outstandings query is fixed in the path string, so the method takes no parameter.
     */
    @GET("/customers/query?scopes=outstandings")
    @NonNull
    Observable<OutStandingResponse> getOutStandings();

    @POST("/order_plans")
    @NonNull
    Observable<OrderPlan> requestOrderPlan(@Body OrderPlanRequest orderPlanRequest);

    @GET("/order_plans/active")
    @NonNull
    Observable<OrderPlan> getOrderPlan();

    /**
     * Cancels a plan with a PUT on its id, which is a String here, unlike the long ids elsewhere.
     */
    @PUT("/order_plans/{id}/cancel")
    @NonNull
    Observable<Response> requestStop(@Path("id") String id);

    /**
     * Both wallet methods post to the same endpoint and differ only in which request body class is
     * serialized.
     */
    @POST("/wallet_packages/pay")
    @NonNull
    Observable<WalletResponseByRequest> walletReponseByManual(@Body WalletRequestByManual walletRequest);

    @POST("/wallet_packages/pay")
    @NonNull
    Observable<WalletResponseByRequest> walletReponseByPlan(@Body WalletRequestByPlan walletRequest);

    @GET("/customers/cards")
    @NonNull
    Observable<List<CustomerPaymentMethod>> getCustomerPaymentMethod();

    /**
     * Home and work locations share the update_profile endpoint; the body type decides which
     * fields are sent.
     */
    @POST("/customers/update_profile")
    @NonNull
    Observable<ProfileModel> updateLocation(@Body HomeLocation location);

    @POST("/customers/update_profile")
    @NonNull
    Observable<ProfileModel> updateLocationWork(@Body WorkLocation workLocation);

    @GET("/order_profiles")
    @NonNull
    Observable<List<TravelProfile>> getTravelProfileList();

    @GET("/order_profiles/{travelProfile}")
    @NonNull
    Observable<TravelProfile> getTravelProfile(@Path("travelProfile") String profile);

    /**
     * Posts to the same path the getter reads, with profileId substituted for {travelProfile}.
     */
    @POST("/order_profiles/{travelProfile}")
    @NonNull
    Observable<TravelProfile> updateTravelProfile(@Body TravelProfileRequest profile, @Path("travelProfile") String profileId);

    @GET("/customers/order_plan_types")
    @NonNull
    Observable<List<OrderPlanType>> getOrderPlanType();
}
