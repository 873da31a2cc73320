/*
 * A dialog preference that uses a number picker to store a day offset as an int. The dialog shows
 * picker positions 0 to 20, labelled 10 to 30. The raw picker position, not the label, is
 * persisted, and only when the dialog is closed with OK. The view fields are filled when the
 * dialog is bound, so onDialogClosed relies on onBindDialogView having run first.
 */
package se.ja1984.twee.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import se.ja1984.twee.R;

public class OffsetPreference extends DialogPreference {

    MaterialNumberPicker days;
    MaterialNumberPicker hours;

    public OffsetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OffsetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("OffsetPrefere", "OffsetPreference(Context context, AttributeSet attrs, int defStyleAttr)");
        // Only this two-argument constructor sets the dialog layout and button texts.
        setDialogLayoutResource(R.layout.offset_dialog);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        days = (MaterialNumberPicker) view.findViewById(R.id.daysPicker);
        hours = (MaterialNumberPicker) view.findViewById(R.id.hoursPicker);

        // The range is over picker positions, so the labels shown run from 10 to 30.
        days.setMinValue(0);
        days.setMaxValue(20);

        // The stored value, 10 (displayed as 20) until one is chosen.
        days.setValue(getPersistedInt(10));



        // The formatter changes only the label: position 5 shows "15", but 5 is what gets stored.
        days.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return Integer.toString(i+10);
            }
        });


    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel or dismiss leaves the stored value as it was.
        if (positiveResult) {
            persistInt(days.getValue());
        }
    }


}
