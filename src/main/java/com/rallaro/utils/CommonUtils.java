package com.rallaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import session.LogoutHandler;
import app.input.SingletonAction;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import app.broker.BrokerErrorCode;
import app.broker.DialogTextKey;
import app.broker.SessionEndReason;
import util.StringUtils;
import app.log.Logger2;

/**
 * Class CommonUtils is a helper class for various common operations.
 * 
 */
public abstract class CommonUtils {

	public static RallaRoApplication app; // Handle to main application
	public static SharedPreferences prefs;		// Handle to shared preferences
	public static SingletonAction mediaManager;
	public static LogoutHandler sessionManager;

	/**
	 * Turns every match of searchFor in the text view into a link to ecode,
	 * shown without underline.
	 * 
	 * @param ecode
	 * @param searchFor
	 * @param textViewToFormat
	 */
	public static void linkify(String ecode, String searchFor,
			TextView textViewToFormat) {

		// searchFor is tested here as plain text but compiled below as a regular expression, so
		// regex metacharacters in it change what gets linked.
		if ((null == textViewToFormat)
				|| !textViewToFormat.getText().toString().contains(searchFor))
			return;

		// Accepts every match, and the transform filter ignores the matched text, so every hit
		// links to ecode itself. The empty scheme leaves ecode unprefixed.
		Linkify.MatchFilter matchFilter = new lMatchFilter();
		Linkify.TransformFilter transformFilter = new lTransformFilter(ecode);
		Linkify.addLinks(textViewToFormat, Pattern.compile(searchFor), "",
				matchFilter, transformFilter);

		// This trick will remove underline
		replaceUrlSpans(textViewToFormat);
	}

	/**
	 * Shows if there is a saved password or not
	 * 
	 * @return
	 */
	public static boolean isPasswordSaved() {
		// Only the exact string "True" counts as saved. A missing key or any other value reads as
		// false.
		return (prefs.getString("IS_PASSWORD_SAVED", "False"))
				.equals("True");
	}

	/**
	 * set true if the password is saved
	 * 
	 * @param isPasswordSaved
	 */
	public static void setPasswordSaved(boolean isPasswordSaved) {
		Editor editor = prefs.edit();
		if (isPasswordSaved)
			editor.putString("IS_PASSWORD_SAVED", "True");
		else
			editor.putString("IS_PASSWORD_SAVED", "False");
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}
	
	/**
	 * Shows if biometrics are enabled or not
	 * 
	 * @return
	 */
	public static boolean isBiometricsEnabled() {
		return prefs.getBoolean("IS_BIOMETRICS_ENABLED", false);
	}
	
	/**
	 * Sets boolean value of biometrics enabled
	 * 
	 * @param isBiometricsEnabled
	 */
	public static void setBiometricsEnabled(boolean isBiometricsEnabled) {
		Editor editor = prefs.edit();
		editor.putBoolean("IS_BIOMETRICS_ENABLED", isBiometricsEnabled);
		editor.commit();
	}
	
	/**
	 * get the last seen user email. 
	 * 
	 * @return
	 */
	public static String getUserEmail() {
		return prefs.getString("USER_EMAIL", "");
	}
	
	/**
	 * Sets the email of the last logged in user.
	 * 
	 * @param email
	 */
	public static void setUserEmail(String email) {
		Editor editor = prefs.edit();
		editor.putString("USER_EMAIL", email);
		editor.commit();
	}
	
	/**
	 * Check the local pref if the user wants to show the gesture help at app
	 * start up. default to be true
	 * 
	 * @return true for show gesture help on startup.
	 */
	public static boolean shouldShowGestureHelp() {
		// Defaults to showing. Only the exact string "False" turns it off, so any other stored
		// value still means show.
		return !(prefs.getString("SHOW_GESTURE_HELP", "True")).equals("False");
	}

	/**
	 * Set the local preference if the user wants to show the gesture help at app
	 * start up
	 * 
	 */
	public static void setShowGestureHelp(boolean showGestureHelp) {
		Editor editor = prefs.edit();
		if (showGestureHelp)
			editor.putString("SHOW_GESTURE_HELP", "True");
		else
			editor.putString("SHOW_GESTURE_HELP", "False");
		editor.commit();
	}
	

