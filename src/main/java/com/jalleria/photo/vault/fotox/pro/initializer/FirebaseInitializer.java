package com.jalleria.photo.vault.fotox.pro.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

public class FirebaseInitializer implements Initializer<FirebaseApp> {

    @Override
    public List dependencies()
    {
        // Always empty, so dependencies() never lists anything.
        return Collections.emptyList();
    }

    @Override
    public FirebaseApp create(Context context) {
        // The object from FirebaseApp.initializeApp(context) is returned as-is.
        return FirebaseApp.initializeApp(context);
    }
}
