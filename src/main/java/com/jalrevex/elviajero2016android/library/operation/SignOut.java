/*
 * Signs the user out and then brings local folios in line with that. It logs out through the
 * authentication provider, cancels downloads in progress, and then takes one of two paths. In
 * content viewer mode it drops folios that are not installed. Otherwise it re-checks each folio's
 * entitlement: folios with a product id are grouped by that id, server entitlements update the
 * matching folios, and the rest are cleared. If the server is offline or fails, only folios marked
 * "integrator" lose their entitlement type. Changes go through updateWith with the inherited _key,
 * and the library model is persisted only when an update reports a change.
 */
package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.entitlement.Entitlement;
import com.jalrevex.elviajero2016android.entitlement.EntitlementService;
import com.jalrevex.elviajero2016android.entitlement.exceptions.EntitlementException;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.utils.NetworkUtils;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignOut extends Operation<Void>
{
    @Inject
    AuthenticationProvider _authenticationProvider;
    
    @Inject
    NetworkUtils _networkUtils;
    
    @Inject
    LibraryModel _libraryModel;

    @Inject
    SettingsService _settingsService;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    EntitlementService _entitlementService;
    
    protected SignOut()
    {
        super(true);
    }
    
    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // Needs _libraryModel, so it must run after injection.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Logout comes first in both modes, before any folio is touched.
        _authenticationProvider.logout();

        if(_settingsService.isAdobeContentViewer())
        {
            doWorkForAdobeContentViewer();
        }
        else 
        {
            boolean doPersist = false;
            // Keyed by product id, and one id may map to several folios. Folios with a null or
            // empty id never enter the map, so they are neither updated nor cleared below.
            Multimap<String, Folio> pendingFolioMap = HashMultimap.create();
            
            // Cancel any downloads in progress
            for(Folio folio : _libraryModel.getFolios().values())
            {
                if(!Strings.isNullOrEmpty(folio.getProductId()))
                {
                    pendingFolioMap.put(folio.getProductId(), folio);
                    
                    // A download is cancelled only for a paid, downloading folio with a non-null
                    // entitlement type. The running state-changing operation must also be a
                    // BaseFolioDownload.
                    if(!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null)
                    {
                        Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
                        if(currentStateChangingOperation != null && currentStateChangingOperation instanceof BaseFolioDownload)
                        {
                            currentStateChangingOperation.cancel();
                        }
                    }
                }
            }
    
            if(_networkUtils.isOnline())
            {
                // Declared outside the try so the catch can see whether updates were already made
                // before the exception.
                boolean doEntitlementUpdate = false;
                try
                {
                    // Request updated entitlements from the server.
                    List<Entitlement> remoteEntitlements = _entitlementService.getEntitlements();
        
                    // A null list leaves every folio unchanged, and nothing is persisted.
                    if (remoteEntitlements != null)
                    {
                        // 1. See which remote entitlements match our pending folios by product id.
                        for (Entitlement remoteEntitlement : remoteEntitlements) 
                        {
                            // Guava's Multimap.get returns an empty collection, not null, for an
                            // unknown id, so the isEmpty check covers folios that are not found.
                            Collection<Folio> matchingFolios = pendingFolioMap.get(remoteEntitlement.productId);
                            
                            if(!matchingFolios.isEmpty())
                            {
                                for(Folio folio : matchingFolios)
                                {
                                    FolioDescriptor descriptor = new FolioDescriptor();
                                    descriptor.id = folio.getId();
                                    descriptor.entitlementType = Strings.nullToEmpty(remoteEntitlement.type);
                                    descriptor.subscriberId = Strings.nullToEmpty(remoteEntitlement.subscriberId);
                                    descriptor.subscriberType = Strings.nullToEmpty(remoteEntitlement.subscriberType);
                                    boolean result = folio.updateWith(_key, descriptor);
                                    // updateWith runs for every folio even after a change has been
                                    // seen, because it is evaluated before the ||.
                                    doEntitlementUpdate = result || doEntitlementUpdate;
                                }
            
                                // We found a remote entitlement that matched a pending folio, so remove it from the map.
                                pendingFolioMap.removeAll(remoteEntitlement.productId);
                            }
                            else
                            {
                                DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s" +
                                "could not complete because the folio could not be found.", remoteEntitlement.productId);
                            }
                        }
                        
        
                        // 2. For any remaining folios in the map, we should clear the entitlement type.
                        // Assuming the entitlement request succeeded (no networking errors), but we didn't
                        // find the folio in the response, it means the server didn't find a matching entitlement
                        // so we should update the local folios to reflect this (ie- reset the entitlement type
                        // to empty).
                        for(Folio folio : pendingFolioMap.values())
                        {
                            FolioDescriptor descriptor = new FolioDescriptor();
                            descriptor.id = folio.getId();
                            descriptor.entitlementType = "";
                            boolean result = folio.updateWith(_key, descriptor);
                            doEntitlementUpdate = result || doEntitlementUpdate;
                        }
                        
                        // 3. Persist the updated folios.
                        if (doEntitlementUpdate)
                        {
                            _libraryModel.persist();
                        }
                    }
                }
                catch(EntitlementException e)
                {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");
                    
                    // Reset integrator entitlements on the pending folios.
                    boolean result = clearIntegratorEntitlements(pendingFolioMap.values());
                    
                    // Changes made before the exception are also saved, by the final persist
                    // below.
                    if (result || doEntitlementUpdate)
                    {
                        doPersist = true;
                    }
                }
            }
            else
            {
                // Reset integrator entitlements on the pending folios.
                boolean result = clearIntegratorEntitlements(pendingFolioMap.values());
                if(result)
                {
                    doPersist = true;
                }
            }
            
            // Ensure that all changes are persisted.
            if(doPersist)
            {
                // Only the offline and error paths reach this, since the success path persists
                // inside the try.
                _libraryModel.persist();
            }
        }
    }

    private void doWorkForAdobeContentViewer() throws Throwable
    {
        List<Folio> folios = new ArrayList<>();
        for(Folio folio : _libraryModel.getFolios().values())
        {
            Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
            // instanceof is false for null, so folios with no running operation are skipped.
            if(currentStateChangingOperation instanceof BaseFolioDownload)
            {
                currentStateChangingOperation.cancel();
            }
            // Only uninstalled folios are removed; installed ones stay in the library.
            if(!folio.isInstalled())
            {
                folios.add(folio);
            }
        }
        
        if(folios.size() > 0)
        {
            // The model drops the folios and is saved before each folio's own stored data is
            // removed with unpersist.
            _libraryModel.removeFolios(_key, folios);
            _libraryModel.persist();
            for(Folio folio : folios)
            {
                folio.unpersist();
            }
        }        
    }

    private boolean clearIntegratorEntitlements(Collection<Folio> folios)
    {
        boolean result = false;
        for (Folio folio : folios)
        {
            // Comparing from the literal side means a null entitlement type simply fails the test.
            if("integrator".equals(folio.getEntitlementType()))
            {
                FolioDescriptor descriptor = new FolioDescriptor();
                descriptor.id = folio.getId();
                descriptor.entitlementType = "";
                // The call comes before the ||, so every integrator folio is cleared even after
                // result is already true. The method returns true if any update reported a change.
                result = folio.updateWith(_key, descriptor) || result;
            }
        }
        
        return result;
    }
}
