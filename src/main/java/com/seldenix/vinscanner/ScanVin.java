/*
 * Runs a full-screen portrait camera screen that decodes each preview frame with a ZBar
 * ImageScanner and returns the first decoded symbol's text to the calling activity. onCreate
 * builds the CameraPreview, then setCamera opens the camera and hands it the frame, autofocus and
 * flash callbacks. onResume reopens the camera and onPause releases it. The previewing flag is
 * shared by the frame callback, the autofocus loop and the flash toggle to decide whether they may
 * act. close always releases the camera before setting the result and finishing.
 */
package com.seldenix.vinscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.seldenix.vinscanner.custom.CameraPreview;
import com.seldenix.vinscanner.utils.Utils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanVin extends Activity {
	
	/**
	 * Gates frame decoding and refocusing; onCreate sets it false until setCamera has a working
	 * camera.
	 */
	private boolean previewing = true;
	
	private ToggleButton flash_tbtn;
	private RelativeLayout mainLayout;
	private boolean isFlash;
	/**
	 * Stops a new frame from being decoded while onPreviewFrame is still handling one.
	 */
	private boolean isProcessing;
	
	private Handler autoFocusHandler;

	/**
	 * Makes ZBar read the frame bytes as one 8-bit luminance plane, so only the leading
	 * width*height bytes of each preview buffer are used.
	 */
	private static final String IMAGE_FORMAT = "Y800";
	
	private ImageScanner scanner;
	
	private Camera camera;
	private CameraPreview preview;
	
	public static final String scannedTag = "ScannedTag";
	private String scannedVal;
	private Button scanCancel;
	
	static {
		// Runs once when the class is first loaded, before any ImageScanner is built.
		System.loadLibrary("iconv");
	} 
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.scan_vin);
		
		mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
		previewing = false;
		scanner = null;
		this.preview = new CameraPreview(this, (SurfaceView) findViewById(R.id.cameraPreview));
		this.preview.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout previewFrame = (FrameLayout) findViewById(R.id.preview);
		previewFrame.addView(this.preview);
		
		preview.setKeepScreenOn(true);
		
		// onResume calls this again right after onCreate; the camera == null guard in setCamera
		// makes that second call do nothing.
		setCamera();
		
		isFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		flash_tbtn = (ToggleButton) findViewById(R.id.flash_tbtn);
		if(isFlash) flash_tbtn.setVisibility(View.VISIBLE);
		else flash_tbtn.setVisibility(View.GONE);
		
		flash_tbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(preview!=null) {
					// Decoding is paused while CameraPreview changes the flash, then resumed.
					previewing = false;
					preview.flash( isChecked );
					previewing = true;
				}				
			}
		});
		scanCancel = (Button) findViewById(R.id.scan_cancel_btn);
		scanCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(false);				
			}
		});
	}
	
	private void setCamera(){
		if(preview!=null && camera == null){
			releaseCamera();
			try{
				camera = Camera.open();
				mainLayout.setVisibility(View.VISIBLE);
			}catch(RuntimeException e){
				showPopUp();
			}
			if (camera != null) {
				this.preview.setCamera( camera, previewCb, autoFocusCB, flashSupport );
				autoFocusHandler = new Handler();
				previewing = true;
			}
			else
				Utils.logE("Camera null");
			if(scanner==null){
				scanner = new ImageScanner();
				// Symbol type 0 applies the setting to all symbologies; a density of 3 scans every
				// third column and row.
				scanner.setConfig(0, Config.X_DENSITY, 3);
				scanner.setConfig(0, Config.Y_DENSITY, 3);
			}
		}
	}
	
	private void showPopUp() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(getString(R.string.alert_dialog_title));
		dlg.setMessage(getString(R.string.camera_disabled));
		dlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();				
			}
		});
		dlg.show();
	}
	
	private void releaseCamera(){
		if ( camera != null ) {
			
			// Clearing these first stops the autofocus loop and frame decoding before the camera
			// goes away.
			previewing = false;
			autoFocusHandler = null;
			scanner = null;
			// The callbacks are detached before stopPreview, so no frame or focus event reaches a
			// released camera.
			preview.setCamera(camera, null, null, null);
			camera.stopPreview();
			preview.setCamera(null, null, null, null);			
			camera.release();
			camera = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setCamera();
	}
	
	@Override
	protected void onPause() {
		// Releasing before super.onPause frees the camera whenever the activity leaves the
		// foreground.
		releaseCamera();
		super.onPause();
	}

	private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus( boolean success, Camera camera ) {
			// Each finished focus pass schedules the next one 1000 ms later through doAutoFocus, a
			// loop that stops once previewing is false or the handler is null.
			if(previewing && autoFocusHandler!=null) autoFocusHandler.postDelayed( doAutoFocus, 1000 );
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			if(previewing && camera!=null && autoFocusCB!=null) camera.autoFocus( autoFocusCB );
		}
	};

	private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame( byte[] data, Camera camera ) {
			Utils.logD("Test 1");
			if(previewing && !isProcessing){
				isProcessing = true;
				Utils.logD("Test 2");
				Camera.Parameters parameters = camera.getParameters();
				if(parameters!=null) {
					Camera.Size size = parameters.getPreviewSize();
					if(size!=null) {
						// For example, a 640x480 preview gives a 640x480 image over the same byte
						// array.
						Image barcode = new Image( size.width, size.height, IMAGE_FORMAT );
						barcode.setData( data );
						if(scanner!=null) {
							int result = scanner.scanImage( barcode );
							// scanImage returns the number of symbols found, so 0 means this frame
							// held none.
							if ( result != 0 ) {
								// Cleared first so frames arriving during close are ignored.
								previewing = false;
								scannedVal = "";
								SymbolSet syms = scanner.getResults();
								// only the first decoded symbol is used
								for ( Symbol sym : syms ) {
									scannedVal = sym.getData();
									close(true);
									break;
								}
							}
						}
						else {
							// releaseCamera nulls the scanner, so it is rebuilt here; this frame
							// itself is not decoded.
							scanner = new ImageScanner();
							scanner.setConfig(0, Config.X_DENSITY, 3);
							scanner.setConfig(0, Config.Y_DENSITY, 3);
						}
					}
				}
				isProcessing = false;
			}
		}
	};

	private CameraPreview.FlashSupport flashSupport = new CameraPreview.FlashSupport() {
		@Override
		public void flash(boolean isFlash) {
			// CameraPreview reports whether the open camera can use its flash, and the toggle is
			// shown only then.
			if(isFlash) flash_tbtn.setVisibility(View.VISIBLE);
			else flash_tbtn.setVisibility(View.GONE);
		}
	};
	
	private void close(boolean barcodeScanned){
		releaseCamera();
		Intent intent = new Intent();
		// The extra is added even on cancel, when it may still be null.
		intent.putExtra(scannedTag, scannedVal);
		if(barcodeScanned) setResult( Activity.RESULT_OK, intent );
		else setResult( Activity.RESULT_CANCELED, intent );
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close so the camera is released and RESULT_CANCELED is set before
		// finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			close(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
