/*
 * Configuration screen for a home-screen widget: it reads the widget id from the launch intent,
 * and on OK stores the chosen day-range index and hide-watched flag under keys suffixed with that
 * id, sets the OK result and sets the widget up.
 */
package se.ja1984.twee;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import se.ja1984.twee.utils.Utils;

public class WidgetConfigureActivity extends Activity {
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views created from the layout use it.
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_widgetconfiguration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelled is set first, so leaving the screen any way other than OK reports a cancelled
        // configuration to the widget host.
        setResult(RESULT_CANCELED);

        Button btnOk = findViewById(R.id.btnOk);



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If this activity was started with an intent without an app widget ID,
        // finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        Log.d("WidgetID",""+mAppWidgetId);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = WidgetConfigureActivity.this;

                RadioGroup rdgr = WidgetConfigureActivity.this.findViewById(R.id.radioGroup);

                // The stored value is the position of the checked button among the group's
                // children, not its view id; for widget id 42 with the third button checked,
                // days_to_view_42 becomes 2.
                int index = rdgr.indexOfChild(rdgr.findViewById(rdgr
                        .getCheckedRadioButtonId()));

                SharedPreferences.Editor pref = PreferenceManager
                        .getDefaultSharedPreferences(context).edit();

                pref.putInt("days_to_view_"+mAppWidgetId, index);
                pref.putBoolean("hide_watched_"+mAppWidgetId, ((CheckBox) WidgetConfigureActivity.this.findViewById(R.id.chkHideWatched)).isChecked());
                pref.apply();

                // set the result as success
                Intent resultValue = new Intent();
                resultValue.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        mAppWidgetId);
                // The host expects the result intent to carry the same widget id it sent in.
                setResult(RESULT_OK, resultValue);

                AppWidgetManager.getInstance(context);

                MyWidgetProvider.setupWidget(context, mAppWidgetId);

                WidgetConfigureActivity.this.finish();

            }
        });

    }

}
