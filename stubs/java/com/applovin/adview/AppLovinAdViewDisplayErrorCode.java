// Stand-in for the AppLovin SDK (not served by any registry): no ad is ever displayed here, so no display error code is ever given.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
}
