/*
 * Holds one row of a member list as strings plus a checked flag, and extends Model so that list
 * screens and presenters can handle it as a list item. MemberListFragment shows the name and then
 * memberId joined to centerName on each row. When a row is tapped, that screen opens the profile
 * by parsing id as an int.
 */
package com.belrania.iebapp.model;

/**
 * A member of a member list. checked is the row's selection in the donor picker.
 */
public class Member extends Model {
    /**
     * This is the member identifier shown in a row, while id below is the value used to open the
     * profile.
     */
    private String memberId;
    private String centerName;
    private String memberType;
    private String email;
    private String picture;
    private String divisionShortName;
    private String divisionFullName;
    private String phone1View;
    private String memberLifeStatus;
    /**
     * MemberListFragment passes this to Integer.parseInt on a tap, so it must hold a decimal
     * integer; a value such as "12a" throws NumberFormatException.
     */
    private String id;
    private String mobile;
    private String name;
    /**
     * Defaults to false for every new instance and changes only through setChecked.
     */
    private boolean checked;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setDivisionShortName(String divisionShortName) {
        this.divisionShortName = divisionShortName;
    }

    public String getDivisionFullName() {
        return divisionFullName;
    }

    public void setDivisionFullName(String divisionFullName) {
        this.divisionFullName = divisionFullName;
    }

    public void setPhone1View(String phone1View) {
        this.phone1View = phone1View;
    }

    public void setMemberLifeStatus(String memberLifeStatus) {
        this.memberLifeStatus = memberLifeStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
