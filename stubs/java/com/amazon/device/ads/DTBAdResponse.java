// Stand-in for the Amazon ads SDK (not served by any registry): a bid, which is never produced here since every load reports no fill.
package com.amazon.device.ads;

public interface DTBAdResponse {
}
