/*
 * Checks PhotoWatch's startup, its storage permission request, toasts, the back key, exit, pause
 * and resume forwarding to the WebView, and a few public helpers. Each test runs on a fresh Host.
 */
package com.ralvovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralvovan.photowatch.R;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoWatchTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Host host = new Host();

	@Test
	public void startShowsThePageBoundToTheWatchService() {
		assertNotNull(host.activity.findViewById(R.id.login_button));
		assertEquals("file:///android_asset/mwds/index.html", shadowOf(host.webView).getLastLoadedUrl());
		assertNotNull(host.android);
		// Binding ConsumerService during setup must tell the page SERVICE_CONNECTED.
		assertEquals("MessageFromPhone(\"SERVICE_CONNECTED\")", host.page());
		assertTrue(host.android.init());
		// Startup must create the transfer folder under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FileTransferSenderService").isDirectory());
		// Startup asks for write access to external storage.
		assertEquals(STORAGE, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(host.activity.billingClient.isReady());
	}

	@Test
	public void storagePermissionIsAskedAgainAfterADenialWithARationale() {
		// With a rationale to show, a denial must lead to a new request.
		shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		ShadowActivity.PermissionsRequest first = shadowOf(host.activity).getLastRequestedPermission();
		// Activity ignores a new permission request while one is marked pending, so the flag left
		// by the startup request is cleared first.
		ReflectionHelpers.setField(host.activity, "mHasCurrentPermissionsRequest", false);
		host.activity.onRequestPermissionsResult(PhotoWatch.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
				new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		// A different PermissionsRequest object proves a second request was made.
		assertNotSame(first, shadowOf(host.activity).getLastRequestedPermission());
	}

	@Test
	public void toastShowsThePageText() {
		host.android.makeToast("Saved", true);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void backKeyGoesBackOrAsksThePageToExit() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no history, the key is consumed and the page is asked to confirm the exit.
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("javascript:exitAppConfirm()", shadowOf(host.webView).getLastLoadedUrl());
		// Once the WebView can go back, the key navigates back instead.
		shadowOf(host.webView).setCanGoBack(true);
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(host.webView).getGoBackInvocations());
	}

	@Test
	public void exitFinishesTheActivityAndEndsTheProcess() {
		SecurityManager before = System.getSecurityManager();
		// This manager allows everything but turns System.exit into an exception carrying its
		// status, so the test sees the exit without ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.android.exitApp();
			// Reached only if exitApp returns without calling System.exit.
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run with the original manager.
			System.setSecurityManager(before);
		}
		// The activity must already be finishing, so finish runs before the exit.
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheWebView() {
		host.controller.pause();
		assertTrue(shadowOf(host.webView).wasOnPauseCalled());
		host.controller.resume();
		assertTrue(shadowOf(host.webView).wasOnResumeCalled());
	}

	@Test
	public void publicHelpersComputeTheirResults() {
		DisplayMetrics metrics = host.activity.getResources().getDisplayMetrics();
		// getScale gives the screen width as a truncated percentage of the given width, so a 720
		// px screen with 200.0 gives 360.
		assertEquals((int) (metrics.widthPixels / 200.0 * 100), host.activity.getScale(200.0));
		// These two are only run. The one check is that the first photowatch log starts with
		// "assest ".
		host.activity.openAddVer();
		host.activity.getAssestFoldePath();
		assertTrue(ShadowLog.getLogsForTag("photowatch").get(0).msg.startsWith("assest "));
		Uri photo = Uri.parse("content://photos/3");
		// A one-row cursor that checks the requested column is MediaStore DATA. Both lookups must
		// ask for that column and read the first row.
		shadowOf(host.activity.getContentResolver()).setCursor(photo, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				assertEquals(MediaStore.Images.Media.DATA, column);
				return 0;
			}
			@Override
			public boolean moveToFirst() {
				return true;
			}
			@Override
			public String getString(int column) {
				return "/sdcard/DCIM/a.jpg";
			}
			@Override
			public void close() {
			}
		});
		assertEquals("/sdcard/DCIM/a.jpg", PhotoWatch.getRealPathFromUri(host.activity, photo));
		assertEquals("/sdcard/DCIM/a.jpg", PhotoWatch.getRealPathFromUri2(host.activity, photo));
	}
}
