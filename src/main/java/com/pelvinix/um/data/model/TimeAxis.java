/*
 * Holds one fault time-axis entry as three strings (flow state, date, source type) in a
 * serializable bean. Fields can be set through the three-argument constructor or through the
 * setters.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 故障时间轴实体类
 */
public class TimeAxis implements Serializable {

	/**
	 * Fixed serialization id; if it changes, instances serialized earlier no longer deserialize
	 * into this class.
	 */
	private static final long serialVersionUID = 201601191957L;

	public TimeAxis() {

	}

	public TimeAxis(String flow_state, String flow_date, String from_type) {
		this.flow_state = flow_state;
		this.flow_date = flow_date;
		this.from_type = from_type;
	}

	// 流程状态
	private String flow_state;
	// 时间
	private String flow_date;
	// 来源类型
	private String from_type;

	public String getFlow_state() {
		return flow_state;
	}

	public void setFlow_state(String flow_state) {
		this.flow_state = flow_state;
	}

	public String getFlow_date() {
		return flow_date;
	}

	public void setFlow_date(String flow_date) {
		this.flow_date = flow_date;
	}

	public String getFrom_type() {
		return from_type;
	}

	public void setFrom_type(String from_type) {
		this.from_type = from_type;
	}
}
