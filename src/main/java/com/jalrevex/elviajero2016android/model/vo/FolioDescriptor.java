package com.jalrevex.elviajero2016android.model.vo;

/** Server-side fields of a folio; Folio.updateWith applies the ones that are not null. */
public class FolioDescriptor {
    public String id;
    public String title;
    public String productId;
    public Integer version;
    public Boolean free;
    public String entitlementType;
    public String subscriberId;
    public String subscriberType;
}
