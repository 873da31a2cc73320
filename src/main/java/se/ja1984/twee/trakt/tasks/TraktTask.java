package se.ja1984.twee.trakt.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import se.ja1984.twee.trakt.TraktManager;
import se.ja1984.twee.trakt.TraktUtils;

/**
 * Base of the queued Trakt tasks. TraktManager runs the task at the head of its queue; the task
 * does its work online, or its offline variant when there is no network, and then hands the queue
 * back to TraktManager, which starts the next task.
 */
public abstract class TraktTask extends AsyncTask<Void, String, Boolean> {

    protected TraktManager tm;
    protected Fragment fragment;
    protected Context context;
    protected boolean silent = false;

    public TraktTask(TraktManager tm, Fragment fragment) {
        this(tm, fragment, fragment.getActivity() != null ? fragment.getActivity() : tm.getContext());
    }

    public TraktTask(TraktManager tm, Fragment fragment, Context context) {
        this.tm = tm;
        this.fragment = fragment;
        this.context = context;
    }

    public TraktTask inQueue() {
        return this;
    }

    protected abstract boolean doTraktStuffInBackground();

    /**
     * Runs instead of doTraktStuffInBackground when the device is offline.
     */
    protected boolean doOfflineTraktStuff() {
        return true;
    }

    private TraktManager.TraktListener listener() {
        return fragment instanceof TraktManager.TraktListener ? (TraktManager.TraktListener) fragment : null;
    }

    @Override
    protected void onPreExecute() {
        tm.onBeforeTraktRequest(listener());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (!TraktUtils.isOnline(context))
                return doOfflineTraktStuff();
            return doTraktStuffInBackground();
        } catch (Exception e) {
            Log.e("Twee Trakt", "Trakt request failed", e);
            tm.onErrorTraktRequest(listener(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        tm.onAfterTraktRequest(listener(), success, true);
    }

    protected void showToast(final String message, final int duration) {
        if (silent || context == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
