/*
 * Carries the balance reply fields on top of ApiResult's code and message. The balance is kept as
 * the raw string from the reply, not as a number, and the client order id and order id have
 * setters only.
 */
package com.prilalix.qdpayplugin.balance;

import com.prilalix.model.ApiResult;

/**
 * 查询余额结果
 */
public class BalanceResult extends ApiResult {
    private String clientOrderId;
    private String orderId;
    private String balance;
    private String remark;

    public String getBalance(){
        return balance;
    }

    public void setClientOrderId(String clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
