/*
 * Guice module with one binding, so any class that injects NotificationDAO receives a
 * NotificationDAOImpl.
 */
package com.synelia.taxiexchange.roboguice;

import com.google.inject.AbstractModule;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.database.NotificationDAOImpl;

public class NotificationModule extends AbstractModule {
    @Override protected void configure() {
        bind(NotificationDAO.class).to(NotificationDAOImpl.class);
    }
}
