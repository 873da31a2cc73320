package se.ja1984.twee.models;

/**
 * Callback for a checked episode that receives its id and a number.
 */
public interface IEpisodeChecked {
    void checked(String id, int number);
}
