/*
 * Hooks fingerprint library setup into androidx Startup with no dependencies: create passes the
 * application context to FingerprintAuth.initialize and reports null as its result.
 */
package com.jalleria.photo.vault.fotox.pro.initializer;

import fingerprint.FingerprintAuth;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class ReprintInitializer implements Initializer
{

    @Override
    public List dependencies()
    {
        return Collections.emptyList();
    }

    @Override
    public Object create(Context context)
    {
        return initializeReprint(context);
    }

    public FingerprintAuth initializeReprint(Context context)
    {
        FingerprintAuth.initialize(context.getApplicationContext());
        // Callers of create therefore always receive null.
        return null;
    }
}
