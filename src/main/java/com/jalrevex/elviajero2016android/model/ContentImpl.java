/*
 * Guards changes to a content object with a modification key. validateKey accepts the object's own
 * current key or, failing that, any key the library model accepts; checkKey turns a rejection into
 * an exception. registerOperation lets at most one state-changing operation hold the object at a
 * time and hands it the current key. operationComplete for that operation clears it and puts a
 * fresh key in place, so the key handed out earlier no longer matches the object's own key.
 */
package com.jalrevex.elviajero2016android.model;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.library.operation.Operation;
import com.jalrevex.elviajero2016android.library.operation.OperationOwner;
import com.jalrevex.elviajero2016android.utils.ModificationKey;

/**
 * Base of the content model objects. Changes need the object's own key or the library's current
 * key. The object owns operations on itself: its one state-changing operation receives its key,
 * and the key is replaced when that operation completes.
 */
public class ContentImpl implements OperationOwner {
    private ModificationKey modificationKey;
    private Operation<?> _currentStateChangingOperation;

    protected ContentImpl(ModificationKey key) {
        // A null key is replaced by a fresh ModificationKey, so the object always has a key of its
        // own.
        modificationKey = key == null ? new ModificationKey() : key;
    }

    public boolean validateKey(ModificationKey key) {
        synchronized (this) {
            // Compares by identity, so only the very key object stored here matches. The lock
            // covers only this read; the library check below runs outside it.
            if (key == modificationKey) return true;
        }
        // A null key fails here without the library model being asked.
        return key != null && MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).validateKey(key);
    }

    protected void checkKey(ModificationKey key) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation) {
        if (operation.isStateChanging()) {
            // A second state-changing registration while one is held throws. Operations that are
            // not state-changing pass through with no effect on the object.
            if (_currentStateChangingOperation != null)
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            _currentStateChangingOperation = operation;
            operation.provideKey(modificationKey);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation) {
        // Completing any other operation leaves both the key and the current operation unchanged.
        if (_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            modificationKey = new ModificationKey();
        }
    }
}
