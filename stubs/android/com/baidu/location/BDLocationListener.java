// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (SDK not on Maven
// Central): the two callbacks the app implements.
package com.baidu.location;

public interface BDLocationListener {

    /** Gets each result of LocationClient, a fix or a failure type. */
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
