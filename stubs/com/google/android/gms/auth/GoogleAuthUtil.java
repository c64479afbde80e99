// Stand-in for Google Play services: OAuth tokens. A token exists only when a test has set one
// for the account (setTokenForTests); otherwise getToken fails with GoogleAuthException.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {

    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    /** Test hook: the token getToken returns for the account; null removes it. */
    public static synchronized void setTokenForTests(String accountName, String token) {
        if (token == null) {
            TOKENS.remove(accountName);
        } else {
            TOKENS.put(accountName, token);
        }
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String token = TOKENS.get(accountName);
        if (token == null) {
            throw new GoogleAuthException("no token for account " + accountName);
        }
        return token;
    }
}
