/*
 * Checked error that EntitlementService throws when the server refuses a sign-in.
 */
package com.jalrevex.elviajero2016android.entitlement.exceptions;

public class EntitlementException extends Exception {
    public EntitlementException(String message) {
        super(message);
    }
}
