package com.synelia.taxiexchange.notifications;

/**
 * Listener for the number of notifications in the database.
 */
public interface NumberOfNotificationsListener {

    /**
     * Receives the current number of notifications.
     * @param number the number of notifications in the database
     */
    public void onNumberOfNotificationsChanged(Integer number);

}
