/*
 * Runs an add-to-favourites request for one place in a dialog-backed async task. It then
 * broadcasts a "favourite_added" intent carrying that place, so other components can react.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Place;

public class AddToFavouriteTaskApi extends DialogApiAsyncTask<Void> {
    private Place place;
    @Inject
    private PlaceListFromServer placeListFromServer;

    public AddToFavouriteTaskApi(Context context, Place place) {
        super(context);
        this.place = place;
    }

    @Override
    public Void call() throws Exception {
        // Starts the request by subscribing with no callbacks; the task has no result of its own,
        // so it returns null.
        placeListFromServer.addToFavourites(place).subscribe();
        return null;
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        Intent intent = new Intent("favourite_added");
        intent.putExtra("place",place);
        Context context = getContext();
        context.sendBroadcast(intent);
    }
}
