/*
 * Checks OffsetPreference's day picker. Binding the dialog view fills the days NumberPicker with a
 * default of 10 and a maximum of 20. Closing the dialog with a positive result persists the picked
 * value, so the next bind shows it. The preference is given a key and attached to a
 * PreferenceManager's screen before closing, since a Preference persists only with both.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import se.ja1984.twee.R;

@RunWith(RobolectricTestRunner.class)
public class OffsetPreferenceTest {

    @Test
    public void dayPickerReturnsTheValueSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from an empty attribute set, so the default of 10 does not come from XML.
        OffsetPreference preference = new OffsetPreference(activity, Robolectric.buildAttributeSet().build());
        View dialog = LayoutInflater.from(activity).inflate(R.layout.offset_dialog, null);
        preference.onBindDialogView(dialog);

        assertEquals(10, preference.days.getValue());
        preference.days.setValue(15);
        assertEquals(15, preference.days.getValue());
        assertEquals(20, preference.days.getMaxValue());

        // a chosen offset is stored and shown when the dialog opens again
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class, ReflectionHelpers.ClassParameter.from(Context.class, activity));
        preference.setKey("pref_offset_days");
        // Adding the preference to the screen attaches it to the manager, which supplies the
        // SharedPreferences it writes into.
        manager.createPreferenceScreen(activity).addPreference(preference);
        // true stands for the positive button, so the picker's 15 is saved.
        preference.onDialogClosed(true);
        // A freshly inflated view, so the 15 can only come from the stored value.
        preference.onBindDialogView(LayoutInflater.from(activity).inflate(R.layout.offset_dialog, null));
        assertEquals(15, preference.days.getValue());
    }
}
