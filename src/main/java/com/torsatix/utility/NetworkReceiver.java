/*
 * Callback pair: a parsed model plus its request tag on success, or onError on failure.
 */
package com.torsatix.utility;

public interface NetworkReceiver {

	 public <T> void onResponse(T data, int tag);
	 public void onError();
}
