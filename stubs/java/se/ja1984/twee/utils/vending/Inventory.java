// Stand-in for the Play in-app billing client (no billing service is rebuilt here).
package se.ja1984.twee.utils.vending;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the details of the products asked for and the user's purchases.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
