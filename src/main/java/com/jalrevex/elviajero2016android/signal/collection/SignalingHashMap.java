/*
 * Keeps a HashMap whose mutating calls gather the values they add and remove into lists, then fire
 * at most one remove signal and one add signal per call. put and putAll both go through
 * putQuietly, which records a replaced value as removed and the new value as added, and skips a
 * value stored again by identity. remove and removeAll signal only keys that were present, so a
 * key mapped to null still reports null as removed.
 */
package com.jalrevex.elviajero2016android.signal.collection;

import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HashMap that signals through put, putAll, remove and removeAll. A value that replaces another is
 * signalled as the old one removed and the new one added; putting the same value again signals nothing.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {

    /**
     * Both signals run their handlers synchronously, on the thread that calls the mutating method.
     */
    private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();
    private final SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory.SignalImpl<List<V>>();

    public SignalingHashMap() {
    }

    @Override
    public V put(K key, V value) {
        List<V> added = new ArrayList<V>();
        List<V> removed = new ArrayList<V>();
        V old = putQuietly(key, value, added, removed);
        dispatch(added, removed);
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        List<V> added = new ArrayList<V>();
        List<V> removed = new ArrayList<V>();
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            putQuietly(entry.getKey(), entry.getValue(), added, removed);
        }
        dispatch(added, removed);
    }

    @Override
    public V remove(Object key) {
        // containsKey comes first because super.remove returns null both for a missing key and for
        // a key mapped to null. For example, removing a key that maps to null still signals
        // [null].
        boolean present = containsKey(key);
        V old = super.remove(key);
        if (present) {
            List<V> removed = new ArrayList<V>();
            removed.add(old);
            dispatch(new ArrayList<V>(), removed);
        }
        return old;
    }

    /** Removes the entries of the given keys and signals their values in one list. */
    public void removeAll(Collection<K> keys) {
        List<V> removed = new ArrayList<V>();
        for (K key : keys) {
            if (containsKey(key)) {
                removed.add(super.remove(key));
            }
        }
        dispatch(new ArrayList<V>(), removed);
    }

    @Override
    public Signal<List<V>> getAddSignal() {
        return _addSignal;
    }

    @Override
    public Signal<List<V>> getRemoveSignal() {
        return _removeSignal;
    }

    @Override
    public SignalingHashMap<K, V> clone() {
        // The copy starts with no handlers, so its putAll dispatches to nobody.
        SignalingHashMap<K, V> copy = new SignalingHashMap<K, V>();
        copy.putAll(this);
        return copy;
    }

    private V putQuietly(K key, V value, List<V> added, List<V> removed) {
        boolean present = containsKey(key);
        V old = super.put(key, value);
        // The test is identity, not equals: an equal but distinct object is signalled as the old
        // one removed and the new one added.
        if (present && old == value) {
            return old;
        }
        if (present) {
            removed.add(old);
        }
        added.add(value);
        return old;
    }

    private void dispatch(List<V> added, List<V> removed) {
        // Removals go out before additions, so handlers see a replacement as remove then add;
        // empty lists are never dispatched.
        if (!removed.isEmpty()) {
            _removeSignal.dispatch(removed);
        }
        if (!added.isEmpty()) {
            _addSignal.dispatch(added);
        }
    }
}
