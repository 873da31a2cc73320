package se.ja1984.twee.Activities.Views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An EditTextPreference that shows what was entered as its summary (the summary from the
 * preference XML while nothing is entered).
 */
public class FriendlyEditTextPreference extends EditTextPreference {

    public FriendlyEditTextPreference(Context context) {
        super(context);
    }

    public FriendlyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendlyEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getSummary() {
        String text = getText();
        return text == null || text.length() == 0 ? super.getSummary() : text;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        notifyChanged();
    }
}
