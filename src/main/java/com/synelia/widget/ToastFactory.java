/*
 * Creates Toast objects without showing them: the instance methods use the injected context, while
 * generateStatic takes its context from the caller.
 */
package com.synelia.widget;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

/**
 * Builds toasts; the caller shows them.
 */
public class ToastFactory {
	private final Context context;

	@Inject
	public ToastFactory(Context context) {
		this.context = context;
	}

	public static Toast generateStatic(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * resId is a string resource, resolved through the injected context.
	 */
	public Toast generate(int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public Toast generate(String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
