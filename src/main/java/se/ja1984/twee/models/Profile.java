/*
 * Pairs a profile's id with its display name, both fixed at construction.
 */
package se.ja1984.twee.models;

public class Profile {
    private Integer Id;
    private String Name;

    public Profile(Integer id, String name) {
        Id = id;
        Name = name;
    }

    public Integer getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
