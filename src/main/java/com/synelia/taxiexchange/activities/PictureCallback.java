/*
 * Two no-argument callbacks, pickupPicture and takePicture, that an implementer handles without
 * returning a value.
 */
package com.synelia.taxiexchange.activities;

public interface PictureCallback {
	public void pickupPicture();
	public void takePicture();
}
