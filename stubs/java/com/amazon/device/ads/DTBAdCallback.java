// Stand-in for the Amazon ads SDK (not served by any registry): no bid server here, so only onFailure is ever called.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
