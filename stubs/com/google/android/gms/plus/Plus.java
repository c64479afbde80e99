// Stand-in for Google Play services (Google+ sign-in): nobody is signed in unless a test sets a
// person and account with setSignedInPersonForTests.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static Person signedInPerson;
    private static String signedInAccount;

    private Plus() {
    }

    /** Test hook: the person and account (e-mail) sign-in gives; null for nobody. */
    public static synchronized void setSignedInPersonForTests(Person person, String accountName) {
        signedInPerson = person;
        signedInAccount = person == null ? null : accountName;
    }

    /** The person connect() signs in (read by GoogleApiClient), or null. */
    public static synchronized Person signedInPerson() {
        return signedInPerson;
    }

    public static final class People {
        private People() {
        }

        /** The signed-in person, or null while the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? signedInPerson() : null;
        }

    }

    public static final class Account {
        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            synchronized (Plus.class) {
                return client.isConnected() ? signedInAccount : null;
            }
        }

        /** The account stays known to the device; only the default choice would be forgotten. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
