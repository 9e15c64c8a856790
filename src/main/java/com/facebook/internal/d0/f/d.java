/*
 * Accepts file names of the form error_log_<digits>.json, such as error_log_17.json, the form that
 * a's string constructor builds.
 */
package com.facebook.internal.d0.f;

import java.io.File;
import java.io.FilenameFilter;

public final class d implements FilenameFilter {
    @Override
    public boolean accept(File file, String str) {
        return str.matches(String.format("^%s[0-9]+.json$", "error_log_"));
    }
}
