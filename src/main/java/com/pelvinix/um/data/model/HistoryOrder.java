/*
 * Holds a reduced set of work-order fields as a serializable bean: ids, company name, QR code
 * number, tool description, maintenance text, three image values and the creation, come and finish
 * times, all as strings. Compared with CurrentOrder it has no price, contact, location, status or
 * parts fields, so building one from a CurrentOrder drops those values. Data enters through the
 * 16-argument constructor or the setters and leaves through the getters.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 历史工单
 */
public class HistoryOrder implements Serializable {

    /**
     * Fixed stream version. Change it only when previously serialized history orders should stop
     * deserializing.
     */
    private static final long serialVersionUID = 201601161431L;

    private String order_id;
    private String order_no;
    private String company_name;
    private String qrcode_number;
    private String tool_source;
    private String tool_brand;
    private String tool_model;
    /**
     * Only tool_type1 is kept here; there is no tool_type2 as in CurrentOrder.
     */
    private String tool_type1;
    private String cometime;
    private String order_level;
    /**
     * Three fixed image slots, which may each be null. Adding a fourth means a new field,
     * accessors and a constructor parameter.
     */
    private String img1;
    private String img2;
    private String img3;
    private String maintenance_content;
    private String createtime;
    private String finishTime;

    /**
     * Every field starts null, so each getter may return null until its setter is called.
     */
    public HistoryOrder() {
    }

    /**
     * All 16 parameters are Strings in field declaration order, from order_id through finishTime.
     * A swapped pair compiles without error, so keep this exact order at each call site.
     */
    public HistoryOrder(String order_id, String order_no, String company_name, String qrcode_number, String tool_source, String tool_brand, String tool_model, String tool_type1, String cometime, String order_level, String img1, String img2, String img3, String maintenance_content, String createtime, String finishTime) {
        this.order_id = order_id;
        this.order_no = order_no;
        this.company_name = company_name;
        this.qrcode_number = qrcode_number;
        this.tool_source = tool_source;
        this.tool_brand = tool_brand;
        this.tool_model = tool_model;
        this.tool_type1 = tool_type1;
        this.cometime = cometime;
        this.order_level = order_level;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.maintenance_content = maintenance_content;
        this.createtime = createtime;
        this.finishTime = finishTime;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getQrcode_number() {
        return qrcode_number;
    }

    public void setQrcode_number(String qrcode_number) {
        this.qrcode_number = qrcode_number;
    }

    public String getTool_source() {
        return tool_source;
    }

    public void setTool_source(String tool_source) {
        this.tool_source = tool_source;
    }

    public String getTool_brand() {
        return tool_brand;
    }

    public void setTool_brand(String tool_brand) {
        this.tool_brand = tool_brand;
    }

    public String getTool_model() {
        return tool_model;
    }

    public void setTool_model(String tool_model) {
        this.tool_model = tool_model;
    }

    public String getTool_type1() {
        return tool_type1;
    }

    public void setTool_type1(String tool_type1) {
        this.tool_type1 = tool_type1;
    }

    public String getCometime() {
        return cometime;
    }

    public void setCometime(String cometime) {
        this.cometime = cometime;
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

    public String getMaintenance_content() {
        return maintenance_content;
    }

    public void setMaintenance_content(String maintenance_content) {
        this.maintenance_content = maintenance_content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }
}
