/*
 * Exposes connectivity through ConnectivityManager and turns the platform's connectivity-change
 * broadcast into a signal. The constructor registers a receiver on the given context. On each
 * broadcast the receiver queries the active network again and dispatches it, so handlers receive
 * null when the device is offline.
 */
package com.jalrevex.elviajero2016android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Connectivity state; the changed signal carries the active network (null when offline). */
@Singleton
public class NetworkUtils {

    private final ConnectivityManager _connectivityManager;
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    @Inject
    public NetworkUtils(Context context, SignalFactory signalFactory) {
        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _networkChangedSignal = signalFactory.createSignal();
        // Without a handler argument, registerReceiver delivers onReceive on the main thread, so
        // handlers run there.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _networkChangedSignal.dispatch(getNetworkInfo());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isOnline() {
        NetworkInfo info = getNetworkInfo();
        // A network can be active yet not connected, for example while it is still connecting, so
        // both checks are needed.
        return info != null && info.isConnected();
    }

    public NetworkInfo getNetworkInfo() {
        return _connectivityManager.getActiveNetworkInfo();
    }

    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }
}
