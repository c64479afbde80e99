/*
 * Removes a place from the user's favourites on the server. Once that completes, it broadcasts a
 * favourite_removed intent that carries the place.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Place;

public class RemoveFromFavouritesTaskApi extends
		DialogApiAsyncTask<Void> {
	@Inject
	private PlaceListFromServer placeListFromServer;
	private Place place;

	public RemoveFromFavouritesTaskApi(Context context,Place place) {
		super(context);
		this.place=place;
	}
	
	@Override
	public Void call() throws Exception {
		// Waits for the removal; its error is thrown from call(), so no success is broadcast.
		placeListFromServer.removeFromFavourites(place).toBlocking().single();
		return null;
		
	}

	@Override
	protected void onSuccess(Void nothing) throws Exception {
		// Receivers must listen for this exact action string to learn which place was removed.
		Intent intent = new Intent("favourite_removed");
		intent.putExtra("place", place);
		getContext().sendBroadcast(intent);
	}

}
