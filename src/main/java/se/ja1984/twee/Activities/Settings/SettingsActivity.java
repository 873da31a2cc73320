package se.ja1984.twee.Activities.Settings;

import android.os.Bundle;
import android.widget.FrameLayout;

import se.ja1984.twee.Activities.StandaloneBaseActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.utils.Utils;

/**
 * Hosts SettingsFragment below the same settings_toolbar that the fragment puts on its nested
 * screens. The app theme is set first, since the fragment resolves actionBarSize from it.
 */
public class SettingsActivity extends StandaloneBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentBelowSettingsToolbar(content);

        setTitle(R.string.navdrawer_settings);

        // After a recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new SettingsFragment()).commit();
    }
}
