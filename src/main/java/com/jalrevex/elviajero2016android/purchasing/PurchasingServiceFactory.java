package com.jalrevex.elviajero2016android.purchasing;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Gives the platform's purchasing service (null where purchasing is unavailable). */
@Singleton
public class PurchasingServiceFactory {
    private final PurchasingService _purchasingService;

    @Inject
    public PurchasingServiceFactory(PurchasingService purchasingService) {
        _purchasingService = purchasingService;
    }

    public PurchasingService getPurchasingService() {
        return _purchasingService;
    }
}
