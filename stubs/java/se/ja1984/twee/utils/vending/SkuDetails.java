// Stand-in for the Play in-app billing client (no billing service is rebuilt here).
package se.ja1984.twee.utils.vending;

/**
 * A product of the store as the inventory query describes it: its id and price text.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
