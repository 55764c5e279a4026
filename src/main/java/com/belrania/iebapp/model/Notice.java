/*
 * Holds one notice as strings: title, short and full descriptions, date, category, type, office id
 * and file link, each set one by one. As a Model subclass, it can be held in the same lists as
 * other list items.
 */
package com.belrania.iebapp.model;

public class Notice extends Model {
    /**
     * Stays null until setNoticeFileLink is called, so readers must check for null before opening
     * it.
     */
    private String noticeFileLink;
    private String noticeOfficeId;
    /**
     * The date is plain text in whatever format the setter received; nothing here parses it or
     * orders notices by it.
     */
    private String noticeDate;
    private String noticeShortDesc;
    private String noticeDesc;
    private String noticeCategory;
    private String noticeType;
    private String noticeId;
    private String noticeTitle;

    public void setNoticeFileLink(String noticeFileLink) {
        this.noticeFileLink = noticeFileLink;
    }

    public void setNoticeOfficeId(String noticeOfficeId) {
        this.noticeOfficeId = noticeOfficeId;
    }

    public String getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public String getNoticeShortDesc() {
        return noticeShortDesc;
    }

    public void setNoticeShortDesc(String noticeShortDesc) {
        this.noticeShortDesc = noticeShortDesc;
    }

    public void setNoticeDesc(String noticeDesc) {
        this.noticeDesc = noticeDesc;
    }

    public void setNoticeCategory(String noticeCategory) {
        this.noticeCategory = noticeCategory;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }
}
