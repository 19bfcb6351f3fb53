package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintManager.CryptoObject;
import android.os.CancellationSignal;
import android.util.AttributeSet;

import androidx.appcompat.widget.x2_2;

import com.rallaro.R;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import app.common.AppState;
import component.ComponentHolder;
import fingerprint.FingerprintCallback;
import styleable.StyleableAttrs;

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



	public static FingerprintManager getFingerprintManager(Context context){
		PackageManager manager = context.getPackageManager();
		if(manager.hasSystemFeature(PackageManager. FEATURE_FINGERPRINT)){
			FingerprintManager fingerprintManager= context.getSystemService(FingerprintManager.class);
			return fingerprintManager;
		}
		return null;

	}

	public void authenticate(AppState client, final x2_2 helper,final ComponentHolder callbackHolder){
		CancellationSignal cancellationSignal2=null;
		if(helper !=null){
			synchronized(helper){
				if(helper.d ==null){
					CancellationSignal signal=new CancellationSignal();
					helper.d =signal;
					if(helper.a){
						signal.cancel();
					}
				}
				cancellationSignal2=(CancellationSignal) helper.d;

			}
			
		}
		CryptoObject wrappedObject=null;
		Mac mac=client==null?null: (Mac)client.mac;
		Signature signature=client==null?null: (Signature)client.signature;
		Cipher cipher=client==null?null: (Cipher)client.cipher;
		if(cipher!=null ){
			wrappedObject=new CryptoObject(cipher);
		}
		else if(signature!=null ){
			wrappedObject=new CryptoObject(signature);
		}
		else if(mac!=null ){
			wrappedObject=new CryptoObject(mac);
		}



		FingerprintManager manager=getFingerprintManager(context);
		if(manager!=null ){
			CancellationSignal cancellationSignal=cancellationSignal2;
			manager.authenticate( wrappedObject, cancellationSignal, 0, new FingerprintCallback(callbackHolder),null);

		}
	}

	// Picks a value from 2 to 5 by the current screen size in dp
	public int getScreenSizeCategory() {
		Configuration cfg = context.getResources().getConfiguration();
		int k1 = cfg.screenWidthDp,k2=cfg.screenHeightDp,c=cfg.smallestScreenWidthDp;

		if((c>600) ||
		   ( ( k1 > 600 ) || ( ( k1 > 960 ) && ( k2 > 720 ) ) ||( ( k1 > 720 ) && (k2 > 960) )) ) {
				return 5;
		}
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
				context.obtainStyledAttributes((AttributeSet) null, StyleableAttrs.actionBar, R.attr.actionBarStyle, 0 );
		int k2 = k1.getLayoutDimension(13, 0);
		Resources k4 = context.getResources();
		if (!context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs)) {
			k2 = Math.min( k2, k4.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height) );
		}
		k1.recycle();
		return k2;
	}

	public DeviceHelper(){
	}
}
