/*
 * Describes one dimension or measure by id, number and name, plus three derived labels: a data
 * type, a member type, and a necessity set from the system-dimension flag. Dimensions get fixed
 * labels; measures take a member type and have their data type index mapped to a label.
 */
package kd.fi.bcm.service.analysis.dto;

import kd.fi.bcm.common.enums.DataTypeEnum;

public class DimItemDto {

	private String id;
	private String number;
	private String name;
	private String dataType;
	private String memberType;
	private String necessity;

	/**
	 * Plain dimensions always get data type STRING and member type DIMENSION; only the necessity
	 * depends on the flag.
	 */
	public DimItemDto(String id, String number, String name, boolean isSysDimension) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.dataType = "STRING";
		this.memberType = "DIMENSION";
		// System dimensions are Indispensable, and all others are RootRepresented.
		this.necessity = isSysDimension ? "Indispensable" : "RootRepresented";
	}

	public DimItemDto(String id, String number, String name, boolean isSysDimension, String memberType,
			String dataType) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.memberType = memberType;
		this.necessity = isSysDimension ? "Indispensable" : "RootRepresented";
		// Checks the incoming index against three DataTypeEnum indexes in turn: TXT gives STRING,
		// DATETP gives DATETIME and ENUMTP gives ENUM. Any other value falls through to NUMBER,
		// and so does null, because equals(null) is false.
		if (DataTypeEnum.TXT.getOIndex().equals(dataType)) {
			this.dataType = "STRING";
		} else if (DataTypeEnum.DATETP.getOIndex().equals(dataType)) {
			this.dataType = "DATETIME";
		} else if (DataTypeEnum.ENUMTP.getOIndex().equals(dataType)) {
			this.dataType = "ENUM";
		} else {
			this.dataType = "NUMBER";
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getNecessity() {
		return necessity;
	}

	public void setNecessity(String necessity) {
		this.necessity = necessity;
	}

}
