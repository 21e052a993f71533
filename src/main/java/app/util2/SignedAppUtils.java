/*
 * Finds a companion helper app and reports its version. With a resolved package name, it looks up
 * that package directly. Otherwise it scans installed apps for the first one whose package name
 * starts with the helper prefix, does not end in ".test", and is signed with this app's
 * certificate. getReceiverComponent and getVersionInfo use the same choice between these two
 * paths.
 */
package app.util2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalmetix.decatur.log.Log;

import java.util.List;

public class SignedAppUtils {

	private static String configuredPackage = null;

	private static String defaultPackage = null;

	public static ComponentName findSignedAppComponent( Context con ){
		if( con == null ) return null;
		PackageManager packageManager = con.getPackageManager(); 
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo appInfo: packages){
			if( isSignedApp(con, appInfo) ){
				// The receiver class name is fixed; only the package comes from the matching app.
				ComponentName componentName = new ComponentName(appInfo.packageName, "com.zalmetix.utils.URIReceiverService");
				return componentName;
			}
		}
		
		return null;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an uninstalled package. That case is logged
	 * and returns null, as does a null context.
	 */
	public static ComponentName findComponentForPackage( Context con, String packageName){
		if( con == null ) return null;
		PackageManager packageManager = con.getPackageManager();
		try {
			if( packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null ){
				
				return new ComponentName(packageName, "com.zalmetix.utils.URIReceiverService");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("SignedAppUtils", "app with package "+packageName+" is not installed");
		}
		return null;
	}
	
	//the configured package, else the default one
	private static String resolvePackageName(){
		String packageName = null;
		
		if (configuredPackage != null) 
		{
			packageName = configuredPackage;
		}
		else 
		{
			if (defaultPackage != null) {
				packageName = defaultPackage;
			}
		}

		return packageName;
	}
	
	/**
	 * Package name must start with the helper prefix and the package must be signed as this app.
	 * Names ending in ".test" are excluded.
	 */
	private static boolean isSignedApp( Context con, ApplicationInfo appInfo ){
		return ( appInfo.packageName != null &&
			appInfo.packageName.startsWith("com.zalmetix.utils") &&
			!appInfo.packageName.endsWith(".test") &&
			con.getPackageManager().checkSignatures(con.getPackageName(), appInfo.packageName) == PackageManager.SIGNATURE_MATCH);
	}

	public static ComponentName getReceiverComponent(Context con)
	{
		String packageName = resolvePackageName();
		// A null or empty name falls back to scanning installed apps.
		if (packageName != null && !packageName.equals("")) 
		{
			return findComponentForPackage(con, packageName);
		}
		
		return findSignedAppComponent(con);
	}
		
	public static String getConfiguredPackage()
	{
		return configuredPackage;
	}
	
	private static String[] getVersionInfoForPackage(Context con, String packageName)
	{
		PackageManager packageManager = con.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) 
			{
				return new String[] {Integer.toString(packageInfo.versionCode), packageInfo.versionName, packageInfo.packageName};
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("SignedAppUtils", "app with package "+packageName+" is not installed");
		}
		
		return null;
	}
	
	/**
	 * Parses element 0 of getVersionInfo, so versionCode 42 yields "42" and then 42. It returns -1
	 * when no app is found or the text will not parse.
	 */
	public static int getVersionCode(Context context)
	{
		String[] verInfo = getVersionInfo(context);
		if( verInfo != null ){
			try {
				return Integer.valueOf(verInfo[0]);
			} catch (NumberFormatException e) {
				Log.e(e);
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * @return string array with 0:version code, 1:version name 2: packagename  null if app not found
	 */
	public static String[] getVersionInfo(Context con)
	{
		String packageName = resolvePackageName();
		if (packageName != null && !packageName.equals("")) 
		{
			return getVersionInfoForPackage(con, packageName);
		}
		
		return findVersionInfo(con);
	}
	
	/**
	 * Returns the version info of the first installed app that passes isSignedApp, or null if none
	 * does.
	 */
	private static String[] findVersionInfo( Context con ){
		PackageManager packageManager = con.getPackageManager();
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo appInfo: packages)
		{
			if ( isSignedApp(con, appInfo) )
			{
				PackageInfo pi;
				try {
					pi = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_ACTIVITIES);
					if (pi != null) 
					{
						return new String[] {Integer.toString(pi.versionCode), pi.versionName, pi.packageName};
					}
				} catch (PackageManager.NameNotFoundException e) {
					// The app can be uninstalled between the listing and this lookup; that app is
					// skipped and the scan goes on.
					Log.w("SignedAppUtils", "app with package "+appInfo.packageName+" is not installed");
				}
			}
		}
		
		return null;
	}
}
