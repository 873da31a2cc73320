/*
 * Event with no fields, signalling that a sync has finished.
 */
package se.ja1984.twee.models;

public class TraktSyncCompleteEvent {
}
