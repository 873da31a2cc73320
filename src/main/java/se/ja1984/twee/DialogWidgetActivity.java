/*
 * Shows episode detail dialogs from a popup-themed activity. If the launching intent carries an
 * episode id under "TweeExtra", one dialog is shown for that episode; otherwise one dialog is
 * shown per episode returned by GetTodaysEpisodes. Each dialog shows an image, title, plot, number
 * and air date. It can also offer a button that flips the episode's watched state through
 * ShowService, then refreshes the home-screen widget lists and DashClock. Only the dialog built
 * with viewFinish true finishes the activity, so its buttons close the activity while the other
 * dialogs only dismiss.
 */
package se.ja1984.twee;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.models.WidgetEpisode;
import se.ja1984.twee.utils.DatabaseHandler;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;

public class DialogWidgetActivity extends Activity {

    DateHelper dateHelper = new DateHelper();
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Alias for the activity, used from the anonymous listeners below where "this" would mean the
     * listener.
     */
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the popup style that matches the app-wide light or dark choice held in
        // Utils.selectedTheme.
        setTheme((Utils.selectedTheme == R.style.LightTheme) ? R.style.PopupLight : R.style.PopupDark);
        // Restores the active profile from the "Twee" preferences into the shared static field
        // before any episode is read, falling back to 1 when none is stored.
        Utils.selectedProfile = getSharedPreferences(
                "Twee", Context.MODE_PRIVATE).getInt(
                "Profile", 1);

        // Null when the activity is started without the extra, which selects the all-of-today
        // branch.
        final String episodeId = getIntent().getStringExtra("TweeExtra");

        if (episodeId == null) {
            ArrayList<WidgetEpisode> episodes = db.GetTodaysEpisodes();

            for (int i = 0; i < episodes.size(); i++) {
                Episode episode = episodes.get(i);
                // The episode's ID is turned into a string by concatenation, because displayPopup
                // and ShowService take the id as a String.
                String episodeID = "" + episodes.get(i).getID();
                // Only index 0 gets viewFinish true. For three episodes, dialogs 0, 1 and 2 are
                // shown and only dialog 0's buttons finish the activity. With an empty list no
                // dialog is shown at all.
                displayPopup(episode, episodeID, (i == 0));
            }

        } else {
            //Starts popup for the episode passed in the intent
            final Episode episode = db.GetEpisodeById(episodeId);
            displayPopup(episode, episodeId, true);
        }
    }

    /**
     * Builds and immediately shows one dialog for the episode. Season and episode must be numeric
     * strings, since the watched toggle parses them with Integer.parseInt.
     */
    private void displayPopup(final Episode episode, final String episodeID, final boolean viewFinish) {
        String txtOverview;

        if (Utils.StringIsNullOrEmpty(episode.getSummary())) {
            txtOverview = getString(R.string.message_noplot);
        } else {
            txtOverview = episode.getSummary();
        }

        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.setChecked(episode.getWatched().equals("1"));

            checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            new ShowService(context)
                                    .markEpisodeAsWatched(
                                            episodeID,
                                            episode.getSeriesId(),
                                            Integer.parseInt(episode.getSeason()),
                                            Integer.parseInt(episode.getEpisode()),
                                            isChecked, new TraktBackgroundFragment());
                        }
                    });
            checkBox.setText("Watched");
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_episodeinfo, null);

        ImageView banner = (ImageView) layout
                .findViewById(R.id.imgEpisodeImage);
        TextView episodeName = (TextView) layout
                .findViewById(R.id.txtEpisodeName);
        TextView overview = (TextView) layout
                .findViewById(R.id.txtEpisodePlot);
        TextView _txtEpisodeNumber = (TextView) layout
                .findViewById(R.id.txtEpisodeNumber);
        TextView aired = (TextView) layout
                .findViewById(R.id.txtEpisodeAirDate);

        // Sets the episode banner
        String imageURL = "http://www.thetvdb.com/banners/episodes/"
                + episode.getSeriesId() + "/" + episode.getEpisodeId()
                + ".jpg";
        // File name of the locally stored series image used as the fallback, e.g. series 1234
        // gives "1234_big.jpg".
        String seriesImage = episode.getSeriesId() + "_big.jpg";

        Log.d("DialogPopup - Load", "" + imageURL);
        // Picasso loads the remote episode image into the banner asynchronously. If that load
        // fails, it shows the bitmap ImageService returns for the series image instead.
        Picasso.with(context).load(imageURL)
                .error(new BitmapDrawable(context.getResources(), new ImageService()
                        .GetImage(seriesImage, context))).into(banner);

        episodeName.setText(episode.getTitle());
        // Falls back to the no-plot message when the summary is null or empty.
        overview.setText((Utils
                .StringIsNullOrEmpty(episode.getSummary()) ? getString(R.string.message_noplot) : episode
                .getSummary()));
        // Shows the number text from DateHelper followed by a space and the episode title.
        _txtEpisodeNumber.setText(dateHelper
                .Episodenumber(episode)
                + " " + episode.getTitle());
        aired.setText(dateHelper.DisplayDate(episode.getAired()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // OK just dismisses the dialog, and also finishes the activity only for the finishing
        // dialog.
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (viewFinish) finish();
                    }
                });

        int btnStringId;
        // Watched is stored as a string, and only "1" counts as watched. The button label offers
        // the opposite action: "unwatched" for a watched episode, "watched" otherwise.
        final boolean watched = episode.getWatched().equals("1");
        btnStringId = watched ? R.string.button_unwatched : R.string.button_watched;

        // The toggle button is added only when CompareDates(aired, today) is zero or negative.
        if (dateHelper.CompareDates(episode.getAired(),
                dateHelper.GetTodaysDate()) <= 0) {
            builder.setNeutralButton(btnStringId,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the inverse of the watched state read when this dialog was
                            // built, together with the parsed season and episode numbers.
                            new ShowService(context)
                                    .markEpisodeAsWatched(
                                            episodeID,
                                            episode.getSeriesId(),
                                            Integer.parseInt(episode.getSeason()),
                                            Integer.parseInt(episode.getEpisode()),
                                            !watched, new TraktBackgroundFragment());
                            // Tells every placed MyWidgetProvider widget that its list data
                            // changed, so each one reloads its episode list.
                            for (int widgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(getApplication(), MyWidgetProvider.class)))
                                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.lstWidgetList);
                            // DashClock is refreshed and the activity closed only from the
                            // finishing dialog.
                            if (viewFinish) {
                                DCExtension.updateDashClock(DialogWidgetActivity.this);
                                finish();
                            }
                        }
                    });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
