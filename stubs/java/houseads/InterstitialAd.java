// Stand-in for the house-ads SDK (not served by any registry): no ad server here, so every request reports a failure.
package houseads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adevents.AdEventListener;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String publisherId;

    public InterstitialAd(Context context, String publisherId) {
        this.publisherId = publisherId;
    }

    // The options only shape how a loaded ad is shown, and no ad is ever loaded here.
    public void setOptions(boolean first, boolean second) {
    }

    // Setting the listener starts the ad request, which is answered with a failure.
    public void setListener(AdEventListener listener) {
        handler.post(() -> listener.onAdFailed(publisherId));
    }
}
