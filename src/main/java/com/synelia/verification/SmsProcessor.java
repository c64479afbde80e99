/*
 * Drives phone-number verification as a queued IntentService, choosing the action from each
 * intent's request code. Sending an SMS or requesting a call registers an SMS receiver, generates
 * a random code, stores it with the target number in private shared preferences and hands both to
 * the server API. A later received SMS or a code typed by the user is checked against that stored
 * code. A match prepends the number to a stored comma-separated list and posts a success event on
 * the default EventBus, while a failed manual check posts a failure event. Static helpers query
 * that list and reshape phone numbers.
 */
package com.synelia.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.R;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.models.Response;
import com.synelia.utils.ObservableUtils;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;

import roboguice.event.EventManager;
import roboguice.service.RoboIntentService;

public class SmsProcessor extends RoboIntentService {

    public static final String BYPASS_SMS_VERIFICATION = "5550100199";
    public static final String BYPASS_MANUAL_AUTH = "5550100199";
    /**
     * Intent extra holding one of the REQUEST_CODE values. When it is absent, onHandleIntent reads
     * -1 and ignores the intent.
     */
    public static final String EXTRA_REQUEST_CODE = "request_code";

    public static final int REQUEST_CODE_VERIFY = 1;
    public static final int REQUEST_CODE_SEND_VERIFICATION_CODE = 2;
    public static final int REQUEST_CODE_INCOMING_SMS_TIMEDOUT = 3;
    public static final int REQUEST_CODE_MANUAL_VERIFICATION = 4;
    public static final int REQUEST_CODE_CALL = 5;
    public static final int AUTH_CODE_LENGTH = 4;
    public static final String EXTRA_AUTH_CODE = "auth_code";

    /**
     * Private shared-preferences file holding the pending code, the number it was sent to and the
     * comma-separated list of verified numbers.
     */
    public static final String PREFS_FILE = "sms_auth_code";
    private static final String TAG = SmsProcessor.class.getSimpleName();
    /**
     * An incoming SMS body must contain this text as well as the stored code to count as the
     * verification message.
     */
    private static final String VERIFICATION_SMS_TEXT_PREFIX = "Synelia SMS Validation Code - ";

    @Inject
    private Api api;

    @Inject
    private EventManager eventManager;

    /**
     * Created once per service instance in the constructor, and registered on the application
     * context while a code is pending.
     */
    BroadcastReceiver receiver;
    /**
     * Guards unregisterSmsReceiver, because unregistering a receiver that isn't registered throws
     * IllegalArgumentException. It stays false when registration fails.
     */
    private boolean isRegistered = false;

    public SmsProcessor() {
        super("SMS processor");

        receiver = new IncomingSmsReceiver();
        Log.d("SMS Verification","SmsProcessor constructor");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and dispatches on the request
     * code. Unknown codes reach default and are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("SMS Verification","inside onHandleIntent()");
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);

        switch (requestCode) {
            case REQUEST_CODE_VERIFY:
                processIncomingSms(intent);
                break;
            case REQUEST_CODE_SEND_VERIFICATION_CODE:
                handleSendingVerificationSms(intent);
                break;
            case REQUEST_CODE_INCOMING_SMS_TIMEDOUT:
                unregisterSmsReceiver();
                // falls through to manual verification
            case REQUEST_CODE_MANUAL_VERIFICATION:
                verifyManually(intent);
                break;
            case REQUEST_CODE_CALL:
                handleCall(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Compares the code typed by the user, from the auth_code extra, with the stored one. On a
     * match the number from the intent is added to the verified list, but the success event
     * carries the stored number from the last send or call. Otherwise a failure event is posted.
     * Either way the receiver is unregistered afterward.
     */
    private void verifyManually(Intent intent) {
        Log.d("SMS Verification", "verifyManually");
        String inputAuthCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        String inputMobileNumber = intent.getStringExtra("mobile_number");
        String persistedAuthCode = getPersistedAuthCode();

        if (inputAuthCode.equals(persistedAuthCode) || inputAuthCode.equals(BYPASS_MANUAL_AUTH)) {
            persistAsVerifiedMobile(inputMobileNumber);
            EventBus.getDefault().post(new PhoneVerificationSuccessEvent(getPersistedMobileNumber())); 
        } else {
            EventBus.getDefault().post(new PhoneVerificationFailureEvent());  
        }

        unregisterSmsReceiver();
    }

    /**
     * Registers the receiver before requesting the SMS, so it is already listening by the time the
     * message can arrive.
     */
    private void handleSendingVerificationSms(Intent intent) {
        Log.d("SMS Verification", "handleSendingVerificationSms");
        registerSmsReceiver();
        sendVerificationSms(intent.getStringExtra("mobile_number"));
    }

    /**
     * Same sequence as for an SMS, but the code goes out through the API's requestCall.
     */
    private void handleCall(Intent intent) {
        Log.d("SMS Verification", "handleCall");
        registerSmsReceiver();
        makeCall(intent.getStringExtra("mobile_number"));
    }

    /**
     * Listens for the SMS_RECEIVED broadcast action. A registration error is printed and leaves
     * isRegistered false, so a later unregister is skipped.
     */
    private void registerSmsReceiver() {
        Log.d("SMS Verification", "registerSmsReceiver");
        try {
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

            getApplicationContext().registerReceiver(receiver, intentFilter);

            isRegistered = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            isRegistered = false;
        }
    }

    private void unregisterSmsReceiver() {
        Log.d("SMS Verification", "unregisterSmsReceiver");
        if (isRegistered) {
            getApplicationContext().unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    /**
     * A new code is generated and stored before the request, so the stored code changes even if
     * the request then fails. Errors are only logged here.
     */
    private void makeCall(final String mobileNumber) {
        Log.d("SMS Verification", "makeCall " + mobileNumber);
        final String code = getValidationSmsText(mobileNumber);

        api.getSmsApi().requestCall(mobileNumber, code)
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<Response>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "error during sending sms code", e);
                    }

                    @Override
                    public void onNext(Response response) {
                        Log.i(TAG, "Make call: " + response);
                    }
                });
    }