	/**
	 * Check the local preference on whether to show mouse or not
	 * 
	 * @return True for show mouse, false otherwise
	 */
	public static boolean shouldShowMouse() {
		// Same rule as the gesture help flag: anything but "False", including a missing key, means
		// show the mouse.
		return !(prefs.getString("USER_SHOW_MOUSE", "True")).equals("False");
	}

	/**
	 * Set the local preference on whether to show mouse or not
	 * 
	 * @param showMouse
	 *            True for showing mouse, false otherwise
	 */
	public static void setShowMouse(boolean showMouse) {
		Editor editor = prefs.edit();

		if (showMouse)
			editor.putString("USER_SHOW_MOUSE", "True");
		else
			editor.putString("USER_SHOW_MOUSE", "False");

		editor.commit();
	}

	/**
	 * Maps every match to the same fixed target, whatever text was matched.
	 */
	private static class lTransformFilter implements
			Linkify.TransformFilter {

		private String mUri;

		lTransformFilter(String ecode) {
			mUri = ecode;
		}

		@Override
		public String transformUrl(Matcher match, String url) {
			return mUri;
		}
	}

	public static void applyUserLocale() {

		// An empty string means the user never picked a locale.
		String locale = prefs.getString("USER_LOCALE", "");
		if ("".equals(locale)) {
			// just apply the default OS locale
			RallaRoApplication.instance.setAppLocale(Locale.getDefault());
		} else {
			// use the saved original OS locale, we must be in Login
			InputHelper.resetToDefaultLocale();
		}
	}

	private static class lMatchFilter implements Linkify.MatchFilter {

		@Override
		public boolean acceptMatch(CharSequence s, int start, int end) {
			return true;
		}
	}

	public static void replaceUrlSpans(TextView view) {
		// The cast requires the view's text to be Spannable, which holds once Linkify has added
		// links to it.
		Spannable s = (Spannable) view.getText();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

		for (URLSpan span : spans) {
			// Start and end are read before removal, because a removed span no longer reports its
			// range.
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);

			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}

