// Stand-in for the Play in-app billing client (no billing service is rebuilt here).
package se.ja1984.twee.utils.vending;

/**
 * An owned product. The stand-in billing service never reports one.
 */
public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
