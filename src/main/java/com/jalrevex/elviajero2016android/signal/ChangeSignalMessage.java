package com.jalrevex.elviajero2016android.signal;

/** The payload of a value-changed signal: the old and the new value. */
public class ChangeSignalMessage<T> {

    private final T _oldValue;
    private final T _newValue;

    public ChangeSignalMessage(T oldValue, T newValue) {
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public T getOldValue() {
        return _oldValue;
    }

    public T getNewValue() {
        return _newValue;
    }
}
