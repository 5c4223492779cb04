package com.jalleria.photo.vault.fotox.pro.initializer;

import a9.c_2;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import x5.a_2;

public class ReprintInitializer implements a_2
{

    @Override
    public List a()
    {
        return Collections.emptyList();
    }

    @Override
    public Object create(Context context)
    {
        return initializeReprint(context);
    }

    public c_2 initializeReprint(Context context)
    {
        // Passes the application context, not the one given, and always returns null, so create()
        // yields null.
        c_2.e(context.getApplicationContext());
        return null;
    }
}
