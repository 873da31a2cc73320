/*
 * Downloads a show's cast as XML on a background thread, turns each Actor element into an Actor
 * with its name, role and image, and hands the list to the callback on the UI thread. The callback
 * must accept null as well as a list.
 */
package se.ja1984.twee.Activities.AsyncTasks;

import android.os.AsyncTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.models.Actor;
import se.ja1984.twee.utils.Keys;
import se.ja1984.twee.utils.XMLParser;

/**
 * Loads a show's actors from TheTVDB's actors.xml. A failed download gives null.
 */
public class GetCastTask extends AsyncTask<Void, Void, ArrayList<Actor>> {

    private final String showId;
    private final TaskCompleted<ArrayList<Actor>> taskCompleted;

    public GetCastTask(String showId, TaskCompleted<ArrayList<Actor>> taskCompleted) {
        this.showId = showId;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected ArrayList<Actor> doInBackground(Void... params) {
        XMLParser parser = new XMLParser();
        // The show id is formatted into Keys.ACTORSURL. A null document returns null rather than
        // an empty list, so the caller can tell a failed download from a show with no actors.
        Document doc = parser.getDomElement(parser.getXmlFromUrl(String.format(Keys.ACTORSURL, showId)));
        if (doc == null)
            return null;

        ArrayList<Actor> actors = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName("Actor");
        // Actors keep the document order of the Actor elements, and a document with no Actor
        // elements gives an empty list.
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Actor actor = new Actor();
            actor.Name = parser.getValue(element, "Name");
            actor.Role = parser.getValue(element, "Role");
            actor.Image = parser.getValue(element, "Image");
            actors.add(actor);
        }
        return actors;
    }

    @Override
    protected void onPostExecute(ArrayList<Actor> actors) {
        // Runs on the UI thread, and actors may be null.
        taskCompleted.onTaskComplete(actors);
    }
}
