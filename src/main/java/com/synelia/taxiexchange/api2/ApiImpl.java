/*
 * Builds one shared Retrofit RestAdapter and exposes the app's API groups through it as a Guice
 * singleton. The constructor sets up the adapter with the base endpoint, no logging, a per-request
 * token interceptor, a lenient Gson converter and an error handler that passes Retrofit errors
 * through unchanged. Most groups are plain Retrofit proxies from restAdapter.create. Cabs and
 * orders are wrapped by CabsApiImpl and OrdersApiImpl, which mix those proxies with the older
 * connector and manager classes. Customers come from Guice field injection instead. The getters
 * only hand back these instances, so all callers share them.
 */
package com.synelia.taxiexchange.api2;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.synelia.api.ApiConstants;
import com.synelia.api2.Api;
import com.synelia.api2.CabsApi;
import com.synelia.api2.CustomersApi;
import com.synelia.api2.EmergencyApi;
import com.synelia.api2.ImageUploadApi;
import com.synelia.api2.OrdersApi;
import com.synelia.api2.PackageApi;
import com.synelia.api2.SmsApi;
import com.synelia.api2.SupportApi;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.api.ApiConnector;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.ReferDriverManager;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

@Singleton
public class ApiImpl implements Api {

    private CabsApi cabsApi;

    /**
     * Filled by Guice field injection, which runs after the constructor, so it is still unset
     * inside the constructor body and is never assigned by this class.
     */
    @Inject
    private CustomersApiImpl customersApi;

    private SmsApi smsApi;

    private SupportApi supportApi;

    private ImageUploadApi imageUploadApi;

    private EmergencyApi emergencyApi;

    private PackageApi packageApi;

    private OrdersApiImpl ordersApi;

    @Inject
    public ApiImpl(@NonNull LoginPreferences loginPreferences, @NonNull ReferDriverManager referDriverManager,
                   @NonNull OrderManager orderManager, @NonNull ApiConnector apiConnector) {

        // One adapter is shared by every group, so the endpoint, token header, converter and error
        // handling set here apply to all of their requests.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ApiConstants.API_URL)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new TokenRequestInterceptor(loginPreferences))
                .setConverter(new LenientGsonConverter(new Gson()))
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        // Returning the RetrofitError itself means subscribers receive the
                        // original error, with its kind and response, rather than a wrapped
                        // exception.
                        return retrofitError;
                    }
                })
                .build();

        // These two need the adapter plus extra managers, so they get wrapper objects instead of
        // bare proxies.
        cabsApi = new CabsApiImpl(restAdapter, apiConnector);
        smsApi = restAdapter.create(SmsApi.class);
        supportApi = restAdapter.create(SupportApi.class);
        ordersApi = new OrdersApiImpl(restAdapter, referDriverManager, orderManager);
        imageUploadApi = restAdapter.create(ImageUploadApi.class);
        emergencyApi = restAdapter.create(EmergencyApi.class);
        packageApi = restAdapter.create(PackageApi.class);
    }

    @NonNull
    @Override
    public OrdersApi getOrdersApi() {
        return ordersApi;
    }

    @NonNull
    @Override
    public CabsApi getCabsApi() {
        return cabsApi;
    }

    @NonNull
    @Override
    public SmsApi getSmsApi() {
        return smsApi;
    }

    @NonNull
    @Override
    public CustomersApi getCustomersApi() {
        return customersApi;
    }

    @NonNull
    @Override
    public SupportApi getSupportApi() {
        return supportApi;
    }

    @NonNull
    @Override
    public ImageUploadApi getImageApi() {
        return imageUploadApi;
    }

    @NonNull
    @Override
    public EmergencyApi getEmergencyApi() {
        return emergencyApi;
    }

    @NonNull
    @Override
    public PackageApi getPackageApi() {
        return packageApi;
    }

    /**
     * Retrofit calls this before each request, so the token is read at send time and a token saved
     * or cleared after startup affects later requests without rebuilding the adapter.
     */
    private static class TokenRequestInterceptor implements RequestInterceptor {
        private static final String TOKEN_HEADER = "Authorization";

        private final LoginPreferences loginPreferences;

        public TokenRequestInterceptor(LoginPreferences loginPreferences) {
            this.loginPreferences = loginPreferences;
        }

        @Override
        public void intercept(RequestFacade request) {
            // With no token the request is still sent, just without an Authorization header.
            if (loginPreferences.getSsoToken() != null) {
                request.addHeader(TOKEN_HEADER, loginPreferences.getSsoToken());
            }
        }
    }

    /**
     * Reduces a failure to a plain Exception whose message is only the error kind's name, such as
     * NETWORK or HTTP, which drops the response and cause.
     */
    public static class CustomErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            return new Exception(cause.getKind().name());
        }
    }

}
