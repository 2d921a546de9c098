package com.service.ihro.Model;

/**
 * One BBPS operator of a category, filled by Gson. The ad*_d_name fields are the labels of the
 * operator's extra fields; a null label means the operator has no such field.
 */
public class BBPSELECTRICMODEL {
    private String id;
    private String name;
    private String operator_code;
    private String mode;
    private String displayname;
    private String ad1_name;
    private String ad1_d_name;
    private String ad2_name;
    private String ad2_d_name;
    private String ad3_name;
    private String ad3_d_name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOperator_code() {
        return operator_code;
    }

    public String getMode() {
        return mode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getAd1_name() {
        return ad1_name;
    }

    public String getAd1_d_name() {
        return ad1_d_name;
    }

    public String getAd2_name() {
        return ad2_name;
    }

    public String getAd2_d_name() {
        return ad2_d_name;
    }

    public String getAd3_name() {
        return ad3_name;
    }

    public String getAd3_d_name() {
        return ad3_d_name;
    }

    @Override
    public String toString() {
        return name;
    }
}
