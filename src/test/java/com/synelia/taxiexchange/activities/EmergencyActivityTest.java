/*
 * Tests the emergency screen during an accepted trip. It covers choosing trusted contacts from a
 * fake address book, deleting one, alerting through the server, calling the police number, and
 * texting the contacts by SMS when the server no longer holds a contact. Before each test, the
 * AddressBook provider is registered, the device location is set, a fresh account is signed in,
 * and its booking is dispatched as accepted. Then EmergencyActivity is opened, and the test waits
 * for its contact list. The pick, confirm and waitVisible helpers feed a picker result, press a
 * dialog's positive button, and poll for a visible view.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.synelia.models.TrustedContact;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.TripTest;

public class EmergencyActivityTest extends TripTest {

    /** The device's address book: contact n is "Friend n" with the number "+971 50-000 000n". */
    public static class AddressBook extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Phone URIs get one row whose number ends with the digits left in the selection. For
         * example, a selection containing only the digit 3 yields "+971 50-000 0003". Any other
         * URI gets one contact row whose id and name come from the URI's last path segment, with a
         * phone number flagged as present.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"+971 50-000 000" + selection.replaceAll("\\D", "")});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "1", "Friend " + uri.getLastPathSegment()});
            return contact;
        }

        public String getType(Uri uri) {
            // Only queries are served. The type and the write methods return null or 0.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's last known place is Dubai Mall (the geocoder answers Dubai). */
    static void putDeviceInDubai() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.1972);
        here.setLongitude(55.2796);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private EmergencyActivity emergency;
    private ListView contacts;
    private JSONObject account;

    @Before
    public void openWithATripInDubai() throws Exception {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        putDeviceInDubai();
        // nanoTime suffixes keep the email and phone unique on every run. The modulo keeps at most
        // eight digits after "+9198".
        account = signedIn("sos" + System.nanoTime() + "@test.example", "+9198" + (System.nanoTime() % 100000000));
        server.dispatch(book(account), "accepted");
        emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        contacts = (ListView) emergency.findViewById(R.id.trusted_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With no contacts yet, the alert button is hidden, so the screen is ready once
                // the adapter is set and that button is GONE.
                return contacts.getAdapter() != null && emergency.findViewById(R.id.emergency_contacts).getVisibility() == View.GONE;
            }
        });
    }

    private void pick(int n) throws Exception {
        // The expected count is taken before picking, so the wait ends once exactly one row has
        // been added.
        final int count = contacts.getAdapter().getCount() + 1;
        emergency.findViewById(R.id.add_contacts).performClick();
        // Answers the contact picker the screen started with the URI of contact n, which
        // AddressBook resolves to "Friend n".
        shadowOf(emergency).receiveResult(shadowOf(emergency).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + n)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getAdapter().getCount() == count;
            }
        });
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button click runs before the test continues.
        ShadowLooper.idleMainLooper();
    }

    private void waitVisible(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emergency.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void keepsUpToThreeTrustedContactsAlertsThemAndCallsThePolice() throws Exception {
        pick(1);
        pick(2);
        pick(3);
        // After three contacts the add button is hidden.
        assertEquals(View.GONE, emergency.findViewById(R.id.add_contacts).getVisibility());
        // The stored phone keeps only digits: "+971 50-000 0001" becomes "971500000001".
        assertEquals("971500000001", ((TrustedContact) contacts.getAdapter().getItem(0)).getPhone());

        // Deletes the third contact through its row's delete button, which asks for confirmation
        // in a dialog.
        contacts.getAdapter().getView(2, null, contacts).findViewById(R.id.contacts_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        confirm();
        waitVisible(R.id.add_contacts);
        assertEquals(2, contacts.getAdapter().getCount());

        waitVisible(R.id.emergency_contacts);
        emergency.findViewById(R.id.emergency_contacts).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server's outbox for the second contact must receive exactly one alert.
                return server.outbox("971500000002").size() == 1;
            }
        });
        assertTrue(server.outbox("971500000002").get(0).contains("needs help"));

        waitVisible(R.id.call_local);
        emergency.findViewById(R.id.call_local).performClick();
        confirm();
        // Confirming the call starts an intent that dials 999.
        assertEquals("tel:999", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void alertTextsTheContactsItselfWhenTheServerCannot() throws Exception {
        pick(4);
        String id = ((TrustedContact) contacts.getAdapter().getItem(0)).getId();
        // Deletes the contact on the server directly, signed with the account's sso_token. The
        // server then no longer holds the contact, while the screen still lists it.
        HttpURLConnection delete = (HttpURLConnection) new URL(server.baseUrl() + "emergency_contacts/" + id).openConnection();
        delete.setRequestMethod("DELETE");
        delete.setRequestProperty("Authorization", account.getString("sso_token"));
        assertEquals(200, delete.getResponseCode());

        // A phone with a SIM (Robolectric's default SmsManager has no SMS service to split texts).
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        waitVisible(R.id.emergency_contacts);
        emergency.findViewById(R.id.emergency_contacts).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null;
            }
        });
        // The text goes to the number of the locally listed contact.
        assertEquals("971500000004", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
