/*
 * Immutable pair of a type and a name, set once in the constructor and read through the two
 * getters.
 */
package com.pelvinix.um.data.model;

/**
 * 基础类型实体类（品牌、型号、系统、故障类型）
 */
public class BasicType {

	public BasicType(String type, String name) {
		this.type = type;
		this.name = name;
	}

	// 类型，"title" 表示分组标题
	private String type;
	// 名称
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
