/*
 * Loads the user's shows from Trakt and lists them with a checkbox each, so the user can pick
 * which ones to sync. onCreate binds the views, wires the adapter to two empty lists and queues a
 * ShowsTask on the shared TraktManager. The task's callback fills both lists and refreshes the
 * adapter.
 */
package se.ja1984.twee.Activities.Setup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.util.ArrayList;

import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.R;
import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.tasks.get.ShowsTask;

public class TraktShowsSyncActivity extends AppCompatActivity {

    private TraktManager traktManager;

    ArrayList<BaseShow> shows;
    /**
     * showsToSync runs parallel to shows, one flag per show at the same index, and is the same
     * list the adapter reads and writes.
     */
    ArrayList<Boolean> showsToSync;
    TraktShowsAdapter adapter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.shows)
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trakt_shows_sync);
        ButterKnife.bind(this);

        shows = new ArrayList<>();
        showsToSync = new ArrayList<>();
        // The adapter holds these same list objects, so items added to them later appear after
        // notifyDataSetChanged.
        adapter = new TraktShowsAdapter(this, R.layout.listitem_traktshow, shows, showsToSync);
        list.setAdapter(adapter);

        traktManager = TraktManager.getInstance();

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadShows();
    }

    private void loadShows()
    {
        traktManager.addToQueue(new ShowsTask(traktManager, new TraktBackgroundFragment(), new ShowsTask.ShowsListener() {
            @Override
            public void onShows(ArrayList<BaseShow> shows) {
                for (BaseShow show : shows) {
                    // A show starts checked only when it has a tvdb id; one with no ids or a null
                    // tvdb id starts unchecked. The flags are added before the shows, so every row
                    // has its flag when the adapter redraws.
                    showsToSync.add(show.show.ids != null && show.show.ids.tvdb != null);
                }

                TraktShowsSyncActivity.this.shows.addAll(shows);
                adapter.notifyDataSetChanged();
            }
        }, true, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_trakt_shows_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed with no further action; every other item, including the
        // home button, goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
