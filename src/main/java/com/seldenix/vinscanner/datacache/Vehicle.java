/*
 * Holds one cached vehicle as plain data: an id, then year, make, model, sub-model and engine,
 * each as a display string paired with an int code, plus description, VIN and the owning group id.
 * Fields are public and also have getters and setters, so both paths read and change the same
 * state. Nothing checks the values.
 */
package com.seldenix.vinscanner.datacache;

public class Vehicle {
	
	public int vehicleId;
	public String year;
	public int yearCode;
	public String make;
	public int makeCode;
	public String model;
	public int modelCode;
	public String subModel;
	public int subModelCode;
	public String engine;
	public int engineCode;
	public String description;
	public String vin;
	public int groupId;
	

	
	/**
	 * Leaves every int field at 0 and every String null until setters or direct assignment fill
	 * them.
	 */
	public Vehicle() {
		
	}
	/**
	 * Copies each argument into the field of the same name without any checks.
	 */
	public Vehicle(int vehicleId, String year, int yearCode,
			String make, int makeCode, String model, int modelCode, String subModel,
			int subModelCode, String engine, int engineCode,
			String description, String vin,int groupId) {
		super();
		this.vehicleId = vehicleId;
		this.year = year;
		this.yearCode = yearCode;
		this.make = make;
		this.makeCode = makeCode;
		this.model = model;
		this.modelCode = modelCode;
		this.subModel = subModel;
		this.subModelCode = subModelCode;
		this.engine = engine;
		this.engineCode = engineCode;
		this.description = description;
		this.vin = vin;
		this.groupId = groupId;
	}



	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getYearCode() {
		return yearCode;
	}

	public void setYearCode(int yearCode) {
		this.yearCode = yearCode;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public int getMakeCode() {
		return makeCode;
	}

	public void setMakeCode(int makeCode) {
		this.makeCode = makeCode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getModelCode() {
		return modelCode;
	}

	public void setModelCode(int modelCode) {
		this.modelCode = modelCode;
	}

	public String getSubModel() {
		return subModel;
	}

	public void setSubModel(String subModel) {
		this.subModel = subModel;
	}

	public int getSubModelCode() {
		return subModelCode;
	}

	public void setSubModelCode(int subModelCode) {
		this.subModelCode = subModelCode;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public int getEngineCode() {
		return engineCode;
	}

	public void setEngineCode(int engineCode) {
		this.engineCode = engineCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	
	
	/**
	 * Lists every field in declaration order under a ServerVehicle label, printing null for unset
	 * strings.
	 */
	@Override
	public String toString() {
		return "ServerVehicle [vehicleId=" + vehicleId + ", year=" + year
				+ ", yearCode=" + yearCode + ", make=" + make + ", makeCode="
				+ makeCode + ", model=" + model + ", modelCode=" + modelCode
				+ ", subModel=" + subModel + ", subModelCode=" + subModelCode
				+ ", engine=" + engine + ", engineCode=" + engineCode
				+ ", description=" + description + ", vin=" + vin + ", groupId="
				+ groupId + "]";
	}
	

}
