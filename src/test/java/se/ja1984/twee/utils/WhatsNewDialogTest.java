/*
 * Checks that WhatsNewDialog shows on the first show() call and stays hidden on a later call, even
 * from a new activity, so its seen state outlives the activity.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewDialogTest {

    @Test
    public void showsOnFirstStartOnly() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        new WhatsNewDialog(first).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        new WhatsNewDialog(second).show();
        // Only the first dialog ever reached the list of shown dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
