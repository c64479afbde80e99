/*
 * Exercises the profile editor of a signed-in customer: renaming and saving, uploading a camera
 * photo, and changing the phone number, which needs SMS verification before the update is saved.
 * Each test first creates a customer on the test server. It then either walks from the settings
 * screen or builds ProfileEditActivity directly with the char extra "key" set to '2'. Background
 * work is awaited by polling the stored preferences or the server. Robolectric only records
 * started services without running them, so runSmsService runs the SMS service by hand each time
 * the app asks for it.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class SettingsProfileTest extends CustomerTest {

    @Test
    public void editAndSaveProfile() throws Exception {
        // The invite code in the server's reply is what the edit form must later prefill.
        final String code = customer("prof1@test.example", "9000000201").getString("invite_code");
        // The main screen keeps the fetched profile, the user's own invite code with it.
        Robolectric.buildActivity(DestinationActivity.class).setup();
        // The edit form fills its promo field from the stored invite code, so the test waits until
        // the main screen has stored it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.equals(prefs().getInviteCode());
            }
        });
        final SettingsActivity s = settings("Test Rider");
        s.findViewById(R.id.edit_profile).performClick();
        final ProfileEditActivity edit = open(s, ProfileEditActivity.class);
        assertEquals(code, ((EditText) edit.findViewById(R.id.enterPromoCode)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_driver_name_refree)).setText("Renamed Rider");
        // Leaving with an unsaved change opens a confirmation dialog, and its save button is what
        // sends the update.
        edit.findViewById(R.id.back_btn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_agree).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent popup = shadowOf(edit).peekNextStartedActivity();
                return popup != null && popup.getComponent().getClassName().equals(GenericPopup.class.getName());
            }
        });
        // The success popup gets its text through the "mess" extra, which must equal the
        // profile-updated string.
        assertEquals(edit.getString(R.string.profile_update), shadowOf(edit).getNextStartedActivity().getStringExtra("mess"));
        // The locally stored name is blanked before settings is reopened, so the name expected
        // there does not come from that stored copy.
        prefs().storeName("");
        settings("Renamed Rider");
    }

    @Test
    public void cameraPhotoIsUploadedAndKept() throws Exception {
        customer("prof2@test.example", "9000000202");
        // A resolver for the image-capture intent is registered so the take-photo choice finds an
        // activity to start.
        Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "Camera";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(camera, info);
        final ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("key", '2')).setup().get();
        // Tapping the photo opens a dialog to choose the image source.
        edit.findViewById(R.id.user_photo).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photo).performClick();
        // The capture intent names its output file through EXTRA_OUTPUT, and the test writes a few
        // bytes there as the taken photo before returning RESULT_OK.
        Intent shot = shadowOf(edit).getNextStartedActivity();
        android.net.Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath());
        f.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        f.close();
        // The result makes the screen upload the file; success shows as a stored photo URL under
        // the server's uploads path.
        shadowOf(edit).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getPhotoUrl().startsWith(server.baseUrl() + "uploads/");
            }
        });
    }

    @Test
    public void changedPhoneIsVerifiedBySmsBeforeSaving() throws Exception {
        String code = customer("prof3@test.example", "9000000203").getString("invite_code");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("key", '2')).setup().get();
        ((EditText) edit.findViewById(R.id.enterPromoCode)).setText(code);
        ((EditText) edit.findViewById(R.id.et_driver_phone_refree)).setText("9000000293");
        // Changing the number to one other than the registered one makes saving start SMS
        // verification instead of saving at once.
        edit.findViewById(R.id.sign_up).performClick();
        // The first service run sends the code to the new number.
        runSmsService();
        final PopupSms sms = open(edit, PopupSms.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server keys its codes by the full number with +91 added, while the form
                // holds only the local digits.
                return server.lastSmsCode("+919000000293") != null;
            }
        });
        ((EditText) sms.findViewById(R.id.manualAuthCodeEditText)).setText(server.lastSmsCode("+919000000293"));
        sms.findViewById(R.id.manualConfirmButton).performClick();
        // The second service run checks the entered code and then saves the profile.
        runSmsService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent popup = shadowOf(sms).peekNextStartedActivity();
                return popup != null && popup.getComponent().getClassName().equals(GenericPopup.class.getName());
            }
        });
        assertEquals(sms.getString(R.string.profile_update), shadowOf(sms).getNextStartedActivity().getStringExtra("mess"));
        // The stored number is the local digits, without the country code.
        assertEquals("9000000293", prefs().getPhoneNumber());
    }

    /**
     * Takes the most recent service intent the app started and calls SmsProcessor's onStartCommand
     * with it directly, with flags 0 and start id 1.
     */
    private static void runSmsService() {
        Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(com.synelia.verification.SmsProcessor.class, i).create().get().onStartCommand(i, 0, 1);
    }
}
