/*
 * Holds one fault report entry for the current user as a serializable bean. It carries the tool
 * source, brand, model and type, the problem type and description, a numeric state, the creation
 * time, a consult id and three image values. Only state is an int; every other field is a String.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 当前用户 故障申报消息列表
 */
public class MyFaults implements Serializable {
    /**
     * Fixed stream version. Changing it makes previously serialized entries unreadable.
     */
    private static final long serialVersionUID = 201601161721L;

    private String tool_source;
    private String tool_brand;
    private String tool_model;
    private String tool_type1;
    private String problem_type;
    private String consult_desc;
    /**
     * A primitive, so it is 0 after the empty constructor and can never be null. Unlike the String
     * fields, 0 cannot tell an unset state from a real state 0.
     */
    private int state;
    private String createtime;
    private String consult_id;
    private String img1;
    private String img2;
    private String img3;

    /**
     * Leaves every String field null and state at 0.
     */
    public MyFaults() {
    }

    /**
     * Twelve parameters in field order, with state seventh and the only int. The eleven Strings
     * can be swapped among themselves without a compile error, so match the order exactly.
     */
    public MyFaults(String tool_source, String tool_brand, String tool_model, String tool_type1, String problem_type, String consult_desc, int state, String createtime, String consult_id, String img1, String img2, String img3) {
        this.tool_source = tool_source;
        this.tool_brand = tool_brand;
        this.tool_model = tool_model;
        this.tool_type1 = tool_type1;
        this.problem_type = problem_type;
        this.consult_desc = consult_desc;
        this.state = state;
        this.createtime = createtime;
        this.consult_id = consult_id;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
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

    public String getProblem_type() {
        return problem_type;
    }

    public void setProblem_type(String problem_type) {
        this.problem_type = problem_type;
    }

    public String getConsult_desc() {
        return consult_desc;
    }

    public void setConsult_desc(String consult_desc) {
        this.consult_desc = consult_desc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getConsult_id() {
        return consult_id;
    }

    public void setConsult_id(String consult_id) {
        this.consult_id = consult_id;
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
}
