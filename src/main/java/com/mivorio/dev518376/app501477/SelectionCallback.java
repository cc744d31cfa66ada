/*
 * A single-method listener; implementations receive the position exactly as the caller passes it.
 */
package com.mivorio.dev518376.app501477;

/**
 * Told the position of the item that the user picked.
 */
public interface SelectionCallback {
    void onSelected(int position);
}
