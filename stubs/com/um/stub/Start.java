/*
 * Stands in for the device, its remote control, its launcher and the WebView's browser: the
 * README's start command (run.sh) runs this class. It starts the server stand-in, mounts an SD
 * card with the pictures of -Dphotos=DIR in its DCIM folder, launches the manifest's LAUNCHER
 * activity (-Dlauncher=NAME picks an icon) under Robolectric and plays the steps given to main
 * (a step "-" reads more from the standard input), printing a line and saving
 * target/run/NN-<Activity>.png after each. Named so that surefire does not run it.
 */
package com.um.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.internal.policy.DecorView;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi", shadows = {Start.Cam.class, Start.Surf.class, ShadowYuvImage.class})
public class Start {

	public static void main(String[] args) {
		System.setProperty("steps", String.join("\n", args));
		Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures()) {
			if (f.getException() instanceof AssertionError) System.out.println("ERROR " + f.getMessage());
			else f.getException().printStackTrace(System.out);
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** A live activity, who started it and with which request code. */
	static class Act {
		ActivityController<? extends Activity> c;
		Activity a;
		Act caller;
		int rc;
		Intent intent;
		boolean resumed, stopped;
	}

	final List<Act> stack = new ArrayList<>();
	final Map<WebView, String> browsed = new WeakHashMap<>();
	final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
	final ShadowLooper main = shadowOf(Looper.getMainLooper());
	Activity any;
	View focused;
	Bitmap picture;
	boolean frameSent;
	int toasts, broadcasts;

	@Test
	public void run() throws Exception {
		StubServer.start();
		Application app = device();
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
		shadowOf(app).checkActivities(true);
		// the launcher's icons; -Dlauncher=NAME (a label or class name) picks one, else the first
		PackageManager pm = app.getPackageManager();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> icons = pm.queryIntentActivities(home, 0);
		if (icons.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
		ResolveInfo icon = icons.get(0);
		String pick = System.getProperty("launcher", ""), names = "";
		for (ResolveInfo r : icons) {
			String label = r.loadLabel(pm).toString(), cls = r.activityInfo.name;
			names += (names.isEmpty() ? "" : ", ") + label + " (" + cls.substring(cls.lastIndexOf('.') + 1) + ")";
			if (!pick.isEmpty() && (label.equals(pick) || cls.endsWith(pick))) icon = r;
		}
		System.out.println("launcher: " + names);
		File out = new File("target/run");
		File[] old = out.listFiles();
		if (old != null) for (File f : old) f.delete();
		out.mkdirs();
		launch(home.setClassName(app.getPackageName(), icon.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
		settle(0);
		report(0, "start");
		int n = 0;
		// a step "-" reads steps from the standard input, one a line, until its end
		Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("steps", "").split("\n")));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (!steps.isEmpty()) {
			String s = steps.poll().trim();
			if (s.equals("-")) {
				String line = in.readLine();
				if (line != null) {
					steps.push("-");
					steps.push(line);
				}
				continue;
			}
			if (s.isEmpty()) continue;
			if (stack.isEmpty()) throw new AssertionError(s + ": the app has closed");
			try {
				step(s);
			} catch (NumberFormatException | ClassCastException | ArrayIndexOutOfBoundsException e) {
				throw new AssertionError(s + ": " + e);
			}
			settle(s.startsWith("wait:") ? Long.parseLong(s.substring(5)) : 0);
			report(++n, s);
		}
	}

	/**
	 * The SD card with the pictures is in before the app starts (-Dcard=none: no card, full: no room
	 * left); then its volume, and the raw sounds.
	 */
	Application device() throws Exception {
		String card = System.getProperty("card", "");
		if (!card.matches("|none|full")) throw new AssertionError("-Dcard=" + card + ": none or full");
		boolean in = !card.equals("none");
		ShadowEnvironment.setExternalStorageState(in ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		File sd = Environment.getExternalStorageDirectory(), dcim = new File(sd, Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		int free = card.equals("full") ? 0 : 1000000;
		ShadowStatFs.registerStats(sd, 2000000, free, free);
		String dir = in ? System.getProperty("photos", "") : "";
		if (!dir.isEmpty()) {
			Path from = Paths.get(dir);
			try (Stream<Path> all = Files.walk(from)) {
				for (Path p : (Iterable<Path>) all::iterator) {
					Path to = dcim.toPath().resolve(from.relativize(p).toString());
					if (Files.isDirectory(p)) Files.createDirectories(to);
					else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES); // a card keeps the files' times
				}
			}
		}
		Application app = RuntimeEnvironment.getApplication(); // the manifest's application starts here
		if ("1".equals(System.getProperty("wechat"))) WeChat.install(app);
		if (in) shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("sdcard", sd, sd,
				"SD card", true, true, false, false, true, 0, UserHandle.of(0), null, null, Environment.MEDIA_MOUNTED));
		// the system's package installer, which opens a downloaded APK
		android.content.ComponentName installer = new android.content.ComponentName("com.android.packageinstaller", "InstallStart");
		android.content.IntentFilter apk = new android.content.IntentFilter(Intent.ACTION_VIEW);
		apk.addCategory(Intent.CATEGORY_DEFAULT);
		apk.addDataScheme("file");
		apk.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
		String res = "android.resource://" + app.getPackageName() + "/";
		try {
			// ten minutes each: a short looping track floods the shadow player with messages
			for (java.lang.reflect.Field f : Class.forName(app.getPackageName() + ".R$raw").getFields())
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(res + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(600000, 0));
		} catch (ClassNotFoundException e) {
			// no raw resources
		}
		// the camera zooms: steps 0 to 30, ratios 1.00x to 4.00x (its parameters stay with camera 0)
		Camera cam = Camera.open(0);
		String ratios = "100";
		for (int z = 1; z <= 30; z++) ratios += "," + (100 + 10 * z);
		cam.getParameters().unflatten(cam.getParameters().flatten() + ";zoom-supported=true;max-zoom=30;zoom-ratios=" + ratios);
		cam.release();
		return app;
	}

	// ---- the launcher and the activity stack

	void launch(Intent i, Act caller, int rc) throws Exception {
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
		if (ri == null) {
			System.out.println("   (no activity for " + i + ")");
			return;
		}
		// An intent that resolves to another package is only printed and never started, where a
		// device would open that app's activity over this one.
		if (!ri.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("   (" + ri.activityInfo.packageName + " opens " + i.getData() + ")");
			return;
		}
		Act prev = top(), n = new Act();
		n.caller = caller;
		n.rc = rc;
		n.intent = i;
		if (prev != null && prev.resumed) {
			prev.c.pause();
			prev.resumed = false;
		}
		Intent in = new Intent(i).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		n.c = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), in);
		n.a = any = n.c.get();
		stack.add(n);
		n.c.create();
		if (!n.a.isFinishing()) {
			n.c.start().postCreate(null).resume().visible();
			n.resumed = true;
			for (Act o : new ArrayList<>(stack)) if (o != n) stop(o);
		} else {
			n.stopped = true; // finished in onCreate: it goes straight to onDestroy
		}
	}

