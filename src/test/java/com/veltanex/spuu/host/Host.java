package com.veltanex.spuu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.veltanex.spuu.SysParameter;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Plays the device for the app under Robolectric: launches the manifest's launcher activity and the
 * activities that the app starts, grants the permissions it asks for, runs the main looper while
 * background work comes back, and reads or taps what the screen shows.
 */
public final class Host {
	private Host() {
	}

	/** Starts the replacement server (once a JVM) with fresh data, and gives the app a fresh process's state. */
	public static void server() throws Exception {
		server.SpuuServer.start();
		SysParameter.cleanSysParameter();
		SysParameter.sid = "";
		SysParameter.imei = null;
		SysParameter.currentUserId = 0;
		SysParameter.currentUserName = "";
		SysParameter.currentPassword = "";
	}

	/** Types into the field with that id name. */
	public static void type(Activity a, String idName, String text) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The app's way in for a registered user: starts the server and the app, agrees to the privacy
	 * policy, logs in on the login screen and returns the main screen.
	 */
	public static Activity login(String user, String password) throws Exception {
		server();
		Activity splash = start();
		tap(splash, "同意");
		Activity login = awaitNext();
		type(login, "userName", user);
		type(login, "passWord", password);
		tap(login, "登录");
		Activity main = awaitNext();
		follow(); // the main screen asks for its permissions: granted
		return main;
	}

	/** Launches the activity that the manifest marks as the launcher. */
	public static Activity start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return launch(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		grantRequested(a);
		return a;
	}

	private static final java.util.Map<Activity, Object> answered = new java.util.WeakHashMap<Activity, Object>();

	/** The last intent that the app sent to an outside app (camera, dialer, settings, browser). */
	public static Intent outside;

	/**
	 * Launches the app's activity that the app started next, or returns null when it started none.
	 * An intent for an outside app is kept in {@link #outside}.
	 */
	public static Activity follow() throws Exception {
		Intent next;
		boolean newest = true; // started intents come newest first
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().endsWith(".PermissionRequestActivity"))
				launch(next); // the device's permission dialog: granted
			else if (isApps(next))
				return launch(next);
			else if (newest)
				outside = next;
			newest = false;
		}
		return null;
	}

	private static boolean isApps(Intent intent) {
		if (intent.getComponent() != null)
			return intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
		return false;
	}

	/** Waits for the app to start an activity (timers and replies may come later) and launches it. */
	public static Activity awaitNext() throws Exception {
		final Activity[] next = new Activity[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				next[0] = follow();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Grants what the activity asked for last and tells it so, as the device's permission dialog would. */
	public static void grantRequested(Activity a) {
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		if (req == null || req == answered.get(a))
			return;
		answered.put(a, req);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		int[] results = new int[req.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		idle();
	}

	/** The camera's surface comes up: tells each SurfaceView's callbacks that it was created. */
	public static void surfaceReady(View root) {
		if (root instanceof SurfaceView) {
			SurfaceView sv = (SurfaceView) root;
			for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
				cb.surfaceCreated(sv.getHolder());
		} else if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++)
				surfaceReady(g.getChildAt(i));
		}
		idle();
	}

	/**
	 * The camera sees a code: it hands the app NV21 preview frames holding it, at the camera's preview
	 * size, until the condition holds.
	 */
	public static void cameraSees(final Camera camera, BarcodeFormat format, String text, final Callable<Boolean> until)
			throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		java.util.Map<EncodeHintType, Object> hints = new java.util.HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new MultiFormatWriter().encode(text, format, Math.min(w, h) * 3 / 4, Math.min(w, h) / 2, hints);
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int mx = x - ox, my = y - oy;
				boolean black = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
				nv21[y * w + x] = (byte) (black ? 10 : 240);
			}
		final byte[] frame = nv21;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(camera).invokePreviewCallback(frame);
				return until.call();
			}
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background threads post their results). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The activity's latest shown dialog, or null. */
	public static Dialog dialog(Activity a) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != a)
				c = ((ContextWrapper) c).getBaseContext();
			if (c == a && d.isShowing())
				return d;
		}
		return null;
	}

	/** The activity's shown dialog's views, else the activity's. */
	public static View screen(Activity a) {
		Dialog d = dialog(a);
		return d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
	}

	/** The first shown view whose text is the given text, else the first that contains it. */
	public static View find(View root, String text) {
		View v = find(root, text, true);
		return v != null ? v : find(root, text, false);
	}

	private static View find(View root, String text, boolean exact) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView) {
			String t = ((TextView) root).getText().toString();
			if (exact ? t.equals(text) : t.contains(text))
				return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text, exact);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	/** Taps the text, as a finger does: the nearest clickable view that holds it takes the click. */
	public static void tap(Activity a, String text) {
		View v = find(screen(a), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + texts(screen(a)));
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		idle();
		grantRequested(a);
	}

	/** The texts that the shown views hold, one a line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), sb);
		}
	}
}
