/*
 * A plain mutable result bean whose fields can all be set after construction, with a no-argument
 * constructor and a version-only constructor.
 */
package kd.fi.bcm.service.analysis.dto;

/**
 * The envelope of every analysis result: error code (0 for success), error message and the
 * caller's data version.
 */
public class BaseResultDto {

	/**
	 * Defaults to 0 when never set, which the envelope treats as success, so every failure path
	 * must set a code explicitly.
	 */
	private int errorCode;
	private String errorMsg;
	private String lastUpdateVersion;

	public BaseResultDto() {
	}

	/**
	 * Fills only the version; errorCode stays 0 and errorMsg stays null.
	 */
	public BaseResultDto(String lastUpdateVersion) {
		this.lastUpdateVersion = lastUpdateVersion;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getLastUpdateVersion() {
		return lastUpdateVersion;
	}

	public void setLastUpdateVersion(String lastUpdateVersion) {
		this.lastUpdateVersion = lastUpdateVersion;
	}

}
