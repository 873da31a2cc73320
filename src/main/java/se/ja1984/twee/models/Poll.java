/*
 * A poll with its active flag, its name and its answer alternatives.
 */
package se.ja1984.twee.models;

import java.util.ArrayList;

public class Poll {
    public long Id;
    public Boolean Active;
    public String Name;
    public ArrayList<PollAlternative> Alternatives;
}
