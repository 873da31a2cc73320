/*
 * Builds the about screen and wires two taps: tapping the logo shows the stored time of the last
 * successful update, and tapping the pro row five times sets a stored pro flag and the in-memory
 * Utils.isPro. onAttach must run before onCreateView, because the preferences are read through the
 * saved activity.
 */
package se.ja1984.twee.Activities.About;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import se.ja1984.twee.R;
import se.ja1984.twee.utils.Utils;

public class AboutFragment extends Fragment {

    private Activity _activity;
    @BindView(R.id.lnrPolPro)LinearLayout polPro;
    @BindView(R.id.imageView1)ImageView logo;

    /**
     * Counts taps on the pro row for this fragment instance only; it starts at zero again whenever
     * the fragment is recreated.
     */
    private int _proClicks = 0;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_about, container, false);
        final SharedPreferences settings = _activity.getSharedPreferences("Twee", 0);
        // Binding must come before the listeners below, since polPro and logo are only assigned
        // here.
        ButterKnife.bind(this, view);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastUpdate = settings.getString("LastSuccessfullUpdate", "No updates run");
                Toast.makeText(_activity, lastUpdate, Toast.LENGTH_LONG).show();
            }
        });

        polPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                _proClicks++;
                // Equality rather than >= means only the fifth tap saves the flag; a sixth or
                // later tap does nothing.
                if(_proClicks == 5) {
                    settings.edit().putBoolean("isPro", true).apply();
                    Utils.isPro = true;
                    Toast.makeText(_activity, "You´re pro! Restart twee to remove ad", Toast.LENGTH_SHORT).show();
                }


            }
        });


        return view;
    }

}
