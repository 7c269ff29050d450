package com.jalrevex.elviajero2016android.purchasing;

import com.jalrevex.elviajero2016android.stubs.BillingStandIn;

import javax.inject.Inject;
import javax.inject.Singleton;

/** In-app purchases through the app store's billing service (here its stand-in). */
@Singleton
public class PurchasingService {
    /** The store's answer to a purchase of one product. */
    public static class PurchaseResponse {
        public final String orderId;

        public PurchaseResponse(String orderId) {
            this.orderId = orderId;
        }
    }

    private final BillingStandIn _billing;

    @Inject
    public PurchasingService(BillingStandIn billing) {
        _billing = billing;
    }

    public PurchaseResponse purchase(String sku) {
        return new PurchaseResponse(_billing.purchase(sku));
    }

    /** True when the response's order was paid and made for the product sku. */
    public boolean isPaid(String sku, PurchaseResponse response) {
        return response != null && _billing.isPaid(response.orderId, sku);
    }
}
