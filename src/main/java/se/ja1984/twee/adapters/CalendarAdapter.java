/*
 * Builds a calendar list of episodes grouped by air date, with a header row before each new date
 * and episode rows that can be marked watched. The constructor rewrites the passed list in place
 * to add those headers. getItemViewType tells the two row kinds apart, and getView fills either a
 * date header or an episode row. Ticking the checkbox or confirming the plot popup updates the
 * episode's watched flag and sends it through ShowService; the popup path also flags the show list
 * and archive as changed.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.joda.time.DateTime;

import se.ja1984.twee.Activities.MainActivity.ArchiveFragment;
import se.ja1984.twee.Activities.MainActivity.ShowListFragment;
import se.ja1984.twee.Activities.Services.PopupService;
import se.ja1984.twee.Activities.Services.ShowService;
import se.ja1984.twee.Activities.TraktBackgroundFragment;
import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.DateHelper;
import se.ja1984.twee.utils.Utils;

public class CalendarAdapter extends ArrayAdapter<Episode> {
    private static String TAG = "CalendarAdapter";
    private final Context context;
    private final ArrayList<Episode> episodes;
    private DateHelper dateHelper;
    private Fragment fragment;

    public CalendarAdapter(Context context, int resource, final ListView list, ArrayList<Episode> objects, Fragment fragment) {
        super(context, R.layout.listitem_calendar, objects);
        this.context = context;
        this.episodes = objects;
        this.fragment = fragment;
        this.dateHelper = new DateHelper();

        // Insert a separator item before each new air date
        String previousDate = "";
        // episodes and objects are the same list, and size is read on each pass, so inserted
        // headers are counted. Inserting at i pushes the current episode to i+1, which the next
        // pass visits again. It gets no second header only when the header now at i reports the
        // same local date string. Example: dates A, A, B end as header A, A, A, header B, B.
        for (int i = 0; i < objects.size(); i++) {
            Log.d(TAG, objects.get(i).getAirDateTime().toString() + " - " + objects.get(i).getAired());
            if (!objects.get(i).getAirDateTime().toLocalDate().toString().equals(previousDate)) {
                Episode ep = new Episode();
                ep.Type = Episode.SECTION;
                ep.setAired(objects.get(i).getAirDateTime().toLocalDate().toString());
                this.episodes.add(i, ep);
            }
            previousDate = objects.get(i).getAirDateTime().toLocalDate().toString();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type is used directly as the view type, so it must be 0 or 1 to fit getViewTypeCount.
        // Recycled rows then always carry the layout that their type needs.
        Episode episode = getItem(position);
        return episode.Type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class viewHolder {
        CheckBox checkEpisode;
        FrameLayout wrapper;
        TextView date, episode, show;

    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final viewHolder holder;

        if (convertView == null) {
            // The layout is chosen only when inflating. On reuse, getItemViewType keeps a header
            // from being bound to an episode layout and the reverse.
            convertView = View.inflate(context, episodes.get(pos).Type == Episode.SECTION ? R.layout.listitem_calendar_new_separator :
                    R.layout.listitem_calendar_new, null);
            holder = new viewHolder();
            holder.checkEpisode = (CheckBox) convertView.findViewById(R.id.watched);
            holder.episode = (TextView) convertView.findViewById(R.id.title);
            holder.wrapper = (FrameLayout) convertView.findViewById(R.id.wrapper);
            holder.show = (TextView) convertView.findViewById(R.id.show);
            holder.date = (TextView) convertView.findViewById(R.id.date);

            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();

        if (episodes.get(pos).Type == Episode.SECTION) {
            String day = "";

            // A date the Joda DateTime constructor cannot parse leaves day empty, so the header
            // shows the day count followed by empty parentheses.
            try {
                String date = episodes.get(pos).getAired();
                day = new DateTime(date).toString("EEEE");
            } catch (Exception e) {
            }

            holder.date.setText(dateHelper.DaysTilNextEpisode(episodes.get(pos).getAired(), false) + " (" + day + ")");
            // Header rows return here, so they never get the navigation bar padding applied below.
            return convertView;
        } else {

            // Listeners are set again on each bind so a recycled row acts on its current position.
            // Season and episode are parsed as integers, so a non-numeric value throws
            // NumberFormatException on click.
            holder.checkEpisode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    CheckBox ck = (CheckBox) view.findViewById(R.id.watched);
                    episodes.get(pos).setWatched(ck.isChecked() ? "1" : "0");

                    new ShowService(context).markEpisodeAsWatched((episodes.get(pos).getID() + "")
                            , episodes.get(pos).getSeriesId()
                            , Integer.parseInt(episodes.get(pos).getSeason())
                            , Integer.parseInt(episodes.get(pos).getEpisode())
                            , ck.isChecked(), fragment);
                }
            });

            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PopupService(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming the popup flips the stored flag: "1" becomes unwatched
                            // and any other value becomes watched. The checkbox is set to match
                            // before the change is saved.
                            Boolean isWatched = episodes.get(pos).getWatched().equals("1") ? false : true;
                            holder.checkEpisode.setChecked(isWatched);
                            checkEpisode(pos, isWatched, true);
                        }
                    }).displayPlotPopup(episodes.get(pos), true);
                }
            });

            // The episode number is coloured blue for the light theme and white otherwise, and an
            // empty title shows as TBA.
            String color = Utils.selectedTheme == R.style.LightTheme ? "#2196f3" : "#ffffff";
            String title = episodes.get(pos).getTitle();
            holder.episode.setText(Html.fromHtml("" +
                    "<font color=" + color + ">" + dateHelper.Episodenumber(episodes.get(pos)) + "</font> "
                    + (title.equals("") ? "TBA" : title)));

            holder.show.setText(episodes.get(pos).getShowName());

            holder.checkEpisode.setChecked(episodes.get(pos).getWatched().equals("1"));
            // The checkbox is hidden when CompareDates of the air date against today's date is
            // above zero.
            holder.checkEpisode.setVisibility(isFutureEpisode(episodes.get(pos).getAired()) ? View.GONE : View.VISIBLE);
        }

        if (Utils.translucentNavbar) {
            // With a translucent navigation bar, the last row gets bottom padding equal to the
            // bar's height so it is not covered. Every other row is reset to zero because a
            // recycled view may still carry that padding.
            if (getCount() - 1 == pos) {
                convertView.setPadding(0, 0, 0, Utils.navBarHeight);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }
        }
        return convertView;
    }

    /**
     * Saves the new watched flag on the episode and through ShowService with a fresh
     * TraktBackgroundFragment. It then sets the static flags on ShowListFragment and
     * ArchiveFragment that mark shows as changed.
     */
    private void checkEpisode(int position, Boolean isWatched, boolean updateList) {
        Episode episode = episodes.get(position);
        episode.setWatched(isWatched ? "1" : "0");
        new ShowService(context).markEpisodeAsWatched((episode.getID()) + ""
                , episode.getSeriesId()
                , Integer.parseInt(episode.getSeason())
                , Integer.parseInt(episode.getEpisode())
                , isWatched, new TraktBackgroundFragment());
        ShowListFragment.showsHaveChanged = true;
        ArchiveFragment.showsHaveChanged = true;
    }

    private boolean isFutureEpisode(String date) {
        return dateHelper.CompareDates(date, dateHelper.GetTodaysDate()) > 0;
    }

}
