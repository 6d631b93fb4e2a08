/*
 * Result whose payload is one DimAndMeasureItemDto, created empty; the add methods forward to it
 * and the size setters replace its lists.
 */
package kd.fi.bcm.service.analysis.dto;

import java.util.ArrayList;

public class DimAndMeasureResultDto extends ResultDto<DimAndMeasureItemDto> {

	public DimAndMeasureResultDto() {
		super.data = new DimAndMeasureItemDto();
	}

	/**
	 * Swaps in a fresh list presized for size entries and drops any dimensions already added, so
	 * call it before addDim.
	 */
	public void setDimSize(int size) {
		data.dimensions = new ArrayList<>(size);
	}

	public void addDim(String id, String number, String name, boolean isSysDimension) {
		getData().addDim(id, number, name, isSysDimension);
	}

	public void addMeasure(String id, String number, String name, boolean isSysDimension, String memberType,
			String dataType) {
		getData().addMeasure(id, number, name, isSysDimension, memberType, dataType);
	}

	/**
	 * Same as setDimSize, but for measures; call it before addMeasure.
	 */
	public void setMeasureSize(int size) {
		data.measures = new ArrayList<>(size);
	}

}
