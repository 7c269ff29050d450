package com.jalrevex.elviajero2016android.model;

import java.util.ArrayList;
import java.util.List;

/** One changed property of a model object; change signals dispatch lists of these. */
public class PropertyChange<T> {
    private final T _owner;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(T owner, String propertyName, Object oldValue, Object newValue) {
        _owner = owner;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public static <T> List<PropertyChange<T>> createList(T owner, String propertyName, Object oldValue, Object newValue) {
        final List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>(1);
        list.add(new PropertyChange<T>(owner, propertyName, oldValue, newValue));
        return list;
    }

    public T getOwner() { return _owner; }
    public String getPropertyName() { return _propertyName; }
    public Object getOldValue() { return _oldValue; }
    public Object getNewValue() { return _newValue; }
}
