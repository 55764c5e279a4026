package com.belrania.iebapp.model;

/**
 * An item of the list of all blood requests: a history item's fields plus the request date.
 */
public class BloodAllRequest extends BloodMyHistoryBaseModel {
    private String bloodRequestDate;

    public void setBloodRequestDate(String bloodRequestDate) {
        this.bloodRequestDate = bloodRequestDate;
    }
}
