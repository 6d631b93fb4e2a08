/*
 * Result carrying a list of MemberItemDto, plus total level and total page counts that default to
 * 0. Members are added either from an IDNumberTreeNode or from an id, number and name.
 */
package kd.fi.bcm.service.analysis.dto;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class MemberResultDto extends ResultDto<List<MemberItemDto>> {

	private int totalLevel;

	private int totalPage;

	public MemberResultDto() {
		super.data = new ArrayList<>(0);
	}

	/**
	 * Hands the version to the base class first, then starts the member list empty.
	 */
	public MemberResultDto(String lastUpdateVersion) {
		super(lastUpdateVersion);
		super.data = new ArrayList<>(0);
	}

	/**
	 * Replaces the list with a presized empty one and discards members already added, so call it
	 * before addData.
	 */
	public void setDataSize(int size) {
		data = new ArrayList<>(size);
	}

	public void addData(IDNumberTreeNode node) {
		data.add(new MemberItemDto(node));
	}

	public void addData(String id, String number, String name) {
		data.add(new MemberItemDto(id, number, name));
	}

	public int getTotalLevel() {
		return totalLevel;
	}

	public void setTotalLevel(int totalLevel) {
		this.totalLevel = totalLevel;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

}
