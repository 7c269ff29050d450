package com.jalrevex.elviajero2016android.analytics;

/** The entitlement category of a purchase, as the JavaScript side names it. */
public enum PurchaseType {
    SINGLE, SUBSCRIPTION;

    /** Null for an empty or unknown name. */
    public static PurchaseType fromString(String name) {
        for (PurchaseType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
