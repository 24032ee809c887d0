/*
 * Callbacks a list owner implements to handle item deletion, completion marking and item clicks.
 */
package com.torsatix.lbapp;

public interface DeleteGrocery {
	<T> void onDeleteGroceryCalled(T obj, int action);
	<T> void onMarkCompleted(T obj, int isChecked, boolean checkButton) ;
	<T> void onGroceryItemClicked(T obj, int isPart);
}
