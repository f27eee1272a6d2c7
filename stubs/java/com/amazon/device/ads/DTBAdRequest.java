// Stand-in for the Amazon ads SDK (not served by any registry): no bid server here, so every load reports no fill.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        // The sizes are only stored, and loadAd never sends them, while the SDK's request bids for
        // these slot sizes.
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        handler.post(() -> callback.onFailure(new AdError(204, "No fill")));
    }
}
