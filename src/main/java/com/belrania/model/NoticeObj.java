/*
 * Immutable ticket row whose headline, detail, date and status strings are set once in the
 * constructor and read back through getters.
 */
package com.belrania.model;

/**
 * A row of the member's ticket list.
 */
public class NoticeObj {
    private final String noticeHeadLine;
    private final String noticeDetail;
    private final String noticeDate;
    /**
     * Holds the status word as given, such as "Pending" or "Approved", and leaves any mapping to
     * whoever displays it.
     */
    private final String ticketStatus;

    public NoticeObj(String noticeHeadLine, String noticeDetail, String noticeDate, String ticketStatus) {
        this.noticeHeadLine = noticeHeadLine;
        this.noticeDetail = noticeDetail;
        this.noticeDate = noticeDate;
        this.ticketStatus = ticketStatus;
    }

    public String getNoticeHeadLine() {
        return noticeHeadLine;
    }

    public String getNoticeDetail() {
        return noticeDetail;
    }

    public String getNoticeDate() {
        return noticeDate;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }
}
