// Stand-in for Google Play services (Google+ sign-in): the device has no account unless a test sets
// a person and account with setSignedInPersonForTests. As on a device, the client signs in only to
// an account the user has chosen for the app (the sign-in resolution); clearDefaultAccount forgets it.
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
    private static boolean accountChosen;

    private Plus() {
    }

    /** Test hook: the person and account (e-mail) sign-in gives; null for nobody. */
    public static synchronized void setSignedInPersonForTests(Person person, String accountName) {
        signedInPerson = person;
        signedInAccount = person == null ? null : accountName;
        accountChosen = false;
    }

    /** The user picks the device's account for the app (read by ConnectionResult); false when none. */
    public static synchronized boolean chooseDeviceAccount() {
        accountChosen = signedInPerson != null;
        return accountChosen;
    }

    /** The person connect() signs in (read by GoogleApiClient): the chosen account's, or null. */
    public static synchronized Person chosenPerson() {
        return accountChosen ? signedInPerson : null;
    }

    public static final class People {
        private People() {
        }

        /** The signed-in person, or null while the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            synchronized (Plus.class) {
                return client.isConnected() ? signedInPerson : null;
            }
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

        /** The account stays on the device; the app's choice of it is forgotten. */
        public void clearDefaultAccount(GoogleApiClient client) {
            synchronized (Plus.class) {
                accountChosen = false;
            }
        }
    }
}
