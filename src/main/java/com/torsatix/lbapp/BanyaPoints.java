/*
 * An Activity subclass with no members, so it behaves exactly like Activity.
 */
package com.torsatix.lbapp;

import android.app.Activity;

public class BanyaPoints extends Activity {
}
