/*
 * Runs the profile editing screen: it sets up the header and profile widgets, handles the camera
 * and gallery picture actions, and uploads the chosen photo. Picture capture goes through a
 * CameraCallbackActivityDelegate, which hands the resulting file to uploadNewPicture. That method
 * posts the file through the image API on IO schedulers behind a progress dialog, then shows the
 * returned medium image URL in the widget and stores it in PreferencesStorage. onActivityResult
 * lets the delegate consume photo results first. Any other result is then passed to the cancel
 * handling and to the active Facebook session. Tapping outside a focused InstantAutoComplete
 * clears its focus and hides the keyboard.
 */
package com.synelia.taxiexchange.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.NewPerson;
import com.synelia.gcm.PushRegistrar;
import com.synelia.models.ResponseImageUpload;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.camera.CameraCallback;
import com.synelia.taxiexchange.camera.CameraCallbackActivityDelegate;
import com.synelia.taxiexchange.utils.FileUtils;
import com.synelia.taxiexchange.utils.UiUtils;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.MenuUtility;
import com.synelia.taxiexchange.widgets.ProfileWidget;
import com.synelia.taxiexchange.widgets.autocomplete.InstantAutoComplete;
import com.synelia.utils.ObservableUtils;
import com.synelia.utils.ProgressDialogFactory;
import com.synelia.widget.ToastFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.mime.TypedFile;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.activity_profile)
public class ProfileEditActivity extends BaseActivity implements
        PopupSms.ActivityFinishListener, PictureCallback {
	

	/**
	 * Static, so its value is shared by all instances; onCreate sets it from the launching intent.
	 */
	public static boolean goMainActivity;

	@InjectView(R.id.header)
	public HeaderWidget headerWidget;

	private ProgressDialog progressDialog;

	public final static String LOGIN_EXTRA = "login";

	public static final String GOTO_VERIFY = "gotoVerify";

	public static final int RESULT_CUSTOMER_UPDATED = 922;

	public static final int PROFILE_POPUP_CLOSE = 923;

	public static final int GENERIC_POPUP_CLOSE = 921;

	public static final int GENERIC_POPUP_LOGIN = 159;

	public static final int WAIT_FOR_SMS_ACTIVITY = 12;

	private static final int CONFIRM_SMS_SENDING = 78;

	private static final int CONFIRM_SMS_SENDING_UPDATE = 79;

	private static final String TAG = "ProfileEditActivity";

	@InjectView(R.id.profile_widget)
	private ProfileWidget profileWidget;

	@Inject
	private Api api;

	@Inject
	private PreferencesStorage preferencesStorage;

	@Inject
	private LoginPreferences loginPrefs;

	@Inject
	private PushRegistrar pushRegistrar;

	@Inject
	MyLocationProvider myLocationProvider;

	private CameraCallbackActivityDelegate cameraCallback;

	public static final int ACTION_REQUEST_CAMERA = 1;
	public static final int ACTION_REQUEST_GALLERY = 2;
	public static final int ACTION_REQUEST_REMOVE = 0;

	/**
	 * Holds the shared NewPerson instance, read once when the activity is constructed.
	 */
	private NewPerson mPerson = NewPerson.getInstance();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerWidget.setProfileWidget(profileWidget);
		headerWidget.initialize(
				this,
				preferencesStorage,
				"single_mode",
				true,
				new ArrayList<String>(Arrays.asList(new String[] { getResources().getString(R.string.profile_title) })),
				null, null);
		headerWidget.setPreferencesStorage(preferencesStorage);

		MenuUtility.setLoginPrefs(loginPrefs);
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		goMainActivity = getIntent().getExtras().getBoolean("goMainActivity", false);


		profileWidget.initialize(this, preferencesStorage, true);

		// The delegate lives until onDestroy, which detaches it.
		cameraCallback = new CameraCallbackActivityDelegate(this);
	}

	@Override
	protected void onResume() {
		if (!headerWidget.tv.getText().equals(getResources().getString(R.string.profile_title))) {

			setPushRegistrar(pushRegistrar);
		}

		super.onResume();

		// Registers this activity as the listener; its closeActivity simply finishes it.
		DestinationActivity.setOnActivityFinishListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cameraCallback.detachView();

	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	public void takePicture() {
		cameraCallback.takePicture(new CameraCallback.OnPictureCapturedListener() {

			@Override
			public void onPictureCaptured(File picture) {
				uploadNewPicture(picture);
			}
		});
	}

	/**
	 * Forces app to pickup picture and showing menu - camera/gallery.
	 */
	@Override
	public void pickupPicture() {
		cameraCallback.pickupPicture(new CameraCallback.OnPictureCapturedListener() {
			@Override
			public void onPictureCaptured(File picture) {
				uploadNewPicture(picture);
			}
		});
	}

	private void uploadNewPicture(@NonNull File picture) {
		// The MIME type is derived from the file and sent with it as a TypedFile.
		String mimeType = FileUtils.getMimeType(picture);

		TypedFile file = new TypedFile(mimeType, picture);
		// doOnSubscribe shows the dialog when the upload starts, and the subscriber hides it in
		// both onCompleted and onError.
		api.getImageApi().uploadImage(file)
				.compose(ObservableUtils.<ResponseImageUpload> applyIoSchedulers())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						showLoading();
					}
				}).doOnCompleted(new Action0() {
					@Override
					public void call() {
						Log.d("imageuploading1", "complete");

					}
				})
					.subscribe(new NetworkSubscriber<ResponseImageUpload>(this) {

						@Override
						public final void onCompleted() {
							hideLoading();
							profileWidget.hideTransLayout();
						}

						@Override
						public final void onError(Throwable e) {
							// The NetworkSubscriber base runs its own error handling first, then
							// the message is logged and shown as a toast.
							super.onError(e);
							Log.e("Support", e.getMessage());
							hideLoading();
							showMessage(e.getMessage());
						}

						@Override
						public final void onNext(ResponseImageUpload riu) {
							Log.d("imageuploading3", riu.getImage().getMedium());
							// The widget is updated before the URL is saved, so the stored photo
							// URL matches what is displayed.
							profileWidget.uploadPhotoFromServer(riu.getImage().getMedium());
							preferencesStorage.storePhotoUrl(riu.getImage().getMedium());

						}
					});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "Request Code: " + requestCode + ", Result Code: " + resultCode + ", data: "
				+ (data == null));

		// The delegate returns true when it consumed the result as a photo, and in that case
		// nothing else below runs.
		boolean isReceivedPhoto = cameraCallback.onActivityResult(requestCode, resultCode, data);

		if (!isReceivedPhoto) {
			// finish the activity when request 555 was cancelled
			if (requestCode == 555 && resultCode == 0) {
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}

			// Results that are not photos are also passed to the active Facebook session, if there
			// is one.
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}


	public void showMessage(String string) {
		ToastFactory.generateStatic(this, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and every event still goes to super at the end, so normal
		// dispatch is not affected.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			final View v = getCurrentFocus();
			if (v instanceof InstantAutoComplete) {
				final Rect outRect = new Rect();
				// Both the visible rectangle and the raw touch point are in screen coordinates, so
				// they can be compared directly.
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					v.clearFocus();
					UiUtils.hideKeyboard(this, v);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void closeActivity() {

		finish();
	}

	/**
	 * Sends the provider's last known location through the OrderManager in call() and returns an
	 * empty string.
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

	public PushRegistrar getPushRegistrar() {
		return pushRegistrar;
	}

	public void setPushRegistrar(PushRegistrar pushRegistrar) {
		this.pushRegistrar = pushRegistrar;
	}

	public void showLoading() {
		// The dialog is created once and then reused; hideLoading only dismisses it, so a later
		// showLoading shows the same instance.
		if (progressDialog == null) {
			progressDialog = ProgressDialogFactory.show(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
