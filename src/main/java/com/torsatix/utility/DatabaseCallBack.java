/*
 * Callbacks for asynchronous database operations; each returns the request code the operation was
 * started with, so one listener can tell results apart.
 */
package com.torsatix.utility;

import java.util.ArrayList;

public interface DatabaseCallBack {

    public void onCompleteInsertion(int requestCode, String message);

    public void onCompleteUpdation(int requestCode, String message);

    public <T> void onCompleteRetrieval(int requestCode, ArrayList<T> obj, String message);

    public void onCompleteDeletion(int requestCode, String message);

    public void onDatabaseError(int code, String message);
}
