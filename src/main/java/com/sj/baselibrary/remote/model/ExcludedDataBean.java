/*
 * Holds a nested detail record plus two strings, errorReason and message, each with a plain getter
 * and setter. Nothing is validated, so any field stays null until it is set.
 */
package com.sj.baselibrary.remote.model;

public class ExcludedDataBean {
    private DetailBean detail;
    private String errorReason;

    private String message;

    public DetailBean getDetail() {
        return detail;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getMessage() {
        return message;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Because it is static, a DetailBean holds no link to an enclosing ExcludedDataBean and can be
     * built on its own; it carries a name and a display name.
     */
    public static class DetailBean {
        private String displayName;
        private String name;

        public String getDisplayName() {
            return displayName;
        }

        public String getName() {
            return name;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
