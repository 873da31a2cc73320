/*
 * Inflates the fragment_addbyid layout. newInstance packs a position and an item id into the
 * argument bundle under ARG_POSITION and ARG_ITEM_ID.
 */
package se.ja1984.twee.Activities.Discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.ja1984.twee.R;

public class AddByIdFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    public static final String ARG_ITEM_ID = "item_id";
    public static final String PROPERTY_REG_ID = "registration_id";



    /**
     * The values go in through setArguments rather than fields, so the system keeps them when it
     * recreates the fragment.
     */
    public static AddByIdFragment newInstance(int position, String itemId) {
        AddByIdFragment f = new AddByIdFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_ITEM_ID, itemId);
        f.setArguments(b);
        return f;
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the view to container itself.
        View view =  inflater.inflate(R.layout.fragment_addbyid, container, false);
        return view;
    }

}
