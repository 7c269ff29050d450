/*
 * doWork calls signIn first, so a sign-in that throws ends the work before any folio is touched.
 * It then pairs every entitlement with every folio in the library. For each pair whose product ids
 * match, it builds a FolioDescriptor and applies it with updateWith under the operation's key.
 * persist runs only when at least one update reported a change.
 */
package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.entitlement.Entitlement;
import com.jalrevex.elviajero2016android.entitlement.EntitlementService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;
import com.google.common.base.Strings;

import javax.inject.Inject;

/**
 * Signs the user in; a refused sign-in ends with its EntitlementException as the throwable. Then the
 * user's entitlements are applied to the folios of the same product id, and the library is saved.
 */
public class SignIn extends Operation<Void> {
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;
    private String _userName;
    private String _password;

    @Inject
    SignIn() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The owner is set here, not in init, because _libraryModel is only available once
        // injection has happened. It must be set before start.
        setOwner(_libraryModel);
    }

    void init(String userName, String password) {
        _userName = userName;
        _password = password;
    }

    @Override
    protected void doWork() throws Throwable {
        _entitlementService.signIn(_userName, _password);
        boolean changed = false;
        for (Entitlement entitlement : _entitlementService.getEntitlements()) {
            for (Folio folio : _libraryModel.getFolios().values()) {
                // An entitlement with a null productId matches no folio.
                if (entitlement.productId != null && entitlement.productId.equals(folio.getProductId())) {
                    final FolioDescriptor descriptor = new FolioDescriptor();
                    descriptor.id = folio.getId();
                    // nullToEmpty keeps the descriptor's entitlement fields from being null.
                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                    // updateWith is on the left of the ||, so it still runs for later matches
                    // after changed is already true. Written the other way round, the short
                    // circuit would skip those updates.
                    changed = folio.updateWith(_key, descriptor) || changed;
                }
            }
        }
        if (changed) _libraryModel.persist();
    }
}
