/*
 * Hosts the discover screen. It picks the discover theme that matches the app theme and shows a
 * banner ad unless the app is pro or ads are off. It then adds a DiscoverFragment whose arguments
 * are the intent extras plus any query extra. As the AddShowListener, onAddShow rejects empty ids
 * and shows already in the list, then runs AddShowTask on the thread pool. On completion, the
 * task's callback stores the caller's ISaveComplete in doneCallback and passes the result to
 * taskCompleted. taskCompleted reports done or error, shows a snackbar or toast, flags the show
 * list as changed and sends the add to the API.
 */
package se.ja1984.twee.Activities.Discover;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.AsyncTasks.AddShowTask;
import se.ja1984.twee.Activities.Helpers.Analytics;
import se.ja1984.twee.Activities.Interfaces.AddShowListener;
import se.ja1984.twee.Activities.Interfaces.ISaveComplete;
import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.ApiService;
import se.ja1984.twee.Activities.Services.ProfileService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.StandaloneBaseActivityTransparent;
import se.ja1984.twee.OverviewActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.models.LikeShow;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.models.ShowLike;
import se.ja1984.twee.utils.Utils;

public class DiscoverActivity extends StandaloneBaseActivityTransparent implements AddShowListener {

    public static String SEARCH_QUERY = "SEARCH_QUERY";
    String query;

    private Activity _activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView for the inflated views
        // to use it.
        if(Utils.selectedTheme == R.style.LightTheme)
            setTheme(R.style.LightTheme_Discover);
        else
            setTheme(R.style.DarkTheme_Discover);
        super.onCreate(savedInstanceState);
        _activity = this;

        setContentView(R.layout.layout_discover);

        // Called after setContentView, because loadAd looks up the adView in this layout.
        loadAd();

        // report use of the discover app shortcut
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N_MR1) {
            // The ShortcutManager lookup only exists from API 25, hence the version check.
            ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);
            shortcutManager.reportShortcutUsed("discover");
        }
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            query = bundle.getString(SEARCH_QUERY);
        }

        // check for a search query passed in the intent
        String sq = getIntent().getStringExtra("query");
        // Both classes use the string SEARCH_QUERY as the key, so a query extra replaces any
        // SEARCH_QUERY value already in the extras. For a query extra "abc", the fragment receives
        // "abc" and the title is the search_for string formatted with "abc".
        if(Utils.StringIsNullOrEmpty(sq) == false){
            bundle.putString(DiscoverFragment.SEARCH_QUERY, sq);
            this.setTitle(String.format(getString(R.string.search_for), sq));
        }

        DiscoverFragment discoverFragment = new DiscoverFragment();
        discoverFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After a rotation the fragment manager brings back the DiscoverFragment it had.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.main_content, discoverFragment).commit();

        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public void onBackPressed() {
        Log.d("OncBack", "Yes");
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes the activity on the back key, then still passes the event on to the
                // superclass.
                finish();
        }

        return super.onKeyDown(keycode, e);
    }


    /**
     * Holds the callback of the onAddShow call whose task is finishing; it is set just before
     * taskCompleted runs, so each caller hears of its own add.
     */
    ISaveComplete doneCallback;
    /**
     * Success means a non-null show with a non-empty series id. In that case doneCallback receives
     * an empty string; otherwise it receives "error" and a toast is shown.
     */
    TaskCompleted<Series> taskCompleted = new TaskCompleted<Series>() {
        @Override
        public void onTaskComplete(final Series show) {
            // doneCallback must already be set. The wrapper in onAddShow assigns it just before
            // delegating here, so a direct call with no assignment would fail.
            doneCallback.done(show != null && Utils.StringIsNullOrEmpty(show.getSeriesId()) == false ? "" : "error");
            if(show != null && Utils.StringIsNullOrEmpty(show.getSeriesId()) == false) {
                Analytics.trackAddShow(DiscoverActivity.this, show.getSeriesId());

                String msg = String.format(getResources().getString(R.string.message_success_adding_show), show.getName());
                Snackbar.with(_activity)
                        .text(msg)
                        .type(SnackbarType.MULTI_LINE)
                        .actionLabel(R.string.button_open)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                openShow(show.getSeriesId());
                            }
                        })
                        .show(_activity);
                // This static flag lets ShowListFragment know its data is out of date.
                ShowListFragment.showsHaveChanged = true;

                // report the added show to the api
                ProfileService profileService = new ProfileService(_activity);
                String userId = profileService.getUserId();

                se.ja1984.twee.Activities.Services.ApiService api = new ApiService();
                LikeShow ls = new LikeShow(userId, show.getSeriesId(), show.getName());
                // The API report runs in the background; both callbacks are empty, so its outcome
                // changes nothing on screen.
                api.addShow(ls, new Callback<ShowLike>() {
                    @Override
                    public void success(ShowLike showLike, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } else
                Toast.makeText(_activity, R.string.message_error_adding_show, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns true only when the add task was started. It returns false for an empty id or a show
     * already in the list; in those cases no done callback ever fires.
     */
    @Override
    public boolean onAddShow(final String seriesId, final String country, boolean watched, String list, final ISaveComplete _doneCallback){

        if(Utils.StringIsNullOrEmpty(seriesId)){
            Toast.makeText(_activity, R.string.message_error_adding_show_missingid, Toast.LENGTH_LONG).show();
            return false;
        }
        // This check runs before any network work, and the snackbar offers to open the existing
        // show instead.
        if(new ShowService(this).isShowInList(seriesId)){
            Snackbar.with(_activity).text(R.string.message_show_in_list).actionLabel(R.string.button_open).actionListener(new ActionClickListener() {
                @Override
                public void onActionClicked(Snackbar snackbar) {
                    openShow(seriesId);
                }
            }).show(_activity);
            return false;
        }
        Analytics.trackCustomEvent(_activity, "Show", "Add", seriesId);

        // THREAD_POOL_EXECUTOR lets several adds run in parallel instead of queuing on the serial
        // default executor.
        new AddShowTask(this, new TaskCompleted<Series>() {
            @Override
            public void onTaskComplete(Series show) {
                // Several adds can share the one field, so the callback is assigned at completion
                // time on the main thread instead of when the task starts.
                doneCallback = _doneCallback;
                taskCompleted.onTaskComplete(show);
            }
        }, country, watched, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seriesId);
        return true;
    }
    /**
     * Opens OverviewActivity for the given id, which is passed as the SeriesId extra.
     */
    private void openShow(String showId){
        Intent i = new Intent(_activity, OverviewActivity.class);
        i.putExtra("SeriesId", showId);
        _activity.startActivity(i);

    }

    /**
     * Returns without loading when Utils.isPro is true or Utils.enableAds is false.
     */
    private void loadAd(){
        if(Utils.isPro)
            return;
        if(!Utils.enableAds)
            return;
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onShowAdded(Series series) {

    }
}
