package se.ja1984.twee.models;

/**
 * Callback for a checked episode that receives its show's id and its position in the list.
 */
public interface IEpisodeChecked {
    void checked(String showId, int position);
}
