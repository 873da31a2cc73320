/*
 * Adapts a list of Actor records to cast rows, reusing row views through a holder stored as the
 * view's plain tag. Each row shows the actor's name and role and loads the profile image with
 * Picasso from the banners URL. It also stores the actor name under the TAG_ACTOR tag key so click
 * handlers can read it.
 */
package se.ja1984.twee.Activities.Overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import se.ja1984.twee.R;
import se.ja1984.twee.models.Actor;
import se.ja1984.twee.utils.Utils;

public class CastAdapter extends ArrayAdapter<Actor> {

    private Context context;
    private Picasso picasso;
    private int resource;

    public CastAdapter(Context context, int resource, List<Actor> actors) {
        super(context, resource, actors);
        this.context = context;
        this.resource = resource;
        picasso = Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);

            holder = new viewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtCastName);
            holder.characterName = (TextView) convertView.findViewById(R.id.txtCastCharacter);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.imgCastImage);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        final Actor cast = getItem(position);
        // A null item returns the view without binding it, so a reused row keeps the content of
        // the row it last showed.
        if (cast == null){return convertView;}

        convertView.setTag(R.string.TAG_ACTOR, cast.Name);
        holder.name.setText(cast.Name);
        holder.characterName.setText(cast.Role);

        String url = "http://thetvdb.com/banners/%s";
        // Only a non-empty Image path is formatted into the URL; otherwise the pattern string goes
        // to Picasso as it is, and ic_no_cast is shown whenever the load fails.
        if (!Utils.StringIsNullOrEmpty(cast.Image)) {
            url = String.format("http://thetvdb.com/banners/%s", cast.Image);
        }

        picasso.load(url).error(R.drawable.ic_no_cast).into(holder.profileImage);

        if (Utils.translucentNavbar) {
            // With a translucent navbar only the last row gets bottom padding of navBarHeight, for
            // example position 9 of 10 items. Every other row is reset to zero because a reused
            // view may still carry that padding from an earlier last-row use.
            if (getCount() - 1 == position) {
                convertView.setPadding(0, 0, 0, Utils.navBarHeight);
            }
            else {
                convertView.setPadding(0, 0, 0, 0);
            }
        }
        return convertView;
    }

    static class viewHolder {
        TextView name;
        TextView characterName;
        ImageView profileImage;
    }
}
