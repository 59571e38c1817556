/*
 * Reports a new selection state as a single boolean flag.
 */
package app.callback;

public interface SelectionCallback {
    void onSelectionChanged(boolean isSelected);
}