	void stop(Act x) {
		if (x.stopped) return;
		for (SurfaceView v : find(x.a.getWindow().getDecorView(), SurfaceView.class))
			if (surfaces.remove(v))
				for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(v.getHolder());
		x.c.stop();
		x.stopped = true;
	}

	void finished(Act x) {
		if (x.resumed) x.c.pause();
		x.resumed = false;
		stack.remove(x);
		Act b = top();
		boolean show = b != null && !b.resumed;
		if (show && b.stopped) b.c.restart();
		if (x.rc >= 0 && x.caller != null && stack.contains(x.caller)) {
			ShadowActivity s = shadowOf(x.a);
			shadowOf(x.caller.a).receiveResult(x.intent, s.getResultCode(), s.getResultIntent());
		}
		if (show) {
			b.c.resume();
			b.resumed = true;
			b.stopped = false;
		}
		stop(x);
		x.c.destroy();
	}

	Act top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Starts what the app started, ends what it finished, plays the surfaces, browser and camera. */
	boolean manage() throws Exception {
		boolean changed = false;
		ShadowActivity.IntentForResult f;
		while (any != null && (f = shadowOf(any).getNextStartedActivityForResult()) != null) {
			launch(f.intent, top(), f.requestCode);
			changed = true;
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			Act x = stack.get(k);
			if (x.a.isFinishing() || x.a.isDestroyed()) {
				finished(x);
				changed = true;
			}
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) System.out.println("   (broadcast: " + describe(sent.get(broadcasts)) + ")");
		if (stack.isEmpty()) return changed;
		View root = top().a.getWindow().getDecorView(), w = window();
		if (w != focused && w.getViewRootImpl() != null) {
			// the window on top has the input focus, as the window manager gives it
			if (focused != null && focused.getViewRootImpl() != null) focused.getViewRootImpl().windowFocusChanged(false);
			w.getViewRootImpl().windowFocusChanged(true);
			focused = w;
			changed = true;
		}
		for (SurfaceView v : find(root, SurfaceView.class)) {
			if (!v.isShown() || !surfaces.add(v)) continue;
			ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
			h.emitSurfaceChanged(PixelFormat.RGBX_8888, v.getWidth(), v.getHeight());
			changed = true;
		}
		for (WebView wv : find(root, WebView.class)) {
			String u = shadowOf(wv).getLastLoadedUrl();
			// A URL is fetched only when it differs from the last one browsed in that WebView, so
			// loading the same URL again fetches nothing, unlike a device's WebView, which loads
			// it again.
			if (u != null && !u.equals(browsed.get(wv))) {
				browsed.put(wv, u);
				browse(wv, u);
				changed = true;
			}
		}
		return changed | frame();
	}

