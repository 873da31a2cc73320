package se.ja1984.twee.Activities.Interfaces;

import se.ja1984.twee.models.Series;

/**
 * Callback for adding a show by tag and name; onShowAdded receives the stored series.
 */
public interface AddShowListener {
    boolean onAddShow(String tag, String name, boolean shouldAdd, String poster, ISaveComplete callback);

    void onShowAdded(Series _series);
}
