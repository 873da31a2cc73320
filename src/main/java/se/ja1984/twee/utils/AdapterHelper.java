/*
 * Replaces everything in an ArrayAdapter with the given series, clearing it first so earlier rows
 * do not stay beside the new ones.
 */
package se.ja1984.twee.utils;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

import se.ja1984.twee.models.ExtendedSeries;

public class AdapterHelper {
    
    public void update(ArrayAdapter adapter, ArrayList<ExtendedSeries> item) {
        
        adapter.clear();
        
        for(Object object : item) {
            adapter.add(object);
        }
        
    }
}
