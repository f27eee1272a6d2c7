// Stand-in for the AppLovin SDK (not served by any registry): an ad, which is never produced here since every load reports no fill.
package com.applovin.sdk;

public interface AppLovinAd {
}
