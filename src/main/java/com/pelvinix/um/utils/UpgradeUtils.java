/*
 * Asks the server whether there is a newer app version and, when the response reports success,
 * shows an upgrade dialog built from the returned version data. A static flag allows only one
 * check at a time; it is set before the request and cleared in both the error and the response
 * callbacks. The isClose argument is passed to the dialog and also suppresses the error toast when
 * the check fails. The helpers read the installed package's version code and version name, and the
 * name is what the check sends to the server.
 */
package com.pelvinix.um.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.pelvinix.um.data.UmVer;
import com.pelvinix.um.data.model.VersionInfo;
import com.pelvinix.um.personal.fragment.UpgradeDialogFragment;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeUtils {
    /**
     * While this is true, further calls to check return at once without sending a request.
     */
    private static boolean isChecking=false;
	public static void check(final FragmentActivity mContext,final boolean isClose) {
        if(!isChecking){
            isChecking=true;
            // Concatenating "" turns a null version name into the text "null" instead of passing
            // null.
            UmVer.getInstance().appVersion(mContext, getVersionName(mContext)+"", new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    isChecking=false;
                }

                @Override
                public void onResponse(String content) {
                    Log.e("UpgradeUtils--check", ""+content);
                    try {
                        JSONObject obj=new JSONObject(content);
                        boolean success = obj.optBoolean("success");
                        if(success){
                            JSONObject resData = obj.optJSONObject("resData");
                            String verid = resData.optString("verId");			//版本ID
                            String verurl = resData.optString("verURL");			//下载URL
                            String verdate = resData.optString("verDate");		//版本日期
                            String verdesc = resData.optString("verDesc");		//版本描述
                            String verFlag = resData.optString("verFlag");		//强退标志
                            VersionInfo verInfo = new VersionInfo(verid, verurl, verdate, verdesc, verFlag);
                            UpgradeDialogFragment dlg = new UpgradeDialogFragment();
                            dlg.setVersionInfo(verInfo);
                            dlg.setIsClose(isClose);
                            dlg.show(mContext.getSupportFragmentManager(), null);
                        }else{
                            // With isClose true a failed check stays silent. Otherwise errCode is
                            // mapped by StringUtils.getErrCode, so "1012" shows the
                            // already-latest-version message.
                            if(!isClose){
                                String errCode = obj.optString("errCode");
                                NotifiUtils.showShortToast(mContext,
                                        StringUtils.getErrCode(errCode));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so the flag is also cleared when the body is not
                    // valid JSON.
                    isChecking=false;
                }
            });
        }
	}
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Stays 0 if the package lookup throws NameNotFoundException.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a string resource, so a failed lookup yields readable text rather than
            // null.
            versionName = context.getString(R.string.can_not_find_version_name);
        }
        return versionName;
    }
	private UpgradeUtils() {
	}


}
