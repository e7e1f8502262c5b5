/*
 * Tests ScanVin, the camera barcode scanner, using Robolectric's shadow camera. startScanner
 * starts the scanner from the intent that HomeScreen or LoginScreen launched and raises a 640x480
 * surface change. frame() renders a ZXing barcode into a greyscale preview frame that is fed to
 * the preview callback. deliver() hands the scanner's result back to the caller's
 * onActivityResult. The tests cover a VIN scan from home, a PIN scan at login, frames with no
 * code, cancel and back, the flash toggle, a camera that cannot open, and a device with no camera.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.seldenix.vinscanner.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private static final String FORD_VIN = "1FTFW1ET9DFC10312";

	private final Context context = RuntimeEnvironment.getApplication();
	private VendorServer vendor;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetGlobals(context);
		// Every test starts on a device that reports a camera;
		// deviceWithoutCameraGetsTheToastAndNoScanner switches the feature off again.
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		vendor = VendorServer.start();
	}

	@After
	public void tearDown() {
		vendor.stop();
	}

	/** A 640x480 Y800 preview frame (one luminance byte a pixel) showing the barcode. */
	private static byte[] frame(BitMatrix code) {
		// One byte per pixel in row-major order, filled with 0xFF (white), and dark modules are
		// set to 0. With a 600x120 matrix, left is (640 - 600) / 2 = 20 and top is (480 - 120) / 2
		// = 180. Module (x, y) then lands at (180 + y) * 640 + 20 + x.
		byte[] frame = new byte[640 * 480];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(top + y) * 640 + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/** Starts the scanner the caller asked for; the device then creates the preview surface. */
	private static ScanVin startScanner(Activity caller) {
		// Starts ScanVin from the intent the caller just launched. The emitted surfaceChanged
		// stands in for the device creating the preview surface.
		ScanVin scan = AppTestSupport.start(ScanVin.class, shadowOf(caller).getNextStartedActivity()).get();
		SurfaceView surface = scan.findViewById(R.id.cameraPreview);
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
		return scan;
	}

	private static Camera camera(ScanVin scan) {
		// Reads the scanner's private camera field, so tests can drive its shadow and check that
		// it was released.
		return ReflectionHelpers.getField(scan, "camera");
	}

	private static void deliver(Activity caller, ScanVin scan) {
		// Only a finished scanner has a result to deliver. It reaches the caller's
		// onActivityResult by reflection as request code 1, with the scanner's result code and
		// intent.
		assertTrue(scan.isFinishing());
		ReflectionHelpers.callInstanceMethod(caller, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 1),
				ReflectionHelpers.ClassParameter.from(int.class, shadowOf(scan).getResultCode()),
				ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(scan).getResultIntent()));
	}

	@Test
	public void vinBarcodeScannedFromHomeDecodesToScanDetail() throws Exception {
		AppTestSupport.signedIn(context, "1234");
		HomeScreen home = AppTestSupport.startHome(context);
		home.findViewById(R.id.iv_scan_vin).performClick();
		ScanVin scan = startScanner(home);
		Camera camera = camera(scan);
		assertTrue(shadowOf(camera).isPreviewing());
		// The barcode text is "I" followed by the VIN, and the scanner returns it unchanged.
		shadowOf(camera).invokePreviewCallback(frame(new Code39Writer().encode("I" + FORD_VIN, BarcodeFormat.CODE_39, 600, 120)));
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("I" + FORD_VIN, shadowOf(scan).getResultIntent().getStringExtra(ScanVin.scannedTag));
		// The camera is already released by the time the result is set.
		assertTrue(shadowOf(camera).isReleased());
		deliver(home, scan);
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(VinScanDetail.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the VIN without the leading "I", so HomeScreen drops it before
		// decoding.
		assertEquals(FORD_VIN, detail.getStringExtra("vin"));
		assertEquals("2013 : Ford : F-150 SuperCrew : 3.5L V6 EcoBoost", detail.getStringExtra("ymme"));
	}

	@Test
	public void pinBarcodeScannedFromLoginSignsInAtOnce() throws Exception {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		login.findViewById(R.id.layout_scan_crdentials).performClick();
		ScanVin scan = startScanner(login);
		// A Code 128 barcode of PIN 1234 signs in and opens HomeScreen without pressing Go.
		shadowOf(camera(scan)).invokePreviewCallback(frame(new Code128Writer().encode("1234", BarcodeFormat.CODE_128, 300, 120)));
		deliver(login, scan);
		AppTestSupport.waitFor(() -> login.isFinishing());
		assertEquals(HomeScreen.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void frameWithoutBarcodeKeepsScanning() {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		login.findViewById(R.id.layout_scan_crdentials).performClick();
		ScanVin scan = startScanner(login);
		// An all-zero frame is uniformly black, with nothing to decode, so scanning must go on
		// with the preview running.
		shadowOf(camera(scan)).invokePreviewCallback(new byte[640 * 480]);
		assertFalse(scan.isFinishing());
		assertTrue(shadowOf(camera(scan)).isPreviewing());
	}

	@Test
	public void cancelAndBackReturnCancelledAndReleaseTheCamera() {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		// Pass 0 leaves with the cancel button and pass 1 with the back key. Each must end with
		// RESULT_CANCELED and a released camera.
		for (int i = 0; i < 2; i++) {
			login.findViewById(R.id.layout_scan_crdentials).performClick();
			ScanVin scan = startScanner(login);
			Camera camera = camera(scan);
			if (i == 0) {
				scan.findViewById(R.id.scan_cancel_btn).performClick();
			} else {
				scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(scan.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
			assertTrue(shadowOf(camera).isReleased());
		}
	}

	@Test
	public void flashButtonShowsOnlyWithAFlashAndSwitchesIt() {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		login.findViewById(R.id.layout_scan_crdentials).performClick();
		ScanVin scan = startScanner(login);
		ToggleButton flash = scan.findViewById(R.id.flash_tbtn);
		assertEquals(View.VISIBLE, flash.getVisibility());
		flash.setChecked(true);
		// Toggling the button switches the camera's flash mode between ON and OFF.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(scan).getParameters().getFlashMode());
		flash.setChecked(false);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());

		Camera probe = Camera.open();
		// Only OFF is left as a supported flash mode on a probe camera before the next scanner
		// opens its own. The test expects that scanner to hide the flash button.
		shadowOf(probe.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
		probe.release();
		login.findViewById(R.id.layout_scan_crdentials).performClick();
		scan = startScanner(login);
		assertEquals(View.GONE, scan.findViewById(R.id.flash_tbtn).getVisibility());
	}

	/** A camera that is in use or disabled: opening it fails. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera {
		@Implementation
		protected static Camera open() {
			// Replaces Camera.open for the one test that names this shadow in @Config, so every
			// attempt to open the camera throws.
			throw new RuntimeException("camera in use");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void cameraThatCannotOpenSaysCameraDisabled() throws Exception {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		login.findViewById(R.id.layout_scan_crdentials).performClick();
		ScanVin scan = AppTestSupport.start(ScanVin.class, shadowOf(login).getNextStartedActivity()).get();
		// The failed open shows camera_disabled, and the scanner stays open rather than finishing.
		assertEquals(context.getString(R.string.camera_disabled), AppTestSupport.message(AppTestSupport.waitForAlert()));
		assertFalse(scan.isFinishing());
	}

	@Test
	public void deviceWithoutCameraGetsTheToastAndNoScanner() throws Exception {
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", false);
		Globals.token = "offline";
		HomeScreen home = AppTestSupport.start(HomeScreen.class, null).get();
		home.findViewById(R.id.iv_scan_vin).performClick();
		// With no camera, tapping scan starts nothing and shows only the toast.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Rear Facing Camera Unavailable. VIN Scan is not possible with this device", ShadowToast.getTextOfLatestToast());
	}
}
