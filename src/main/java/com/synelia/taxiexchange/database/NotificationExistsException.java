/*
 * Unchecked exception that NotificationDAOImpl.insertMessage throws when the connector inserts
 * nothing; it reaches subscribers as an error.
 */
package com.synelia.taxiexchange.database;

public final class NotificationExistsException extends RuntimeException {

    public NotificationExistsException() {
        super();
    }

    public NotificationExistsException(String detailMessage) {
        super(detailMessage);
    }

    public NotificationExistsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NotificationExistsException(Throwable throwable) {
        super(throwable);
    }
}
