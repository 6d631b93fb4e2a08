/*
 * Result whose payload is a list of Long ids, starting empty.
 */
package kd.fi.bcm.service.analysis.dto;

import java.util.ArrayList;
import java.util.List;

public class F7MemberResultDto extends ResultDto<List<Long>> {
	
	public F7MemberResultDto() {
		super.data=new ArrayList<>(0);
	}

}
