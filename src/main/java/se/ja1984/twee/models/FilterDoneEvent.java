/*
 * Event object reporting how many shows a filter left hidden.
 */
package se.ja1984.twee.models;

public class FilterDoneEvent {
    public int HiddenShows;

    public FilterDoneEvent(int hiddenShows) {
        HiddenShows = hiddenShows;
    }
}
