/*
 * Repair record with eighteen string fields, all set once in the constructor. Because the class is
 * Serializable, a whole record can be written out through Java serialization, for example as an
 * Intent or Bundle extra.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 设备维修记录实体类
 */
public class RepairRecord implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The arguments are positional and all String, so the compiler cannot catch two swapped
	 * values; every call must keep this exact order.
	 */
	public RepairRecord(String order_id, String order_no, String createtime, String company_name,
			String maintenance_content, String tool_source, String tool_brand, String tool_model,
			String tool_type1, String img1, String img2, String img3, String contacts,
			String duties_phone, String address, String finishTime, String remark, String remark_user) {
		this.order_id = order_id;
		this.order_no = order_no;
		this.createtime = createtime;
		this.company_name = company_name;
		this.maintenance_content = maintenance_content;
		this.tool_source = tool_source;
		this.tool_brand = tool_brand;
		this.tool_model = tool_model;
		this.tool_type1 = tool_type1;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
		this.contacts = contacts;
		this.duties_phone = duties_phone;
		this.address = address;
		this.finishTime = finishTime;
		this.remark = remark;
		this.remark_user = remark_user;
	}

	private String order_id;
	// 工单号
	private String order_no;
	private String createtime;
	private String company_name;
	// 维修内容
	private String maintenance_content;
	private String tool_source;
	private String tool_brand;
	private String tool_model;
	private String tool_type1;
	private String img1;
	private String img2;
	private String img3;
	private String contacts;
	private String duties_phone;
	private String address;
	// 完成时间
	private String finishTime;
	private String remark;
	private String remark_user;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getMaintenance_content() {
		return maintenance_content;
	}

	public String getTool_source() {
		return tool_source;
	}

	public String getTool_brand() {
		return tool_brand;
	}

	public String getTool_model() {
		return tool_model;
	}

	public String getTool_type1() {
		return tool_type1;
	}

	public String getFinishTime() {
		return finishTime;
	}
}
