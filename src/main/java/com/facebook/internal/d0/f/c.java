package com.facebook.internal.d0.f;

import e.e.p_2;
import e.e.t;

import java.util.ArrayList;

import org.json.JSONException;

public final class c implements p_2.c {
    public final ArrayList a_4;

    public c(ArrayList arrayList) {
        this.a_4 = arrayList;
    }

    @Override
    public void a(t tVar) {
        try {
            // A missing success key throws JSONException, which is swallowed, so no file names are
            // passed on.
            if (tVar.c == null && tVar.b.getBoolean("success")) {
                // Each record's file name is handed on only after tVar.c is null and success is
                // true.
                for (int i2 = 0; this.a_4.size() > i2; i2++) {
                    com.facebook.common.a.c(((a) this.a_4.get(i2)).a_4);
                }
            }
        } catch (JSONException unused) {
        }
    }
}
