/*
 * Records which property of an owner changed. createList wraps a single record in a list, which is
 * the payload form the change signals dispatch. Only the owner and the property name are stored.
 */
package com.jalrevex.elviajero2016android.model;

import java.util.ArrayList;
import java.util.List;

/** One changed property of a model object; change signals dispatch lists of these. */
public class PropertyChange<T> {
    private final T _owner;
    private final String _propertyName;

    private PropertyChange(T owner, String propertyName) {
        _owner = owner;
        _propertyName = propertyName;
    }

    public static <T> List<PropertyChange<T>> createList(T owner, String propertyName, Object oldValue, Object newValue) {
        // Capacity of one, since the list always holds exactly one change.
        final List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>(1);
        list.add(new PropertyChange<T>(owner, propertyName));
        return list;
    }

    public T getOwner() { return _owner; }
    public String getPropertyName() { return _propertyName; }
}
