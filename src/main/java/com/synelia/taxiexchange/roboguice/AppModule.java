/*
 * Guice module that maps the app's interfaces to concrete classes and builds the shared HTTP
 * client. configure() binds each abstract type, so anything injecting Api, Places, StreamService
 * or the other listed types receives the class named here. It also binds Interceptor to the token
 * authorizator, which the okHttpClient provider then receives as a parameter and installs. Because
 * that provider is a singleton, every injection of OkHttpClient shares one instance, one
 * interceptor chain and one disk cache.
 */
package com.synelia.taxiexchange.roboguice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.synelia.api2.Api;
import com.synelia.gcm.PushRegistrar;
import com.synelia.http.HttpClientProvider;
import com.synelia.http.InterceptedHttpClientProvider;
import com.synelia.navigation.LocationProvider;
import com.synelia.navigation.LocationProviderImpl;
import com.synelia.navigation.MyLocationDrawableProvider;
import com.synelia.navigation.RouteProvider;
import com.synelia.places.GooglePlacesImpl;
import com.synelia.places.Places;
import com.synelia.taxiexchange.api.ApiConnector;
import com.synelia.taxiexchange.api2.ApiImpl;
import com.synelia.taxiexchange.async.Subscribable;
import com.synelia.taxiexchange.async.SubscribableImpl;
import com.synelia.taxiexchange.navigation.CustomerLocationDrawableProvider;
import com.synelia.taxiexchange.pubnub.PubnubStreamService;
import com.synelia.taxiexchange.pubnub.StreamService;
import com.synelia.taxiexchange.widgets.ForgotWidget;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.MenuUtility;
import com.synelia.taxiexchange.widgets.ProfileWidget;
import com.synelia.taxiexchange.widgets.SettingsWidget;
import com.synelia.taxiexchange.widgets.SignUpWidget;

import java.io.IOException;

public class AppModule extends AbstractModule {

  @Override protected void configure() {
    bind(MyLocationDrawableProvider.class).to(CustomerLocationDrawableProvider.class);
    bind(HttpClientProvider.class).to(InterceptedHttpClientProvider.class);
    bind(PushRegistrar.ServerRegistrar.class).to(ApiConnector.ServerRegistrar.class);
    // The interceptor bound here is the one handed to okHttpClient below, so changing this binding
    // changes what runs on every call made through the shared client.
    bind(Interceptor.class).to(ApiConnector.TokenAuthorizator.class);
    bind(Api.class).to(ApiImpl.class);
    bind(Subscribable.class).to(SubscribableImpl.class);
    bind(LocationProvider.class).to(LocationProviderImpl.class);
    bind(RouteProvider.UrlGenerator.class).to(RouteProvider.DefaultUrlGeneratorImpl.class);
    bind(Places.class).to(GooglePlacesImpl.class);
    bind(StreamService.class).to(PubnubStreamService.class);
    // The widgets' static @Inject fields (e.g. the shared LoginPreferences) are filled here.
    requestStaticInjection(HeaderWidget.class, MenuUtility.class, SettingsWidget.class, ProfileWidget.class,
        SignUpWidget.class, ForgotWidget.class);
  }

  @Provides @Singleton OkHttpClient okHttpClient(Context context,
                                                                    Interceptor authorizator) {
    OkHttpClient okHttpClient = new OkHttpClient();
    okHttpClient.interceptors().add(authorizator);
    // If creating the Cache throws, setCache is never reached and the exception is swallowed, so
    // the client is still returned and works, only without a response cache.
    try {
      // 10 MB response cache
      okHttpClient.setCache(new Cache(context.getCacheDir(), 10485760L));
    } catch (IOException ignored) {
    }
    return okHttpClient;
  }
}
