package se.ja1984.twee.Activities.Interfaces;

import se.ja1984.twee.models.Series;

/**
 * Callback for adding a show by its series id; onShowAdded receives the stored series.
 */
public interface AddShowListener {
    boolean onAddShow(String seriesId, String country, boolean watched, String list, ISaveComplete callback);

    void onShowAdded(Series _series);
}
