/*
 * Carries one resource type's settings between layers as a plain mutable bean. It holds a name and
 * remark, daily and weekly hours, three integer type ids each paired with a separate String field,
 * the resource type id and code, and the last modifier's id, name and date. No setter validates or
 * derives anything, so every field holds exactly what the caller last stored.
 */
package com.galnevia.process.system.resourcetypeview.vo;

public class ResourceTypeViewVO{
		private String name;	
		private String remark;	
		/**
		 * Daily and weekly hours are stored independently; nothing ties hoursofWeek to hoursofDay,
		 * so callers must keep the two consistent themselves.
		 */
		private double hoursofDay;	
		private double hoursofWeek;	
		/**
		 * The three id fields default to 0 until set, and each has a companion String field that
		 * is not updated when the id changes, so setting financeTypeId to 5 leaves
		 * financeTypeIdName as it was.
		 */
		private int financeTypeId;	
		private int errandfinancetypeid;	
		private int vehiclefinancetypeid;	
		/**
		 * Kept as a String, so no date format is enforced here.
		 */
		private String modifyDate;	
		private String modifyPersonName;	
		private int modifyPerson;	
		private int resourceTypeId;
		private String financeTypeIdName;
		private String errandfinancetypeidName;
		private String vehiclefinancetypeidName;
		/**
		 * The other String fields start as null, but this one starts empty, so getResourceTypeCode
		 * on a freshly built object returns an empty string rather than null.
		 */
		private String resourceTypeCode="";
			
		public String getName(){
			return this.name;
		}
		public String getResourceTypeCode() {
			return resourceTypeCode;
		}
		public void setResourceTypeCode(String resourceTypeCode) {
			this.resourceTypeCode = resourceTypeCode;
		}
		public void setName(String name){
			this.name = name;
		}
		public String getRemark(){
			return this.remark;
		}
		public void setRemark(String remark){
			this.remark = remark;
		}
		public double getHoursofDay(){
			return this.hoursofDay;
		}
		public void setHoursofDay(double hoursofDay){
			this.hoursofDay = hoursofDay;
		}
		public double getHoursofWeek(){
			return this.hoursofWeek;
		}
		public void setHoursofWeek(double hoursofWeek){
			this.hoursofWeek = hoursofWeek;
		}
		public int getFinanceTypeId(){
			return this.financeTypeId;
		}
		public void setFinanceTypeId(int financeTypeId){
			this.financeTypeId = financeTypeId;
		}		
		public String getModifyDate(){
			return this.modifyDate;
		}
		public void setModifyDate(String modifyDate){
			this.modifyDate = modifyDate;
		}
		public String getModifyPersonName(){
				return this.modifyPersonName;
		}
		public void setModifyPersonName(String modifyPersonName){
			this.modifyPersonName = modifyPersonName;
		}
		public int getResourceTypeId(){
			return this.resourceTypeId;
		}
		public void setResourceTypeId(int resourceTypeId){
			this.resourceTypeId = resourceTypeId;
		}
		public String getFinanceTypeIdName() {
			return financeTypeIdName;
		}
		public int getModifyPerson() {
			return modifyPerson;
		}
		public void setFinanceTypeIdName(String financeTypeIdName) {
			this.financeTypeIdName = financeTypeIdName;
		}
		public void setModifyPerson(int modifyPerson) {
			this.modifyPerson = modifyPerson;
		}
		public int getErrandfinancetypeid() {
			return errandfinancetypeid;
		}
		public void setErrandfinancetypeid(int errandfinancetypeid) {
			this.errandfinancetypeid = errandfinancetypeid;
		}
		public int getVehiclefinancetypeid() {
			return vehiclefinancetypeid;
		}
		public void setVehiclefinancetypeid(int vehiclefinancetypeid) {
			this.vehiclefinancetypeid = vehiclefinancetypeid;
		}
		public String getVehiclefinancetypeidName() {
			return vehiclefinancetypeidName;
		}
		public void setVehiclefinancetypeidName(String vehiclefinancetypeidName) {
			this.vehiclefinancetypeidName = vehiclefinancetypeidName;
		}
		public String getErrandfinancetypeidName() {
			return errandfinancetypeidName;
		}
		public void setErrandfinancetypeidName(String errandfinancetypeidName) {
			this.errandfinancetypeidName = errandfinancetypeidName;
		}
}
