/*
 * Acts as the launch screen and decides where the app goes next. After a 2-second delay, or 500 ms
 * after a "SPLASH_RECEIVER" broadcast, it either fades in sign-in buttons for logged-out users or,
 * for logged-in users, fetches properties and booking settings and then routes to order tracking
 * or the destination screen. Facebook and Google sign-in both build a Customer, fill the shared
 * NewPerson singleton, obtain an OAuth token and pass the customer to RegisterVerification. On
 * first opening it waits for an install-referrer broadcast. A NotAuthEvent arriving through
 * EventBus wipes local data and restarts this screen, while a loader preloads images in the
 * background.
 */
package com.synelia.taxiexchange.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;
import com.synelia.api.ApiConstants;
import com.synelia.api.events.NotAuthEvent;
import com.synelia.entity.Customer;
import com.synelia.entity.NewPerson;
import com.synelia.entity.Order;
import com.synelia.gcm.PushRegistrar;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.CampaignReceiver;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.api.BookingSettings;
import com.synelia.taxiexchange.api.FileManager;
import com.synelia.taxiexchange.api.GetBookingSettings;
import com.synelia.taxiexchange.api.GetTokenFromFacebook;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.Properties;
import com.synelia.taxiexchange.api.PropertiesManager;
import com.synelia.taxiexchange.api.RegisterVerification;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.database.NotificationDatabaseConnector;
import com.synelia.taxiexchange.fragments.FareInfoFragment2;
import com.synelia.taxiexchange.notifications.AliveNotification;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.MenuUtility;
import com.synelia.taxiexchange.widgets.ProfileWidget;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import roboguice.content.RoboAsyncTaskLoader;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Implements loader callbacks for the image-preloading loader, the finish listener that
 * InvitedLandingActivity is given in onCreate, and both Google API client callback interfaces.
 */
