/*
 * Carries one work order as a serializable bean: company and user ids, contact and location
 * details, tool description, prices, status flags, three image values and a list of OrderParts.
 * Every scalar field is a String, price fields included, so callers parse values before any
 * arithmetic or comparison. The type has no logic of its own. Data enters through the 39-argument
 * constructor or the setters and leaves through the getters.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 当前工单
 */
public class CurrentOrder implements Serializable {

    /**
     * Kept fixed so serialized orders stay readable across compatible class changes. If it
     * changes, reading data written earlier throws InvalidClassException.
     */
    private static final long serialVersionUID = 201601161250L;
    private String company_id;
    private String remark;
    /**
     * order_id and order_no are independent fields; nothing here derives one from the other, so
     * each must be set from its own source.
     */
    private String order_id;
    private String qrcode_number;
    private String order_no;
    private String contacts;
    /**
     * province, city, county and address are stored separately; the class never joins them into
     * one address line.
     */
    private String city;
    /**
     * createtime, cometime and finishTime are kept exactly as supplied; no date format is checked
     * or converted here.
     */
    private String createtime;
    private String remark_user;
    /**
     * workhours_price, fittings_price, advance_payment and total_price are plain strings. Nothing
     * here checks that total_price agrees with the others, and parsing a null or empty one throws.
     */
    private String workhours_price;
    private String company_name;
    private String expectdays;
    private String starFlag;
    private String province;
    private String finishTime;
    private String user_id;
    private String duties;
    private String duties_phone;
    private String delflagdelflag;
    /**
     * Stored and exposed under this exact name through getDelflagdelflag and setDelflagdelflag.
     */
    private String tool_type1;
    private String paystate;
    /**
     * tool_type1 and tool_type2 are two separate values; HistoryOrder keeps only tool_type1.
     */
    private String tool_type2;
    private String advance_payment;
    private String maintenance_content;
    private String cometime;
    private String fittings_price;
    private String total_price;
    private String order_status;
    private String tool_model;
    private String tool_brand;
    private String tool_source;
    private String flag;
    private String county;
    private String address;
    private String order_level;
    /**
     * Three fixed image slots rather than a list. A fourth would need a new field, a getter and
     * setter pair and a constructor parameter.
     */
    private String img1;
    private String img2;
    private String img3;

    /**
     * The only non-String field. It must hold a Serializable List such as ArrayList, or
     * serializing the order throws NotSerializableException.
     */
    private List<OrderParts> parts;

    /**
     * Leaves every field null, parts included, so readers must null-check before use.
     */
    public CurrentOrder(){

    }

    /**
     * The 38 String parameters come first, in field declaration order, with parts last. Because
     * they are positional Strings, swapping two of them still compiles, so match the order
     * company_id, remark, order_id and so on exactly.
     */
    public CurrentOrder(String company_id, String remark, String order_id, String qrcode_number, String order_no, String contacts, String city, String createtime, String remark_user, String workhours_price, String company_name, String expectdays, String starFlag, String province, String finishTime, String user_id, String duties, String duties_phone, String delflagdelflag, String tool_type1, String paystate, String tool_type2, String advance_payment, String maintenance_content, String cometime, String fittings_price, String total_price, String order_status, String tool_model, String tool_brand, String tool_source, String flag, String county, String address, String order_level, String img1, String img2, String img3, List<OrderParts> parts) {
        this.company_id = company_id;
        this.remark = remark;
        this.order_id = order_id;
        this.qrcode_number = qrcode_number;
        this.order_no = order_no;
        this.contacts = contacts;
        this.city = city;
        this.createtime = createtime;
        this.remark_user = remark_user;
        this.workhours_price = workhours_price;
        this.company_name = company_name;
        this.expectdays = expectdays;
        this.starFlag = starFlag;
        this.province = province;
        this.finishTime = finishTime;
        this.user_id = user_id;
        this.duties = duties;
        this.duties_phone = duties_phone;
        this.delflagdelflag = delflagdelflag;
        this.tool_type1 = tool_type1;
        this.paystate = paystate;
        this.tool_type2 = tool_type2;
        this.advance_payment = advance_payment;
        this.maintenance_content = maintenance_content;
        this.cometime = cometime;
        this.fittings_price = fittings_price;
        this.total_price = total_price;
        this.order_status = order_status;
        this.tool_model = tool_model;
        this.tool_brand = tool_brand;
        this.tool_source = tool_source;
        this.flag = flag;
        this.county = county;
        this.address = address;
        this.order_level = order_level;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // this order.
        this.parts = parts;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getQrcode_number() {
        return qrcode_number;
    }

    public void setQrcode_number(String qrcode_number) {
        this.qrcode_number = qrcode_number;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getRemark_user() {
        return remark_user;
    }

    public void setRemark_user(String remark_user) {
        this.remark_user = remark_user;
    }

    public String getWorkhours_price() {
        return workhours_price;
    }

    public void setWorkhours_price(String workhours_price) {
        this.workhours_price = workhours_price;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getExpectdays() {
        return expectdays;
    }

    public void setExpectdays(String expectdays) {
        this.expectdays = expectdays;
    }

    public String getStarFlag() {
        return starFlag;
    }

    public void setStarFlag(String starFlag) {
        this.starFlag = starFlag;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDuties() {
        return duties;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }

    public String getDuties_phone() {
        return duties_phone;
    }

    public void setDuties_phone(String duties_phone) {
        this.duties_phone = duties_phone;
    }

    public String getDelflagdelflag() {
        return delflagdelflag;
    }

    public void setDelflagdelflag(String delflagdelflag) {
        this.delflagdelflag = delflagdelflag;
    }

    public String getTool_type1() {
        return tool_type1;
    }

    public void setTool_type1(String tool_type1) {
        this.tool_type1 = tool_type1;
    }

    public String getPaystate() {
        return paystate;
    }

    public void setPaystate(String paystate) {
        this.paystate = paystate;
    }

    public String getTool_type2() {
        return tool_type2;
    }

    public void setTool_type2(String tool_type2) {
        this.tool_type2 = tool_type2;
    }

    public String getAdvance_payment() {
        return advance_payment;
    }

    public void setAdvance_payment(String advance_payment) {
        this.advance_payment = advance_payment;
    }

    public String getMaintenance_content() {
        return maintenance_content;
    }

    public void setMaintenance_content(String maintenance_content) {
        this.maintenance_content = maintenance_content;
    }

    public String getCometime() {
        return cometime;
    }

    public void setCometime(String cometime) {
        this.cometime = cometime;
    }

    public String getFittings_price() {
        return fittings_price;
    }

    public void setFittings_price(String fittings_price) {
        this.fittings_price = fittings_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    /**
     * Returned as the raw string; this class defines no set of allowed status values.
     */
    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getTool_model() {
        return tool_model;
    }

    public void setTool_model(String tool_model) {
        this.tool_model = tool_model;
    }

    public String getTool_brand() {
        return tool_brand;
    }

    public void setTool_brand(String tool_brand) {
        this.tool_brand = tool_brand;
    }

    public String getTool_source() {
        return tool_source;
    }

    public void setTool_source(String tool_source) {
        this.tool_source = tool_source;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrder_level() {
        return order_level;
    }

    public void setOrder_level(String order_level) {
        this.order_level = order_level;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    /**
     * Returns the stored list directly. It is null unless set, and edits through it change this
     * order's parts.
     */
    public List<OrderParts> getParts() {
        return parts;
    }

    /**
     * Replaces only the reference; the previous list is neither cleared nor copied.
     */
    public void setParts(List<OrderParts> parts) {
        this.parts = parts;
    }
}
