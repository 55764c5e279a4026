package com.belrania.iebapp;

/**
 * A row of the rating list. Every value is text, as it goes straight into a TextView.
 */
public class Rating {
    private final String name;
    private final String totalPoint;
    private final String noOfContentsShared;
    private final String designation;
    private final String unit;
    private final String uploadCount;
    private final String bloodDonationCount;

    public Rating(String name, String totalPoint, String noOfContentsShared, String designation, String unit, String uploadCount, String bloodDonationCount) {
        this.name = name;
        this.totalPoint = totalPoint;
        this.noOfContentsShared = noOfContentsShared;
        this.designation = designation;
        this.unit = unit;
        this.uploadCount = uploadCount;
        this.bloodDonationCount = bloodDonationCount;
    }

    public String getName() {
        return name;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public String getNoOfContentsShared() {
        return noOfContentsShared;
    }

    public String getDesignation() {
        return designation;
    }

    public String getUnit() {
        return unit;
    }

    public String getUploadCount() {
        return uploadCount;
    }

    public String getBloodDonationCount() {
        return bloodDonationCount;
    }
}
