package com.mivorio.dev518376.app501477;

/**
 * An element of a Store.
 */
public class Item {
}
