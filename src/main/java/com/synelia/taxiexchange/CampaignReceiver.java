package com.synelia.taxiexchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synelia.taxiexchange.activities.InvitedLandingActivity;

/**
 * Receives com.android.vending.INSTALL_REFERRER. A non-empty "referrer" is the referral code: it
 * is stored for LoginPreferences.getReferralCode() and the invited landing screen is opened.
 */
public class CampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referralCode = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referralCode)) {
            return;
        }
        new LoginPreferences(context).setReferralCode(referralCode);
        Intent landing = new Intent(context, InvitedLandingActivity.class);
        landing.putExtra("referral_code", referralCode);
        landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(landing);
    }
}
