/*
 * Holds one news feed post: title, full and short descriptions, date and time, type and category,
 * owner details, optional picture and video links, a post link and share text. All of these are
 * strings set one by one. It extends Model so that feed lists can hold it with other list items.
 * sharedByClient is the only boolean, and it starts false on every new instance.
 */
package com.belrania.iebapp.model;

/**
 * A post of the news feed. sharedByClient is set only on this device, never from the server.
 */
public class News extends Model {
    private String contentPostLink;
    private String contentPostShare;
    /**
     * A flag kept as a string rather than a boolean, so any test on it compares text.
     */
    private String ownContentFlag;
    private String contentOwnerPic;
    private String contentId;
    private String contentTitle;
    /**
     * Full and short descriptions are stored separately; neither is derived from the other here.
     */
    private String contentDesc;
    private String contentOwnerType;
    private String contentCategory;
    private String contentPostPicture;
    private String contentOwnerName;
    private String contentShortDesc;
    /**
     * The owner has both an IEB id and an id; getContentOwnerId returns only contentOwnerId.
     */
    private String contentOwnerIEBId;
    private String contentOwnerId;
    /**
     * Kept as received; comparing two of these values compares text, not points in time.
     */
    private String contentDateTime;
    private String contentType;
    /**
     * Both media links are optional and stay null until their setters run, so readers must check
     * for null before using them.
     */
    private String contentPictureLinkOpt;
    private String contentVideoLinkOpt;
    /**
     * Stays false until setSharedByClient(true) is called on this instance.
     */
    private boolean sharedByClient;

    public String getContentPostLink() {
        return contentPostLink;
    }

    public void setContentPostLink(String contentPostLink) {
        this.contentPostLink = contentPostLink;
    }

    public String getContentPostShare() {
        return contentPostShare;
    }

    public void setContentPostShare(String contentPostShare) {
        this.contentPostShare = contentPostShare;
    }

    public void setOwnContentFlag(String ownContentFlag) {
        this.ownContentFlag = ownContentFlag;
    }

    public String getContentOwnerPic() {
        return contentOwnerPic;
    }

    public void setContentOwnerPic(String contentOwnerPic) {
        this.contentOwnerPic = contentOwnerPic;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public String getContentOwnerType() {
        return contentOwnerType;
    }

    public void setContentOwnerType(String contentOwnerType) {
        this.contentOwnerType = contentOwnerType;
    }

    public void setContentCategory(String contentCategory) {
        this.contentCategory = contentCategory;
    }

    public void setContentPostPicture(String contentPostPicture) {
        this.contentPostPicture = contentPostPicture;
    }

    public String getContentOwnerName() {
        return contentOwnerName;
    }

    public void setContentOwnerName(String contentOwnerName) {
        this.contentOwnerName = contentOwnerName;
    }

    public void setContentShortDesc(String contentShortDesc) {
        this.contentShortDesc = contentShortDesc;
    }

    public void setContentOwnerIEBId(String contentOwnerIEBId) {
        this.contentOwnerIEBId = contentOwnerIEBId;
    }

    public String getContentOwnerId() {
        return contentOwnerId;
    }

    public void setContentOwnerId(String contentOwnerId) {
        this.contentOwnerId = contentOwnerId;
    }

    public String getContentDateTime() {
        return contentDateTime;
    }

    public void setContentDateTime(String contentDateTime) {
        this.contentDateTime = contentDateTime;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentPictureLinkOpt() {
        return contentPictureLinkOpt;
    }

    public void setContentPictureLinkOpt(String contentPictureLinkOpt) {
        this.contentPictureLinkOpt = contentPictureLinkOpt;
    }

    public String getContentVideoLinkOpt() {
        return contentVideoLinkOpt;
    }

    public void setContentVideoLinkOpt(String contentVideoLinkOpt) {
        this.contentVideoLinkOpt = contentVideoLinkOpt;
    }

    public boolean isSharedByClient() {
        return sharedByClient;
    }

    public void setSharedByClient(boolean sharedByClient) {
        this.sharedByClient = sharedByClient;
    }
}
