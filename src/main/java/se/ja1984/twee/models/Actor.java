/*
 * Plain data holder for an actor's image, name and role.
 */
package se.ja1984.twee.models;

public class Actor {
    public String Image;
    public String Name;
    public String Role;
}
