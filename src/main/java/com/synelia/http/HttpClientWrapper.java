/*
 * Sends every request through the client that the injected provider supplies at call time, logs
 * the request URI and the response, and checks the response status code before returning the
 * response. A response whose status fails the check is turned into an exception by the injected
 * extractor and thrown instead of returned, so callers only receive responses that passed.
 */
package com.synelia.http;

import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.ErrorCodeReturnedExceptionExtractor;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpClientWrapper {
    private HttpClientProvider httpClientProvider;
    private ErrorCodeReturnedExceptionExtractor errorCodeReturnedExceptionExtractor;

    @Inject
    public HttpClientWrapper(HttpClientProvider httpClientProvider, ErrorCodeReturnedExceptionExtractor errorCodeReturnedExceptionExtractor) {
        this.httpClientProvider = httpClientProvider;
        this.errorCodeReturnedExceptionExtractor = errorCodeReturnedExceptionExtractor;
    }

    /**
     * The client is fetched again on each call, so a provider that swaps clients takes effect on
     * the next request. An IOException from the transport propagates to the caller unchanged.
     */
    public HttpResponse execute(HttpUriRequest httpRequest) throws IOException {
        HttpClient httpClient = httpClientProvider.getClient();
        Log.i("######URL Request: ##### ", httpRequest.getURI().toString());
        long start = System.currentTimeMillis();
        HttpResponse response = httpClient.execute(httpRequest);
        Log.i("######URL Response: ##### ", response.toString());
        Header[] headers = response.getAllHeaders();

        for (Header header : headers) {
        }
        int code = response.getStatusLine().getStatusCode();
        if (code < HttpStatus.SC_OK) {
            Log.e(getClass().getName(), "Error code returned " + code);
            throw errorCodeReturnedExceptionExtractor.parse(response);
        }
        return response;
    }
}
