/*
 * Presents four in-app donation products and lets the user buy them. onCreate binds the buttons,
 * creates an IabHelper and starts its asynchronous setup. When setup completes, the activity
 * queries inventory with details for the four SKUs. On success, that listener appends each price
 * to its button label, disables products already owned, and only then attaches click handlers. A
 * click logs to Analytics and launches the purchase flow, whose result comes back through
 * onActivityResult into the helper and then to the purchase listener. onDestroy disposes the
 * helper and nulls it, and every callback checks for that null so it does nothing after teardown.
 */
package se.ja1984.twee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.StandaloneBaseActivity;
import se.ja1984.twee.utils.Utils;
import se.ja1984.twee.utils.vending.IabHelper;
import se.ja1984.twee.utils.vending.IabResult;
import se.ja1984.twee.utils.vending.Inventory;
import se.ja1984.twee.utils.vending.Purchase;

public class DonateActivity extends StandaloneBaseActivity {


    // The helper object
    IabHelper mHelper;
    /**
     * Set in onCreate and cleared in onDestroy, and used for purchase analytics.
     */
    private Context context;
    private static final String TAG = "Twee Donation";

    private Button btnSmallDonation;
    private Button btnMediumDonation;
    private Button btnLargeDonation;
    private Button btnCrazyDonation;

    /**
     * Product ids used both to query prices and ownership and to launch purchases.
     */
    static final String SKU_SMALL = "small_donation";
    static final String SKU_MEDIUM = "medium_donation";
    static final String SKU_LARGE = "large_donation";
    static final String SKU_CRAZY = "crazy_donation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.BaseTheme);
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.layout_donate);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        btnSmallDonation = (Button) findViewById(R.id.btnDonateSmall);
        btnMediumDonation = (Button) findViewById(R.id.btnDonateMedium);
        btnLargeDonation = (Button) findViewById(R.id.btnDonateLarge);
        btnCrazyDonation = (Button) findViewById(R.id.btnDonateCrazy);

        // Setup is asynchronous, so the inventory query can only start from the setup callback
        // below.
        mHelper = new IabHelper(this, Utils.getKey());

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A setup failure is only logged. The code still goes on to the query, and if that
                // throws, the billing_error toast is shown.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Get an inventory of stuff we own.
                try {
                    // Lists all four SKUs. The true flag asks the helper to also fetch SKU
                    // details, which the price labels need.
                    ArrayList<String> produkter = new ArrayList<String>();
                    produkter.add(SKU_SMALL);
                    produkter.add(SKU_MEDIUM);
                    produkter.add(SKU_LARGE);
                    produkter.add(SKU_CRAZY);
                    mHelper.queryInventoryAsync(true, produkter , mQueryFinishedListener);
                } catch (Exception e) {
                    Toast.makeText(DonateActivity.this, R.string.billing_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure setupButtons is never reached, so the buttons keep their plain labels
                // and have no click handlers.
                return;
            }

            // Reads the store-formatted price string for each SKU from the details fetched by the
            // query.
            String smallDonation = inventory.getSkuDetails(SKU_SMALL).getPrice();
            String mediumDonation = inventory.getSkuDetails(SKU_MEDIUM).getPrice();
            String largeDonation = inventory.getSkuDetails(SKU_LARGE).getPrice();
            String crazyDonation = inventory.getSkuDetails(SKU_CRAZY).getPrice();

            // Appends the price in parentheses to the existing label, e.g. label "Small" with
            // price "1,00 €" becomes "Small (1,00 €)".
            btnSmallDonation.setText(btnSmallDonation.getText() + " (" + smallDonation + ")");
            btnMediumDonation.setText(btnMediumDonation.getText() + " (" + mediumDonation + ")");
            btnLargeDonation.setText(btnLargeDonation.getText() + " (" + largeDonation + ")");
            btnCrazyDonation.setText(btnCrazyDonation.getText() + " (" + crazyDonation + ")");
            // A product the user already owns is disabled; the others stay clickable.
            btnSmallDonation.setEnabled(!inventory.hasPurchase(SKU_SMALL));
            btnMediumDonation.setEnabled(!inventory.hasPurchase(SKU_MEDIUM));
            btnLargeDonation.setEnabled(!inventory.hasPurchase(SKU_LARGE));
            btnCrazyDonation.setEnabled(!inventory.hasPurchase(SKU_CRAZY));

            // Click handlers are attached only here, after prices and ownership are known.
            setupButtons();
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {

            // The helper is null once onDestroy has run, so late results are ignored.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                Toast.makeText(DonateActivity.this, R.string.donation_error, Toast.LENGTH_LONG).show();
                return;
            }
            // Disables the button of the SKU just bought and sets the other three enabled.
            btnSmallDonation.setEnabled(!purchase.getSku().equals(SKU_SMALL));
            btnMediumDonation.setEnabled(!purchase.getSku().equals(SKU_MEDIUM));
            btnLargeDonation.setEnabled(!purchase.getSku().equals(SKU_LARGE));
            btnCrazyDonation.setEnabled(!purchase.getSku().equals(SKU_CRAZY));

            Log.d(TAG, "Purchase successfull: ");
            Toast.makeText(DonateActivity.this, R.string.donation_sucess, Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;
        // The helper handles only results from its own purchase request; any other result goes to
        // the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        // Dispose the helper and then null it, since the callbacks use the null as their signal to
        // stop.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Records the purchase attempt in Analytics, then starts the store flow with request code
     * 10001 and an empty payload. The outcome arrives through onActivityResult and then
     * mPurchaseFinishedListener.
     */
    private void makePurchase(String SKU)
    {
        Analytics.trackPurchase(context, SKU);
        mHelper.launchPurchaseFlow(this, SKU , 10001,
                mPurchaseFinishedListener, "");
    }

    /**
     * Gives each button a handler that buys its own SKU. This runs after every successful
     * inventory query, and each run replaces the earlier handlers.
     */
    private void setupButtons()
    {
        btnSmallDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase(SKU_SMALL);
            }
        });

        btnMediumDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase(SKU_MEDIUM);
            }
        });

        btnLargeDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase(SKU_LARGE);
            }
        });

        btnCrazyDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase(SKU_CRAZY);
            }
        });
    }

}
