// Stand-in for the location SDK's client settings.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    int scanSpan;

    /** Without it a fix carries an empty adcode. */
    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    /** ms between fixes while started; below 1000, one fix per start()/requestLocation(). */
    public void setScanSpan(int span) {
        scanSpan = span;
    }
}
