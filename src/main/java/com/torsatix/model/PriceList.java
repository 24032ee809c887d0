package com.torsatix.model;

/**
 * An element of PriceSync.priceList. Nothing reads its contents, so it has no members.
 */
public class PriceList {
}
