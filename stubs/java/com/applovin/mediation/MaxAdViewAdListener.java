// Stand-in for the AppLovin MAX SDK (not served by any registry): no banner is ever shown here, so the added calls never happen.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
