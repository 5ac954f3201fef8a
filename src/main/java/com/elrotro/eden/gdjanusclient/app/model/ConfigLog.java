/*
 * Bean with four text fields, tk, src, level and log, none of which is checked.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class ConfigLog {

    private String tk;
    private String src;
    private String level;
    private String log;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
