/*
 * Immutable event record with id, title, short description, date and status, all kept as strings.
 * Only title, short description and date have getters.
 */
package com.belrania.model;

public class EventObj {
    private final String id;
    private final String title;
    private final String shortDesc;
    private final String date;
    private final String status;

    public EventObj(String id, String title, String shortDesc, String date, String status) {
        this.id = id;
        this.title = title;
        this.shortDesc = shortDesc;
        this.date = date;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getDate() {
        return date;
    }
}
