/*
 * Mutable bean with string fields plus a boxed time, filled and read only through its accessors.
 */
package com.elrotro.eden.gdjanusclient.app.model;

/**
 * One recognised sentence of the transcript: who spoke (role and name), when and what.
 */
public class AlinRecordBean {

    private String id;
    private String role;
    private String name;
    /**
     * Boxed, so it stays null until it is set; calls that unbox it must check for null first.
     */
    private Long alinTime;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAlinTime() {
        return alinTime;
    }

    public void setAlinTime(Long alinTime) {
        this.alinTime = alinTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
