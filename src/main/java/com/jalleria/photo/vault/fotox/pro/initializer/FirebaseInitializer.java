package com.jalleria.photo.vault.fotox.pro.initializer;

import android.content.Context;

import gb.f_2;

import java.util.Collections;
import java.util.List;

import x5.a_2;

public class FirebaseInitializer implements a_2 {

    @Override
    public List a()
    {
        // Always empty, so a() never lists anything.
        return Collections.emptyList();
    }

    @Override
    public f_2 create(Context context) {
        // The object from f_2.q(context) is returned as-is.
        return f_2.q(context);
    }
}
