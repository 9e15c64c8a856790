/*
 * Orders a records newest first by timestamp, placing records without a timestamp before all
 * others.
 */
package com.facebook.internal.d0.f;

import java.util.Comparator;

public final class b implements Comparator {
    @Override
    public int compare(Object o, Object o1) {
        a errorLogRecord = (a) o;
        a errorLogRecord2 = (a) o1;
        if (errorLogRecord.c == null) {
            return errorLogRecord2.c == null ? 0 : -1;
        }
        if (errorLogRecord2.c == null) {
            return 1;
        }
        // The arguments are swapped so that the sort runs in descending order.
        return errorLogRecord2.c.compareTo(errorLogRecord.c);
    }
}