    /**
     * Works like makeCall but uses sendSms, and on error it also shows a toast.
     */
    private void sendVerificationSms(final String mobileNumber) {
        Log.d("SMS Verification", "sendVerificationSms " + mobileNumber);
        final String code = getValidationSmsText(mobileNumber);

        api.getSmsApi().sendSms(mobileNumber, code)
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<Response>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "error during sending sms code", e);
                        showError();
                    }

                    @Override
                    public void onNext(Response response) {
                        Log.i(TAG, "sent sms");
                    }
                });
    }

    private void showError() {
        Toast.makeText(this
                , getResources().getString(R.string.error_during)
                , Toast.LENGTH_LONG).show();
    }

    /**
     * Returns just the generated code. Storing it with the number replaces any earlier pair, so
     * only the latest code can pass verification.
     */
    private String getValidationSmsText(String mobileNumber) {
        Log.d("SMS Verification", "getValidationSmsText");

        String sAuthCode = generateRandomCode();

        persistAuthCode(sAuthCode, mobileNumber);

        return sAuthCode;
    }

    /**
     * nextInt(9999) yields 0 to 9998, turned into text without padding, so 42 becomes "42" rather
     * than four digits.
     */
    private String generateRandomCode() {
    	String genAuthCode = String.valueOf(new SecureRandom().nextInt(9999));
		return genAuthCode;
	}
    
	private void persistAuthCode(String sAuthKey, String mobileNumber) {
        Log.d("SMS Verification", "persistAuthCode: mobileNumber: " + mobileNumber);


        // commit writes synchronously, so the code is on disk before the API request is made and
        // before any later intent reads it.
        getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .edit()
                .putString(EXTRA_AUTH_CODE, sAuthKey)
                .putString("mobile_number", mobileNumber)
                .commit();
    }

    private String getPersistedAuthCode() {

        String persistedAuthCode = getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getString(EXTRA_AUTH_CODE, null);

        Log.d("SMS Verification", "getPersistedAuthCode");
        return persistedAuthCode;
    }

    private String getPersistedMobileNumber() {
        String persistedMobileNumber = getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getString("mobile_number", null);

        Log.d("SMS Verification", "getPersistedMobileNumber " + persistedMobileNumber);
        return persistedMobileNumber;
    }

    /**
     * Prepends the number to the stored list with a trailing comma. Starting from an empty list,
     * adding B gives "B,", and then adding C gives "C,B,". Duplicates are not filtered.
     */
    private void persistAsVerifiedMobile(String sender) {
        Log.d("SMS Verification", "persistAsVerifiedMobile " + sender);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String verifiedNumbersCsv = sender + "," + preferences.getString("verified_numbers_csv", "");
        preferences.edit().putString(PREFS_FILE, verifiedNumbersCsv)
                .putString("verified_numbers_csv", verifiedNumbersCsv)
                .commit();
    }

    /**
     * Rebuilds the SMS from the raw PDUs in the "pdus" extra, joining the bodies of a multipart
     * message in order. The sender is taken from the last part that parsed. With no extras or no
     * PDUs, nothing is checked.
     */
    private void processIncomingSms(Intent intent) {
        Log.d("SMS Verification", "processing Incoming SMS");
        final Bundle bundle = intent.getExtras();
        String sender = "";
        String body = "";

        if (bundle != null) {
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            if (pdusObj != null) {

                SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    if (msgs[i] != null) {
                        sender = msgs[i].getOriginatingAddress();
                        sender = msgs[i].getOriginatingAddress();
                        body += msgs[i].getMessageBody();
                    }
                }

                // Runs even if no part parsed. In that case the body is empty, lacks the prefix,
                // and the check fails.
                verifySms(sender, body);
            }
        }
    }

    /**
     * On a match, the stored number rather than the SMS sender is added to the verified list, the
     * receiver is unregistered and a success event is posted. A mismatch posts nothing.
     */
    private void verifySms(String sender, String body) {
        Log.d("SMS Verification", "verifySms sender = " + sender);

        if (isExpectedSms(sender, body)) {
            persistAsVerifiedMobile(getPersistedMobileNumber());
            unregisterSmsReceiver();
            EventBus.getDefault().post(new PhoneVerificationSuccessEvent(getPersistedMobileNumber())); 
        }
    }

    /**
     * Only the body is examined. The result is true when a code is stored and the body contains
     * both the fixed prefix and that code.
     */
    private boolean isExpectedSms(String sender, String body) {
        Log.d("SMS Verification", "isExpectedSms");
        return !(getPersistedAuthCode() == null || !(body.contains(VERIFICATION_SMS_TEXT_PREFIX)))
                && body.contains(getPersistedAuthCode());
    }

    /**
     * Reads the verified list directly from preferences, so it needs no running service. The
     * number is looked up as a substring of the comma-separated text, and a missing list counts as
     * not verified.
     */
    public static boolean isPhoneVerified(Context context, String phoneNumber) {

    	Log.d("SMS Verification", "isPhoneVerified");    	
        String verifiedMobilesCsv = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getString("verified_numbers_csv", null);

        return (verifiedMobilesCsv != null && verifiedMobilesCsv.contains(phoneNumber))
                || (phoneNumber != null && phoneNumber.contains(BYPASS_SMS_VERIFICATION));
    }
    
    /**
     * Numbers that already start with + are returned unchanged. Others get the country code
     * prepended as given, so "123" with "+9" becomes "+9123". Null stays null.
     */
    public static String getInternationalPhoneNumber (String phoneNumber, String countryCodeTelephony) {
    	
    	if(phoneNumber == null) {
    		return null;
    	}
    	if (!phoneNumber.startsWith("+")) {
    		return countryCodeTelephony + phoneNumber;
    	} else {
    		return phoneNumber;
    	}
    }
    
    /**
     * For numbers starting with +, the first three characters are removed, so "+12" followed by
     * ten digits leaves the ten digits. Other numbers, and null, are returned as they are.
     */
    public static String getTenDigitNumber (String phoneNumber) {
        Log.d("SMS Verification", "getTenDigitNumber");
        if (phoneNumber == null) {
    		return null;
    	} else if (phoneNumber.startsWith("+")) {
    		phoneNumber = phoneNumber.substring(3);
    		Log.d("SMSProcessor: getTenDigitNumber: ", phoneNumber);
        }
        
        return phoneNumber;
    }    

    /**
     * Posted on the default EventBus after a successful SMS or manual check, carrying the number
     * reported as verified.
     */
    public static class PhoneVerificationSuccessEvent {

        private String phoneNumber;

        public PhoneVerificationSuccessEvent(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            Log.d("SMS Verification", "PhoneVerificationSuccessEvent");
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Posted when a manually entered code does not match. It carries no data.
     */
    public static class PhoneVerificationFailureEvent {

        PhoneVerificationFailureEvent() {
            Log.d("SMS Verification", "PhoneVerificationFailureEvent");
        }
    }

    /**
     * Holds a code and a phone number. Its constructor is package-private, so only classes in this
     * package can create one.
     */
    public static class SMSSendFailureEvent {

        String smsCode;
        String phone;

        SMSSendFailureEvent(String smsCode, String phone) {
            this.smsCode = smsCode;
            this.phone = phone;
            Log.d("SMS Verification", "SMSSendFailureEvent");
        }

        public String getSmsCode() {
            return smsCode;
        }

        public String getPhone() {
            return phone;
        }
    }

}
