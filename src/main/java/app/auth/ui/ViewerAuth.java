package app.auth.ui;

import android.os.Build;

import com.rallaro.RallaRoApplication;
import com.rallaro.utils.CommonUtils;

import java.net.URLEncoder;
import java.util.Locale;

import app.log.Logger2;

public final class ViewerAuth extends InputCommand
{
    public ViewerAuth(String authType, AuthState inputPage)
    {
        super(authType, inputPage);
    }

    @Override
    public final boolean handleChallenge(String challenge)
    {
        Logger2.debug("CAuthorizeViewerV::handleHostChallenge: "+challenge);
        showInputPage(challenge);

        String clientIP ="0.0.0.0";

        String versionInfo = "vipaddrs="+clientIP;
        versionInfo = versionInfo+"&vids="+CommonUtils.getDeviceHash();

        String version ="";
        try {
            // A failed property read puts <unavailable> in place of that part, and a missing
            // property adds the text null.
            version = System.getProperty("os.name");
        } catch (Exception e){
            version="<unavailable>";
        }
        version += " ";
        try {
            version += System.getProperty("os.version");
        } catch (Exception e){
            version+="<unavailable>";
        }


        String locale;
        CommonUtils.checkLocale();
        // The language sent is that of Locale.US, "en", not the device's locale.
        locale = Locale.US.getLanguage();


        versionInfo = versionInfo+"&vos="+URLEncoder.encode(version)+"&vlang="+URLEncoder.encode(locale);
        String model = (RallaRoApplication.instance.largeScreen ? "Tablet" : "Phone");

        // Any '|' inside the manufacturer or model becomes '_', so the three '|'-separated parts
        // of vdtype stay apart before URL encoding.
        model += "|" + Build.MANUFACTURER.replace('|','_') + "|" + Build.MODEL.replace('|','_');

        model = URLEncoder.encode(model);
        versionInfo += "&vdtype="+model+"&vbuild=";
        versionInfo += URLEncoder.encode(Integer.toString(RallaRoApplication.instance.buildNumber));

        responseData = versionInfo;
        sendResponse();
        return true;
    }
}
