/*
 * An immutable id, number and name triple; all three are stored as given, so null values pass
 * through unchanged.
 */
package kd.fi.bcm.service.analysis.dto;

public class ModelItemDto {

	private final String id;
	private final String number;
	private final String name;

	public ModelItemDto(String id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

}
