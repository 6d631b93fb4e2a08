/*
 * Result payload of string rows, each row a list of strings, starting as an empty table.
 */
package kd.fi.bcm.service.analysis.dto;

import java.util.ArrayList;
import java.util.List;

public class DataResultDto extends ResultDto<List<List<String>>> {

	public DataResultDto() {
		super.data = new ArrayList<>(0);
	}
}
