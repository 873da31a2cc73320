/*
 * Shows Trakt shows as list rows with a checkbox, keeping each row's checked state in a
 * caller-owned list of Booleans indexed like the items. getView reuses rows through a holder
 * stored as the view tag and fills in the title and check mark. A tap on the row's wrapper flips
 * both the stored flag and the checkbox.
 */
package se.ja1984.twee.Activities.Setup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uwetrottmann.trakt.v2.entities.BaseShow;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.utils.Utils;

public class TraktShowsAdapter extends ArrayAdapter<BaseShow> {
    private Context context;
    private int resource;
    /**
     * checked must hold one entry per item at the same position; a shorter list makes getView
     * throw IndexOutOfBoundsException.
     */
    private ArrayList<Boolean> checked;

    public TraktShowsAdapter(Context context, int resource, ArrayList<BaseShow> items, final ArrayList<Boolean> checked) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.checked = checked;
    }

    static class viewHolder {
        TextView name;
        CheckBox checkBox;
        FrameLayout wrapper;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final viewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, resource, null);

            holder = new viewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.wrapper = (FrameLayout) convertView.findViewById(R.id.wrapper);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        BaseShow item = getItem(position);

        holder.name.setText(Utils.StringIsNullOrEmpty(item.show.title) ? "" : item.show.title);
        holder.checkBox.setChecked(checked.get(position));
        // The listener is set again on every call, so a recycled row acts on its current position,
        // not the one it was first built for.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is written from the checkbox state before the box is toggled, so both
                // end with the same new value: an unchecked row becomes true in the list and
                // checked on screen.
                checked.set(position, !holder.checkBox.isChecked());
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });

        return convertView;
    }

}
