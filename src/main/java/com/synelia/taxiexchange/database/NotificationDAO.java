/*
 * Declares reactive operations on stored notification messages: insert, update, delete one by
 * message or by order id and status, and delete all, each returning an Observable.
 */
package com.synelia.taxiexchange.database;

import android.support.annotation.NonNull;

import rx.Observable;

public interface NotificationDAO {

    @NonNull
    Observable<Message> insertMessage(@NonNull Message messageData);

    @NonNull
    Observable<Message> updateMessage(@NonNull Message messageData);

    @NonNull
    Observable<Boolean> deleteMessage(@NonNull Message messageData);

    @NonNull
    Observable<Boolean> deleteMessage(@NonNull String id, @NonNull String status);

    @NonNull
    Observable<Boolean> deleteAllMessages();
}
