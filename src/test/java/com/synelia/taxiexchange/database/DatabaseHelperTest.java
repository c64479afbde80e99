/*
 * Tests local caching through objects taken from the app's RoboGuice injector. CachingOrderManager
 * must emit a cached list before the fresh one once orders have been fetched. DatabaseHelper's
 * favourite sync queue must collapse an add followed by a remove. A recent insert with no
 * destination must store only the pickup.
 */
package com.synelia.taxiexchange.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.taxiexchange.TripTest;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.models.FavouritePlace;
import com.synelia.taxiexchange.models.FavouriteSync;
import com.synelia.taxiexchange.models.RecentPlace;

import roboguice.RoboGuice;

public class DatabaseHelperTest extends TripTest {

    /**
     * Uses the app's own injector, so the test works on the same instances the app would get.
     */
    private static <T> T get(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    @Test
    public void ordersAreCachedAndShownFirstOnTheNextRefresh() throws Exception {
        long id = book(signedIn("cache1@test.example", "+919800000109"));
        CachingOrderManager orders = get(CachingOrderManager.class);
        // On the first call nothing is cached yet, so the stream emits a single list.
        assertEquals(1, orders.getOrders().toList().toBlocking().single().size());
        // On the second call the cached list comes first, then the fresh one: two emissions, the
        // first already holding the booked order.
        List<List<Order>> refresh = orders.getOrders().toList().toBlocking().single();
        assertEquals(2, refresh.size());
        assertEquals(id, refresh.get(0).get(0).getOrderId());
    }

    @Test
    public void favouritesQueueTheirSyncAndARemoveCancelsAPendingAdd() {
        DatabaseHelper db = get(DatabaseHelper.class);
        Place mall = new Place("Dubai Mall", 25.1972, 55.2796);
        Place gate = new Place("India Gate", 28.6129, 77.2295);
        db.insertFavourite(mall).toBlocking().single();
        db.insertFavourite(gate).toBlocking().single();
        // Removing gate while its add is still queued drops that pending add instead of queuing a
        // remove. Only mall's ADD is left.
        db.removeFavourite(gate).toBlocking().single();
        List<FavouriteSync> queue = db.getSyncQueue().toBlocking().single();
        assertEquals(1, queue.size());
        assertEquals(FavouriteSync.Action.ADD, queue.get(0).getAction());
        assertEquals("Dubai Mall", db.queryPlaces(FavouritePlace.class).toBlocking().single().get(0).getDescription());
    }

    @Test
    public void anHourlyRideWithoutDestinationLeavesOnlyItsPickupInRecents() {
        DatabaseHelper db = get(DatabaseHelper.class);
        // Passing null as the second place stands for a ride with no destination; only the pickup
        // becomes a recent.
        db.insertRecent(new Place("Dubai Marina Mall", 25.0764, 55.1403), null);
        List<Place> recents = db.queryPlaces(RecentPlace.class).toBlocking().single();
        assertEquals(1, recents.size());
        assertEquals("Dubai Marina Mall", recents.get(0).getDescription());
    }
}
