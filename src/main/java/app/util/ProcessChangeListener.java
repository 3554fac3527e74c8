/*
 * Single-method callback; implementers receive the picked strength as an int index.
 */
package app.util;

/**
 * Told by ProcessMenu which of its five filter strengths (index 0 to 4) was picked.
 */
public interface ProcessChangeListener {
    void onProcessChange(int index);
}
