package app.util;

/**
 * Long-press listener of the page grid's adapter (EditPicAdapter.itemListener); the page list
 * screen's callback implements it.
 */
public interface ItemListener {
}
