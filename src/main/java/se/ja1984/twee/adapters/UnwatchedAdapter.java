/*
 * Shows show separators and episode rows mixed in one list of Episode objects. The item's Type
 * decides both the view type and the layout. Separators inflate the layout id held in
 * Utils.backlogImageSize and show the show name and header image; other rows inflate the given
 * resource and show the episode information as HTML.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.Episode;
import se.ja1984.twee.utils.Utils;

/**
 * The backlog list: a show separator (Type 1, in the layout the backlog image size setting picks)
 * and below it that show's unwatched episodes in the row resource.
 */
public class UnwatchedAdapter extends ArrayAdapter<Episode> {
    private final Context context;
    private final int resource;
    private final ArrayList<Episode> episodes;

    public UnwatchedAdapter(Context context, int resource, ListView list, ArrayList<Episode> episodes) {
        super(context, resource, episodes);
        this.context = context;
        this.resource = resource;
        this.episodes = episodes;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView needs view types from 0 to getViewTypeCount() - 1, so Type must be 0 or 1; it
        // also limits recycling to rows of the same Type.
        return episodes.get(position).Type;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Episode episode = episodes.get(pos);
        if (convertView == null)
            convertView = View.inflate(context, episode.Type == Episode.SECTION ? Utils.backlogImageSize : resource, null);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        if (episode.Type == Episode.SECTION) {
            title.setText(episode.getShowName());
            // fit() sizes the image to the ImageView, centerCrop fills it, and noimage appears
            // when loading fails.
            Picasso.with(context)
                    .load(episode.getHeaderFull())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .into((ImageView) convertView.findViewById(R.id.image));
        } else {
            // The information text is parsed as HTML, so its markup is rendered instead of being
            // shown as plain characters.
            title.setText(Html.fromHtml(episode.getInformation()));
        }
        return convertView;
    }
}
