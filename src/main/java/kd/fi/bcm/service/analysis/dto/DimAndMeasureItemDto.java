/*
 * Collects the dimension items and measure items of one result into two lists of DimItemDto. Each
 * list starts empty; addDim and addMeasure build an item and append it, and the setters replace a
 * whole list. The getters return the live lists, so changes made through them change this object.
 */
package kd.fi.bcm.service.analysis.dto;

import java.util.ArrayList;
import java.util.List;

public class DimAndMeasureItemDto {
	protected List<DimItemDto> dimensions = new ArrayList<>(0);
	protected List<DimItemDto> measures = new ArrayList<>(0);

	public DimAndMeasureItemDto() {
	}

	public void addDim(String id, String number, String name, boolean isSysDimension) {
		this.dimensions.add(new DimItemDto(id, number, name, isSysDimension));

	}

	/**
	 * Unlike addDim, the measure keeps the caller's memberType, and its dataType is mapped to a
	 * label by the DimItemDto constructor.
	 */
	public void addMeasure(String id, String number, String name, boolean isSysDimension, String memberType,
			String dataType) {
		this.measures.add(new DimItemDto(id, number, name, isSysDimension, memberType, dataType));
	}

	public List<DimItemDto> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<DimItemDto> dimensions) {
		this.dimensions = dimensions;
	}

	public List<DimItemDto> getMeasures() {
		return measures;
	}

	public void setMeasures(List<DimItemDto> measures) {
		this.measures = measures;
	}

}
