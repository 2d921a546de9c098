package com.service.ihro.Model;

/**
 * One operator of the electricity or gas grid, filled by Gson from the operator list: its name and
 * the path of its logo under Config.BASE_URL_IMAGE.
 */
public class ElectricOpertorModel {
    /**
     * Names must match the reply's JSON keys, which Gson maps by name.
     */
    private String name;
    private String img;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
