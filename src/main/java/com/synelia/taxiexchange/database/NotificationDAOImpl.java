/*
 * Implements NotificationDAO over NotificationDatabaseConnector. Each call is wrapped in
 * Observable.defer, so the database work runs only on subscription and on the subscriber's thread,
 * and an exception thrown inside reaches the subscriber through onError. Insert and update emit
 * the same message object, insert after setting its new row id. Deletes emit whether any row was
 * removed.
 */
package com.synelia.taxiexchange.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import rx.Observable;
import rx.functions.Func0;

@Singleton
public class NotificationDAOImpl implements NotificationDAO {

    /**
     * Created once per instance. As a singleton, the DAO shares this one connector across all
     * callers.
     */
    private NotificationDatabaseConnector databaseConnector;

    @Inject
    public NotificationDAOImpl(@NonNull Context context) {
        databaseConnector = new NotificationDatabaseConnector(context);
    }

    @NonNull
    @Override
    public Observable<Message> insertMessage(@NonNull final Message message) {
        return Observable.defer(new Func0<Observable<Message>>() {
            @Override
            public Observable<Message> call() {
                long id = databaseConnector.insertMess(
                        message.getTitle(),
                        message.getMessage(),
                        message.getType(),
                        message.getAction(),
                        message.getUrl(),
                        message.getOrderId(),
                        message.getStatus(),
                        message.getMill()
                );
                // The connector returns -1 both when a message with the same title and text
                // already exists and when the insert fails; either case reaches the subscriber as
                // a NotificationExistsException.
                if(id == -1)
                    throw new NotificationExistsException();
                message.setId(id);
                return Observable.just(message);
            }
        });
    }

    @NonNull
    @Override
    public Observable<Message> updateMessage(@NonNull final Message message) {
        return Observable.defer(new Func0<Observable<Message>>() {
            @Override
            public Observable<Message> call() {
                // The update matches its row by _id, so an id is required. The message is emitted
                // even when no row matched.
                if(message.getId() == null)
                    throw new IllegalArgumentException("Pass message id in the object");
                databaseConnector.updateMess(
                        message.getId(),
                        message.getTitle(),
                        message.getMessage(),
                        message.getType(),
                        message.getAction(),
                        message.getUrl(),
                        message.getOrderId(),
                        message.getStatus(),
                        message.getMill()
                );
                return Observable.just(message);
            }
        });
    }

    @NonNull
    @Override
    public Observable<Boolean> deleteMessage(@NonNull final Message message) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                if(message.getId() == null)
                    throw new IllegalArgumentException("Pass message id in the object");
                int deletedRows = databaseConnector.deleteMess(message.getId());
                // True only when a row was removed; an id with no row gives false.
                return Observable.just(deletedRows > 0);
            }
        });
    }

    @NonNull
    @Override
    public Observable<Boolean> deleteMessage(@NonNull final String id, @NonNull final String status) {
       return Observable.defer(new Func0<Observable<Boolean>>() {
           @Override
           public Observable<Boolean> call() {
               // Rows are removed only where both the order id and the status match.
               int deletedRows = databaseConnector.deleteMessage(id, status);
               return Observable.just(deletedRows > 0);
           }
       });
    }

    @NonNull
    @Override
    public Observable<Boolean> deleteAllMessages() {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
               // Emits false when the table was already empty.
               int deletedRows = databaseConnector.deleteAllMess();
                return Observable.just(deletedRows > 0);
            }
        });
    }
}
