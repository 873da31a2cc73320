/*
 * Callback that receives the list of image paths once a load finishes.
 */
package se.ja1984.twee.Activities.Interfaces;

import java.util.ArrayList;

public interface GetNewImagesListener {
    void loadComplete(ArrayList<String> banners);
}
