/*
 * Error-log record holding a file name (a_4), a timestamp in seconds (c) and a message (b). It is
 * built either fresh from a message or by reading an existing file, and toString serialises it to
 * JSON.
 */
package com.facebook.internal.d0.f;

import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {

    public String a_4;

    public Long c;

    public String b;

    public a(String str) {
        // Seconds since the epoch; for example, 5000 ms gives 5 and the name error_log_5.json.
        this.c = Long.valueOf(System.currentTimeMillis() / 1000);
        this.b = str;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("error_log_");
        stringBuffer.append(this.c);
        stringBuffer.append(".json");
        this.a_4 = stringBuffer.toString();
    }

    public a(File file) {
        this.a_4 = file.getName();
        JSONObject json = InstrumentUtility.readFile(this.a_4, true);
        // If the file cannot be read, c and b stay null.
        if (json != null) {
            this.c = Long.valueOf(json.optLong("timestamp", 0));
            this.b = json.optString("error_message", null);
        }
    }

    @Override
    public String toString() {
        JSONObject jSONObject = new JSONObject();
        try {
            Long timestamp = this.c;
            if (timestamp != null) {
                jSONObject.put("timestamp", timestamp);
            }
            // org.json drops the key when the value is null, so a null message leaves only the
            // timestamp in the JSON.
            jSONObject.put("error_message", this.b);
        } catch (JSONException unused) {
            jSONObject = null;
        }
        if (jSONObject == null) {
            return null;
        }
        return jSONObject.toString();
    }
}
