/*
 * Checks DonateActivity's screen and a purchase attempt. It finds the toolbar by walking the view
 * tree, checks its title, and checks that each of the four donation buttons is enabled and shows a
 * price. It then taps one button and expects the donation_error toast, with the pro flag left
 * unset both in the "Twee" preferences and in Utils.isPro.
 */
package se.ja1984.twee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.ja1984.twee.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    @Test
    public void donationsArePricedAndATapEndsUnpaid() {
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        assertNotNull(toolbar);
        assertEquals(activity.getString(R.string.navdrawer_removeads), toolbar.getTitle());
        int[] ids = {R.id.btnDonateSmall, R.id.btnDonateMedium, R.id.btnDonateLarge, R.id.btnDonateCrazy};
        for (int id : ids) {
            Button button = (Button) activity.findViewById(id);
            // Any label, a space, then a dollar price in brackets, e.g. "Small ($1.00)".
            assertTrue(button.getText().toString(), button.getText().toString().matches(".+ \\(\\$\\d+\\.\\d\\d\\)"));
            assertTrue(button.isEnabled());
        }

        activity.findViewById(R.id.btnDonateMedium).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Under Robolectric the purchase ends with the error toast rather than a payment.
        assertEquals(activity.getString(R.string.donation_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSharedPreferences("Twee", Context.MODE_PRIVATE).getBoolean("isPro", false));
        // Passes when Utils.isPro is false or null.
        assertNotEquals(Boolean.TRUE, Utils.isPro);
    }

    /**
     * Depth-first search in child order that returns the first Toolbar found, or null if the tree
     * has none.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar toolbar = findToolbar(((ViewGroup) view).getChildAt(i));
                if (toolbar != null) return toolbar;
            }
        return null;
    }
}
