/*
 * Shows the app's dialogs: episode detail popups with image, plot and watched button, backup and
 * restore pickers, and item menus for a season or a whole show. The listeners passed to the
 * constructor are reused by every dialog, so an instance suits one kind of dialog. The positive
 * listener handles OK. The neutral listener serves as the neutral button in episode popups and as
 * Cancel elsewhere. The optional third listener receives item or choice clicks.
 */
package se.ja1984.twee.Activities.Services;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.ImageService;
import se.ja1984.twee.utils.Utils;

public class PopupService {

    private Context _context;

    private DialogInterface.OnClickListener _positiveClickListener;
    private DialogInterface.OnClickListener _neutralClickListener;
    private DialogInterface.OnClickListener _onClickListener;

    /**
     * Leaves the item listener null, so item clicks in list dialogs built from this instance reach
     * no listener.
     */
    public PopupService(Context context, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener neutralClickListener){
        _context = context;
        _positiveClickListener = positiveClickListener;
        _neutralClickListener = neutralClickListener;
        _onClickListener = null;
    }

    public PopupService(Context context, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener neutralClickListener, DialogInterface.OnClickListener onClickListener){
        _context = context;
        _positiveClickListener = positiveClickListener;
        _neutralClickListener = neutralClickListener;
        _onClickListener = onClickListener;
    }

    /**
     * Opens one dialog per episode, in list order. Only the first, index 0, gets the OK and
     * watched buttons; the others show information only. An empty list opens nothing.
     */
    public void displayPlotPopup(ArrayList<Episode> episodes) {

        for (int i = 0; i < episodes.size(); i++) {
            displayPlotPopup(episodes.get(i), (i == 0));

        }
    }
    /**
     * Fills dialog_episodeinfo from the episode and shows it at once. The title appears both alone
     * and after the episode number. The plot view starts with the air date and a blank line, then
     * shows the summary, or the no-plot message when the summary is null or empty.
     */
    public void displayPlotPopup(Episode currentSelectetdEpisode, boolean controlbuttons) {
        String episodeId = "" + currentSelectetdEpisode.getID();

        LayoutInflater layoutInflater
                = (LayoutInflater) _context
                .getSystemService(_context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_episodeinfo, null);

        ImageView img = (ImageView) popupView.findViewById(R.id.imgEpisodeImage);
        TextView txtName = (TextView) popupView.findViewById(R.id.txtEpisodeName);
        TextView txtPlot = (TextView) popupView.findViewById(R.id.txtEpisodePlot);
        TextView txtEpisodeNumber = (TextView) popupView.findViewById(R.id.txtEpisodeNumber);
        TextView txtEpisodeAirDate = (TextView) popupView.findViewById(R.id.txtEpisodeAirDate);


        // Load the image
        String url = String.format("http://thetvdb.com/banners/episodes/%s/%s.jpg", currentSelectetdEpisode.getSeriesId(), currentSelectetdEpisode.getEpisodeId());
        String fallback = currentSelectetdEpisode.getEpisodeFallBackImage();



        // If the banner built from the series id and episode id fails to load, Picasso shows the
        // fallback bitmap from ImageService. That bitmap is decoded before the request starts,
        // whether or not it is needed.
        com.squareup.picasso.Picasso.with(_context)
                .load(url)
                .error(new BitmapDrawable(_context.getResources(), new ImageService().GetImage(fallback, _context))) // No banner was found, use default
                .into(img);

        txtName.setText(currentSelectetdEpisode.getTitle(true));
        txtPlot.setText(new DateHelper().DisplayDate(currentSelectetdEpisode.getAired()) + "\n\n" + (Utils.StringIsNullOrEmpty(currentSelectetdEpisode.getSummary()) ? _context.getString(R.string.message_noplot) : currentSelectetdEpisode.getSummary()));
        txtEpisodeNumber.setText(new DateHelper().Episodenumber(currentSelectetdEpisode) + " " + currentSelectetdEpisode.getTitle(true));
        txtEpisodeAirDate.setText(new DateHelper().DisplayDate(currentSelectetdEpisode.getAired()));

        AlertDialog.Builder dialog = new AlertDialog.Builder(_context, Utils.selectedTheme());
        dialog.setView(popupView);

        if (controlbuttons)
            dialog.setPositiveButton(R.string.dialog_ok, _positiveClickListener);



        // The neutral label names the action to take: button_unwatched when getWatched() is "1",
        // otherwise button_watched. getWatched() must not return null, or equals throws.
        int text = R.string.button_watched;
        if (currentSelectetdEpisode.getWatched().equals("1")) {
            text = R.string.button_unwatched;
        }

        // Only show option to mark as watched if the episode has aired
        if(controlbuttons && currentSelectetdEpisode.hasAirDate() && new DateHelper().CompareDates(currentSelectetdEpisode.getAired(), new DateHelper().GetTodaysDate()) <= 0)
            dialog.setNeutralButton(text, _neutralClickListener);

        AlertDialog dialog1 = dialog.create();
        dialog1.show();



    }

    /**
     * Single-choice list of backup names with index 0 preselected. Each item tap is sent to the
     * third listener with its index, OK goes to the positive listener and Cancel goes to the
     * neutral listener. The popup style depends on whether the light theme is selected.
     */
    public void displayRestorePopup(String[] names) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(_context,(Utils.selectedTheme == R.style.LightTheme ? R.style.PopupLight : R.style.PopupDark));

        dialog.setTitle(R.string.dialog_restorebackup)
                .setSingleChoiceItems(names, 0, _onClickListener)
                .setPositiveButton(R.string.dialog_ok, _positiveClickListener)
                .setNegativeButton(R.string.dialog_cancel, _neutralClickListener);
        AlertDialog dialog1 = dialog.create();
        dialog1.show();
    }


    /**
     * Same dialog as displayRestorePopup, with the backup-to title.
     */
    public void displayBackupPopup(String[] names) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(_context,(Utils.selectedTheme == R.style.LightTheme ? R.style.PopupLight : R.style.PopupDark));

        dialog.setTitle(R.string.dialog_backupto)
                .setSingleChoiceItems(names, 0, _onClickListener)
                .setPositiveButton(R.string.dialog_ok, _positiveClickListener)
                .setNegativeButton(R.string.dialog_cancel, _neutralClickListener);
        AlertDialog dialog1 = dialog.create();
        dialog1.show();
    }

    /**
     * Lists the season_toggle items under a header filled with seasonname. The chosen index goes
     * to the third listener and Cancel goes to the neutral one. There is no OK button; picking an
     * item closes the dialog.
     */
    public void toggleSeasonPopup(String seasonname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(String.format(_context.getResources().getString(R.string.season_toggle_header),seasonname))
                .setItems(R.array.season_toggle, _onClickListener)
                .setNegativeButton(R.string.dialog_cancel, _neutralClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same menu as toggleSeasonPopup with a fixed header, for the whole show.
     */
    public void toggleShowPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(R.string.show_toggle_header)
                .setItems(R.array.season_toggle, _onClickListener)
                .setNegativeButton(R.string.dialog_cancel, _neutralClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
