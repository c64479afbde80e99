/*
 * Checks that the invite screen shows the signed-in rider's invite code and that each share button
 * passes the code on. SMS and Facebook go through a chooser wrapping the real intent, while the
 * messenger button targets a package installed into the fake package manager. Each intent is taken
 * with getNextStartedActivity right after its click, so it is the one that click started.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;

public class InviteActivityTest extends AppTest {

    @Test
    public void showsTheInviteCodeAndSharesItBySmsFacebookAndMessengers() throws Exception {
        final String code = signedIn("invite1@test.example", "+919800000101").getString("invite_code");
        // A bare PackageInfo for the messenger is installed so the screen finds that app and
        // addresses its intent to it directly.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The referral text is filled after loading, so the test waits until it contains the code
        // before checking the code field.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) invite.findViewById(R.id.referal_program_text)).getText().toString().contains(code);
            }
        });
        assertEquals(code, ((TextView) invite.findViewById(R.id.invite_code)).getText().toString());

        invite.findViewById(R.id.invite_via_text).performClick();
        // The SMS intent is wrapped in a chooser, and the message travels in the sms_body extra.
        Intent sms = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        // No Facebook app: a chooser over the same message opens, not this screen again.
        invite.findViewById(R.id.invite_via_fb).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        invite.findViewById(R.id.invite_via_whatsapp).performClick();
        // With the package installed, this intent is started as is rather than through a chooser,
        // and it carries the code in EXTRA_TEXT.
        Intent direct = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.whatsapp", direct.getPackage());
        assertTrue(direct.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
