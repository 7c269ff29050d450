package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Subscription;
import com.jalrevex.elviajero2016android.purchasing.PurchasingService;
import com.jalrevex.elviajero2016android.purchasing.PurchasingServiceFactory;

import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;

/**
 * Records a subscription once the store confirms that its purchase is paid for its sku; an unpaid or
 * unconfirmed purchase, or one paid for another product, records nothing and ends with an
 * IllegalStateException as the throwable.
 */
public class Subscribe extends Operation<Void> {
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    private LibraryModel _libraryModel;
    private String _sku;
    private PurchasingService.PurchaseResponse _purchaseResponse;

    @Inject
    Subscribe() {
        super(true);
    }

    void init(LibraryModel libraryModel, String sku, PurchasingService.PurchaseResponse purchaseResponse) {
        _libraryModel = libraryModel;
        _sku = sku;
        _purchaseResponse = purchaseResponse;
        setOwner(libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        final PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        if (!purchasingService.isPaid(_sku, _purchaseResponse))
            throw new IllegalStateException("The purchase of " + _sku + " is not paid");
        final Subscription subscription = new Subscription(_sku, _purchaseResponse.orderId, new Date());
        _libraryModel.addSubscriptions(_key, Collections.singletonList(subscription));
        _libraryModel.persist();
    }
}
