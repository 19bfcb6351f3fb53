/*
 * Turns an error reply from the broker's REST interface into a checked exception that carries the
 * reply's text and a typed error code. The constructor compares the broker's code string against a
 * fixed set of names, one after another, and stores the first matching BrokerErrorCode. Callers
 * can then branch on errorCode instead of parsing strings, while message keeps the broker's own
 * wording for logs or display.
 */
package com.rallaro.BrokerRestClient;

import app.broker.BrokerErrorCode;

/**
 * Class to handle broker errors
 */
public class BrokerRestClient$BadResponseException extends Exception {
	/**
	 * The broker's explanatory text. It is kept in this public field and not passed to the
	 * Exception constructor, so getMessage() on this exception returns null and readers must use
	 * this field instead.
	 */
	public final String message;
	/**
	 * Typed form of the broker's code string. The constructor sets it on every path and falls back
	 * to INTERNAL_ERROR for any unrecognised string, so it is never null once the object is built.
	 */
	public final BrokerErrorCode errorCode;

	/**
	 * errorCode must not be null, because the first equals call is made on it and would throw
	 * NullPointerException. Matching is exact and case-sensitive, so "notimplemented", or
	 * "NotImplemented" with surrounding spaces, ends up as INTERNAL_ERROR.
	 */
	public BrokerRestClient$BadResponseException(String errorCode, String message) {
		// Stored exactly as given, with no check for null or empty text.
		this.message = message;
		// Some broker names differ from the enum names: MissingContentLength gives
		// CONTENT_LENGTH_REQUIRED, MaxMessageLengthExceeded gives CONTENT_LENGTH_EXCEEDED,
		// IncorrectVerificationCode gives INCORRECT_LOGIN_OTP and PhoneNumberNotAvailable gives
		// PHONE_NUMBER_REQUIRED. Both VerificationCodeRequired and AuthenticatorTfaRequired map to
		// REQUIRE_LOGIN_OTP. To support a new code, add an else-if branch before the final else;
		// any string that reaches that else, such as "Unknown", becomes INTERNAL_ERROR.
		if (errorCode.equals("NotImplemented"))
			this.errorCode = BrokerErrorCode.NOT_IMPLEMENTED;
		else if (errorCode.equals("InvalidArgument"))
			this.errorCode = BrokerErrorCode.INVALID_ARGUMENT;
		else if (errorCode.equals("InvalidServiceURI"))
			this.errorCode = BrokerErrorCode.INVALID_SERVICE_URI;
		else if (errorCode.equals("SessionLimitExceeded"))
			this.errorCode = BrokerErrorCode.SESSION_LIMIT_EXCEEDED;
		else if (errorCode.equals("RequestRateLimitExceeded"))
			this.errorCode = BrokerErrorCode.REQUEST_RATE_LIMIT_EXCEEDED;
		else if (errorCode.equals("RequestPending"))
			this.errorCode = BrokerErrorCode.REQUEST_PENDING;
		else if (errorCode.equals("AuthenticationFailed"))
			this.errorCode = BrokerErrorCode.AUTHENTICATION_FAILED;
		else if (errorCode.equals("AccountLocked"))
			this.errorCode = BrokerErrorCode.ACCOUNT_LOCKED;
		else if (errorCode.equals("AccountInactive"))
			this.errorCode = BrokerErrorCode.ACCOUNT_INACTIVE;
		else if (errorCode.equals("PasswordExpired"))
			this.errorCode = BrokerErrorCode.PASSWORD_EXPIRED;
		else if (errorCode.equals("MembershipInvalid"))
			this.errorCode = BrokerErrorCode.MEMBERSHIP_INVALID;
		else if (errorCode.equals("MembershipInactive"))
			this.errorCode = BrokerErrorCode.MEMBERSHIP_INACTIVE;
		else if (errorCode.equals("MembershipSuspended"))
			this.errorCode = BrokerErrorCode.MEMBERSHIP_SUSPENDED;
		else if (errorCode.equals("MembershipDeleted"))
			this.errorCode = BrokerErrorCode.MEMBERSHIP_DELETED;
		else if (errorCode.equals("MemberInvalid"))
			this.errorCode = BrokerErrorCode.MEMBER_INVALID;
		else if (errorCode.equals("MemberInactive"))
			this.errorCode = BrokerErrorCode.MEMBER_INACTIVE;
		else if (errorCode.equals("MemberSuspended"))
			this.errorCode = BrokerErrorCode.MEMBER_SUSPENDED;
		else if (errorCode.equals("MemberDeleted"))
			this.errorCode = BrokerErrorCode.MEMBER_DELETED;
		else if (errorCode.equals("CompanyInvalid"))
			this.errorCode = BrokerErrorCode.COMPANY_INVALID;
		else if (errorCode.equals("CompanySuspended"))
			this.errorCode = BrokerErrorCode.COMPANY_SUSPENDED;
		else if (errorCode.equals("CompanyDeleted"))
			this.errorCode = BrokerErrorCode.COMPANY_DELETED;
		else if (errorCode.equals("MachineDeleted"))
			this.errorCode = BrokerErrorCode.MACHINE_DELETED;
		else if (errorCode.equals("MachineNotActive"))
			this.errorCode = BrokerErrorCode.MACHINE_NOT_ACTIVE;
		else if (errorCode.equals("SharedAccessRegranted"))
			this.errorCode = BrokerErrorCode.SHARED_ACCESS_REGRANTED;
		else if (errorCode.equals("SharedAccessRevoked"))
			this.errorCode = BrokerErrorCode.SHARED_ACCESS_REVOKED;
		else if (errorCode.equals("MachineNameDeleted"))
			this.errorCode = BrokerErrorCode.MACHINE_NAME_DELETED;
		else if (errorCode.equals("MachineNameNotActive"))
			this.errorCode = BrokerErrorCode.MACHINE_NAME_NOT_ACTIVE;
		else if (errorCode.equals("MachineRestrictedAccessTimes"))
			this.errorCode = BrokerErrorCode.MACHINE_RESTRICTED_ACCESS_TIMES;
		else if (errorCode.equals("MachineNotAuthorized"))
			this.errorCode = BrokerErrorCode.MACHINE_NOT_AUTHORIZED;
		else if (errorCode.equals("MachineSecurityReasons"))
			this.errorCode = BrokerErrorCode.MACHINE_SECURITY_REASONS;
		else if (errorCode.equals("MachineNotShared"))
			this.errorCode = BrokerErrorCode.MACHINE_NOT_SHARED;
		else if (errorCode.equals("MachineLocked"))
			this.errorCode = BrokerErrorCode.MACHINE_LOCKED;
		else if (errorCode.equals("MachineBlocked"))
			this.errorCode = BrokerErrorCode.MACHINE_BLOCKED;
		else if (errorCode.equals("MachineOffline"))
			this.errorCode = BrokerErrorCode.MACHINE_OFFLINE;
		else if (errorCode.equals("ViewerBlocked"))
			this.errorCode = BrokerErrorCode.VIEWER_BLOCKED;
		else if (errorCode.equals("MachineInSession"))
			this.errorCode = BrokerErrorCode.MACHINE_IN_SESSION;
		else if (errorCode.equals("MachineIncompatible"))
			this.errorCode = BrokerErrorCode.MACHINE_INCOMPATIBLE;
		else if (errorCode.equals("MachineUnconfigured"))
			this.errorCode = BrokerErrorCode.MACHINE_UNCONFIGURED;
		else if (errorCode.equals("MachineNeedsUpgrade"))
			this.errorCode = BrokerErrorCode.MACHINE_NEEDS_UPGRADE;
		else if (errorCode.equals("MachineNeedsOTP"))
			this.errorCode = BrokerErrorCode.MACHINE_NEEDS_OTP;
		else if (errorCode.equals("NoPlan"))
			this.errorCode = BrokerErrorCode.NO_PLAN;
		else if (errorCode.equals("PlanExpired"))
			this.errorCode = BrokerErrorCode.PLAN_EXPIRED;
		else if (errorCode.equals("CorpPlanExpired"))
			this.errorCode = BrokerErrorCode.CORP_PLAN_EXPIRED;
		else if (errorCode.equals("AccessDenied"))
			this.errorCode = BrokerErrorCode.ACCESS_DENIED;
		else if (errorCode.equals("OperationNotAllowed"))
			this.errorCode = BrokerErrorCode.OPERATION_NOT_ALLOWED;
		else if (errorCode.equals("MethodNotAllowed"))
			this.errorCode = BrokerErrorCode.METHOD_NOT_ALLOWED;
		else if (errorCode.equals("ResponseTypeNotSupported"))
			this.errorCode = BrokerErrorCode.RESPONSE_TYPE_NOT_SUPPORTED;
		else if (errorCode.equals("ContentTypeNotSupported"))
			this.errorCode = BrokerErrorCode.CONTENT_TYPE_NOT_SUPPORTED;
		else if (errorCode.equals("UserAgentNotSupported"))
			this.errorCode = BrokerErrorCode.USER_AGENT_NOT_SUPPORTED;
		else if (errorCode.equals("MissingContentLength"))
			this.errorCode = BrokerErrorCode.CONTENT_LENGTH_REQUIRED;
		else if (errorCode.equals("MaxMessageLengthExceeded"))
			this.errorCode = BrokerErrorCode.CONTENT_LENGTH_EXCEEDED;
		else if (errorCode.equals("MemberExists"))
			this.errorCode = BrokerErrorCode.MEMBER_EXISTS;
		else if (errorCode.equals("IncorrectVerificationCode"))
			this.errorCode = BrokerErrorCode.INCORRECT_LOGIN_OTP;
		else if (errorCode.equals("VerificationCodeRequired") || errorCode.equals("AuthenticatorTfaRequired"))
			this.errorCode = BrokerErrorCode.REQUIRE_LOGIN_OTP;
		else if (errorCode.equals("PhoneNumberNotAvailable"))
			this.errorCode = BrokerErrorCode.PHONE_NUMBER_REQUIRED;
		else if (errorCode.equals("IncorrectAttemptsExceeded"))
			this.errorCode = BrokerErrorCode.INCORRECT_OTP_COUNT_EXCEEDED;
		else
			this.errorCode = BrokerErrorCode.INTERNAL_ERROR;
	}
}
