/*
 * Callback that FeedbackSaveToServerTaskApi invokes with the Feedback the server returned.
 */
package com.synelia.taxiexchange.api;

import com.synelia.entity.Feedback;

public interface FeedbackChangedListener {
	public void onFeedbackChanged(Feedback f);
}
