package se.renvoria.oltoppen;

import android.app.Application;

/**
 * The app's Application. Written in Java so the favorites-changed flag keeps the bean shape its
 * callers use: the property isFavoritesChange and the call setFavoritesChange(true).
 */
public class ApplicationController extends Application {

    /** The action of the app's own broadcasts: feed updates and vote results. */
    public static final String BROADCAST_FILTER = "se.renvoria.oltoppen.BROADCAST";

    private boolean favoritesChange = false;

    public boolean isFavoritesChange() {
        return favoritesChange;
    }

    public void setFavoritesChange(boolean favoritesChange) {
        this.favoritesChange = favoritesChange;
    }
}
