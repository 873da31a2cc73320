/*
 * Opens the overview, episode list, popups and banner picker for show 70101 after AddShowTask has
 * fetched and stored it, and checks both the screens and the database behind them. Before each
 * test the setup starts StandInServer, resets its TVDB data, clears DatabaseHandler's singleton by
 * reflection, and then adds the show with AsyncTasks running inline. The helpers open
 * OverviewActivity, find its ViewPager pages by the tag FragmentPagerAdapter gives them, and lay
 * the episode RecyclerView out in full to reach rows below the screen. After each action they idle
 * the main looper, so posted work finishes before the next assertion.
 */
package se.ja1984.twee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import se.ja1984.twee.Activities.AsyncTasks.AddShowTask;
import se.ja1984.twee.Activities.Overview.CastAdapter;
import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.adapters.RecycleEpisodeAdapter;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.Series;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.Utils;
import standin.StandInServer;

/**
 * Show details for "The Lighthouse Keepers" (70101: S1E1-3, S2E1-2, all aired, 60 min), added
 * through AddShowTask from the TheTVDB stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowDetailsTest {

    private DatabaseHandler db;

    @Before
    public void addShow() throws Exception {
        StandInServer.start();
        StandInServer.TVDB.reset();
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the DatabaseHandler singleton, so a handler kept from an earlier test's
        // application is not reused.
        instance.set(null, null);
        // AsyncTasks run on the calling thread, so execute returns only after the task's
        // background work is done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new AddShowTask(RuntimeEnvironment.getApplication(), false, result -> { }, "", false, "0").execute("70101");
        // Idles the main looper so the work the task posted there runs before the database is
        // read.
        idle();
        db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void overviewShowsTheShowItsProgressAndCast() {
        OverviewActivity activity = open("70101");
        assertEquals("The Lighthouse Keepers", activity.show.getText().toString());
        // Pages are indexed overview 0, episodes 1, cast 2; the overview opens on page 0.
        assertEquals(0, activity.viewPager.getViewPager().getCurrentItem());
        View overview = page(activity, 0).getView();
        assertTrue(text(overview, R.id.txtSummary).startsWith("Three keepers"));
        assertEquals("Drama, Mystery", text(overview, R.id.txtGenre));
        assertTrue(text(overview, R.id.txtInformation).contains("Northern Broadcast"));
        // A rated show fills the rating bar with five children; the next test shows an empty
        // rating leaves it with none.
        assertEquals(5, ((LinearLayout) overview.findViewById(R.id.lnRateBar)).getChildCount());
        // Nothing is watched yet: 0 of the 5 episodes.
        assertEquals("0/5", text(overview, R.id.txtSeen));
        // Five unwatched 60-minute episodes make 300 minutes, shown as 5 hours, 0 minutes; the
        // trailing space is part of the text.
        assertEquals("Time left: 5 hours, 0 minutes ", text(overview, R.id.txtTimeLeft));
        LinearLayout actors = overview.findViewById(R.id.lnrActors);
        assertEquals(3, actors.getChildCount());
        assertEquals("as Keeper Ruth", text(actors.getChildAt(0), R.id.txtCastCharacter));

        // The cast page is not built while the pager is on page 0, so the pager is moved and the
        // looper idled before that fragment is looked up.
        activity.viewPager.getViewPager().setCurrentItem(2);
        idle();
        CastAdapter cast = (CastAdapter) ((GridView) page(activity, 2).getView().findViewById(R.id.cast_grid)).getAdapter();
        assertEquals(3, cast.getCount());
        // Index 1 is the second actor, Tom Haldane.
        assertEquals("Tom Haldane", cast.getItem(1).Name);
        assertEquals("Keeper Silas", cast.getItem(1).Role);
    }

    @Test
    public void aShowNotRatedYetOpensWithoutStars() {
        Series show = db.GetShowById("70101");
        show.setRating("");
        // The empty rating is stored before the overview opens, which gives a rating bar with no
        // stars.
        db.PartialUpdateShow(show);
        View overview = page(open("70101"), 0).getView();
        assertEquals(0, ((LinearLayout) overview.findViewById(R.id.lnRateBar)).getChildCount());
    }

    /** Liking raises the show's count on the likes stand-in and sets the liked flag; unliking undoes both. */
    @Test
    public void likeButtonTogglesTheLikeOnTheServerAndTheFlag() throws Exception {
        // Read before the click, so the test holds for any starting count.
        long likes = StandInServer.APP.likes(70101);
        ImageView like = page(open("70101"), 0).getView().findViewById(R.id.like);
        like.performClick();
        // The icon switches to the checked drawable at once, before the request is answered.
        assertEquals(R.drawable.ic_overview_like_checked, shadowOf(like.getDrawable()).getCreatedFromResId());
        // Polls for up to 50 * 100 ms = 5 seconds, idling the main looper each time, because the
        // liked flag is written only after work off the main thread returns.
        for (int i = 0; i < 50 && !db.GetShowById("70101").getLiked(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(db.GetShowById("70101").getLiked());
        assertEquals(likes + 1, StandInServer.APP.likes(70101));

        // A second click unlikes, and the same 5-second poll waits for the flag to clear and the
        // count to return to where it started.
        like.performClick();
        for (int i = 0; i < 50 && db.GetShowById("70101").getLiked(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(db.GetShowById("70101").getLiked());
        assertEquals(likes, StandInServer.APP.likes(70101));
    }

    @Test
    public void episodesTabMarksEpisodesAndSeasons() {
        Utils.defaultShowDetailsView = 1;
        // These Utils values are read when the overview opens, so they are set first; with the
        // old-episodes check on, ticking an episode offers to mark the earlier ones.
        Utils.disableOldEpisodesCheck = false;
        OverviewActivity activity = open("70101");
        RecyclerView list = (RecyclerView) page(activity, 1).getView();
        assertEquals(7, list.getAdapter().getItemCount()); // two season rows and five episodes

        // ticking S1E3 offers to mark S1E1 and S1E2 too
        row(list, 3).watched.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idled after confirming so the database writes and the list refresh finish.
        idle();
        // Three are watched: S1E3 and the two episodes before it.
        assertEquals(3, watched());
        // The overview page is refreshed as well, to 3 of 5.
        assertEquals("3/5", text(page(activity, 0).getView(), R.id.txtSeen));

        // the season 2 row: "Mark all as watched", then "Mark all as unwatched"
        season(list, 4, 0);
        // Row 4 is the season 2 separator (season row, three episodes, then season row); choice 0
        // marks its two episodes, so 3 + 2 = 5.
        assertEquals(5, watched());
        season(list, 4, 1);
        // Choice 1 unmarks those two again, back to 3.
        assertEquals(3, watched());
    }

    @Test
    public void episodeTapShowsThePopupAndLongPressDeletes() {
        Utils.defaultShowDetailsView = 1;
        OverviewActivity activity = open("70101");
        RecyclerView list = (RecyclerView) page(activity, 1).getView();

        // Row 1 is S1E1, the row right after the season 1 separator.
        row(list, 1).wrapper.performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("First Light", text(popup.getWindow().getDecorView(), R.id.txtEpisodeName));
        assertTrue(popup.findViewById(R.id.imgEpisodeImage) != null);
        assertEquals("Mark watched", popup.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // For an unwatched episode the neutral button reads Mark watched; clicking it marks S1E1
        // only.
        popup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, watched());

        // Long-pressing row 2 (S1E2) asks whether to delete it, and the positive button confirms.
        row(list, 2).wrapper.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Five episodes become 4, and the list drops from 7 rows to 6 with both season rows still
        // there.
        assertEquals(4, db.GetEpisodes("70101").size());
        assertEquals(6, list.getAdapter().getItemCount());

        // popups for a list of episodes: only the first gets the buttons
        new PopupService(activity, null, null).displayPlotPopup(db.GetEpisodes("70101"));
        // The popups are stacked, so the latest one shown is the last episode's, which has its
        // positive and neutral buttons hidden.
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, last.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, last.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void unknownShowClosesTheOverview() {
        // An id with no stored show finishes the overview straight away.
        assertTrue(open("99999").isFinishing());

        // the show is deleted after the overview opens but before its overview tab is built
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverviewActivity.class).putExtra("SeriesId", "70101");
        // create() runs before the deletion and the rest of the lifecycle after it, so the show is
        // found missing only when the overview tab is built.
        ActivityController<OverviewActivity> controller = Robolectric.buildActivity(OverviewActivity.class, intent).create();
        db.DeleteShow("70101");
        assertTrue(controller.start().resume().visible().get().isFinishing());
    }

    @Test
    public void bannerActivityListsTheArtworkAndSavesTheChoice() throws Exception {
        File header = new File(Environment.getExternalStorageDirectory(), "twee/70101_big.jpg");
        // The header file's bytes are kept so that they can later be shown to have been
        // overwritten.
        byte[] before = Files.readAllBytes(header.toPath());
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("showId", "70101")).setup().get();
        idle();
        assertEquals(2, grid(activity, 0).getCount()); // the two "series" banners
        GridView headers = grid(activity, 1);
        // Page 1 holds the headers; its adapter items are artwork paths, and item 1 is the second
        // fanart.
        assertEquals("fanart/original/70101-2.jpg", headers.getAdapter().getItem(1));

        headers.performItemClick(null, 1, 1);
        // BannerActivity.fragments is a static list indexed by page; tapping that page's fab saves
        // the selected item.
        BannerActivity.fragments.get(1).getView().findViewById(R.id.fab).performClick();
        idle();
        // The file's bytes change while the stored header name stays 70101_big.jpg.
        assertFalse(java.util.Arrays.equals(before, Files.readAllBytes(header.toPath())));
        assertEquals("70101_big.jpg", db.GetShowById("70101").getHeader());

        // The poster page is not built until the pager reaches page 2.
        activity.pager.setCurrentItem(2);
        idle();
        assertEquals(1, grid(activity, 2).getCount());
        grid(activity, 2).performItemClick(null, 0, 0);
        BannerActivity.fragments.get(2).getView().findViewById(R.id.fab).performClick();
        // Checked without idling, so the poster path is already stored when the click returns.
        assertEquals("posters/70101-1.jpg", db.GetShowById("70101").getPoster());
    }

    /**
     * Takes the overview for a show id through the full lifecycle, then idles so posted loading
     * work completes.
     */
    private static OverviewActivity open(String seriesId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverviewActivity.class).putExtra("SeriesId", seriesId);
        OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(OverviewActivity activity, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>; a page not
        // yet created gives null.
        String tag = "android:switcher:" + activity.viewPager.getViewPager().getId() + ":" + position;
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static GridView grid(BannerActivity activity, int position) {
        return BannerActivity.fragments.get(position).getView().findViewById(R.id.images);
    }

    /** Lays the whole list out (the screen shows only its first rows) and gives one row. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // An exact 480 by 4000 pixels is tall enough for every row, so
        // findViewHolderForAdapterPosition finds any position instead of null for rows off the
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static RecycleEpisodeAdapter.ViewHolder row(RecyclerView list, int position) {
        return (RecycleEpisodeAdapter.ViewHolder) holder(list, position);
    }

    /**
     * Taps a season separator and picks the item at choice in its list dialog: 0 marks the season
     * watched and 1 unmarks it, as the episodes test shows.
     */
    private static void season(RecyclerView list, int position, int choice) {
        ((RecycleEpisodeAdapter.ViewHolderSeparator) holder(list, position)).wrapper.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        idle();
    }

    /**
     * Counts the show's watched episodes straight from the database, not from the views.
     */
    private int watched() {
        int watched = 0;
        for (Episode episode : db.GetEpisodes("70101"))
            if (episode.isWatched()) watched++;
        return watched;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
