package com.jalrevex.elviajero2016android.signal.collection;

import com.jalrevex.elviajero2016android.signal.Signal;

import java.util.List;
import java.util.Map;

/** A Map that signals the values added to it and removed from it, as lists. */
public interface SignalingMap<K, V> extends Map<K, V> {

    Signal<List<V>> getAddSignal();

    Signal<List<V>> getRemoveSignal();

    /** @return a copy of the map with signals of its own */
    Map<K, V> clone();
}
