/*
 * Holds the intent action string used for category selection.
 */
package com.torsatix.utility;

public class ConfigIntents {
    public static final String CATEGORYINTENT = "android.torsatix.lbapp.CATEGORIESSELECTION";
}
