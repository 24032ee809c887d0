/*
 * Callback that sets a row height from position, initial size, count and spacing.
 */
package com.torsatix.utility;

public interface CalculateLayoutParam {
    public void setRowHeight(int pos, int initialSize, int rowHeight, int listCount, int mRowSpacing);
}
