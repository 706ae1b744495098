/*
 * Describes one part on a work order as a serializable bean. order_id ties it back to its order,
 * and CurrentOrder keeps a list of these in its parts field. Count and price are Strings, so any
 * total has to parse them first.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 工单的配件
 */
public class OrderParts implements Serializable {
    /**
     * Stays Serializable with a fixed version because CurrentOrder's parts list is serialized
     * along with the order.
     */
    private static final long serialVersionUID = 201601231032L;
    private String parts_id;
    private String order_id;
    private String parts_brand;
    private String parts_type;
    /**
     * parts_count and parts_price are kept as given. For example, count "2" and price "15.5" must
     * be parsed to 2 and 15.5 before multiplying them to 31.0.
     */
    private String parts_count;
    private String parts_price;

    public OrderParts() {
    }

    public OrderParts(String parts_id, String order_id, String parts_brand, String parts_type, String parts_count, String parts_price) {
        this.parts_id = parts_id;
        this.order_id = order_id;
        this.parts_brand = parts_brand;
        this.parts_type = parts_type;
        this.parts_count = parts_count;
        this.parts_price = parts_price;
    }

    public String getParts_id() {
        return parts_id;
    }

    public void setParts_id(String parts_id) {
        this.parts_id = parts_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getParts_brand() {
        return parts_brand;
    }

    public void setParts_brand(String parts_brand) {
        this.parts_brand = parts_brand;
    }

    public String getParts_type() {
        return parts_type;
    }

    public void setParts_type(String parts_type) {
        this.parts_type = parts_type;
    }

    public String getParts_count() {
        return parts_count;
    }

    public void setParts_count(String parts_count) {
        this.parts_count = parts_count;
    }

    public String getParts_price() {
        return parts_price;
    }

    public void setParts_price(String parts_price) {
        this.parts_price = parts_price;
    }
}
