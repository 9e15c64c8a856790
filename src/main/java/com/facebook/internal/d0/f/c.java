/*
 * GraphRequest callback holding the records just sent. On a successful response it deletes their
 * files; otherwise, including when the success key is missing, the files are left in place.
 */
package com.facebook.internal.d0.f;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentUtility;

import java.util.ArrayList;

import org.json.JSONException;

public final class c implements GraphRequest.Callback {
    public final ArrayList a_4;

    /**
     * Each element must be an a, or the cast in the deletion loop throws ClassCastException.
     */
    public c(ArrayList arrayList) {
        this.a_4 = arrayList;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        try {
            if (response.getError() == null && response.getJSONObject().getBoolean("success")) {
                // Each record's file is deleted only after the error is null and success is
                // true.
                for (int i2 = 0; this.a_4.size() > i2; i2++) {
                    InstrumentUtility.deleteFile(((a) this.a_4.get(i2)).a_4);
                }
            }
        } catch (JSONException unused) {
        }
    }
}
