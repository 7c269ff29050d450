/*
 * Passes DAO requests through to the injected database helper, so model classes reach their DAOs
 * from the application graph without holding the helper themselves.
 */
package com.jalrevex.elviajero2016android.persistence;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Hands out the DAOs of the app's database. */
@Singleton
public class PersistenceManager {
    private final ApplicationOpenHelper _helper;

    @Inject
    public PersistenceManager(ApplicationOpenHelper helper) {
        _helper = helper;
    }

    public <T, ID> Dao<T, ID> getDao(Class<T> type) throws SQLException {
        // The static getDao methods of Folio and Subscription both arrive here.
        return _helper.getDao(type);
    }
}
