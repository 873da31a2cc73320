package se.ja1984.twee.models;

/**
 * A label of the selected profile. The id is the row id as text, as the saved filter keeps it.
 */
public class Label {
    public String id;
    public String name;

    public Label(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The label lists show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
