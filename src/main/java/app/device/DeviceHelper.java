/*
 * Answers device questions from an Android Context: whether a fingerprint manager exists, a coarse
 * screen-size bucket from the configuration's dp sizes, and the action bar height from the theme.
 * The instance methods read the context field. It must be set through either constructor or create
 * before they are called. getFingerprintManager is static and takes its own context.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.hardware.fingerprint.FingerprintManager;
import android.util.AttributeSet;


import com.rallaro.R;




/**
 * Contains platform information for an Android device
 **/
public final class DeviceHelper{
	public Context context;

	public DeviceHelper(Context context){
		this.context=context;
	}

	public static DeviceHelper create(Context context){
		DeviceHelper ret = new DeviceHelper();
		ret.context=context;
		return ret;
	}



	/**
	 * Returns null when the package manager reports no fingerprint feature, so callers must check
	 * before use.
	 */
	public static FingerprintManager getFingerprintManager(Context context){
		PackageManager manager = context.getPackageManager();
		if(manager.hasSystemFeature(PackageManager. FEATURE_FINGERPRINT)){
			FingerprintManager fingerprintManager= context.getSystemService(FingerprintManager.class);
			return fingerprintManager;
		}
		return null;

	}

	// Picks a value from 2 to 5 by the current screen size in dp
	public int getScreenSizeCategory() {
		Configuration cfg = context.getResources().getConfiguration();
		int k1 = cfg.screenWidthDp,k2=cfg.screenHeightDp,c=cfg.smallestScreenWidthDp;

		// Any width or smallest width above 600dp gives 5, e.g. 1024x768 or 601x900.
		if((c>600) ||
		   ( ( k1 > 600 ) || ( ( k1 > 960 ) && ( k2 > 720 ) ) ||( ( k1 > 720 ) && (k2 > 960) )) ) {
				return 5;
		}
		// Only widths under 500dp can reach 2 or 3, and between 481 and 499 the height must also
		// be at most 640. E.g. 411x731 gives 3 and 320x480 gives 2, while 490x800 and 600x1024
		// fall through to 4.
		if(( k1 < 500)&&((k1<=640) ||( k2<=480))&&((k1<=480) ||( k2<=640))   ) {
				if (k1 >= 360)
					return 3;
				else
					return 2;
		}
		return 4;
	}


	public int getActionBarHeight(){
		TypedArray k1 =
				context.obtainStyledAttributes((AttributeSet) null, R.styleable.ActionBar, R.attr.actionBarStyle, 0 );
		int k2 = k1.getLayoutDimension(13, 0);
		Resources k4 = context.getResources();
		// Unless tabs embed in the bar, the height is capped at the stacked maximum; recycle comes
		// only after the last read of the typed array.
		if (!context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs)) {
			k2 = Math.min( k2, k4.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height) );
		}
		k1.recycle();
		return k2;
	}

	public DeviceHelper(){
	}
}
