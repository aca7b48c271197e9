/*
 * Holds the parsed outcome of a transfer-repayment status query: the inherited result code and
 * message, plus one string each for order, card, payee, merchant and fee details.
 * TransferRefundResultParser creates one instance per parse and fills it through the setters, from
 * either Chinese or short English response keys. Callers then read it back through the getters.
 * Every field is a String, so amounts and times stay exactly as the server sent them, with no
 * number or date parsing.
 */
package com.prilalix.qdpayplugin.transferrefund.query;

import com.prilalix.model.ApiResult;

/**
 * Extends ApiResult, which supplies the result code and result message; the parser sets those
 * first, before any field below.
 */
public class TransferRefundInfo extends ApiResult {

    /**
     * Set from the 订单状态 key or from sucflag, and kept as text rather than a boolean.
     */
    private String successFlag;		// 成功标志
    private String deviceNo;		// 设备编号
    private String clientOrderNo;	// 客户端订单号
    private String orderNo;			// 订单号
    private String cardNo;			// 卡号
    private String cardType;		// 卡别
    private String bankName;		// 卡名称
    private String insertTime;		// 交易时间
    /**
     * payMoney and transferMoney come from separate response keys, and neither is derived from the
     * other.
     */
    private String payMoney;		// 支付金额
    private String transferMoney;	// 转账还款金额
    private String agentNo;			// 商户编号
    private String agentName;		// 商户名称
    private String payeePhone;		// 收款人手机号
    private String payerPhone;		// 付款人手机号
    private String payeeBankName;	// 收款人卡名称
    private String payeeCardNo;		// 收款人卡号
    private String payeeCardType;	// 收款人卡别
    private String modifyTime;		// 修改时间
    /**
     * Filled from 手续费_输出 or, in short-key responses, from handlingmoney.
     */
    private String handlingFee;		// 手续费
    private String message;			// 备注
    /**
     * With Chinese keys, these two are read from the same 商户名称_输出 and 商户编号_输出 keys as agentName
     * and agentNo, so they hold the same values. Only short-key responses carry distinct
     * transagent and transagentno values.
     */
    private String transAgent;		// 转账商户名称
    private String transAgentNo; 	// 转账商户编号
    private String payeeName; 		// 收款人姓名

    public String getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(String successFlag) {
        this.successFlag = successFlag;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setClientOrderNo(String clientOrderNo) {
        this.clientOrderNo = clientOrderNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getPayeeCardNo() {
        return payeeCardNo;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayeeCardType() {
        return payeeCardType;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getHandlingFee() {
        return handlingFee;
    }

    public void setPayeePhone(String payeePhone) {
        this.payeePhone = payeePhone;
    }

    public String getMessage() {
        return message;
    }

    public void setPayerPhone(String payerPhone) {
        this.payerPhone = payerPhone;
    }

    public String getTransAgent() {
        return transAgent;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public String getTransAgentNo() {
        return transAgentNo;
    }

    public void setPayeeCardNo(String payeeCardNo) {
        this.payeeCardNo = payeeCardNo;
    }

    public String getTransferMoney() {
        return transferMoney;
    }

    public void setPayeeCardType(String payeeCardType) {
        this.payeeCardType = payeeCardType;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setHandlingFee(String handlingFee) {
        this.handlingFee = handlingFee;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTransAgent(String transAgent) {
        this.transAgent = transAgent;
    }

    public void setTransAgentNo(String transAgentNo) {
        this.transAgentNo = transAgentNo;
    }

    public void setTransferMoney(String transferMoney) {
        this.transferMoney = transferMoney;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }
}
