package com.jalrevex.elviajero2016android.library.operation;

/** Registers the operations that change its state and hears when they complete. */
public interface OperationOwner {
    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);
}
