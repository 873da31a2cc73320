/*
 * Holds a list of suggested shows as plain strings.
 */
package se.ja1984.twee.models;

import java.util.List;

public class Suggestion {
    public List<String> shows;
}
