package app.util;

/**
 * Tap listener of the page grid's adapter (EditPicAdapter.longClickListener); the page list
 * screen's callback implements it.
 */
public interface ListPageClickHandler {
}
