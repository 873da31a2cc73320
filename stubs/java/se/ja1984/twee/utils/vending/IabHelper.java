// Stand-in for the Play in-app billing client: the Play billing service is not rebuilt here.
// It always answers unpaid: no product is owned and every purchase ends in a failure result.
package se.ja1984.twee.utils.vending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the billing flow the screens use: setup, an inventory query (with product details from the
 * stand-in's own catalogue when asked), a purchase flow that ends through handleActivityResult,
 * and dispose. Listeners are answered on the main thread, as the service's answers are.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final String TAG = "IabHelper";

    /** The stand-in store's products and their prices. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("small_donation", "$0.99");
        CATALOGUE.put("medium_donation", "$2.99");
        CATALOGUE.put("large_donation", "$4.99");
        CATALOGUE.put("crazy_donation", "$9.99");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // No purchases: the user owns nothing.
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (CATALOGUE.containsKey(sku))
                    inventory.mSkuMap.put(sku, new SkuDetails(sku, CATALOGUE.get(sku)));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        Log.d(TAG, "Purchase of " + sku + " asked for; no billing service takes it.");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        // The service's answer comes back as the result of that request: here, no purchase.
        handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (!mDisposed)
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : BILLING_RESPONSE_RESULT_ERROR, "No purchase made."), null);
        return true;
    }

    public void dispose() {
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed)
                    answer.run();
            }
        });
    }
}