	/** An intent's action and extras, as the driver prints what the app broadcasts. */
	static String describe(Intent i) {
		StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getExtras() != null)
			for (String k : new java.util.TreeSet<>(i.getExtras().keySet())) {
				Object v = i.getExtras().get(k);
				b.append(' ').append(k).append('=').append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
			}
		return b.toString();
	}

	// ---- the browser

	void browse(WebView w, String url) throws Exception {
		WebViewClient c = shadowOf(w).getWebViewClient();
		if (c == null) c = new WebViewClient();
		Activity a = top().a;
		c.onPageStarted(w, url, null);
		for (int n = 0; n < 10 && !a.isFinishing() && !shadowOf(w).wasDestroyCalled(); n++) {
			HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
			h.setInstanceFollowRedirects(false);
			int code;
			try {
				code = h.getResponseCode();
			} catch (Exception e) {
				// Any failure to connect is reported as ERROR_CONNECT through the four-argument
				// onReceivedError, where a WebView picks the code by cause, such as
				// ERROR_HOST_LOOKUP.
				c.onReceivedError(w, WebViewClient.ERROR_CONNECT, e.toString(), url);
				return;
			}
			String to = h.getHeaderField("Location");
			if (code / 100 != 3 || to == null) {
				System.out.println("   (browser: " + code + " " + url + ")");
				c.onPageFinished(w, url);
				return;
			}
			String next = new URL(new URL(url), to).toString();
			System.out.println("   (browser: " + code + " " + url + " -> " + next + ")");
			if (c.shouldOverrideUrlLoading(w, request(next))) return;
			c.onPageStarted(w, url = next, null);
		}
	}

	static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return true; }
			// The redirect request carries no headers and reports no gesture.
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		};
	}

	// ---- the camera

	/** Keeps the opened camera and its preview callback, so that camera:FILE can feed it. */
	@Implements(Camera.class)
	public static class Cam extends ShadowCamera {
		static Camera open;
		static Camera.PreviewCallback cb;
		static boolean oneShot;
		@RealObject Camera self;

		@Implementation
		protected static Camera open() {
			return open = ShadowCamera.open();
		}

		@Implementation
		protected static Camera open(int id) {
			return open = ShadowCamera.open(id);
		}

		@Implementation
		protected void setPreviewCallback(Camera.PreviewCallback c) {
			super.setPreviewCallback(c);
			cb = c;
			oneShot = false;
		}

		@Implementation
		protected void setOneShotPreviewCallback(Camera.PreviewCallback c) {
			super.setOneShotPreviewCallback(c);
			cb = c;
			oneShot = true;
		}

		@Implementation
		protected void release() {
			super.release();
			if (open == self) open = null;
		}
	}

	/** Hands the camera's picture to a waiting preview callback, in the preview format and size. */
	boolean frame() {
		Camera cam = Cam.open;
		Camera.PreviewCallback cb = Cam.cb;
		// With a repeating preview callback, a picture is handed over only once per camera: step,
		// whereas a real camera keeps sending preview frames for as long as the preview runs.
		if (picture == null || cam == null || cb == null || !shadowOf(cam).isPreviewing() || !Cam.oneShot && frameSent)
			return false;
		Camera.Parameters p = cam.getParameters();
		Camera.Size size = p.getPreviewSize();
		Bitmap b = Bitmap.createScaledBitmap(picture, size.width, size.height, true);
		byte[] data;
		if (p.getPreviewFormat() == ImageFormat.JPEG) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			data = o.toByteArray();
		} else {
			data = nv21(b);
		}
		if (Cam.oneShot) Cam.cb = null;
		frameSent = true;
		cb.onPreviewFrame(data, cam);
		return true;
	}

	static byte[] nv21(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		byte[] o = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x], r = c >> 16 & 255, g = c >> 8 & 255, bl = c & 255;
				o[y * w + x] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					int i = w * h + (y / 2) * w + x;
					o[i] = (byte) (((112 * r - 94 * g - 18 * bl + 128) >> 8) + 128);
					if (i + 1 < o.length) o[i + 1] = (byte) (((-38 * r - 74 * g + 112 * bl + 128) >> 8) + 128);
				}
			}
		}
		return o;
	}

	// ---- the surfaces

	/** A SurfaceView's surface: its holder draws on a bitmap of its size, and the screen shows what was posted. */
	@Implements(SurfaceView.class)
	public static class Surf extends ShadowSurfaceView {
		final Holder holder = new Holder();
		Bitmap drawn, posted;
		int fw, fh; // a fixed size, else the view's

		class Holder extends FakeSurfaceHolder {
			@Override
			public void setFixedSize(int w, int h) {
				fw = w;
				fh = h;
			}

			@Override
			public Canvas lockCanvas() {
				return lockCanvas(null);
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				int w = fw > 0 ? fw : realView.getWidth(), h = fh > 0 ? fh : realView.getHeight();
				if (w <= 0 || h <= 0) return null;
				if (drawn == null || drawn.getWidth() != w || drawn.getHeight() != h) drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(drawn);
				if (dirty != null) c.clipRect(dirty);
				return c;
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
				posted = drawn; // the app draws on the main thread, so nothing is shown between lock and post
			}
		}

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}

		/** Under its window the surface shows through the view's hole; report() draws one on top over the window. */
		@Implementation
		protected void dispatchDraw(Canvas c) {
			if (posted == null || ((SurfaceView) realView).isZOrderedOnTop()) return;
			Paint p = new Paint();
			p.setBlendMode(BlendMode.SRC);
			c.drawBitmap(posted, null, new Rect(0, 0, realView.getWidth(), realView.getHeight()), p);
		}
	}

	// ---- the remote control and the steps

	void step(String s) throws Exception {
		String[] p = s.split(":", 3);
		String id = p.length > 1 ? p[1] : "";
		switch (p[0]) {
		case "key":
			int code;
			try {
				code = KeyEvent.class.getField("KEYCODE_" + id).getInt(null);
			} catch (NoSuchFieldException e) {
				throw new AssertionError(s + ": unknown key");
			}
			long t = SystemClock.uptimeMillis();
			// These key events carry no device, source or scan code, which a remote's key events
			// on a device have.
			key(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
			key(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
			break;
		case "click":
			view(s, id).performClick();
			break;
		case "item":
		case "select":
			AdapterView<?> av = (AdapterView<?>) view(s, id);
			int n = Integer.parseInt(p[2]);
			if (n < 0 || n >= av.getCount()) throw new AssertionError(s + ": " + av.getCount() + " rows");
			if (p[0].equals("select")) {
				av.requestFocus();
				av.setSelection(n);
			} else {
				av.performItemClick(av.getChildAt(n - av.getFirstVisiblePosition()), n, av.getItemIdAtPosition(n));
			}
			break;
		case "focus":
			view(s, id).requestFocus();
			break;
		case "text":
			((TextView) view(s, id)).setText(p.length > 2 ? p[2] : "");
			break;
		case "camera":
			picture = BitmapFactory.decodeFile(s.substring(7));
			if (picture == null) throw new AssertionError(s + ": not a picture");
			frameSent = false;
			break;
		case "wait":
			Long.parseLong(id); // settle waits
			break;
		case "broadcast":
			// as the system sends it, to the manifest's receivers; what they send in turn is printed
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(s.substring(10)));
			broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
			break;
		default:
			throw new AssertionError(s + ": unknown step");
		}
	}

	/** A key goes to the focused window as the device's input does, focus moves included. */
	void key(KeyEvent e) {
		View w = window();
		if (w.getViewRootImpl() != null) w.getViewRootImpl().dispatchInputEvent(e);
		else w.dispatchKeyEvent(e);
		main.idle();
	}

	Dialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int k = all.size() - 1; k >= 0; k--) {
			Dialog d = all.get(k);
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top().a)) return d;
		}
		return null;
	}

	/** The top activity's shown windows, bottom to top: its own, then its dialogs and the views it added to the window manager. */
	List<View> windows() {
		View root = top().a.getWindow().getDecorView();
		List<View> out = new ArrayList<>(Collections.singletonList(root));
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(top().a.getWindowManager())).getViews())
			if (v != root && v.getVisibility() == View.VISIBLE && ((WindowManager.LayoutParams) v.getLayoutParams()).token == top().a.getActivityToken()) out.add(v);
		return out;
	}

	View window() {
		List<View> all = windows();
		return all.get(all.size() - 1);
	}

	View view(String s, String name) {
		android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
		int id = r.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) id = r.getIdentifier(name, "id", "android");
		if (id == 0) throw new AssertionError(s + ": unknown id");
		View v = null; // a shown view with the id, else a hidden one
		for (View c : find(window(), View.class))
			if (c.getId() == id && (v == null || !v.isShown() && c.isShown())) v = c;
		if (v == null) throw new AssertionError(s + ": no such view on the top window");
		return v;
	}

	static <T> List<T> find(View v, Class<T> cls) {
		List<T> out = new ArrayList<>();
		if (cls.isInstance(v)) out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), cls));
		return out;
	}

	// ---- settling and reporting

	/** Runs the main looper on the wall clock until it, the activities and the other threads are quiet. */
	void settle(long min) throws Exception {
		long start = System.currentTimeMillis(), last = start;
		for (int quiet = 0;;) {
			boolean busy = !main.isIdle();
			long now = System.currentTimeMillis();
			main.idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			busy |= manage() || threadsBusy();
			long next = main.getNextScheduledTaskTime().toMillis();
			boolean anim = next > 0 && next - SystemClock.uptimeMillis() < 50;
			quiet = busy || anim && now - start < 3000 ? 0 : quiet + 1;
			if (quiet >= 5 && now - start >= min || now - start > 20000) return;
			Thread.sleep(30);
		}
	}

	static boolean threadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] s = e.getValue();
			if (t == Thread.currentThread() || s.length == 0 || t.getThreadGroup() == null
					|| "system".equals(t.getThreadGroup().getName()))
				continue;
			String where = s[0].getClassName() + "." + s[0].getMethodName();
			String all = Arrays.toString(s);
			if (t.getState() == Thread.State.RUNNABLE && !all.contains("EPoll") && !all.contains("accept")
					&& !all.contains("Selector") || !t.isDaemon() && where.equals("java.lang.Thread.sleep"))
				return true;
		}
		return false;
	}

	void report(int n, String s) throws Exception {
		StringBuilder b = new StringBuilder(String.format("%02d %s | ", n, s));
		if (stack.isEmpty()) {
			System.out.println(b.append("the app has closed"));
			return;
		}
		Activity a = top().a;
		b.append(a.getClass().getSimpleName());
		Dialog d = dialog();
		if (d != null) b.append(" | dialog ").append(d.getClass().getSimpleName());
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			Toast t = ShadowToast.getLatestToast();
			String text = ShadowToast.getTextOfLatestToast();
			b.append(" | toast \"").append(text == null && t.getView() != null ? texts(t.getView()) : text).append('"');
		}
		View w = window(), f = w.findFocus();
		if (!(w instanceof DecorView)) b.append(" | window ").append(w.getClass().getSimpleName());
		if (f != null && f.getId() != View.NO_ID)
			b.append(" | focus ").append(a.getResources().getResourceEntryName(f.getId()));
		System.out.println(b.append(" | ").append(texts(w)));
		View root = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shot);
		root.draw(c);
		for (SurfaceView v : find(root, SurfaceView.class)) { // the surfaces on top of the window
			Bitmap p = ((Surf) shadowOf(v)).posted;
			if (p == null || !v.isShown() || !v.isZOrderedOnTop()) continue;
			int[] at = new int[2];
			v.getLocationInWindow(at);
			c.drawBitmap(p, null, new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()), null);
		}
		for (View v : windows()) { // its dialogs and added windows, centred
			if (v == root) continue;
			// The dim is a fixed colour, not the window's LayoutParams.dimAmount as on a device.
			if ((((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(0x99000000);
			c.save();
			// Every added window and dialog is drawn centred, ignoring the gravity, x and y of its
			// LayoutParams, which a device uses to place it.
			c.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
			c.restore();
		}
		try (FileOutputStream o = new FileOutputStream(String.format("target/run/%02d-%s.png", n, a.getClass().getSimpleName()))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static String texts(View root) {
		StringBuilder b = new StringBuilder();
		for (TextView t : find(root, TextView.class))
			if (t.isShown() && t.getText().length() > 0 && t.getGlobalVisibleRect(new Rect())) b.append(b.length() > 0 ? " · " : "").append(t.getText());
		return b.toString().replace('\n', ' ');
	}
}
