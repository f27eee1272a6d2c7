// Stand-in for the AppLovin MAX SDK (not served by any registry): the error given with each load, which here is always no fill.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
