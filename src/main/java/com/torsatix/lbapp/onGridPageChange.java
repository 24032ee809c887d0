package com.torsatix.lbapp;

/**
 * The interface On grid page change.
 */
public interface onGridPageChange {
    /**
     * On grid page changed.
     *
     * @param currentPosition the current position
     */
    public void onGridPageChanged(int currentPosition);
}
