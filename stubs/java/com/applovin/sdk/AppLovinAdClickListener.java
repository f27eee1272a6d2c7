// Stand-in for the AppLovin SDK (not served by any registry): no ad is ever shown here, so this is never called.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
