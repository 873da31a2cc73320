/*
 * Shows a list of image paths as a grid of images, each loaded by Picasso from TheTVDB's banner
 * URL.
 */
package se.ja1984.twee.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The artwork grid of the image tabs: each entry is a path under TheTVDB's banners, shown as an
 * image.
 */
public class BannerAdapter extends ArrayAdapter<String> {

    private Activity _activity;
    private int _resource;

    public BannerAdapter(Activity activity, int resource, ArrayList<String> images) {
        super(activity, resource, images);
        _activity = activity;
        _resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row inflates _resource, and the cast below needs the root of that layout to
        // be an ImageView.
        if (convertView == null)
            convertView = _activity.getLayoutInflater().inflate(_resource, parent, false);

        Picasso.with(_activity).load("http://www.thetvdb.com/banners/" + getItem(position)).into((ImageView) convertView);
        return convertView;
    }
}
