/*
 * Records one vehicle entry tied to a user name: a numeric id, the VIN, a description, and for
 * each of year, make, model, sub-model and engine both a display string and an integer code. Every
 * field is public and has a getter and setter, and toString prints all fourteen.
 */
package com.seldenix.vinscanner.data;

public class VehicleHistory {
	public int id;
	public String userName;
	/**
	 * Each text field and its integer code are stored separately; nothing here keeps a name in
	 * step with its code.
	 */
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
	/**
	 * The VIN is stored as given, with no length or format check here.
	 */
	public String vin;
	
	/**
	 * Leaves every int at 0 and every String null, so a 0 code cannot be told apart from an unset
	 * one.
	 */
	public VehicleHistory() {}

	/**
	 * Takes fourteen positional arguments in field order. Because String and int arguments
	 * alternate, swapping two Strings, such as model and subModel, or two ints still compiles and
	 * stores values in the wrong fields.
	 */
	public VehicleHistory(int id, String userName, String year, int yearCode,
			String make, int makeCode, String model, int modelCode,
			String subModel, int subModelCode, String engine, int engineCode,
			String description, String vin) {
		this.id = id;
		this.userName = userName;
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
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	@Override
	public String toString() {
		// Prints every field in declaration order, with null strings shown as null.
		return "VehicleHistory [id=" + id + ", userName=" + userName
				+ ", year=" + year + ", yearCode=" + yearCode + ", make="
				+ make + ", makeCode=" + makeCode + ", model=" + model
				+ ", modelCode=" + modelCode + ", subModel=" + subModel
				+ ", subModelCode=" + subModelCode + ", engine=" + engine
				+ ", engineCode=" + engineCode + ", description="
				+ description + ", vin=" + vin + "]";
	}
}
