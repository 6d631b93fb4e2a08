/*
 * Result whose payload is a single display string, which stays null until set.
 */
package kd.fi.bcm.service.analysis.dto;

public class F7DisplayTextResultDto extends ResultDto<String>{
	
}
