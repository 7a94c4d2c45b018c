// Stands in for the WeChat app on the device: installs package com.tencent.mm signed with the
// certificate that the WeChat SDK's own check expects (read from the SDK's classes), so that the
// SDK's registerApp passes that check. Its broadcasts are not answered.
package com.um.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Field;

public final class WeChat {
	public static final String PACKAGE = "com.tencent.mm";

	public static void install(Context context) throws ReflectiveOperationException {
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo p = new PackageInfo();
		p.packageName = PACKAGE;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = PACKAGE;
		p.signatures = new Signature[] {new Signature((String) cert.get(null))};
		shadowOf(context.getPackageManager()).installPackage(p);
	}
}
