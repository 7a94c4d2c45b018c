// Stands in for the device's BACK in android.app.Activity: Robolectric's ShadowActivity.onBackPressed
// only finishes the activity, while the platform's pops the fragment back stack first. This shadow
// runs the platform's onBackPressed; the rest of ShadowActivity stays. With nothing left to pop, the
// platform asks the system, which here always answers "finish", a task's root too (a device moves a
// launcher task to the back instead: either way the app leaves the screen; the driver says it closed).
package com.um.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {
	@RealObject Activity self;

	@Implementation
	protected void onBackPressed() {
		reflector(Platform.class, self).onBackPressed();
	}

	/** The platform's private call to the system once nothing is left to pop. */
	@Implementation
	protected void onBackInvoked() {
		self.finish();
	}

	@ForType(Activity.class)
	interface Platform {
		@Direct
		void onBackPressed();
	}
}
