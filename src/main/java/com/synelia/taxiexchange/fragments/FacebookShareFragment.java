package com.synelia.taxiexchange.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Headless fragment (tag "facebook share") that shares the invite through the Facebook app.
 */
public class FacebookShareFragment extends Fragment {

	private static final String FB_PACKAGE = "com.facebook.katana";

	/**
	 * Hands the text (which holds the link) to the Facebook app's share screen. The link's own
	 * preview is what Facebook shows, so url and imageUrl add nothing to the message. Returns
	 * false when the Facebook app is not installed.
	 */
	public boolean share(String text, String url, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.setPackage(FB_PACKAGE)
				.putExtra(Intent.EXTRA_TEXT, text);
		if (getActivity() == null || intent.resolveActivity(getActivity().getPackageManager()) == null) {
			return false;
		}
		startActivity(intent);
		return true;
	}
}