public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Void>, PopupSms.ActivityFinishListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Non-null only while the first-opening referrer receiver is registered; onPause relies on
	 * that to decide whether to unregister it and drop the pending delayed broadcast.
	 */
	BroadcastReceiver firstTimeBroadcastReceiver;
	/**
	 * Holds the delayed referrer rebroadcast posted in onResume, so onPause can cancel it with
	 * removeCallbacksAndMessages(null).
	 */
	Handler handler = new Handler();

	private TextView login;
	private Button facebookLogin;

	private Button googleLogin;

	/**
	 * Request code for the Google Play services resolution activity; onActivityResult compares
	 * against the literal 0, which equals this value.
	 */
	private static final int RC_SIGN_IN = 0;
	// Logcat tag

	private static final String TAG = SplashActivity.class.getSimpleName();

	// Google client to interact with Google API

	private GoogleApiClient mGoogleApiClient;

	/**
	 * A flag indicating that a PendingIntent is in progress and prevents us
	 * from starting further intents.
	 */
	private boolean mIntentInProgress;

	/**
	 * Set when the user taps the Google button so onConnectionFailed keeps resolving errors;
	 * cleared on connection or when the resolution activity returns a non-OK result.
	 */
	private boolean mSignInClicked;

	/**
	 * Last connection failure that has a resolution, kept so resolveSignInError can start it;
	 * onConnectionFailed stores only results with a resolution, and the field is null until the
	 * first one.
	 */
	private ConnectionResult mConnectionResult;

	private LinearLayout buttons;

	@Inject
	private PropertiesManager propertiesManager;

	@Inject
	private CachingOrderManager cachedOrderManager;

	@Inject
	private LoginPreferences loginPrefs;


	@Inject
	private MyLocationProvider myLocationProvider;

	@Inject
	private PreferencesStorage preferencesStorage;

	@Inject
	private PushRegistrar pushRegistrar;

	@Inject
	private AliveNotification aliveNotification;

	public PushRegistrar getPushRegistrar() {
		return pushRegistrar;
	}

	public void setPushRegistrar(PushRegistrar pushRegistrar_) {
		this.pushRegistrar = pushRegistrar_;
	}

	/**
	 * Milliseconds before the routing step scheduled in onCreate runs.
	 */
	private static final int SPLASH_DISPLAY_LENGTH = 2000;

	/**
	 * Singleton filled in by both social sign-in paths with name, email, oauth type and token.
	 */
	private NewPerson mPerson = NewPerson.getInstance();

	@Override
	public void onResume() {
		super.onResume();
		// Registers CampaignReceiver for install-referrer broadcasts on first opening only. If a
		// referral code is already saved, the receiver is removed at once. Otherwise, after 2000
		// ms the activity sends an install-referrer broadcast itself, with the stored value (null
		// on this branch) as its "referrer" extra.
		if (loginPrefs.isFirstOpening()) {
			firstTimeBroadcastReceiver = new CampaignReceiver();
			registerReceiver(firstTimeBroadcastReceiver, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
			String data = loginPrefs.getReferralCode();
			if (data != null) {
				Log.d(TAG, "got data from shared prefs = " + data);
				unregisterReceiver(firstTimeBroadcastReceiver);
				firstTimeBroadcastReceiver = null;
			} else {
				Log.d(TAG, "no data :( waiting for fired intent from our CustomReceiver");

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "CustomReceiver did not fire any intent");
						Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
						intent.putExtra("referrer", data);
						sendBroadcast(intent);
					}
				}, 2000);
			}
		}
		// Paired with unregister in onPause, so onEvent only receives NotAuthEvent while this
		// screen is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
		// Back sends the whole task to the background instead of finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			result = true;
		} else {
            result = super.onKeyDown(keyCode, event);
        }
		return result;
	}


	SplashScreenReceiver splashScreenReceiver;

    /**
     * Deletes stored notification messages, drops the database through DatabaseHelper and clears
     * login preferences, then restarts this activity with CLEAR_TOP. The restart is posted to the
     * UI thread because EventBus delivers onEvent on the posting thread.
     */
    public void onEvent(@NonNull NotAuthEvent events) {

        NotificationDatabaseConnector mDatabaseConnector = new NotificationDatabaseConnector(this);
        mDatabaseConnector.deleteAllMess();
        DatabaseHelper.dropAll(this);
        loginPrefs.clear();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Arabic uses the mirrored pair of slide animations so the transition direction
                // matches right-to-left reading.
                if(Locale.getDefault().getLanguage().equals("ar")){
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                }else {
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                finish();
            }
        });
    }

	/**
	 * Extra key and request code for the registration popup; onActivityResult opens sign-up only
	 * when the returned extra's value equals the key itself.
	 */
	public static final String REGISTER_EXTRA = "register";
	public static final int GENERIC_POPUP_REGISTER = 789;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Registered statically so the landing screen can close this activity through
		// closeActivity.
		InvitedLandingActivity.setOnActivityFinishListener(this);

		MenuUtility.setCachedOrderManager(cachedOrderManager);

		// Each start (re)arms the daily "device alive" call to the server.
		aliveNotification.start();

        // Starts crash reporting before the layout is inflated.
        Fabric.with(this, new Crashlytics());

		setContentView(R.layout.activity_splash);

        // On API levels below 11 the NoActionBar style is applied.
        if (Build.VERSION.SDK_INT < 11) {
            setTheme(R.style.NoActionBar);
        }

		buttons = (LinearLayout) findViewById(R.id.splash_buttons);

		login = (TextView) findViewById(R.id.splash_button_signin);
		facebookLogin = (Button) findViewById(R.id.splash_button_facebook);
		googleLogin = (Button) findViewById(R.id.splash_button_google);

		SetFont.setNeoSansRegular(this, login);
		SetFont.setNeoSansRegular(this, facebookLogin);
		SetFont.setNeoSansRegular(this, googleLogin);

		// Initializing google plus api client

		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
        // Connecting right away means onConnected or onConnectionFailed fires without a tap. A
        // failure only stores its result until the Google button is pressed, while a success reads
        // the profile immediately.
        mGoogleApiClient.connect();

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Needs connectivity; finishing makes LoginActivity replace the splash in the back
                // stack.
                if (Utils.checkInternetConnection(getApplicationContext())) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        facebookLogin.setOnClickListener(onFbSignInListener);
		googleLogin.setOnClickListener(onSignInListener);

		// Loader id 0 maps to FileManagerLoader in onCreateLoader, which force-loads images while
		// the splash is shown.
		getSupportLoaderManager().restartLoader(0, null, this);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// Logged-out users get settings and properties fetched and the buttons faded in.
				// Logged-in users whose saved login app version is below 24 go to registration
				// with registerHistoricUsers true. Others fetch properties and booking settings
				// with openDestination true, and that success picks the next screen.
				if (!loginPrefs.isLoggedIn()) {
					getBookingSettings(false);
					getProperties();
					buttons.setVisibility(View.VISIBLE);
					Animation a1 = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
					buttons.startAnimation(a1);
				} else {
					if (loginPrefs.getLoginAppVersion() < 24) {
						gotoRegistrationActivity(true);
					} else {
						getProperties();
						getBookingSettings(true);
					}
				}
			}
		}, SPLASH_DISPLAY_LENGTH);

		// A "SPLASH_RECEIVER" broadcast reruns the same routing after 500 ms; the receiver stays
		// registered until onDestroy.
		splashScreenReceiver = new SplashScreenReceiver();
		registerReceiver(splashScreenReceiver, new IntentFilter("SPLASH_RECEIVER"));

	}

	class SplashScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SplashActivity.this.splashDisplay();
		}
	}

	/**
	 * Repeats the routing step from onCreate with a 500 ms delay instead of SPLASH_DISPLAY_LENGTH.
	 */
	private void splashDisplay() {
		Log.d("Okkkkkk", "Okkkkkk");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!loginPrefs.isLoggedIn()) {
					getBookingSettings(false);
					getProperties();
					buttons.setVisibility(View.VISIBLE);
					Animation a1 = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
					buttons.startAnimation(a1);
				} else {

					if (loginPrefs.getLoginAppVersion() < 24) {
						gotoRegistrationActivity(true);
					} else {
						getProperties();
						getBookingSettings(true);
					}

				}
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A non-null receiver means it is still registered; clearing the handler also drops the
		// pending referrer rebroadcast.
		if (firstTimeBroadcastReceiver != null) {
			unregisterReceiver(firstTimeBroadcastReceiver);
			firstTimeBroadcastReceiver = null;
			handler.removeCallbacksAndMessages(null);
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Balances the registration made in onCreate.
		unregisterReceiver(splashScreenReceiver);
	}

	/**
	 * Starts the stored resolution activity with RC_SIGN_IN and sets mIntentInProgress, so
	 * onConnectionFailed does not replace the stored result while that activity is shown. If the
	 * intent cannot be sent, the flag is cleared and the client reconnects.
	 */
	private void resolveSignInError() {
		// No failed connection stored yet: connecting again brings one (see onConnectionFailed).
		if (mConnectionResult == null) {
			mGoogleApiClient.connect();
		} else if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(SplashActivity.this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	View.OnClickListener onSignInListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored while a connection attempt is in flight.
			if (!mGoogleApiClient.isConnecting()) {
				mSignInClicked = true;
				resolveSignInError();
			}
		}
	};

	View.OnClickListener onFbSignInListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs the app's signing key hash before each Facebook login attempt.
			showHashKey(SplashActivity.this);

			List<String> permissions = new ArrayList<String>();
			permissions.add("email");
			// Opens a Facebook session that may show login UI and asks for the email permission;
			// the callback acts only once the session is open.
			Session.openActiveSession(SplashActivity.this, true, permissions, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {
						// make request to the /me API
						Request me = Request.newMeRequest(session, new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {
									Log.i(TAG, "FB Name " + user.getName() + " email " + user.getProperty("email"));

									// Closes the session and clears the user token immediately
									// after reading the profile; the token sent to the server
									// later is the app token fetched by sendForCheck.
									Session.getActiveSession().closeAndClearTokenInformation();

									mPerson.customer.setName(user.getName());
									if (user.getProperty("email") != null) {
										mPerson.customer.setEmail(user.getProperty("email").toString());
									}
									mPerson.oauthType = "facebook";

									// A separate Customer for the server call that also carries
									// the Facebook user id, which becomes its oauthId in
									// sendForCheck; phone and country stay null.
									Customer customer = new Customer();
									customer.setName(user.getName());
									if (user.getProperty("email") != null) {
										customer.setEmail(user.getProperty("email").toString());
									}
									customer.setFb_id(user.getId());
									customer.setPhone(null);
									customer.setCountry(null);
									if (Utils.checkInternetConnection(SplashActivity.this)) {
										sendForCheck(getString(R.string.facebook_app_id),
												getString(R.string.facebook_app_secret), customer);
									} else {
										Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						me.executeAsync();
					}
				}
			});

		}
	};

	/**
	 * Requests a client_credentials access token from the Graph API using the app id and secret
	 * string resources. On a non-empty response it parses "access_token"; if parsing throws, token
	 * stays "" and verification still runs with it. An empty response only shows the
	 * server-problems toast.
	 */
	public void sendForCheck(String CLIENT_ID, String CLIENT_SECRET, final Customer customer) {
		final String url = ApiConstants.FACEBOOK_GRAPH_URL + "v2.7/oauth/access_token?client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET + "&grant_type=client_credentials";
		new GetTokenFromFacebook(this, url) {
			@Override
			protected void onSuccess(String result) throws Exception {
				if (!TextUtils.isEmpty(result)) {
					super.onSuccess(result);
					String token = "";
					JSONObject obj = null;
					try {
						obj = new JSONObject(result);
						token = obj.getString("access_token");
						Log.d("My App", "access token parsed");
					} catch (Throwable t) {
						Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
					}
					Log.d(TAG, "token1 received: " + !TextUtils.isEmpty(token));
					mPerson.token = token;
					customer.setOauthId(customer.getFb_id());
					customer.setOauthType(mPerson.oauthType);
					customer.setOauthToken(token);
					RegisterVerification mVerification = new RegisterVerification(SplashActivity.this, preferencesStorage);
					mVerification.verifySocialLoginRe(customer);
				} else {
					Toast.makeText(getApplicationContext(), R.string.server_problems, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Takes a SHA digest of each signing certificate of the app package, Base64-encodes it and
	 * logs it at verbose level; lookup and digest failures are only printed.
	 */
	public static void showHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.synelia.taxiexchange", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashResult = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.v("KeyHash:", hashResult);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Code 0 is RC_SIGN_IN. A non-OK result clears mSignInClicked so later failures are not
		// auto-resolved, and the client reconnects unless it is already connecting.
		if (requestCode == 0) {
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		} else if (requestCode == GENERIC_POPUP_REGISTER) {
			if (intent != null) {
				if (intent.getStringExtra(REGISTER_EXTRA).equals(REGISTER_EXTRA)) {
					// Forwards the popup's Google id and OAuth extras to SignUpActivity and
					// replaces this screen.
					final Intent mIntent = new Intent(this, SignUpActivity.class);
					mIntent.putExtra("goMainActivity", true);
					mIntent.putExtra("isRegisterButton", true);
					mIntent.putExtra("gotoVerify", true);
					mIntent.putExtra("google_id", intent.getExtras().getString("google_id"));
					mIntent.putExtra("oauth_id", intent.getExtras().getString("oauth_id"));
					mIntent.putExtra("oauth_type", intent.getExtras().getString("oauth_type"));
					mIntent.putExtra("oauth_token", intent.getExtras().getString("oauth_token"));
					startActivity(mIntent);
					finish();
				}
			} else {
				// A null result intent clears the "com.synelia.taxiexchange.login" shared
				// preferences.
				SharedPreferences mSharedPreferences = getSharedPreferences("com.synelia.taxiexchange.login", MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.clear().commit();
			}
		} else {
			super.onActivityResult(requestCode, responseCode, intent);
		}

		// Each result is also handed to the active Facebook session so its login activity can
		// complete the session.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(SplashActivity.this, requestCode, responseCode, intent);
		}
	}

	/**
	 * Runs only with connectivity and stores the Google Places key from the loaded properties in
	 * default shared preferences; the returned Properties is not used here otherwise.
	 */
	private void getProperties() {
		if (Utils.checkInternetConnection(this)) {
			new ApiAsyncTask<Properties>(this) {
				@Override
				public Properties call() throws Exception {
					Properties properties = propertiesManager.loadProperties();
					SharedPreferences sps = PreferenceManager.getDefaultSharedPreferences(getContext());
					SharedPreferences.Editor editor = sps.edit();
					editor.putString("google_places_key", properties.getGooglePlacesKey());
					editor.apply();
					return properties;
				}
			}.execute();
		}
	}

	/**
	 * Always stores the fetched settings on the application. Only when openDestination is true
	 * (the logged-in path) does it send the last known location if there is one and check running
	 * orders, which chooses the next screen. Nothing runs without connectivity.
	 */
	private void getBookingSettings(final boolean openDestination) {
        if (Utils.checkInternetConnection(getApplicationContext())) {
            new GetBookingSettings(this) {
                @Override
                protected void onSuccess(BookingSettings bookingSettings) throws Exception {
                    super.onSuccess(bookingSettings);
                    SyneLiaApp syneLiaApp = (SyneLiaApp) getApplication();
                    syneLiaApp.setBookingSettings(bookingSettings);
                    if (openDestination) {
                        if (myLocationProvider.getLastLocation() != null) {
                            new SendLastLocation(SplashActivity.this).execute();
                        }
                        new CheckRunningOrders(SplashActivity.this).execute();
                    }
                }
            }.execute();
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects on stop; onConnected also disconnects after reading the profile.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Fetching user's information name, email, profile pic
	 */
	private void getProfileInformation() {
		try {
			// Reads the current Plus person and account email, builds a Customer with the Google
			// id, fills NewPerson, then starts RetrieveTokenTask with the email as account name.
			// Any exception is only printed.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				String personName = currentPerson.getDisplayName();
				String personPhotoUrl = currentPerson.getImage().getUrl();
				String personGooglePlusProfile = currentPerson.getUrl();
				String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

				Log.i(TAG, "Name: " + personName + ", plusProfile: " + personGooglePlusProfile + ", email: " + email + ", Image: " + personPhotoUrl);

				Customer customer = new Customer();
				customer.setGoogle_id(currentPerson.getId());
				customer.setEmail(email);
				customer.setName(personName);
				customer.setPhone(null);
				customer.setCountry(null);

				mPerson.oauthType = "google";
				mPerson.customer.setName(personName);
				mPerson.customer.setEmail(email);
				mPerson.customer.setGoogle_id(currentPerson.getId());

				if (Utils.checkInternetConnection(SplashActivity.this)) {
					// Retrieve token logic
					new RetrieveTokenTask(customer).execute(email);
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Reads the profile, then clears the default account and disconnects, so the next Google
		// tap reconnects and can offer account choice again.
		mSignInClicked = false;
		// Get user's information
		getProfileInformation();
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects straight away after a suspension.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Without a resolution, the Play services error dialog is shown with request code 0. With
		// one, the result is stored only when no resolution activity is showing, and resolved
		// immediately if the user already tapped sign-in.
		if (!connectionResult.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
			return;
		}

		if (!mIntentInProgress) {
			// Store the ConnectionResult for later usage
			mConnectionResult = connectionResult;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to
				// resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}

	}

	private void startDestinationActivity() {
			Intent mainIntent = new Intent(SplashActivity.this,
					DestinationActivity.class);
			startActivity(mainIntent);

			finish();
	}

	/**
	 * Opens SettingsActivity in registration mode, handing loginPrefs to ProfileWidget statically
	 * first.
	 */
	private void gotoRegistrationActivity(boolean registerHistoricUsers) {
		ProfileWidget.setLoginPrefs(loginPrefs);
		final Intent mIntent = new Intent(this, SettingsActivity.class);
		mIntent.putExtra("goMainActivity", true);
		mIntent.putExtra("isRegisterButton", true);
		mIntent.putExtra("registerHistoricUsers", registerHistoricUsers);
		startActivity(mIntent);
		finish();
	}
	/**
	 * Runs the two country-list loaders' loadInBackground on RxJava io-scheduler workers, one per
	 * loader, and logs any failure.
	 */
	private void preloadStuff() {
		List<RoboAsyncTaskLoader> loaders = new ArrayList<>(3);
		loaders.add(new FareInfoFragment2.GetCountryList(SplashActivity.this));
		loaders.add(new FareInfoFragment2.GetCountryListHourly(SplashActivity.this));

		for (final RoboAsyncTaskLoader loader : loaders) {

			Schedulers.io().createWorker().schedule(
					new Action0() {
						@Override
						public void call() {
							try {
								loader.loadInBackground();
							} catch (Exception e) {
								Log.e("SplashActivity", e.getMessage());
							}
						}
					});
		}
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// Only loader id 0 is started, so every id yields a FileManagerLoader.
		return new FileManagerLoader(SplashActivity.this);
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/**
	 * Calls forceLoad in onStartLoading because it keeps no cached result. Its null result is
	 * ignored by onLoadFinished.
	 */
	public static class FileManagerLoader extends RoboAsyncTaskLoader<Void> {
		Context ctx;

		public FileManagerLoader(Context context) {
			super(context);
			this.ctx = context;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			forceLoad();
		}

		@Override
		public Void loadInBackground() {
			// Loads the images named "1" through "15", since i runs from 1 to 15 inclusive.
			for (int i = 1; i < 16; i++) {
				FileManager.loadImage("" + i, ctx);
			}
			return null;
		}
	}

	/**
	 * Picks the first order whose status is "accepted" or "started" and opens tracking for it.
	 * Otherwise it tracks the first order only if that order is "pending". Empty, null or other
	 * lists go to DestinationActivity. Example: [pending A, started B] tracks B, while [completed
	 * A, pending B] goes to destination because only the first order is checked for pending.
	 */
	private class CheckRunningOrders extends ApiAsyncTask<List<Order>> {

		@Inject
		private OrderManager orderManager;

		public CheckRunningOrders(Context context) {
			super(context);
		}

		@Override
		public List<Order> call() throws Exception {
			return orderManager.getOrders();
		}

		@Override
		protected void onSuccess(List<Order> orders) throws Exception {
			super.onSuccess(orders);

			if (orders != null) {
				if (orders.size() != 0) {
					Order o = null;
					boolean found = false;
					for (Order order : orders) {
						if (order.getStatus().equals("accepted")
								|| order.getStatus().equals("started")) {
							o = order;
							found = true;
							break;
						}
					}
					if (found) {
						Intents.openTrackingActivity(SplashActivity.this,
								o.getOrderId());
						SplashActivity.this.finish();
						return;
					}
					o = orders.get(0);
					if (o.getStatus().equals("pending")) {
						Intents.openTrackingActivity(SplashActivity.this,
								o.getOrderId());
						SplashActivity.this.finish();
						return;
					} else {
						SplashActivity.this.startDestinationActivity();
					}
				} else {
					SplashActivity.this.startDestinationActivity();
				}
			} else {
				SplashActivity.this.startDestinationActivity();
			}
		}

	}

    /**
     * Uploads the last known location through OrderManager; the empty string result is ignored.
     */
    private class SendLastLocation extends ApiAsyncTask<String> {

        @Inject
        private OrderManager orderManager;

        public SendLastLocation(Context context) {
            super(context);
        }

        @Override
        public String call() throws Exception {
            orderManager.sendLocation(myLocationProvider.getLastLocation());
            return "";
        }

        @Override
        protected void onSuccess(String res) throws Exception {
            super.onSuccess(res);
        }
    }

	/**
	 * Requests an OAuth2 token for the plus.login scope off the main thread. Network, recoverable
	 * and other auth failures are only logged and leave token null, which shows the
	 * server-problems toast. A token fills the customer's oauth fields and starts social-login
	 * verification.
	 */
	private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

		private String token = null;

		private Customer customer;

		private RetrieveTokenTask(Customer customer){
			this.customer = customer;
		}

		@Override
		protected String doInBackground(String... params) {
			// The account email passed by getProfileInformation.
			String accountName = params[0];
			String scopes = "oauth2:https://www.googleapis.com/auth/plus.login";
			try {
				token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
			} catch (IOException transientEx) {
				// Network or server error, try later
				Log.e(TAG, "-"+transientEx.getMessage());
			} catch (UserRecoverableAuthException e) {
				// Recover (with e.getIntent())
				Log.e(TAG, "--" +e.getMessage());
			} catch (GoogleAuthException authEx) {
				// The call is not ever expected to succeed
				// assuming you have already verified that
				// Google Play services is installed.
				Log.e(TAG, "---" +authEx.getMessage());
			}
			return token;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Log.i(TAG, "token received: " + (token != null));
			if(token != null) {
				mPerson.token = token;
				customer.setOauthId(this.customer.getGoogle_id());
				customer.setOauthType(mPerson.oauthType);
				customer.setOauthToken(token);
				RegisterVerification mVerification = new RegisterVerification(SplashActivity.this, preferencesStorage);
				try {
					mVerification.verifySocialLoginRe(customer);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.server_problems, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
