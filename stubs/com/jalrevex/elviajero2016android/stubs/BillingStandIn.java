package com.jalrevex.elviajero2016android.stubs;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the app store's billing service behind PurchasingService. Every purchase it opens
 * answers unpaid; only a test's own call to setPaid marks one as paid.
 */
@Singleton
public class BillingStandIn {
    private final Set<String> _paidOrders = new HashSet<String>();

    @Inject
    public BillingStandIn() {
    }

    /** Opens a purchase of the product and returns its order id. */
    public String purchase(String sku) {
        return sku + ":" + UUID.randomUUID();
    }

    public synchronized boolean isPaid(String orderId) {
        return _paidOrders.contains(orderId);
    }

    public synchronized void setPaid(String orderId) {
        _paidOrders.add(orderId);
    }
}
