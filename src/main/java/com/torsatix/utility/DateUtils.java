/*
 * Converts between epoch milliseconds and java.util or java.sql dates, and formats milliseconds as
 * a yyyy-MM-dd string.
 */
package com.torsatix.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static Long getLongfromUtilDate(Date mDate) {
        return mDate.getTime();
    }

    public static Date getUtilfromLong(Long lDate) {
        return new Date(lDate);
    }

    public static Long getLongfromSQLDate(java.sql.Date mSqlDate) {
        return mSqlDate.getTime();
    }

    public static Date getSQLfromLong(Long lDate) {
        return new java.sql.Date(lDate);
    }

    /**
     * The Long is formatted as milliseconds in the default time zone; e.g. 0 gives 1970-01-01 when
     * that zone is UTC.
     */
    public static String getStringFromLong(Long lDate)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        String dateString = dateFormat.format(lDate);
        return dateString;
    }

}
