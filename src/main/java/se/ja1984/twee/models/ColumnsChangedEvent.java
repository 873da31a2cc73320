/*
 * Event object carrying a new column count, set by direct assignment.
 */
package se.ja1984.twee.models;

public class ColumnsChangedEvent {
    public int Columns;
}
