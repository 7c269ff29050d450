package com.jalrevex.elviajero2016android.stubs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the app store's billing service behind PurchasingService. Every purchase it opens
 * answers unpaid; only a test's own call to setPaid marks one as paid, and only for the product it was
 * opened for.
 */
@Singleton
public class BillingStandIn {
    private final Set<String> _paidOrders = new HashSet<String>();
    private final Map<String, String> _productByOrder = new HashMap<String, String>();

    @Inject
    public BillingStandIn() {
    }

    /** Opens a purchase of the product and returns its order id. */
    public synchronized String purchase(String sku) {
        final String orderId = sku + ":" + UUID.randomUUID();
        _productByOrder.put(orderId, sku);
        return orderId;
    }

    /** True when the order was paid and opened for the product sku. */
    public synchronized boolean isPaid(String orderId, String sku) {
        return _paidOrders.contains(orderId) && sku.equals(_productByOrder.get(orderId));
    }

    public synchronized void setPaid(String orderId) {
        _paidOrders.add(orderId);
    }
}
