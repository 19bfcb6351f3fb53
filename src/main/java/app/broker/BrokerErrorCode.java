/*
 * Lists the codes a broker call can end with, grouped into general, sign-in and membership,
 * machine, plan, REST protocol and two-factor cases. The static of method turns any exception from
 * a failed call into one of them. A code the broker sent itself takes priority; otherwise the
 * exception's type decides.
 */
package app.broker;

import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public enum BrokerErrorCode {
    NOT_IMPLEMENTED,
    BROKER_SESSION_TIMEOUT,
    SAVED_PASSWORD_DISABLED,
    //General Errors
    CONNECTION_ERROR,
    SERVER_ERROR,
    INVALID_ARGUMENT,
    INVALID_SERVICE_URI,
    INTERNAL_ERROR,
    SESSION_LIMIT_EXCEEDED,
    REQUEST_RATE_LIMIT_EXCEEDED,
    REQUEST_PENDING,
    // Authentication Errors/Membership Errors
    AUTHENTICATION_FAILED,
    ACCOUNT_LOCKED,
    ACCOUNT_INACTIVE,
    PASSWORD_EXPIRED,
    MEMBERSHIP_INVALID,
    MEMBERSHIP_INACTIVE,
    MEMBERSHIP_SUSPENDED,
    MEMBERSHIP_DELETED,
    MEMBER_INVALID,
    MEMBER_INACTIVE,
    MEMBER_SUSPENDED,
    MEMBER_DELETED,
    COMPANY_INVALID,
    COMPANY_SUSPENDED,
    COMPANY_DELETED,
    MACHINE_DELETED,
    MACHINE_NOT_ACTIVE,
    SHARED_ACCESS_REGRANTED,
    SHARED_ACCESS_REVOKED,
    MACHINE_NAME_DELETED,
    MACHINE_NAME_NOT_ACTIVE,
    MACHINE_RESTRICTED_ACCESS_TIMES,
    MACHINE_NOT_AUTHORIZED,
    MACHINE_SECURITY_REASONS,
    MACHINE_NOT_SHARED,
    MACHINE_LOCKED,
    MACHINE_BLOCKED,
    MACHINE_OFFLINE,
    VIEWER_BLOCKED,
    MACHINE_IN_SESSION,
    MACHINE_INCOMPATIBLE,
    MACHINE_UNCONFIGURED,
    MACHINE_NEEDS_UPGRADE,
    MACHINE_NEEDS_OTP,

    NO_PLAN,
    PLAN_EXPIRED,
    CORP_PLAN_EXPIRED,
    ACCESS_DENIED,
    OPERATION_NOT_ALLOWED,

    //REST API
    METHOD_NOT_ALLOWED,
    RESPONSE_TYPE_NOT_SUPPORTED,
    CONTENT_TYPE_NOT_SUPPORTED,
    USER_AGENT_NOT_SUPPORTED,
    CONTENT_LENGTH_REQUIRED,
    CONTENT_LENGTH_EXCEEDED,

    MEMBER_EXISTS,
    //TWO FACTOR AUTH
    INCORRECT_LOGIN_OTP,
    REQUIRE_LOGIN_OTP,
    PHONE_NUMBER_REQUIRED,
    INCORRECT_OTP_COUNT_EXCEEDED,
    ;

    BrokerErrorCode() {

    }

    /** The code a failed broker call records: the broker's own, else by the kind of failure. */
    public static BrokerErrorCode of(Exception e) {
        // A bad-response exception already carries the code parsed from the broker's reply, so
        // that code is returned unchanged rather than being reclassified.
        if (e instanceof BrokerRestClient$BadResponseException) return ((BrokerRestClient$BadResponseException) e).errorCode;
        // HttpURLConnection reports an HTTP 404 or 410 status from getInputStream as
        // FileNotFoundException, so a missing endpoint counts as a server error.
        if (e instanceof FileNotFoundException) return SERVER_ERROR;
        // A DNS failure or a refused connection means the broker was never reached. Anything else,
        // such as a socket timeout or a runtime exception, falls to INTERNAL_ERROR. A null
        // argument also lands there, because every instanceof test is false for null.
        return e instanceof UnknownHostException || e instanceof ConnectException ? CONNECTION_ERROR : INTERNAL_ERROR;
    }
}
