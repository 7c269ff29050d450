package com.jalrevex.elviajero2016android.entitlement;

/** One entitlement of the signed-in user, matched to folios by product id. */
public class Entitlement {
    public String productId;
    public String type;
    public String subscriberId;
    public String subscriberType;
}
