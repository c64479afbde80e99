// Stand-in for Google Play services: a token failure the user could fix (e.g. by consenting).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
