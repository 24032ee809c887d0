/*
 * Holds this app's custom permission names as string constants under a nested permission class.
 */
package com.torsatix.lbapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.torsatix.lbapp.permission.C2D_MESSAGE";
    public static final String RECEIVE="com.torsatix.lbapp.permission.RECEIVE";
  }
}
