// Stand-in for MaterialNumberPicker (biz.kasual.materialnumberpicker), which no registry serves.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The platform NumberPicker: the caller sets its range, value and formatter and reads the value
 * the user picked with getValue().
 */
public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
