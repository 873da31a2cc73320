package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseShow;
import com.uwetrottmann.trakt.v2.entities.ShowIds;
import com.uwetrottmann.trakt.v2.entities.SyncEpisode;
import com.uwetrottmann.trakt.v2.entities.SyncItems;
import com.uwetrottmann.trakt.v2.entities.SyncSeason;
import com.uwetrottmann.trakt.v2.entities.SyncShow;
import com.uwetrottmann.trakt.v2.enums.Extended;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;
import com.uwetrottmann.trakt.v2.services.Sync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import se.ja1984.twee.R;
import standin.StandInServer;

/** The app's Trakt client with the stored token, against the Trakt stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.TRAKT.reset();
    }

    @Test
    public void syncsWithTheStoredTokenUntilItIsRevoked() throws Exception {
        String token = TraktV2.getAccessToken(context.getString(R.string.TRAKT_CLIENT_ID),
                context.getString(R.string.TRAKT_CLIENT_SECRET), "twee://callback",
                StandInServer.TRAKT.issueCode("bob")).getAccessToken();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Utils.getTraktAccessTokenKey(), token).commit();

        Sync sync = ServiceUtils.getTraktV2WithAuth(context).sync();
        sync.addItemsToWatchedHistory(new SyncItems().shows(new SyncShow().id(ShowIds.tvdb(70202))
                .seasons(new SyncSeason().number(2).episodes(new SyncEpisode().number(3)))));
        List<BaseShow> watched = sync.watchedShows(Extended.DEFAULT_MIN);
        assertEquals(1, watched.size());
        assertEquals(Integer.valueOf(70202), watched.get(0).show.ids.tvdb);
        assertEquals("Harbour Street", watched.get(0).show.title);
        assertEquals(Integer.valueOf(2), watched.get(0).seasons.get(0).number);
        assertEquals(Integer.valueOf(3), watched.get(0).seasons.get(0).episodes.get(0).number);

        StandInServer.TRAKT.revoke(token);
        try {
            sync.watchedShows(Extended.DEFAULT_MIN);
            fail("a revoked token was accepted");
        } catch (OAuthUnauthorizedException expected) {
        }
    }
}
