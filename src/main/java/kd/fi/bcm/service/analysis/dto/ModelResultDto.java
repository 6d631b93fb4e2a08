/*
 * Result holding a list of ModelItemDto, each built from an id, number and name.
 */
package kd.fi.bcm.service.analysis.dto;

import java.util.ArrayList;
import java.util.List;

public class ModelResultDto extends ResultDto<List<ModelItemDto>> {
	public ModelResultDto() {
		super.data = new ArrayList<>(0);
	}

	/**
	 * Replaces the list with a presized empty one and drops earlier models, so call it before
	 * addModel.
	 */
	public void setModelSize(int size) {
		data = new ArrayList<>(size);
	}

	public void addModel(String id, String number, String name) {
		data.add(new ModelItemDto(id, number, name));
	}

}
