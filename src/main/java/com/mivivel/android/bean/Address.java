/*
 * Serializable record of one delivery address: place names with their ids, consignee names in two
 * languages, contact details and identity-document fields, all stored as Strings behind plain
 * getters and setters. No member reads or checks another, so each setter changes only its own
 * field and callers must keep related fields consistent.
 */
package com.mivivel.android.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field changes it, and copies serialized before the change then fail to
 * load with InvalidClassException.
 */
public class Address implements Serializable {
	/**
	 * Kept apart from the four split name fields below; no setter builds consignee from them or
	 * splits it into them.
	 */
	private String consignee;//收件人  
	/**
	 * Each place level keeps a name and an id in separate fields (county/countyId, city/cityId,
	 * province/provinceId, street/streetId), and nothing here checks that a name matches its id.
	 */
	private String countyId;//县id
	/**
	 * address, addressEN, detailAddress and customsAddress are four independent strings; setting
	 * one leaves the others as they were.
	 */
	private String address;//中文地址
	private String county;//县
	private String email;//电子邮件
	/**
	 * idCardType and idCardTypeId are stored separately and are never checked against each other.
	 */
	private String idCardType;//本地身份证/护照
	private String idCardTypeId;//证件类型
	/**
	 * Held as text, so any date handling must parse it first; it stays null until setUpdateTime is
	 * called.
	 */
	private String updateTime;
	private String id;//id
	private String userId;//用户id
	private String postalCode;//邮编
	/**
	 * Both images are plain strings here; nothing loads or checks what they refer to.
	 */
	private String idCardImage2;//身份证照片2
	private String idCardImage1;//身份证照片1
	private String customsUserName;
	private String city;//城市
	private String cityId;//城市id
	private String phone;//手机号
	/**
	 * status and auditStatus are separate strings, and neither is derived from the other.
	 */
	private String status;
	private String idCardNo;
	private String customsAddress;
	private String consigneeLastName;//中文姓
	private String consigneeLastNameEN;//英文姓
	private String consigneeFirstName;//中文名
	private String consigneeFirstNameEN;//英文名
	/**
	 * A String, not a boolean, so test it by string comparison; an unset flag is null rather than
	 * false.
	 */
	private String defaultAddress;//是否默认地址
	private String detailAddress;
	private String street;//街道
	private String streetId;//街道id
	private String provinceId;
	private String addressEN;//英文地址
	private String province;//省
	private String auditStatus;

	
	
	/**
	 * Getters return each field exactly as stored, which may be null; no defaults are filled in.
	 */
	public String getProvinceId() {
		return provinceId;
	}
	public String getIdCardNo() {
		return idCardNo;
	}
	public String getPhone() {
		return phone;
	}
	public String getIdCardTypeId() {
		return idCardTypeId;
	}
	public String getCityId() {
		return cityId;
	}
	public String getIdCardImage2() {
		return idCardImage2;
	}
	public String getIdCardImage1() {
		return idCardImage1;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getStreet() {
		return street;
	}
	public String getCustomsAddress() {
		return customsAddress;
	}
	public String getCity() {
		return city;
	}
	public String getId() {
		return id;
	}
	public String getConsigneeFirstNameEN() {
		return consigneeFirstNameEN;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public String getUserId() {
		return userId;
	}
	public String getProvince() {
		return province;
	}
	public String getAddressEN() {
		return addressEN;
	}
	public String getCustomsUserName() {
		return customsUserName;
	}
	public String getCountyId() {
		return countyId;
	}
	public String getConsigneeLastName() {
		return consigneeLastName;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public String getStatus() {
		return status;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public String getConsigneeLastNameEN() {
		return consigneeLastNameEN;
	}
	public String getCounty() {
		return county;
	}
	public String getStreetId() {
		return streetId;
	}
	public String getAddress() {
		return address;
	}
	public String getEmail() {
		return email;
	}
	public String getDefaultAddress() {
		return defaultAddress;
	}
	public String getIdCardType() {
		return idCardType;
	}
	public String getConsigneeFirstName() {
		return consigneeFirstName;
	}
	/**
	 * Setters assign without trimming or validation, so empty or null input is kept as given.
	 */
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setIdCardTypeId(String idCardTypeId) {
		this.idCardTypeId = idCardTypeId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public void setIdCardImage2(String idCardImage2) {
		this.idCardImage2 = idCardImage2;
	}
	public void setIdCardImage1(String idCardImage1) {
		this.idCardImage1 = idCardImage1;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public void setCustomsAddress(String customsAddress) {
		this.customsAddress = customsAddress;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setConsigneeFirstNameEN(String consigneeFirstNameEN) {
		this.consigneeFirstNameEN = consigneeFirstNameEN;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setAddressEN(String addressEN) {
		this.addressEN = addressEN;
	}
	public void setCustomsUserName(String customsUserName) {
		this.customsUserName = customsUserName;
	}
	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}
	public void setConsigneeLastName(String consigneeLastName) {
		this.consigneeLastName = consigneeLastName;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public void setConsigneeLastNameEN(String consigneeLastNameEN) {
		this.consigneeLastNameEN = consigneeLastNameEN;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
	public void setIdCardType(String idCardType) {
		this.idCardType = idCardType;
	}
	public void setConsigneeFirstName(String consigneeFirstName) {
		this.consigneeFirstName = consigneeFirstName;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	
}
