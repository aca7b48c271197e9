/*
 * Holds one picture record as sixteen strings, one per column of theif_table, with recordId
 * standing for _id. It carries no logic. PicRecordStore reads its getters when inserting, and for
 * each queried row it fills a fresh instance through the setters.
 */
package com.prilalix.xqd.picstore;

/**
 * 图片记录信息，对应 theif_table 中的一行
 */
public class PicRecord {

    private String recordId;//记录ID
    /**
     * Must be non-null when inserted, because the picurl column is NOT NULL; the same holds for
     * the order and merchant numbers.
     */
    private String picUrl;//图片地址
    private String picSimilarity;//相似度
    private String picOrderNum;//订单号
    private String picAppVersion;//app版本
    private String picDeviceType;//设备类型
    private String picSystemName;//系统名称
    private String picSystemVersion;//系统版本
    /**
     * Kept as text, so any number formatting is up to the caller.
     */
    private String picPayMoney;//交易金额
    private String picMerchantNo;//商户号
    private String picType;//类型
    /**
     * Maps to the column spelled picresoure.
     */
    private String picResource;//来源
    private String picLocation;//位置
    private String picTicket;//票据
    private String picRemark1;//备注信息1
    private String picRemark2;//备注信息2

    /**
     * Used by queryAll, which then calls every setter.
     */
    public PicRecord() {
    }

    /**
     * Sets every field in parameter order. Nothing is checked, so null values are accepted here
     * and are only rejected at insert for the NOT NULL columns.
     */
    public PicRecord(String recordId, String picUrl, String picSimilarity,
                     String picOrderNum, String picAppVersion, String picDeviceType,
                     String picSystemName, String picSystemVersion, String picPayMoney,
                     String picMerchantNo, String picType, String picResource,
                     String picLocation, String picTicket, String picRemark1,
                     String picRemark2) {
        this.recordId = recordId;
        this.picUrl = picUrl;
        this.picSimilarity = picSimilarity;
        this.picOrderNum = picOrderNum;
        this.picAppVersion = picAppVersion;
        this.picDeviceType = picDeviceType;
        this.picSystemName = picSystemName;
        this.picSystemVersion = picSystemVersion;
        this.picPayMoney = picPayMoney;
        this.picMerchantNo = picMerchantNo;
        this.picType = picType;
        this.picResource = picResource;
        this.picLocation = picLocation;
        this.picTicket = picTicket;
        this.picRemark1 = picRemark1;
        this.picRemark2 = picRemark2;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicSimilarity() {
        return picSimilarity;
    }

    public void setPicSimilarity(String picSimilarity) {
        this.picSimilarity = picSimilarity;
    }

    public String getPicOrderNum() {
        return picOrderNum;
    }

    public void setPicOrderNum(String picOrderNum) {
        this.picOrderNum = picOrderNum;
    }

    public String getPicAppVersion() {
        return picAppVersion;
    }

    public void setPicAppVersion(String picAppVersion) {
        this.picAppVersion = picAppVersion;
    }

    public String getPicDeviceType() {
        return picDeviceType;
    }

    public void setPicDeviceType(String picDeviceType) {
        this.picDeviceType = picDeviceType;
    }

    public String getPicSystemName() {
        return picSystemName;
    }

    public void setPicSystemName(String picSystemName) {
        this.picSystemName = picSystemName;
    }

    public String getPicSystemVersion() {
        return picSystemVersion;
    }

    public void setPicSystemVersion(String picSystemVersion) {
        this.picSystemVersion = picSystemVersion;
    }

    public String getPicPayMoney() {
        return picPayMoney;
    }

    public void setPicPayMoney(String picPayMoney) {
        this.picPayMoney = picPayMoney;
    }

    public String getPicMerchantNo() {
        return picMerchantNo;
    }

    public void setPicMerchantNo(String picMerchantNo) {
        this.picMerchantNo = picMerchantNo;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getPicResource() {
        return picResource;
    }

    public void setPicResource(String picResource) {
        this.picResource = picResource;
    }

    public String getPicLocation() {
        return picLocation;
    }

    public void setPicLocation(String picLocation) {
        this.picLocation = picLocation;
    }

    public String getPicTicket() {
        return picTicket;
    }

    public void setPicTicket(String picTicket) {
        this.picTicket = picTicket;
    }

    public String getPicRemark1() {
        return picRemark1;
    }

    public void setPicRemark1(String picRemark1) {
        this.picRemark1 = picRemark1;
    }

    public String getPicRemark2() {
        return picRemark2;
    }

    /**
     * Like every setter, stores the value as given; the record has no equality or validation of
     * its own.
     */
    public void setPicRemark2(String picRemark2) {
        this.picRemark2 = picRemark2;
    }

}
