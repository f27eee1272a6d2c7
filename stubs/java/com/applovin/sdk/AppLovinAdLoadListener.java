// Stand-in for the AppLovin SDK (not served by any registry): no ad server here, so only failedToReceiveAd is ever called.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
