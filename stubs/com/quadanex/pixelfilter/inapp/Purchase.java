/*
 * STAND-IN, part of the in-app billing stand-in (see IabHelper): one bought item.
 */
package com.quadanex.pixelfilter.inapp;

public class Purchase {
    private final String sku;

    /**
     * Holds only the SKU, with no purchase JSON or signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }
}
