/*
 * Listens to the TraktManager singleton and, each time a logged request completes, deletes that
 * request's record from the local database; the other callbacks do nothing.
 */
package se.ja1984.twee.Activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.utils.DatabaseHandler;

public class TraktBackgroundFragment extends Fragment implements TraktManager.TraktListener
{

    private Context _context;

    public TraktBackgroundFragment()
    {
        // Registers as an observer at construction, so callbacks can arrive before the fragment is
        // attached; the manager's context is used until onAttach replaces it with the activity.
        TraktManager.getInstance().addObserver(this);
        _context = TraktManager.getInstance().getContext();
    }

    @Override public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        _context = activity;
    }


    @Override public void onLoggedRequestCompleted(int id)
    {
        DatabaseHandler.getInstance(_context).deleteLoggedTraktRequest(id);
    }

    @Override public void onAfterTraktRequest(boolean successful)
    {

    }

    @Override public void onBeforeTraktRequest()
    {

    }

    @Override public void onShowRemoved(BaseShow show)
    {

    }

    @Override public void onShowUpdated(BaseShow show)
    {

    }

    @Override public void onErrorTraktRequest(Exception e)
    {

    }
}
