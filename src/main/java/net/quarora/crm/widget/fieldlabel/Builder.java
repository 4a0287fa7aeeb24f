/*
 * Collects the settings of one form field through chained setters and exposes them through
 * getters. Name, label and length setters take a fallback that replaces an empty or zero input;
 * the other setters store their value as given.
 */
package net.quarora.crm.widget.fieldlabel;

import android.text.TextUtils;

public class Builder {
	
	private String regx;
	
	private String fieldname;
	private String fieldlabel;
	private int fieldlength = 0;
	/**
	 * Defaults to 1, as do optisvisible and status; the other int fields start at 0.
	 */
	private int controltype = 1;
	/**
	 * Starts as an empty string, while regx, fieldname, fieldlabel and linename start null.
	 */
	private String optional = "";
	private int optisvisible = 1;
	private int isreadonly = 0;
	private int isallowempty = 0;
	private int order = 0;
	private int status = 1;
	
	private int fieldtype;
	private String linename;
	
	public String getFieldname() {
		return fieldname;
	}
	/**
	 * Falls back to defaultValue when fieldname is null or empty.
	 */
	public Builder setFieldname(String fieldname, String defaultValue) {
		this.fieldname = setValue(fieldname, defaultValue);
		return this;
	}
	public String getFieldlabel() {
		return fieldlabel;
	}
	public Builder setFieldlabel(String fieldlabel, String defaultValue) {
		
		this.fieldlabel = setValue(fieldlabel, defaultValue);
		
		return this;
	}
	public int getFieldlength() {
		return fieldlength;
	}
	/**
	 * Zero falls back to the default: setFieldlength(0, 50) stores 50, setFieldlength(20, 50)
	 * stores 20, and a negative value is kept.
	 */
	public Builder setFieldlength(int fieldlength, int defaultValue) {
		this.fieldlength = setValue(fieldlength, defaultValue);
		
		return this;
	}
	public int getControltype() {
		return controltype;
	}
	public Builder setControltype(int controltype) {
		this.controltype = controltype;
		return this;
	}
	public String getOptional() {
		return optional;
	}
	public Builder setOptional(String optional) {
		this.optional = optional;
		return this;
	}
	public int getOptisvisible() {
		return optisvisible;
	}
	public Builder setOptisvisible(int optisvisible) {
		this.optisvisible = optisvisible;
		return this;
	}
	public int getIsreadonly() {
		return isreadonly;
	}
	public Builder setIsreadonly(int isreadonly) {
		this.isreadonly = isreadonly;
		return this;
	}
	public int getIsallowempty() {
		return isallowempty;
	}
	public Builder setIsallowempty(int isallowempty) {
		
		this.isallowempty = isallowempty;
		return this;
	}
	public String getRegx() {
		return regx;
	}
	public Builder setRegx(String regx) {
		this.regx = regx;
		return this;
	}
	public int getOrder() {
		return order;
	}
	public Builder setOrder(int order) {
		this.order = order;
		return this;
	}
	public int getStatus() {
		return status;
	}
	public Builder setStatus(int status) {
		this.status = status;
		return this;
	}
	public int getFieldtype() {
		return fieldtype;
	}
	public Builder setFieldtype(int fieldtype) {
		this.fieldtype = fieldtype;
		return this;
	}
	public String getLinename() {
		return linename;
	}
	public Builder setLinename(String linename) {
		this.linename = linename;
		return this;
	}
	private int setValue(int value, int defaultValue){
		if(value != 0){
			return value;
		}
		return defaultValue;
	}
	
	/**
	 * TextUtils.isEmpty treats null and a zero-length string as missing, so setFieldlabel(null,
	 * "Name") stores "Name", while a string of spaces is kept as given.
	 */
	private String setValue(String value, String defaultValue){
		if(!TextUtils.isEmpty(value)){
			return value;
		}
		return defaultValue;
	}
}
