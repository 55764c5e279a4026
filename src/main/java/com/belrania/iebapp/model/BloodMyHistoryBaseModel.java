/*
 * Stores the fields that every blood request list item shares: the requesting member's id, type,
 * IEB id, name and picture, and the request's id, name, contact number, details, blood type and
 * address. BloodAllRequest adds a request date, BloodMyRequestHistoryModel adds a donor list, and
 * BloodMyDonationModel adds nothing. Every value is a plain string that no setter parses or
 * checks, so whatever a setter receives, null included, is what the getter returns.
 */
package com.belrania.iebapp.model;

/**
 * The fields shared by the blood request items: all requests, and the member's donation and
 * request histories.
 */
public abstract class BloodMyHistoryBaseModel extends Model {
    private String memberId;
    /**
     * The request's own identifier, separate from memberId, which identifies the member who made
     * the request.
     */
    private String bloodRequestId;
    private String memberType;
    /**
     * The contact number is kept as text, so leading zeros and symbols such as a plus sign are
     * kept exactly.
     */
    private String bloodRequestMobileNumber;
    private String memberIEBId;
    private String memberName;
    private String bloodRequestDetails;
    private String bloodRequestName;
    /**
     * Any string is accepted as the blood type; no set of allowed values is enforced here.
     */
    private String bloodType;
    private String bloodRequestAddress;
    private String memberPicture;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getBloodRequestId() {
        return bloodRequestId;
    }

    public void setBloodRequestId(String bloodRequestId) {
        this.bloodRequestId = bloodRequestId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getBloodRequestMobileNumber() {
        return bloodRequestMobileNumber;
    }

    public void setBloodRequestMobileNumber(String bloodRequestMobileNumber) {
        this.bloodRequestMobileNumber = bloodRequestMobileNumber;
    }

    public void setMemberIEBId(String memberIEBId) {
        this.memberIEBId = memberIEBId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setBloodRequestDetails(String bloodRequestDetails) {
        this.bloodRequestDetails = bloodRequestDetails;
    }

    public String getBloodRequestName() {
        return bloodRequestName;
    }

    public void setBloodRequestName(String bloodRequestName) {
        this.bloodRequestName = bloodRequestName;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getBloodRequestAddress() {
        return bloodRequestAddress;
    }

    public void setBloodRequestAddress(String bloodRequestAddress) {
        this.bloodRequestAddress = bloodRequestAddress;
    }

    public void setMemberPicture(String memberPicture) {
        this.memberPicture = memberPicture;
    }
}
