/*
 * Lists poll alternatives, showing each one's Option text in the resource layout and tagging the
 * row with its Id, so a click handler can tell which alternative was picked.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.PollAlternative;

/**
 * Poll alternatives. Each row carries its alternative's id as a Long tag under KEY_VOTEID, which
 * PollFragment sends as the vote.
 */
public class PollAdapter extends ArrayAdapter<PollAlternative> {
    private final Context _context;
    private final ArrayList<PollAlternative> _alternatives;
    int resource;

    public PollAdapter(Context context, int resource, ArrayList<PollAlternative> alternatives) {
        super(context, resource, alternatives);
        this._context = context;
        this._alternatives = alternatives;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PollAlternative alternative = _alternatives.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the layout params on the root of resource are not
            // applied.
            convertView = View.inflate(_context, resource, null);
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(alternative.Option);
        // The tag is rewritten on every bind, so a recycled row carries the id of the alternative
        // it now shows; readers fetch it with getTag(R.string.KEY_VOTEID).
        convertView.setTag(R.string.KEY_VOTEID, alternative.Id);

        return convertView;
    }
}
