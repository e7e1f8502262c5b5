package com.seldenix.vinscanner.data;

/**
 * The value of a selected item.
 */
public class ItemValue {
}
