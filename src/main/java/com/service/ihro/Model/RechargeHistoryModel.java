/*
 * Carries one downline recharge as strings. Every field has a getter and a setter, except comm,
 * which has only a setter. RechargeHistoryListAdapter reads the getters both to fill a row and to
 * build the invoice extras when the row is tapped.
 */
package com.service.ihro.Model;

/**
 * One recharge of a downline user.
 */
public class RechargeHistoryModel {
    /**
     * MobileNo starts with a capital letter, unlike the other fields. Its accessors are still
     * getMobileNo and setMobileNo.
     */
    private String operatorName, apiOprID, userName, userType, txnNo, MobileNo, txnAmount, comm,
            adminStatus, txnDateTime;

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getApiOprID() {
        return apiOprID;
    }

    public void setApiOprID(String apiOprID) {
        this.apiOprID = apiOprID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTxnNo() {
        return txnNo;
    }

    public void setTxnNo(String txnNo) {
        this.txnNo = txnNo;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    /**
     * No "this." is needed here, because the field's capital M keeps it distinct from the
     * parameter mobileNo.
     */
    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public String getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(String adminStatus) {
        this.adminStatus = adminStatus;
    }

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }
}
