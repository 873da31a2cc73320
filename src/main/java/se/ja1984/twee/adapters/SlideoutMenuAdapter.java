/*
 * Shows menu titles from a string array and bolds the row at the ListView's checked position. Bold
 * is decided only when a row is bound, so a change of checked item shows once the rows are
 * redrawn.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import se.ja1984.twee.R;

public class SlideoutMenuAdapter extends ArrayAdapter<String> {

	private final Context context;
	String[] items;
	int resource;
	ListView listView;

	/**
	 * The ListView is kept so its checked position can be read on each bind.
	 */
	public SlideoutMenuAdapter(Context context, int resource,
			ListView listView, String[] items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.items = items;
		this.listView = listView;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		viewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, resource, null);

			holder = new viewHolder();

			holder.listItemTitle = (TextView) convertView
					.findViewById(R.id.slideoutmenu_title);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		holder.listItemTitle.setText(items[pos]);
		// getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when nothing is checked,
		// and then no row is bold.
		if (listView.getCheckedItemPosition() == pos) {
			holder.listItemTitle.setTypeface(null, Typeface.BOLD);
		} else {
			// A recycled row may still be bold, so the normal style is set explicitly.
			holder.listItemTitle.setTypeface(null, Typeface.NORMAL);
		}

		return convertView;
	}

	static class viewHolder {
		TextView listItemTitle;
	}

}