		// Setting the text again makes the view redraw with the new spans.
		view.setText(s);
	}

	/**
	 * A span configured to remove the underline of its text.
	 * 
	 */
	private static class URLSpanNoUnderline extends URLSpan {

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Must follow super, which turns the underline on.
			ds.setUnderlineText(false);
			ds.linkColor = Color.WHITE;
		}
	}

	/**
	 * Gets the user display value of the resolution to fall back to.
	 * 
	 * @param userResolutionDisplayValues
	 * @param currentResolution
	 * @param selectedResolution
	 * @return
	 */
	public static int selectFallbackValue(
			ArrayList<Integer> userResolutionDisplayValues,
			int currentResolution, int selectedResolution) {
		// With an empty list the result is 0, not a resolution value.
		if (userResolutionDisplayValues.size() == 0)
			return 0;

		if (userResolutionDisplayValues.contains(currentResolution))
			return currentResolution;
		else {
			// Returns the first entry that differs from the selection. For example, values [720,
			// 1080], current 900 and selected 720 give 1080. If every entry equals the selection,
			// the selection itself is returned.
			for (int i = 0; i < userResolutionDisplayValues.size(); i++) {
				if (!userResolutionDisplayValues.get(i).equals(
						selectedResolution)) {
					return userResolutionDisplayValues.get(i);
				}
			}
		}

		return selectedResolution;
	}

	/**
	 * Gets the device hash calculated from the Android ID of the device.
	 * 
	 * @return Hash string of the device. "" if fail to generate the hash.
	 */
	public static String getDeviceHash() {

		// A null ANDROID_ID yields "" rather than a hash.
		String imei = Settings.Secure.getString(RallaRoApplication.instance.getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (imei == null) {
			Logger2.warn("CommonUtils:generateHash: inputString is null, returning empty string");
			return "";
		} else {
			// Convert inputString to UTF8
			byte[] btInput = imei.getBytes(StandardCharsets.UTF_8);

			// Get MD5
			MessageDigest mdCrypt;
			try {
				mdCrypt = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException nsale) {
				Logger2.warn("CommonUtils:generateHash: NoSuchAlgorithmException");
				return "";
			}

			mdCrypt.update(btInput);

			// Do the MD5
			byte[] bytes = mdCrypt.digest();

			// MD5 yields 16 bytes, so hexLength is 32 and this check does not throw.
			int hexLength = bytes.length * 2;
			if (11 > hexLength) {
				throw new IllegalArgumentException(StringUtils.join(hexLength, "numDigitsRequired must be between 0 and "));
			}

			// Convert the results to Hex
			StringBuilder str = new StringBuilder(hexLength);
			for (byte b : bytes) {
				// The mask keeps each byte in 0..255, so it prints as exactly two hex digits.
				str.append(String.format(Locale.US, "%02x", b & 0xFF));
			}
			// Only the first 11 of the 32 hex characters are returned.
			return str.toString().substring(0, 11);
		}
	}

	/**
	 * The default server to use
	 * 
	 * @return String - the saved default server or the built-in one
	 */
	public static String getDefaultServer() {
		// Falls back to the built-in URL resource when no server has been saved.
		return prefs.getString("DEFAULT_SERVER",
				app.getString(R.string.g2P_URL));
	}

	/**
	 * This is the client info generated for the tablet product and phone product
	 * 
	 * @return String
	 */

	public static String getClientInfo() {
		// Builds semicolon-separated key=value pairs, e.g.
		// "OSName=Android;OSVersion=13;Device=Maker:Model;DeviceType=Phone;Language=en;ScreenSize=6.1;ScreenResolution=1080x2400;".
		StringBuilder clientInfo = new StringBuilder();
		// Locale.US forces a dot as the decimal separator whatever the device locale is.
		String sizestring = String.format(Locale.US, "%.1f",
				RallaRoApplication.instance.getScreenSizeInches());
		clientInfo.append("OSName=Android;");
		clientInfo.append("OSVersion=" + Build.VERSION.RELEASE
				+ ";");
		clientInfo.append("Device=" + Build.MANUFACTURER + ":"
				+ Build.MODEL + ";");
		clientInfo.append("DeviceType="
				+ (RallaRoApplication.instance.largeScreen.booleanValue() ? "Tablet;" : "Phone;"));
		clientInfo.append("Language=");
		checkLocale();
		// Always reports the language of Locale.US ("en"), not the user's locale.
		clientInfo.append(Locale.US.getLanguage());
		clientInfo.append(";ScreenSize=").append(sizestring);
		clientInfo.append(";ScreenResolution=");
		// Width comes from the application, while height is read from the default display.
		int width = RallaRoApplication.instance.getScreenWidth();
		Display display = ((WindowManager) RallaRoApplication.instance.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();

		// The smaller dimension always comes first, so the string does not depend on orientation.
		if (width < height)
			clientInfo.append(width).append("x").append(height).append(";");
		else
			clientInfo.append(height).append("x").append(width).append(";");
		Logger2.debug(clientInfo.toString());
		return clientInfo.toString();
	}

	/**
	 * Reads the user locale preference, falling back to the system locale.
	 * The result is not used.
	 */
	public static void checkLocale() {
		String workingLOCALE = prefs.getString("USER_LOCALE", "");

		if ("".equals(workingLOCALE)) {
			// No user preference of locale, so take the system one.
			workingLOCALE = Locale.getDefault().toString();
		}
	}

	/**
	 * get the error message from the Broker Connection code returned.
	 * 
	 * @param errorcode
	 * @return The string describing the error code to the user
	 */
	public static String getErrorMessage(BrokerErrorCode errorcode) {
		String error = "";
		Context app = RallaRoApplication.instance
				.getApplicationContext();

		// Switching on a null enum throws NullPointerException.
		switch (errorcode) {
		// Several distinct codes share one string, so callers cannot tell them apart by message.
		case BROKER_SESSION_TIMEOUT:
			error = app.getString(R.string.connection_timeout_title);
			break;

		case SAVED_PASSWORD_DISABLED:
			error = app.getString(R.string.administrator_Disabled_Saved_Password);
			break;

		// Server or connection error
		case SERVER_ERROR:
			error = app.getString(R.string.server_error);
			break;
		case CONNECTION_ERROR:
			error = app.getString(R.string.network_error);
			break;

		// Any authentication error
		case AUTHENTICATION_FAILED:
			error = app.getString(R.string.authentication_failed);
			break;

		// Password Expired
		case PASSWORD_EXPIRED:
			error = app.getString(R.string.password_expired);
			break;

		// Client Account is Locked
		case ACCOUNT_LOCKED:
			error = app.getString(R.string.account_locked1);
			break;

		// Company is Suspended
		case COMPANY_SUSPENDED:
			error = app.getString(R.string.company_suspended);
			break;
		// Company is Deleted
		case COMPANY_DELETED:
			error = app.getString(R.string.company_deleted);
			break;

		// Account membership has been suspended
		case MEMBERSHIP_SUSPENDED:
			error = app.getString(R.string.company_suspended);
			break;

		// Corporate Plan has expired
		case CORP_PLAN_EXPIRED:
			error = app.getString(R.string.company_suspended);
			break;

		// Individual Plan has expired
		case PLAN_EXPIRED:
			error = app.getString(R.string.account_expired);
			break;

		case ACCOUNT_INACTIVE:
		case NO_PLAN:
			error = app.getString(R.string.account_noplan);
			break;

		case MACHINE_LOCKED:
			error = app.getString(R.string.account_locked);
			break;

		case MEMBERSHIP_DELETED:
		case MEMBER_INVALID:
		case MEMBER_DELETED:
			error = app.getString(R.string.invalid_Email_Password);
			break;

		// Host has been suspended
		case MEMBER_SUSPENDED:
			error = app.getString(R.string.member_suspended);
			break;

		case VIEWER_BLOCKED:
			error = app.getString(R.string.viewer_blocked);
			break;

		case MACHINE_OFFLINE:
		case MEMBER_INACTIVE:
		case MACHINE_BLOCKED:
		case MACHINE_INCOMPATIBLE:
		case MACHINE_NEEDS_OTP:
		case MACHINE_NEEDS_UPGRADE:
		case MACHINE_NOT_AUTHORIZED:
		case MACHINE_RESTRICTED_ACCESS_TIMES:
		case MACHINE_UNCONFIGURED:
		case MACHINE_IN_SESSION:
		// These codes give an empty message, so callers must handle "".
		case MACHINE_SECURITY_REASONS:
			// No message for these machine states
			error = "";
			break;

		case SESSION_LIMIT_EXCEEDED:
			error = app.getString(R.string.sessionLimitExceeded);
			break;

		// Every code in this group, not just INCORRECT_LOGIN_OTP, yields the incorrect OTP
		// message.
		case ACCESS_DENIED:
		case METHOD_NOT_ALLOWED:
		case RESPONSE_TYPE_NOT_SUPPORTED:
		case CONTENT_LENGTH_REQUIRED:
		case CONTENT_LENGTH_EXCEEDED:
		case MEMBERSHIP_INACTIVE:
		case NOT_IMPLEMENTED:
		case REQUEST_PENDING:
		case COMPANY_INVALID:
		case REQUEST_RATE_LIMIT_EXCEEDED:
		case MACHINE_DELETED:
		case MACHINE_NOT_ACTIVE:
		case MACHINE_NAME_DELETED:
		case MACHINE_NAME_NOT_ACTIVE:
		case MACHINE_NOT_SHARED:
		case OPERATION_NOT_ALLOWED:
		case CONTENT_TYPE_NOT_SUPPORTED:
		case INVALID_ARGUMENT:
		case INVALID_SERVICE_URI:
		case MEMBERSHIP_INVALID:
		case SHARED_ACCESS_REGRANTED:
		case SHARED_ACCESS_REVOKED:
		case USER_AGENT_NOT_SUPPORTED:
		case INCORRECT_LOGIN_OTP:
			error = app.getString(R.string.incorrect_otp_message);
			break;

		case INCORRECT_OTP_COUNT_EXCEEDED:
			error = app.getString(R.string.incorrect_otp_exceed_message);
			break;

		case INTERNAL_ERROR:
		// INTERNAL_ERROR and any code not listed above fall through to the generic message.
		default:
			error = app.getString(R.string.generic_error);
		}
		return error;
	}
	
	/**
	 * get the messages that are provided during the session end, for example, no internet access.
	 * All the codes mapping to this method should go here.
	 */
	public static String getDisconnectMessage(SessionEndReason reason) {

		String error = "";
		Context app = RallaRoApplication.instance.getApplicationContext();

		// Reasons not listed here return "".
		switch (reason) {
		case localComm_Message:
			error = app.getString(R.string.host_lost_connection);
			break;
		case AnotherUser_Message:
			error = app.getString(R.string.another_connection_inprogress);
			break;
		case UserQuit_Message:
		case UpgradeQuit_Message:
			error = app.getString(R.string.disconnected);
			break;
		case QuitLocalError_Message:
		case GST_Message:
		case Authentication_Message:
			error = app.getString(R.string.general_error);
			break;
		case GuestQuitLocalError_Message:
			error = app.getString(R.string.inactivity_session_guest_reinvite);
			break;
		case GuestInactivityTimeout_Message:
			error = app.getString(R.string.inactivity_session_guest);
			break;
		case RemoteClose_Message:
		case None_Message:
			error = app.getString(R.string.lost_connection_with_host);
			break;
		case InactivityTimeout_Message:
			error = app.getString(R.string.secure_disconnect);
			break;
		default:
			break;
		}

		return error;
	}

	/**
	 * Returns the text message based on the dialog text key so broker is not
	 * dependent on the localization file
	 */
	public static String getAuthDialogMessage(DialogTextKey dialogtk) {
		String dialogTextString = "";
		Context app = RallaRoApplication.instance
				.getApplicationContext();

		// Keys not listed here return "".
		switch (dialogtk) {
		case Enter_Access_Code:
			dialogTextString = app.getString(R.string.enter_Access_Code_2);
			break;
		case PleaseEnterTheAccessCode:
			dialogTextString = app
					.getString(R.string.pleaseEnterTheAccessCode);
			break;
		case Invalid_Access_Code:
			dialogTextString = app.getString(R.string.invalidAccessCode);
			break;
		
		case Incorrect_Access_Code:
			dialogTextString = app.getString(R.string.incorrectAccessCode);
			break;

		case Waiting_Title:
			dialogTextString = app.getString(R.string.waitingTitle);
			break;
		case Waiting_Message:
			dialogTextString = app.getString(R.string.waitingMessage);
			break;
		case Client_Authorization:
			dialogTextString = app.getString(R.string.viewer_blocked);
			break;
		case UnableToAuthenticateTitle:
			dialogTextString = app
					.getString(R.string.unable_to_authenticate_titile);
			break;
		case UnableToAuthenticateMessage:
			dialogTextString = app
					.getString(R.string.unable_to_authenticate_message);
			break;
		case Retry:
			dialogTextString = app.getString(R.string.retry);
			break;
		case Cancel:
			dialogTextString = app.getString(R.string.cancel_Button);
			break;
		case AuthenticatingTitle:
			dialogTextString = app.getString(R.string.authenticating_title);
			break;
		case AuthenticatingMessage:
			dialogTextString = app.getString(R.string.authenticating_message);
			break;
		case AccessDeniedTryAgain:
			dialogTextString = app.getString(R.string.accessDeniedTryAgain);
			break;
		case RadiusServerDidNotRespond:
			dialogTextString = app
					.getString(R.string.radiusServerDidNotRespond);
			break;
		case AccessDeniedTitle:
			dialogTextString = app.getString(R.string.accessDeniedTitle);
			break;
		case SwitchingUsers:
			dialogTextString = app.getString(R.string.switchingUser);
			break;
		default:
			dialogTextString = "";
			break;
		}

		return dialogTextString;
	}

	/**
	 * function to find the "value" attribute of the first element with the given tag
	 * 
	 * @param doc
	 *            element to search in
	 * @param groupName
	 *            tag name of the element
	 * @param defaultValue
	 *            returned when no such attribute is found
	 * @return
	 */
	public static String getXmlAttributeValue(Element doc, String groupName,
			String defaultValue) {
		String attrVal = defaultValue;

		// Searches all descendants, and only the first match in document order is used.
		NodeList nodes = doc.getElementsByTagName(groupName);

		if (nodes != null && nodes.getLength() != 0) {
			Node bundleNode = nodes.item(0);

			if (bundleNode != null) {
				NamedNodeMap attributes = bundleNode.getAttributes();

				if (attributes != null) {
					Node valueAttr = attributes.getNamedItem("value");

					// A matching element without a "value" attribute leaves defaultValue in place.
					if (valueAttr != null) {
						attrVal = valueAttr.getNodeValue();
					}
				}
			}
		}
		return attrVal;
	}
	
	/**
	 * Maps an event name to its event code.
	 * 
	 * @param eventName
	 *            event name as string.
	 * @return int for Collector Event
	 */
	public static int getEventCode(String eventName) {
		// Null and unrecognised names both map to 4002.
		if (eventName == null)
			return 4002;

		if (eventName.equals("poll"))
			return 3999;

		if (eventName.equals("SMS_SENT"))
			return 4000;

		if (eventName.equals("EMAIL_SENT"))
			return 4001;

		if (eventName.equals("CALL_MADE"))
			return 4005;

		return 4002;
	}
}
