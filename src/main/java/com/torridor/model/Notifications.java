/*
 * Holds one notification: id, title, attachment, message, and a date and a time kept as separate
 * strings. Every field is private with its own getter and setter, and only the default constructor
 * exists, so a new object has all six fields null until they are set.
 */
package com.torridor.model;

public class Notifications {

    private String fld_notification_id;
    private String fld_title;
    private String fld_attach;
    private String fld_message;
    /**
     * Date and time are plain Strings; no parsing or format check happens here, so they hold
     * whatever text is set.
     */
    private String notificationDate;
    private String notificationTime;

    public void setFld_notification_id(String fld_notification_id) {
        this.fld_notification_id = fld_notification_id;
    }

    public void setFld_title(String fld_title) {
        this.fld_title = fld_title;
    }

    public void setFld_attach(String fld_attach) {
        this.fld_attach = fld_attach;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public String getFld_notification_id() {
        return fld_notification_id;
    }

    public String getFld_title() {
        return fld_title;
    }

    public String getFld_attach() {
        return fld_attach;
    }

    public String getFld_message() {
        return fld_message;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public String getNotificationTime() {
        return notificationTime;
    }
}
