// Stand-in for the camera device and its preview (no camera here). Its pictures come from the image file that the
// system property camera.picture names; with no such file, or while the camera is closed, it reports an error.
// Options that concern only a real sensor (engine, preview, grid, sounds, formats) are kept and otherwise ignored.
package com.cylerex.translate.camera.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import photo.core.translate.camera.engine.controls.AudioMode;
import photo.core.translate.camera.engine.controls.CameraEngine;
import photo.core.translate.camera.engine.controls.CameraFacing;
import photo.core.translate.camera.engine.controls.CameraMode;
import photo.core.translate.camera.engine.controls.FlashMode;
import photo.core.translate.camera.engine.controls.GridMode;
import photo.core.translate.camera.engine.controls.ImageFormat;
import photo.core.translate.camera.engine.controls.PreviewType;
import photo.core.translate.camera.engine.gesture.GestureAction;
import photo.core.translate.camera.engine.gesture.GestureType;
import photo.core.translate.camera.engine.markers.AutoFocusMarker;
import photo.core.translate.camera.engine.picture.CameraException;
import photo.core.translate.camera.engine.picture.PictureOptions;
import photo.core.translate.camera.engine.picture.PictureResult;

public class CameraView extends FrameLayout {
    public static final String PICTURE_PROPERTY = "camera.picture";

    public final List<CameraListener> listeners = new ArrayList<>();
    public final Engine cameraEngine = new Engine();
    public final Map<GestureType, GestureAction> gestures = new EnumMap<>(GestureType.class);

    public CameraEngine engine = CameraEngine.CAMERA2;
    public PreviewType preview = PreviewType.GL_SURFACE;
    public GridMode grid = GridMode.OFF;
    public FlashMode flash = FlashMode.OFF;
    public AudioMode audio = AudioMode.OFF;
    public CameraFacing facing = CameraFacing.BACK;
    public CameraMode mode = CameraMode.PICTURE;
    public AutoFocusMarker autoFocusMarker;
    public boolean experimental, playSounds, useDeviceOrientation;
    public int frameProcessingFormat;
    /** Open between the owner's resume and pause, as a real camera is. */
    public boolean opened;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setEngine(CameraEngine engine) { this.engine = engine; }

    public void setExperimental(boolean experimental) { this.experimental = experimental; }

    public void setPreview(PreviewType preview) { this.preview = preview; }

    public void setPlaySounds(boolean playSounds) { this.playSounds = playSounds; }

    public void setGrid(GridMode grid) { this.grid = grid; }

    public void setAudio(AudioMode audio) { this.audio = audio; }

    public void setFacing(CameraFacing facing) { this.facing = facing; }

    public void setMode(CameraMode mode) { this.mode = mode; }

    public void setAutoFocusMarker(AutoFocusMarker marker) { this.autoFocusMarker = marker; }

    public void setUseDeviceOrientation(boolean use) { this.useDeviceOrientation = use; }

    public void setFrameProcessingFormat(int format) { this.frameProcessingFormat = format; }

    public void mapGesture(GestureType type, GestureAction action) { gestures.put(type, action); }

    public void setFlash(FlashMode flash) {
        if (this.flash == flash) return;
        this.flash = flash;
        for (CameraListener listener : new ArrayList<>(listeners)) listener.onFlashChanged(flash);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) opened = true;
            else if (event == Lifecycle.Event.ON_PAUSE) opened = false;
        });
    }

    public class Engine {
        /** Reads the picture file and reports it, or an error, on the main thread as a camera does. */
        public void takePicture(PictureOptions options) {
            String path = System.getProperty(PICTURE_PROPERTY);
            post(() -> {
                try {
                    if (!opened || mode != CameraMode.PICTURE) throw new CameraException("camera is not open", null);
                    if (path == null || !new File(path).isFile()) throw new CameraException("no picture at " + path, null);
                    byte[] data = Files.readAllBytes(new File(path).toPath());
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                    if (bounds.outWidth <= 0) throw new CameraException("not a picture: " + path, null);
                    // The rotation is fixed at 0, and the width and height are those of the file
                    // as stored, unlike a real sensor capture, whose rotation follows how the
                    // device was held; so the file that camera.picture names must already be
                    // upright.
                    PictureResult result = new PictureResult(data, bounds.outWidth, bounds.outHeight, 0, facing, options.getFormat());
                    for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(result);
                } catch (Exception e) {
                    CameraException error = e instanceof CameraException ? (CameraException) e : new CameraException(e.toString(), e);
                    for (CameraListener listener : new ArrayList<>(listeners)) listener.onCameraError(error);
                }
            });
        }
    }
}
