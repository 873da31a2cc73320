/*
 * Boxed success flag from a stats add; it is null if absent.
 */
package se.ja1984.twee.models;

public class StatsAddResponse {
    public Boolean success;
}
