/*
 * Acts as the data binding mapper for this package but binds no layouts itself: each lookup
 * returns null or 0, and collectDependencies hands over the base adapters mapper, so binding
 * requests can only be resolved by that dependency.
 */
package com.jalleria.photo.vault.fotox.pro;

import android.util.SparseIntArray;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray EMPTY_KEYS;

    static {
        EMPTY_KEYS = new SparseIntArray(0);
    }

    @Override
    public List collectDependencies() {
        // The list holds one mapper, and it is the only source of bindings, because every lookup
        // method below returns null or 0.
        ArrayList result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
