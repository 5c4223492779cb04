// Ad service stand-in for Google Mobile Ads (its API classes can't be had here): the paid event
// callback.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
