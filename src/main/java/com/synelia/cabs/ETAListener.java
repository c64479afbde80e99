/*
 * Callback receiving one map of Float values keyed by String.
 */
package com.synelia.cabs;

import java.util.HashMap;

public interface ETAListener {
	public void onETAAvailable(HashMap<String, Float> mETAS);
}
