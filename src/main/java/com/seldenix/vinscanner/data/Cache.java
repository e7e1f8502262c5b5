package com.seldenix.vinscanner.data;

/**
 * One cache entry of the target URLs.
 */
public class Cache {
}
