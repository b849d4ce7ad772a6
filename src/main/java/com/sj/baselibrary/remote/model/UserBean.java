/*
 * Carries one user's profile as ten fields, each with a getter and setter, plus a toString that
 * prints them all. Dates, ids and contact details are kept as strings. Sex and country are ints,
 * so they read 0 when never set.
 */
package com.sj.baselibrary.remote.model;

public class UserBean {

    private String createDate;
    private String updateDate;
    private String userID;
    private String name;
    private String phoneNumber;
    private String eMail;
    /**
     * No range is enforced, and any int is accepted and stored.
     */
    private int sex;
    private int country;
    private String portraitUrl;
    private String orderNumber;

    public int getCountry() {
        return country;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * The field is named eMail, so the accessor pair is getEMail and setEMail.
     */
    public String getEMail() {
        return eMail;
    }

    public String getName() {
        return name;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getSex() {
        return sex;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUserID() {
        return userID;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        // Builds a single line with every field in declaration order, wrapping string fields in
        // single quotes but not ints. A null string prints as 'null' in quotes, so it looks the
        // same as the text null. For example, a user with only name A set gives
        // UserBean{createDate='null', ..., name='A', ..., sex=0, country=0, ...}.
        return "UserBean{" +
                "createDate='" + createDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", userID='" + userID + '\'' +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", eMail='" + eMail + '\'' +
                ", sex=" + sex +
                ", country=" + country +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                '}';
    }
}
