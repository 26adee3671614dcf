/*
 * STAND-IN, part of the in-app billing stand-in (see IabHelper): what the user owns.
 */
package com.quadanex.pixelfilter.inapp;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    public Inventory(Set<String> owned) {
        // Built from a set, unlike the sample, which is filled by queries.
        this.owned = new HashSet<>(owned);
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
