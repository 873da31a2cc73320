/*
 * Checks that the label filter is stored per profile: a filter set under profile 1 is empty under
 * profile 2 and back again under profile 1, and a null context reads as an empty filter.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void labelFilterIsKeptPerProfile() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.selectedProfile = 1;
        Utils.setCurrentUserFilterPreference(context, "Drama");
        Utils.selectedProfile = 2;
        assertEquals("", Utils.getCurrentUserFilterPreference(context));
        Utils.selectedProfile = 1;
        assertEquals("Drama", Utils.getCurrentUserFilterPreference(context));
        assertEquals("", Utils.getCurrentUserFilterPreference(null));
    }
}
