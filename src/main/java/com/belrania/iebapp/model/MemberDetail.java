/*
 * Holds a member's profile as plain strings: identity and contact data, division, blood group,
 * birth date, gender, nationality, membership type and life status. It also holds two lists of
 * career and study entries. The setters store each list by reference, so later changes a caller
 * makes to a list it passed in show up through the getters. Nothing is parsed or validated, so
 * dates, years and phone values keep whatever format the setter received.
 */
package com.belrania.iebapp.model;

import java.util.ArrayList;

/**
 * A member's profile, or a membership request when requestId is set. Profession and Education
 * are inner classes: the presenters create them with memberDetail.new Profession().
 */
public class MemberDetail {
    /**
     * memberId and id are separate fields, and each is set on its own.
     */
    private String memberId;
    private String centerName;
    private String email;
    private String picture;
    private String divisionShortName;
    private String divisionFullName;
    private String id;
    private String mobile;
    private String name;
    private String bloodGroup;
    private String dateOfBirth;
    private String gender;
    private String nationality;
    private String memberTypeName;
    private String memberLifeStatus;
    private String phone1View;
    private String address;
    /**
     * requestId, oldMemberId and requestStatus stay null for a plain profile; only setters exist
     * for them here.
     */
    private String requestId;
    private String oldMemberId;
    private String requestStatus;
    /**
     * Defaults to false, so readers see false unless setHasLifeMemberMenu(true) was called.
     */
    private boolean hasLifeMemberMenu;
    /**
     * Both lists start as null, not as empty lists, so code that loops over them must check for
     * null unless a list was set.
     */
    private ArrayList<Profession> professionList;
    private ArrayList<Education> educationsList;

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

    public String getEmail() {
        return email;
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

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public void setMemberTypeName(String memberTypeName) {
        this.memberTypeName = memberTypeName;
    }

    public void setMemberLifeStatus(String memberLifeStatus) {
        this.memberLifeStatus = memberLifeStatus;
    }

    public String getPhone1View() {
        return phone1View;
    }

    public void setPhone1View(String phone1View) {
        this.phone1View = phone1View;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setOldMemberId(String oldMemberId) {
        this.oldMemberId = oldMemberId;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public boolean isHasLifeMemberMenu() {
        return hasLifeMemberMenu;
    }

    public void setHasLifeMemberMenu(boolean hasLifeMemberMenu) {
        this.hasLifeMemberMenu = hasLifeMemberMenu;
    }

    /**
     * Returns the stored list object itself, or null if no list was set.
     */
    public ArrayList<Profession> getProfessionList() {
        return professionList;
    }

    public void setProfessionList(ArrayList<Profession> professionList) {
        this.professionList = professionList;
    }

    /**
     * Returns the stored list object itself, or null if no list was set.
     */
    public ArrayList<Education> getEducationsList() {
        return educationsList;
    }

    public void setEducationsList(ArrayList<Education> educationsList) {
        this.educationsList = educationsList;
    }

    /**
     * One job entry: organisation, designation, and a single from_To_Date string instead of
     * separate start and end values. The period is kept as text and not parsed.
     */
    public class Profession {
        private String organizationName;
        private String designationName;
        /**
         * Because the whole period is one string, no code here can compare or sort entries by
         * start date.
         */
        private String from_To_Date;

        public String getOrganizationName() {
            return organizationName;
        }

        public void setOrganizationName(String organizationName) {
            this.organizationName = organizationName;
        }

        public String getDesignationName() {
            return designationName;
        }

        public void setDesignationName(String designationName) {
            this.designationName = designationName;
        }

        public String getFrom_To_Date() {
            return from_To_Date;
        }

        public void setFrom_To_Date(String from_To_Date) {
            this.from_To_Date = from_To_Date;
        }
    }

    /**
     * One study entry: result type, degree, board or university, and year of passing, all as
     * strings. A year such as "2010" is therefore stored as text and never compared as a number
     * here.
     */
    public class Education {
        private String resultTypeName;
        private String degreeName;
        private String boardUniversityName;
        private String yearOfPassing;

        public String getResultTypeName() {
            return resultTypeName;
        }

        public void setResultTypeName(String resultTypeName) {
            this.resultTypeName = resultTypeName;
        }

        public String getDegreeName() {
            return degreeName;
        }

        public void setDegreeName(String degreeName) {
            this.degreeName = degreeName;
        }

        public String getBoardUniversityName() {
            return boardUniversityName;
        }

        public void setBoardUniversityName(String boardUniversityName) {
            this.boardUniversityName = boardUniversityName;
        }

        public String getYearOfPassing() {
            return yearOfPassing;
        }

        public void setYearOfPassing(String yearOfPassing) {
            this.yearOfPassing = yearOfPassing;
        }
    }
}
