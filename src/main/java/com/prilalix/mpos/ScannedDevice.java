package com.prilalix.mpos;

/**
 * One scan result. The name is already normalised by scanForDevices.
 */
public class ScannedDevice {
    private String name;
    private String mac;
    private String sn;

    public ScannedDevice(){

    }

    public ScannedDevice(String name,String mac,String sn){
        this.name = name;
        this.mac = mac;
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
