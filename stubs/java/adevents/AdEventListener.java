// Stand-in for the house-ads SDK (not served by any registry): no ad server here, so only onAdFailed is ever called.
package adevents;

public interface AdEventListener {
    void onAdFailed(String adId);

    void onAdClicked(String adId);

    void onAdOpened();

    void onAdLoaded();

    void onAdClosed();

    void onAdShown();
}
