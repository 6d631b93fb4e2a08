/*
 * Builds a ModelItemDto from a member tree node, turning the node's id into its string form.
 */
package kd.fi.bcm.service.analysis.dto;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class MemberItemDto extends ModelItemDto {

	public MemberItemDto(IDNumberTreeNode node) {
		this(String.valueOf(node.getId()), node.getNumber(), node.getName());
	}

	public MemberItemDto(String id, String number, String name) {
		super(id, number, name);
	}

}
