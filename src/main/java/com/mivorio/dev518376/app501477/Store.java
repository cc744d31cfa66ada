/*
 * Contract for reading and writing Item objects by integer index.
 */
package com.mivorio.dev518376.app501477;

public interface Store {
    Item get(int index);
    void put(int index, Item item);
}
