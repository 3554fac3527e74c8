/*
 * Callback contract for the on or off change of a settings row's switch.
 */
package app.util;

/**
 * Told when the switch of a settings row (view.SettingItemView) changes; viewId is the row's id.
 */
public interface CheckChangeListener {
    void onCheckChange(int viewId, boolean isChecked);
}
