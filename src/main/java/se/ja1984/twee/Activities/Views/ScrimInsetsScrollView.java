package se.ja1984.twee.Activities.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.ScrollView;

/**
 * The navigation drawer's scroll view. Drawn under a translucent status bar, it lays a dark scrim
 * over the system window inset at its top so the status bar stays readable.
 */
public class ScrimInsetsScrollView extends ScrollView {

    private final Drawable insetForeground = new ColorDrawable(Color.argb(0x44, 0, 0, 0));
    private int insetTop;

    public ScrimInsetsScrollView(Context context) {
        super(context);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        insetTop = insets.getSystemWindowInsetTop();
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (insetTop > 0) {
            int saved = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            insetForeground.setBounds(new Rect(0, 0, getWidth(), insetTop));
            insetForeground.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
