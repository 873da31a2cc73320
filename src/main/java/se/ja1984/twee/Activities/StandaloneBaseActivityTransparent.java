package se.ja1984.twee.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

/**
 * Base of the single screens that draw under a transparent status bar (Discover). The subclass
 * sets its theme before super.onCreate; its layout's Toolbar is the action bar and Up closes the
 * screen (StandaloneBaseActivity).
 */
public abstract class StandaloneBaseActivityTransparent extends StandaloneBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
