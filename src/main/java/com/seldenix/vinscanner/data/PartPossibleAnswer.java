package com.seldenix.vinscanner.data;

/**
 * One possible answer of a part specification.
 */
public class PartPossibleAnswer {
}
