/*
 * Holds one wallet transaction row as plain strings, with a setter for every field.
 * AlltransactionReportAdapter reads it to build a row. It joins txnType with txnNo, the amount
 * with walletP and wallet, and adminStatus with txnDateTime. Nothing here parses or validates
 * values, so a field that is never set stays null.
 */
package com.service.ihro.Model;

/**
 * One row of the wallet transaction report.
 */
public class AllTransactionModel {
    /**
     * Amounts and balances are strings too, so no arithmetic or number formatting happens here.
     * The adapter shows walletP before the arrow and wallet after it.
     */
    private String txnNo, userName, userType, transferDetails, txnType, walletP, txnAmount, wallet,
            adminStatus, source, txnDateTime;

    public String getTxnNo() {
        return txnNo;
    }

    public void setTxnNo(String txnNo) {
        this.txnNo = txnNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTransferDetails() {
        return transferDetails;
    }

    public void setTransferDetails(String transferDetails) {
        this.transferDetails = transferDetails;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getWalletP() {
        return walletP;
    }

    public void setWalletP(String walletP) {
        this.walletP = walletP;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(String adminStatus) {
        this.adminStatus = adminStatus;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }
}
