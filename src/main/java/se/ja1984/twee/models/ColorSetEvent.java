/*
 * Event object carrying a single colour value.
 */
package se.ja1984.twee.models;

public class ColorSetEvent {
    public int Color;

    public ColorSetEvent(int color) {
        Color = color;
    }
}
