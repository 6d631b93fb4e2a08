/*
 * Generic result that adds a typed data payload to BaseResultDto. The field is protected, so
 * subclasses set it directly in their constructors.
 */
package kd.fi.bcm.service.analysis.dto;

// 通用返回数据处理
public class ResultDto<T> extends BaseResultDto {

	protected T data;

	public ResultDto() {
		super();
	}

	public ResultDto(String lastUpdateVersion) {
		super(lastUpdateVersion);
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
