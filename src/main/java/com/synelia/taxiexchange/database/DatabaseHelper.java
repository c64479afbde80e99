/*
 * Stores orders, favourite places, recent places and a queue of pending favourite changes in one
 * SQLite database, each row holding an id and the object serialized to JSON through IJson.gson,
 * with Cupboard managing the tables. Methods that replace a whole list delete and then put inside
 * writeTransaction, so a failure in either step rolls back both. Place rows are keyed by the hash
 * code of the place description, so adding, removing or replacing a favourite and recording its
 * sync entry all reach the same row. Place and order reads come back newest id first, and the
 * Observable methods do their work only when subscribed.
 */
package com.synelia.taxiexchange.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.taxiexchange.models.FavouritePlace;
import com.synelia.taxiexchange.models.FavouriteSync;
import com.synelia.taxiexchange.models.IJson;
import com.synelia.taxiexchange.models.OrderJson;
import com.synelia.taxiexchange.models.RecentPlace;
import com.synelia.taxiexchange.utils.Lists;

import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action2;
import rx.functions.Func1;

import timber.log.Timber;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

@Singleton
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Ordering clause for reads: the row with the largest _id comes first.
     */
    static final String ID_DESC = "_id DESC";
    /**
     * Raising this number makes Android call onUpgrade on an existing database file, which runs
     * Cupboard's upgradeTables.
     */
    static final int DB_VERSION = 3;

    static {
        // createTables and upgradeTables only act on registered entities, so registration must
        // happen before any table work; the static block runs once, when the class loads.
        cupboard().register(OrderJson.class);
        cupboard().register(FavouritePlace.class);
        cupboard().register(RecentPlace.class);
        cupboard().register(FavouriteSync.class);
    }

    /**
     * Empties the four entity tables but keeps their schema, using each class's simple name as the
     * table name, which is Cupboard's default naming. If the database cannot be opened, the error
     * is logged and nothing is deleted.
     */
    public static void dropAll(Context context) {
        SQLiteDatabase db = null;
        try {
            db = new DatabaseHelper(context).getWritableDatabase();
        } catch (Exception e) {
            Log.e("DataBaseHelper", e.getMessage());
        }
        if (db != null) {
            db.delete(OrderJson.class.getSimpleName(), null, null);
            db.delete(FavouritePlace.class.getSimpleName(), null, null);
            db.delete(RecentPlace.class.getSimpleName(), null, null);
            db.delete(FavouriteSync.class.getSimpleName(), null, null);
            db.close();
        }
    }

    @Inject
    public DatabaseHelper(Context context) {
        super(context, "database.sqlite3", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Called only when the database file does not exist yet; it creates one table per
        // registered entity.
        cupboard().withDatabase(database).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Brings the registered tables in line with the current entity classes whenever DB_VERSION
        // is higher than the stored version.
        cupboard().withDatabase(database).upgradeTables();
    }

    @NotNull
    List<OrderJson> asJsonOrders(@NotNull final List<Order> orders) {
        return Lists.map(orders, new Func1<Order, OrderJson>() {
            @Override
            public OrderJson call(Order order) {
                return asJson(order);
            }
        });
    }

    @NotNull
    OrderJson asJson(@NotNull Order order) {
        // The order id becomes the row id, so putting the same order again targets the same row
        // rather than adding a second one.
        return new OrderJson((long) order.getOrderId(), IJson.gson.toJson(order));
    }

    public void clearAndInsertOrders(@NotNull final List<Order> orders) {
        writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
            @Override
            public void call(SQLiteDatabase db, DatabaseCompartment cup) {
                // An empty selection deletes every order row; the delete and the put share one
                // transaction, so a failed put leaves the old orders in place.
                cup.delete(OrderJson.class, "");
                cup.put(asJsonOrders(orders));
            }
        });
    }

    /**
     * Runs the action inside one transaction. setTransactionSuccessful is reached only if the
     * action returns normally, so an exception rolls back every change the action made and then
     * propagates to the caller. The elapsed time is logged at debug level.
     */
    void writeTransaction(@NotNull Action2<SQLiteDatabase, DatabaseCompartment> action) {
        long start = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            DatabaseCompartment cup = cupboard().withDatabase(db);
            action.call(db, cup);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        long time = System.currentTimeMillis() - start;
        Timber.d("write transaction in %d ms", time);
    }

    public void insert(@NotNull Order order) {
        // A single put with no explicit transaction, so the row is written on its own.
        cupboard().withDatabase(getWritableDatabase()).put(asJson(order));
    }

    @NotNull
    <T> List<T> listByIdDesc(@NotNull Class<T> clazz) {
        long start = System.currentTimeMillis();
        // Reads every row of the table, sorted by ID_DESC, from the readable database.
        List<T> list = cupboard().withDatabase(getReadableDatabase()).query(clazz).orderBy(ID_DESC).list();
        long time = System.currentTimeMillis() - start;
        Timber.d("query took %d ms", time);
        return list;
    }

    @NotNull
    <A extends IJson, B> Func1<A, B> fromJson(@NotNull Class<A> fromClass, @NotNull final Class<B> toClass) {
        return new Func1<A, B>() {
            @Override
            public B call(A order) {
                return IJson.gson.fromJson(order.getData(), toClass);
            }
        };
    }

    @NotNull
    <A extends IJson, B> List<B> objectsByIdDesc(@NotNull Class<A> fromClass, @NotNull Class<B> toClass) {
        long start = System.currentTimeMillis();
        List<A> list = listByIdDesc(fromClass);
        List<B> objects = Lists.map(list, fromJson(fromClass, toClass));
        long time = System.currentTimeMillis() - start;
        Timber.d("transformation took %d ms", time);
        return objects;
    }

    public void clearAndInsertFavourites(@NotNull final List<Place> places) {
        writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
            @Override
            public void call(SQLiteDatabase db, DatabaseCompartment dc) {
                dc.delete(FavouritePlace.class, "");
                dc.put(Lists.map(places, new Func1<Place, FavouritePlace>() {
                    @Override
                    public FavouritePlace call(Place place) {
                        return fav(place);
                    }
                }));
            }
        });
    }

    public void clearAndInsertRecents(@NotNull final List<Place> places) {
        writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
            @Override
            public void call(SQLiteDatabase db, DatabaseCompartment dc) {
                // Same replace-all pattern as the favourites: the delete and the put of the recent
                // places are committed together or not at all.
                dc.delete(RecentPlace.class, "");
                dc.put(Lists.map(places, new Func1<Place, RecentPlace>() {
                    @Override
                    public RecentPlace call(Place place) {
                        return recent(place);
                    }
                }));
            }
        });
    }

    @NotNull
    public Observable<List<Place>> queryPlaces(@NotNull final Class<? extends IJson> type) {
        return Observable.create(new Observable.OnSubscribe<List<Place>>() {
            @Override
            public void call(Subscriber<? super List<Place>> subscriber) {
                subscriber.onNext(DatabaseHelper.this.objectsByIdDesc(type, Place.class));
                subscriber.onCompleted();
            }
        });
    }

    @NotNull
    public Observable<List<Order>> queryOrders() {
        return Observable.create(new Observable.OnSubscribe<List<Order>>() {
            @Override
            public void call(Subscriber<? super List<Order>> subscriber) {
                subscriber.onNext(DatabaseHelper.this.objectsByIdDesc(OrderJson.class, Order.class));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The favourite row and its sync entry are written in one transaction. The place is emitted
     * from inside the transaction, before it commits.
     */
    public Observable<Place> insertFavourite(@NotNull final Place place) {
        return Observable.create(new Observable.OnSubscribe<Place>() {
            @Override
            public void call(final Subscriber<? super Place> subscriber) {
                writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
                    @Override
                    public void call(SQLiteDatabase db, DatabaseCompartment dc) {
                        dc.put(fav(place));
                        sync(place, dc, FavouriteSync.Action.ADD);
                        subscriber.onNext(place);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Keeps at most one pending sync entry per place description. With no entry, the action is
     * recorded. If the entry holds a different action, the two cancel out and the entry is
     * deleted. The same action again leaves the entry unchanged. For example, ADD followed by
     * REMOVE of the same place before the queue is read leaves no entry.
     */
    void sync(@NotNull Place place, @NotNull DatabaseCompartment dc, @NotNull FavouriteSync.Action action) {
        Class<FavouriteSync> c = FavouriteSync.class;
        // Uses the same key as fav(), so the sync entry and the favourite row share an id.
        long id = place.getDescription().hashCode();
        FavouriteSync sync = dc.get(c, id);
        if (sync == null) {
            dc.put(new FavouriteSync(id, IJson.gson.toJson(place), action));
        } else if (sync.getAction() != action) {
            dc.delete(sync);
        }
    }

    @NotNull
    public Observable<List<FavouriteSync>> getSyncQueue() {
        return Observable.create(new Observable.OnSubscribe<List<FavouriteSync>>() {
            @Override
            public void call(Subscriber<? super List<FavouriteSync>> subscriber) {
                // Returns the whole queue in the query's default order, without ID_DESC sorting.
                subscriber.onNext(cupboard().withDatabase(getReadableDatabase()).query(FavouriteSync.class).list());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Deletes the favourite keyed by the hash of original's description and puts a row keyed by
     * replace.getId() with replace's JSON. It then drops any pending sync entry for the original.
     * When no such favourite exists, only the sync entry is dropped.
     */
    public void replaceInFavs(@NotNull final Place original, @NotNull final Place replace) {
        Timber.d("replacing %s with %s", original, replace);
        writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
            @Override
            public void call(SQLiteDatabase db, DatabaseCompartment dc) {
                String json = IJson.gson.toJson(replace);
                Class<FavouritePlace> c = FavouritePlace.class;
                long originalId = original.getDescription().hashCode();
                FavouritePlace place = dc.get(c, originalId);
                if (place != null) {
                    dc.delete(place);
                    dc.put(new FavouritePlace(replace.getId(), json));
                }
                Class<FavouriteSync> s = FavouriteSync.class;
                FavouriteSync sync = dc.get(s, originalId);
                if (sync != null) {
                    dc.delete(sync);
                }
            }
        });
    }

    @NotNull
    public Observable<Place> removeFavourite(@NotNull final Place place) {
        return Observable.create(new Observable.OnSubscribe<Place>() {
            @Override
            public void call(final Subscriber<? super Place> subscriber) {
                writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
                    @Override
                    public void call(SQLiteDatabase db, DatabaseCompartment dc) {
                        // Deletes by the description-hash key; a place that was never saved
                        // deletes nothing, yet a REMOVE entry is still queued when none is
                        // pending.
                        dc.delete(FavouritePlace.class, (long) place.getDescription().hashCode());
                        sync(place, dc, FavouriteSync.Action.REMOVE);
                        subscriber.onNext(place);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    public void insertRecent(@NotNull final Place departure, final Place destination) {
        writeTransaction(new Action2<SQLiteDatabase, DatabaseCompartment>() {
            @Override
            public void call(SQLiteDatabase sqLiteDatabase, DatabaseCompartment databaseCompartment) {
                // Both places are written in one transaction. An hourly order has no destination:
                // only its departure is kept.
                databaseCompartment.put(recent(departure));
                if (destination != null) {
                    databaseCompartment.put(recent(destination));
                }
            }
        });
    }

    @NotNull
    RecentPlace recent(Place place) {
        // A null place yields an empty RecentPlace. Otherwise the row is keyed by the description
        // hash, so visiting the same place again reuses its id.
        return place != null ? new RecentPlace((long) place.getDescription().hashCode(), IJson.gson.toJson(place)) : new RecentPlace();
    }

    @NotNull
    FavouritePlace fav(@NotNull Place place) {
        // The key is the description's hash code, which requires a non-null description.
        return new FavouritePlace((long) place.getDescription().hashCode(), IJson.gson.toJson(place));
    }
}
