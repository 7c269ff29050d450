/*
 * Resolves storage ids to StorageLocation objects and turns media mount changes into a signal.
 * Only the id "internal" is known, and it maps to the app's files folder; any other id, including
 * null, gives null. The constructor registers a receiver for mounted, unmounted, removed and eject
 * broadcasts, and the receiver dispatches the payload-less signal with null for each one.
 */
package com.jalrevex.elviajero2016android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Storage volumes by id ("internal" is the app's files folder); signals when media come or go. */
@Singleton
public class StorageUtils {

    private static final String INTERNAL = "internal";

    private final Context _context;
    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    @Inject
    public StorageUtils(Context context, SignalFactory signalFactory) {
        _context = context;
        _storageChangedSignal = signalFactory.createSignal();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI as their data, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _storageChangedSignal.dispatch(null);
            }
        }, filter);
    }

    /** @return the volume with that id, or null for an unknown one */
    public StorageLocation getLocation(String id) {
        // Builds a new StorageLocation on each call, so nothing is cached between calls.
        return INTERNAL.equals(id) ? new StorageLocation(_context.getFilesDir()) : null;
    }

    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }
}
