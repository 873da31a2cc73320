package se.ja1984.twee.Activities.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import se.ja1984.twee.Activities.Interfaces.TaskCompleted;
import se.ja1984.twee.utils.XMLParser;

/**
 * Lists the paths of a show's artwork of one type from TheTVDB's banners.xml: params are the show
 * id and the BannerType ("series", "fanart" or "poster"). A failed download gives an empty list.
 */
public class GetNewImagesAsyncTask extends AsyncTask<String, Void, ArrayList<String>> {

    Activity _activity;
    TaskCompleted<ArrayList<String>> taskCompleted;

    public GetNewImagesAsyncTask(Activity activity, TaskCompleted<ArrayList<String>> taskCompleted) {
        _activity = activity;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        ArrayList<String> images = new ArrayList<>();
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(parser.getXmlFromUrl(String.format("http://thetvdb.com/api/YOUR_TVDB_API_KEY/series/%s/banners.xml", params[0])));
        if (doc == null)
            return images;

        NodeList banners = doc.getElementsByTagName("Banner");
        for (int i = 0; i < banners.getLength(); i++) {
            Element e = (Element) banners.item(i);
            if (parser.getValue(e, "BannerType").equals(params[1]))
                images.add(parser.getValue(e, "BannerPath"));
        }
        return images;
    }

    @Override
    protected void onPostExecute(ArrayList<String> images) {
        taskCompleted.onTaskComplete(images);
    }
}
