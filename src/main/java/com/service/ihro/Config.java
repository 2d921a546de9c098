/*
 * Gathers every server address the app uses as BASE_URL followed by a path. Changing the host or
 * port in BASE_URL therefore moves all of them, including the image folder that operator logos
 * load from. Each constant is a compile-time constant expression, so the compiler inlines the
 * value into the classes that use it. Those classes must be rebuilt after a change.
 */
package com.service.ihro;

/**
 * Server addresses. BASE_URL points at the server the app talks to; here that is the stand-in
 * server (stubs/server) on this machine.
 */
public class Config {
    /**
     * Must end with "/", because every path below is appended without a separator. Without it,
     * "login" would run straight onto the port number.
     */
    public static final String BASE_URL = "http://localhost:8765/";
    public static final String BASE_URL_IMAGE = BASE_URL + "images/";

    public static final String LOGIN = BASE_URL + "login";
    public static final String VERIFY_DEVICE_OTP = BASE_URL + "verify-device-otp";
    public static final String NEW_VERIFYOTP_DEVICE = BASE_URL + "new-device-otp";
    public static final String UPLOAD_KYC_STATUS_CHECK = BASE_URL + "kyc-status";
    public static final String UPLOAD_KYC = BASE_URL + "kyc-upload";
    public static final String FORGET_PASSWORD = BASE_URL + "forget-password";
    public static final String VIEW_PROFILE = BASE_URL + "view-profile";

    /**
     * Electricity and gas have their own operator, fetch and pay paths, separate from the generic
     * BBPS paths below.
     */
    public static final String ELECTRIC_BILL_OPERATOR = BASE_URL + "electricity-operators";
    public static final String GAS_BILL_OPERATOR = BASE_URL + "gas-operators";
    public static final String ELECTRIC_BILL_FATCH_manual = BASE_URL + "electricity-bill-fetch";
    public static final String ELECTRIC_BILL_RECHARGE_MAnual = BASE_URL + "electricity-bill-pay";
    public static final String GAS_BILL_FATCH_manual = BASE_URL + "gas-bill-fetch";
    public static final String GAS_BILL_RECHARGE_MAnual = BASE_URL + "gas-bill-pay";

    public static final String BBPS_SERVICEOPERATOR_LIST = BASE_URL + "bbps-operators";
    /**
     * Despite their ELECTRIC names, these two point at the BBPS fetch and pay paths.
     */
    public static final String ELECTRIC_BILL_FATCH = BASE_URL + "bbps-bill-fetch";
    public static final String ELECTRIC_BILL_RECHARGE = BASE_URL + "bbps-bill-pay";

    public static final String LAND_LINE_OPERATOR = BASE_URL + "landline-operators";
    public static final String LAND_LINE_PAYMENT = BASE_URL + "landline-pay";

    public static final String VIEW_ALL_TRANSACTION_REPORT = BASE_URL + "transaction-report";
    public static final String GET_DOWNLINE_RECHARGE_URL = BASE_URL + "downline-recharge-report";

    public static final String UPDATE_ADDRESS = BASE_URL + "update-address";
    /**
     * DashBoard's default branch passes this to URLLink as "url_value".
     */
    public static final String UPI_PAYMENT_URL = BASE_URL + "upi-payment";
}
