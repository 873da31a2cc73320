/*
 * Creates labels and links or unlinks them from shows by passing each request to the shared
 * DatabaseHandler instance.
 */
package se.ja1984.twee.Activities.Services;

import android.content.Context;

import se.ja1984.twee.models.Label;
import se.ja1984.twee.utils.DatabaseHandler;

public class LabelService {

    /**
     * The jsonSuccess argument is not read; the label is created for the given show id.
     */
    public void addNewLabel(Context context, String showIdToMark, String newLabelToMark, boolean jsonSuccess) {
        DatabaseHandler.getInstance(context).AddNewLabel(newLabelToMark, showIdToMark);
    }

    public void addNewLabel(Context context, String labelTitle) {
        DatabaseHandler.getInstance(context).AddNewLabel(labelTitle);

    }

    public void removeLabelfromShow(Context context, String showIdToMark, Label label, boolean jsonSuccess) {
        // Only the label's id is passed on, so the Label object must carry the id of a stored
        // label.
        DatabaseHandler.getInstance(context).RemoveLabelFromShow(showIdToMark, label.id);
    }

    public void addLabelToShow(Context context, String showIdToMark, Label label, boolean jsonSuccess) {
        DatabaseHandler.getInstance(context).AddLabelToShow(showIdToMark, label.id);
    }
}
