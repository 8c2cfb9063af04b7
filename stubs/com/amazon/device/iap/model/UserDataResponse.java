/*
 * Stand-in for the Amazon Appstore SDK's UserDataResponse, the answer to getUserData.
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId requestId;
	private final RequestStatus requestStatus;
	private final UserData userData;

	public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
		this.requestId = requestId;
		this.requestStatus = requestStatus;
		this.userData = userData;
	}

	/**
	 * There is no getRequestId here, unlike Amazon's response.
	 */
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}

	@Override
	public String toString() {
		return "UserDataResponse " + requestId + " " + requestStatus;
	}
}
