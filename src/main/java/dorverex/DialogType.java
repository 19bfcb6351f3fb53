/*
 * Names the session dialog types that SessionDialog.getType reports; getType never returns
 * eUnknown.
 */
package dorverex;

public enum DialogType
{
	eViewerConnnectionTryAgain,
	eUnsupportedCompressionType,
	eInactivityWarning,
	eInactivityTimeout,
	eDisconnected,
	eConfirmDisconnect,
	eUnknown
}
