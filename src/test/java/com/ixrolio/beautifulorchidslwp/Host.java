/*
 * Drives a LiveWallpaperService.WallpaperEngine in Robolectric tests through a fake surface whose
 * canvas draws straight into the frame bitmap. The constructor subclasses the engine to return
 * that holder and the visible and preview flags, then calls onCreate and onSurfaceChanged with the
 * frame size. Tests then call show, touch and frames, read pixels from frame and private engine
 * state through field. Settings go through the application's default SharedPreferences, which the
 * tests commit before they build a Host.
 */
package com.ixrolio.beautifulorchidslwp;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part, and no more: Robolectric binds the service but attaches no window to its
 * engine, so the service's own engine gets a surface that draws into a bitmap, and is told of
 * it and shown as the system would.
 */
class Host {
	/**
	 * The service is created and bound as Robolectric does for a started service.
	 */
	final LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().bind().get();
	final LiveWallpaperService.WallpaperEngine engine;
	final Bitmap frame;
	/**
	 * The engine reads these through its overridden isVisible and isPreview; preview stays false.
	 */
	boolean visible, preview;
	// Touches are 50 ms apart, more than a double tap's least gap.
	private long touchTime;
	private final SurfaceHolder holder = new SurfaceHolder() {
		public Canvas lockCanvas() {
			// Each lock wraps the same bitmap in a new Canvas, so all drawing lands in frame and
			// posting needs to do nothing.
			return new Canvas(frame);
		}
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}
		public void unlockCanvasAndPost(Canvas canvas) {
		}
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, frame.getWidth(), frame.getHeight());
		}
		public Surface getSurface() {
			return null;
		}
		public boolean isCreating() {
			return false;
		}
		// Callbacks are ignored, so the constructor tells the engine about the surface itself.
		public void addCallback(Callback callback) {
		}
		public void removeCallback(Callback callback) {
		}
		public void setType(int type) {
		}
		public void setFixedSize(int width, int height) {
		}
		public void setSizeFromLayout() {
		}
		public void setFormat(int format) {
		}
		public void setKeepScreenOn(boolean screenOn) {
		}
	};

	Host(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// An inner class of the service, so it needs the service instance to be made.
		engine = service.new WallpaperEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
			@Override
			public boolean isVisible() {
				return visible;
			}
			@Override
			public boolean isPreview() {
				return preview;
			}
		};
		// onCreate comes before onSurfaceChanged, in the order a host gives them.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	void show(boolean visible) {
		this.visible = visible;
		// The flag is set first so isVisible already agrees while the engine handles the change.
		engine.onVisibilityChanged(visible);
	}

	/** Lets the main looper run the engine's own frame loop for this many 16 ms frames. */
	void frames(int count) {
		for (int i=0; i<count; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The default preferences with every sprite layer off, so sprites hide no pixel. */
	static SharedPreferences.Editor noSprites() {
		// Keys 1 to 4 switch the four sprite layers.
		return prefs().edit().putBoolean("seekBarEnabled1", false).putBoolean("seekBarEnabled2", false)
				.putBoolean("seekBarEnabled3", false).putBoolean("seekBarEnabled4", false);
	}

	/** Reads one of the engine's own fields. */
	@SuppressWarnings("unchecked")
	<T> T field(String name) throws ReflectiveOperationException {
		// The field is looked up on WallpaperEngine itself, since the anonymous subclass declares
		// none; a wrong T fails only where the value is used.
		Field field = LiveWallpaperService.WallpaperEngine.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(engine);
	}

	void touch(int action, float x, float y) {
		// touchTime starts at 0, so the first event is at 50 ms.
		touchTime += 50;
		// Down time and event time are the same, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(touchTime, touchTime, action, x, y, 0);
		engine.onTouchEvent(event);
		// The event is recycled once the engine returns, so the engine must not keep it.
		event.recycle();
	}
}
