/*
 * Adapts a list of Actor objects to list rows that show each actor's name and role, reusing rows
 * through a holder kept in the row's tag.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.models.Actor;

public class ActorsAdapter extends ArrayAdapter<Actor> {
    private final Context context;
    private final ArrayList<Actor> actors;
    int resource;


    public ActorsAdapter(Context context, int resource, ArrayList<Actor> objects) {
        super(context, resource, objects);
        this.context = context;
        this.actors = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        viewHolder holder;
        String baseImageUrl = "http://www.thetvdb.com/banners/_cache/";
        Actor actor = actors.get(position);

        // A new row is inflated from the resource passed to the constructor, and its two text
        // views are cached in a holder. Recycled rows reuse that holder, so the layout must
        // contain txtActorName and txtRoleName.
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
            holder = new viewHolder();
            holder.actorName = (TextView) convertView.findViewById(R.id.txtActorName);
            holder.roleName = (TextView) convertView.findViewById(R.id.txtRoleName);
            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();

        // A null entry in the list leaves a recycled row showing whatever text it held before.
        if (actor != null) {
            holder.actorName.setText(actor.Name);
            holder.roleName.setText(actor.Role);

            String url = baseImageUrl + actor.Image;

        }

        return convertView;
    }


    static class viewHolder {
        TextView actorName, roleName;
        RoundedImageView image;

    }

}
