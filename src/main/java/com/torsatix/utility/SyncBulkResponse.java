/*
 * Callback for the bulk cart sync, told true on success, false otherwise.
 */
package com.torsatix.utility;

public interface SyncBulkResponse {
public void onSyncComplete(boolean isSyncDone);
}
