/*
 * Wraps one OkHttpClient in an Apache HttpClient adapter once, at construction. Because the
 * provider is a singleton, getClient hands that same instance to every caller, so all requests
 * share the OkHttp client's configuration.
 */
package com.synelia.http;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.apache.OkApacheClient;

import org.apache.http.client.HttpClient;

import lombok.Data;

/**
 * Provides an Apache HttpClient backed by OkHttp.
 */
@Singleton
@Data
public final class InterceptedHttpClientProvider implements HttpClientProvider {
    private final HttpClient httpClient;


    @Inject
    public InterceptedHttpClientProvider(OkHttpClient okHttpClient) {

        httpClient = new OkApacheClient(okHttpClient);
    }

    @Override
    public HttpClient getClient() {
        return httpClient;
    }
}
