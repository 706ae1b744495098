/*
 * Holds one company record linked to a user: the company id and name, the user id and the contact
 * person, all as strings. It has an empty constructor, a full constructor and a getter and setter
 * for each field.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 用户关联的公司信息bean
 */
public class CompanyMsg implements Serializable {

    /**
     * Fixed stream version, so serialized instances stay readable after compatible field changes.
     * Changing this number makes data serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 201602010923L;
    private String mpany_name;
    private String user_id;
    private String company_contact_person;
    private String company_id;

    public CompanyMsg() {
    }

    public CompanyMsg(String mpany_name, String user_id, String company_contact_person, String company_id) {
        this.mpany_name = mpany_name;
        this.user_id = user_id;
        this.company_contact_person = company_contact_person;
        this.company_id = company_id;
    }

    public String getMpany_name() {
        return mpany_name;
    }

    public void setMpany_name(String mpany_name) {
        this.mpany_name = mpany_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCompany_contact_person() {
        return company_contact_person;
    }

    public void setCompany_contact_person(String company_contact_person) {
        this.company_contact_person = company_contact_person;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }
}
