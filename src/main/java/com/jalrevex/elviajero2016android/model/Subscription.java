/*
 * Maps a bought subscription to the subscriptions table: product id, order id, start and end
 * dates, and a database-generated integer id. persist inserts or updates the row through the DAO
 * obtained from the persistence manager. getHashKey builds a fresh key from the product and order
 * ids on each call, so two subscription objects for the same order give equal keys even when their
 * database ids differ.
 */
package com.jalrevex.elviajero2016android.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/** A subscription bought for a product; it is active while it has no end date. */
@DatabaseTable(tableName = "subscriptions")
public class Subscription {
    /**
     * Generated by the database when the row is created; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = "id") private int _dbId;
    @DatabaseField(columnName = "productId") private String _productId;
    @DatabaseField(columnName = "orderId") private String _orderId;
    @DatabaseField(columnName = "startDate") private Date _startDate;
    @DatabaseField(columnName = "endDate") private Date _endDate;

    private final SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Subscription>>>();

    /**
     * No-argument constructor used by ORMLite when it loads rows.
     */
    Subscription() {
    }

    public Subscription(String productId, String orderId, Date startDate) {
        _productId = productId;
        _orderId = orderId;
        _startDate = startDate;
    }

    public static Dao<Subscription, Integer> getDao() throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(Subscription.class);
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    public Date getEndDate() { return _endDate; }
    /**
     * The key is not stored; each call builds a new key object that can serve as a map key.
     */
    public SubscriptionHashKey getHashKey() { return new SubscriptionHashKey(_productId, _orderId); }
    public Signal<List<PropertyChange<Subscription>>> getChangedSignal() { return _changedSignal; }

    /** A subscription is known by its product and order. */
    public static class SubscriptionHashKey {
        private final String _productId;
        private final String _orderId;

        SubscriptionHashKey(String productId, String orderId) {
            _productId = productId;
            _orderId = orderId;
        }

        @Override
        public boolean equals(Object o) {
            // Objects.equal is null-safe, so two keys with null order ids are equal when their
            // product ids match.
            return o instanceof SubscriptionHashKey && Objects.equal(_productId, ((SubscriptionHashKey) o)._productId)
                    && Objects.equal(_orderId, ((SubscriptionHashKey) o)._orderId);
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since it hashes the same two fields.
            return Objects.hashCode(_productId, _orderId);
        }
    }
}
