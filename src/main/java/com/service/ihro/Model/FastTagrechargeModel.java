package com.service.ihro.Model;

/**
 * One landline operator, filled by Gson: the value sent with a recharge and the name shown.
 */
public class FastTagrechargeModel {
    private String value;
    private String name;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
