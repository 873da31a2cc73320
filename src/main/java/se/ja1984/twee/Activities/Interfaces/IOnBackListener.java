package se.ja1984.twee.Activities.Interfaces;

/**
 * A simple callback interface that the onBackPressed activity can use to notify back press
 */
public interface IOnBackListener {
    public void onBackPress();
}
