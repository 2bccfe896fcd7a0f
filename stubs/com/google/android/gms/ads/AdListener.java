// A stand-in for Google's ad listener (see AdView.java).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
