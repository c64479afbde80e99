package com.synelia.http;

import org.apache.http.client.HttpClient;

/**
 * Hands out the Apache HttpClient that HttpClientWrapper runs requests on.
 */
public interface HttpClientProvider {
    HttpClient getClient();
}
