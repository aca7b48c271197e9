// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (SDK not on
// Maven Central): the setters the app calls.
package com.baidu.location;

/**
 * Only openGps and scanSpan take effect in this stub; in the Baidu SDK, coorType also picks the
 * coordinate system of results.
 */
public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network. */
        Hight_Accuracy
    }

    boolean openGps;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    String prodName;
    /** Milliseconds between results; below 1000 gives one result per start. */
    int scanSpan;
    boolean needDeviceDirect;
    boolean isNeedAddress;
    int timeOut;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
