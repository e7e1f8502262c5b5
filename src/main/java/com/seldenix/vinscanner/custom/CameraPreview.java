/*
 * Shows a camera preview on the SurfaceHolder taken from a SurfaceView that is passed in, and acts
 * as that holder's callback. setCamera stores the camera and its callbacks, and it starts the
 * preview at once only when the surface is already valid. Otherwise surfaceChanged starts the
 * preview later, and it also restarts the preview on every later change of the surface. Each start
 * sets the display, then the preview callback, then starts the preview, runs one autofocus and
 * tells FlashSupport whether a flash mode exists. flash() changes the camera's parameters between
 * starts.
 */
package com.seldenix.vinscanner.custom;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.seldenix.vinscanner.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview on the layout's SurfaceView. Once the surface is there, the preview
 * starts with the given preview and autofocus callbacks, and FlashSupport is told whether the
 * camera has a flash.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

	/**
	 * The holder of the SurfaceView passed to the constructor, which registers this object as its
	 * callback.
	 */
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	private FlashSupport flashSupport;

	/** Told whether the camera has a flash. */
	public interface FlashSupport {
		void flash(boolean isFlash);
	}

	public CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void setCamera(Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb,
			FlashSupport flashSupport) {
		this.camera = camera;
		this.previewCallback = previewCb;
		this.autoFocusCallback = autoFocusCb;
		this.flashSupport = flashSupport;
		// When the surface does not exist yet or is not valid, nothing starts here, and the later
		// surfaceChanged call starts the preview. setCamera can therefore come before or after the
		// surface is ready.
		if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	/** Switches the flash on (torch where the camera has one) or off. */
	public void flash(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		// Off is the default, and when on is true, torch is preferred. FLASH_MODE_ON is used when
		// torch is not listed or the camera reports no flash modes at all (null).
		String mode = Camera.Parameters.FLASH_MODE_OFF;
		if (on) {
			mode = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)
					? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
		}
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	/**
	 * The display must be set before startPreview, and autoFocus is only allowed while a preview
	 * is running, so this order matters.
	 */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			if (autoFocusCallback != null) {
				camera.autoFocus(autoFocusCallback);
			}
			if (flashSupport != null) {
				List<String> modes = camera.getParameters().getSupportedFlashModes();
				// The result is false when the list is null, and true if either ON or TORCH is
				// supported.
				flashSupport.flash(modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON)
						|| modes.contains(Camera.Parameters.FLASH_MODE_TORCH)));
			}
		} catch (IOException e) {
			// A failure to set the display is only logged, and the callbacks and autofocus after
			// it are skipped.
			Utils.logE(e.toString());
		}
	}

	/**
	 * Nothing happens here, because the platform always calls surfaceChanged at least once after
	 * creation and the preview starts there.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// The preview is stopped before it is rebound to the changed surface. Without a camera
		// nothing happens.
		if (camera != null) {
			camera.stopPreview();
			startPreview();
		}
	}

	/**
	 * The preview is neither stopped nor is the camera released when the surface goes away.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
