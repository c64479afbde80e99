/*
 * Produces place lists paired with per-place favourite flags. Recent places and server-fetched
 * places go through mergeWithFavourites, which queries stored favourites and marks each place. The
 * favourites list is marked with every flag true. Server access goes through PlaceListFromServer,
 * and stored places come from DatabaseHelper.
 */
package com.synelia.taxiexchange.api.cached;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.synelia.entity.Place;
import com.synelia.taxiexchange.api.PlaceListFromServer;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.models.FavouritePlace;
import com.synelia.taxiexchange.models.FavouritedPlaces;
import com.synelia.taxiexchange.models.RecentPlace;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

@Singleton
public class CachingPlacesManager {

	@Inject PlaceListFromServer network;
	@Inject DatabaseHelper databaseHelper;

	@NotNull public Observable<FavouritedPlaces> recents() {
		return databaseHelper.queryPlaces(RecentPlace.class).flatMap(mergeWithFavourites());
	}

	@NotNull public Observable<FavouritedPlaces> favourites() {
		return databaseHelper.queryPlaces(FavouritePlace.class).map(new Func1<List<Place>, FavouritedPlaces>() {
			@Override public FavouritedPlaces call(List<Place> places) {
				return merge(places, places);
			}
		});
	}

	/**
	 * Returns a function that, for each incoming place list, runs a new favourites query and
	 * merges the result, so flags reflect the database at merge time.
	 */
	@NotNull Func1<List<Place>, Observable<FavouritedPlaces>> mergeWithFavourites() {
		return new Func1<List<Place>, Observable<FavouritedPlaces>>() {
			@Override public Observable<FavouritedPlaces> call(final List<Place> places) {
				return databaseHelper.queryPlaces(FavouritePlace.class)
						.map(new Func1<List<Place>, FavouritedPlaces>() {
							@Override public FavouritedPlaces call(List<Place> favourites) {
								return merge(places, favourites);
							}
						});
			}
		};
	}

	/**
	 * Builds a flag list parallel to places by index. The same-instance case marks every entry
	 * true without searching. Otherwise each flag comes from favourites.contains, which uses
	 * Place.equals. For example, places [A, B] with favourites [B] give [false, true].
	 */
	@NotNull FavouritedPlaces merge(@NotNull List<Place> places, @NotNull List<Place> favourites) {
		List<Boolean> favourited = new ArrayList<Boolean>(places.size());
		if (places == favourites) {
			for (int i = 0; i < places.size(); i++) favourited.add(true);
		} else {
			for (Place place : places) favourited.add(favourites.contains(place));
		}

		return new FavouritedPlaces(places, favourited);
	}

	@NotNull public Observable<FavouritedPlaces> travelPopular(@NotNull final String city, @NotNull final String emptyCity,
															   @NotNull final String url) {
		return Observable
				.create(new Observable.OnSubscribe<List<Place>>() {
					@Override public void call(Subscriber<? super List<Place>> subscriber) {
						try {
							// When city equals emptyCity, no URL is requested and the list comes
							// from returnParsedPlaces(null); otherwise the list is fetched from
							// url.
							subscriber.onNext((city.equals(emptyCity) ?
									network.returnParsedPlaces(null) : network.getPlacesList(url)));
						} catch (Exception e) {
							subscriber.onError(e);
						}
					}
				})
				.flatMap(mergeWithFavourites());
	}

	/**
	 * Lazily fetches the places for the given query on subscription, emitting one list then
	 * completing, or reporting any exception through onError.
	 */
	@NotNull Observable<List<Place>> requestPlaces(@NotNull final String what) {
		return Observable.create(new Observable.OnSubscribe<List<Place>>() {
			@Override public void call(Subscriber<? super List<Place>> subscriber) {
				try {
					subscriber.onNext(network.getPlacesList2(what));
					subscriber.onCompleted();
				} catch (Exception e) {
					subscriber.onError(e);
				}

			}
		});
	}

	/**
	 * Only the city is URL-encoded; state is used as the path prefix unchanged, so
	 * urlForState("ny", "New York") gives "ny?city=New+York".
	 */
	@NotNull public static String urlForState(@NotNull String state, @NotNull String city) {
		return state + "?city=" + URLEncoder.encode(city);
	}
}
