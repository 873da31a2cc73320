/*
 * Checks ConnectTraktTask's result codes and the credentials it stores. An issued code yields 0
 * and stores the Trakt user name and a working token, while an unknown code yields 1 and stores
 * nothing. The task reports its code through the callback it is given, which appends to results.
 * StandInServer is started and its Trakt state reset before each test.
 */
package se.ja1984.twee.trakt.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.ja1984.twee.utils.ServiceUtils;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;

/** Connecting to Trakt with the code of its OAuth callback, against the Trakt stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTraktTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Every result code the task reported, in order; connect() reads the last one.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.TRAKT.reset();
    }

    /** Runs the task: doInBackground on AsyncTask's own thread, onPostExecute on the main looper. */
    private int connect(String code) throws Exception {
        // get() waits for the background half, and idle() then runs the posted onPostExecute that
        // calls results::add. Without the idle, results would be empty and get(size - 1) would
        // throw.
        new ConnectTraktTask(context, results::add).execute(code).get();
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void storesTheCredentialsForAnIssuedCode() throws Exception {
        assertEquals(0, connect(StandInServer.TRAKT.issueCode("alice")));
        assertEquals("alice", prefs.getString(Utils.getTraktUserNameKey(), null));
        // the stored token is the one the app's Trakt client signs in with
        assertEquals("alice", ServiceUtils.getTraktV2WithAuth(context).users().settings().user.username);
    }

    @Test
    public void anUnknownCodeFails() throws Exception {
        // A code the server never issued.
        assertEquals(1, connect("not-issued"));
        assertNull(prefs.getString(Utils.getTraktUserNameKey(), null));
        assertNull(prefs.getString(Utils.getTraktAccessTokenKey(), null));
    }
}
