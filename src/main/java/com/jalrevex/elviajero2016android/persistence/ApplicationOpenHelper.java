/*
 * Opens the SQLite database library.db at schema version 1. When the database is first created, it
 * makes one table for each mapped class in TABLES. The DAOs for those classes come from this
 * helper through PersistenceManager.
 */
package com.jalrevex.elviajero2016android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrevex.elviajero2016android.library.preview.FolioPreviewRecord;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Subscription;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's database: the tables of folios, subscriptions and cached preview records. */
@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {
    /**
     * A model class must be listed here for its table to be created in a new database.
     */
    private static final Class<?>[] TABLES = { Folio.class, Subscription.class, FolioPreviewRecord.class };

    @Inject
    public ApplicationOpenHelper(Context context) {
        // A null cursor factory means the default is used; 1 is the schema version given to the
        // open helper.
        super(context, "library.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists leaves an existing table as it is.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown as an unchecked exception because onCreate cannot declare SQLException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
