package com.jalrevex.elviajero2016android.signal;

/**
 * An event source. Handlers added with addOnce are removed before their first call. Handlers may be
 * called on any thread.
 */
public interface Signal<T> {

    void add(Handler<T> handler);

    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);

    interface Handler<T> {
        void onDispatch(T data);
    }
}
