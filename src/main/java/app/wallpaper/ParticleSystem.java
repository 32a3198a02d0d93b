package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * One particle system of the leaves scene, driven by the properties of its asset file. Particles
 * live on the plane that WallpaperRenderer draws at depth 9.5 (widthScale x heightScale, centred
 * on 0), move on the system's own thread, and are drawn from the PlaneMesh fields named in
 * WallpaperRenderer.onDrawFrame. enabled set to true switches the system off: it is not drawn and
 * emits nothing.
 */
public final class ParticleSystem {
	/** Milliseconds between two steps of the particle thread. */
	public static final int STEP_MS = 20;

	public final Context context;
	public final String name;
	public final Properties settings = new Properties();

	public PlaneMesh[] particles;
	public int particleCount;
	public boolean ready;
	public boolean enabled;
	public volatile boolean finished;
	public boolean touching;
	public float touchX;
	public float touchY;
	public int touchMode;
	public boolean followsScroll;
	public float scrollOffset;
	public float[][] colorPalette;
	public String filterColors = "";
	public int blendFunc;
	public boolean cullFace;
	public boolean depthTest;
	public boolean rotateLoop;
	public boolean doubleSided;
	public boolean flipImage;
	public int flipMode;
	public int[] textureIds = new int[0];
	public int[] mirrorTextureIds;
	public int[] textureWidths;
	public int[] textureHeights;
	public float widthScale;
	public float heightScale;
	public int touchWidth;
	public int touchHeight;

	// Ranges read from settings by start().
	float sizeMin, sizeMax, opacityMin, opacityMax, movxMin, movxMax, movyMin, movyMax, movzMin, movzMax;
	float rotMin, rotMax, posX1, posX2, posY1, posY2, posZ;
	int emitMin, emitMax, lifeMin, lifeMax, fadeIn, fadeOut, emitInterval;
	long lastEmit;
	float appliedScroll;
	Thread mover;

	public ParticleSystem(Context context, String name) {
		this.context = context;
		this.name = name;
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			this.settings.load(in);
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	float number(String key, String fallback) {
		return Float.parseFloat(this.settings.getProperty(key, fallback).trim());
	}

	int whole(String key, String fallback) {
		return (int) number(key, fallback);
	}

	/**
	 * Applies settings to the fields.
	 */
	public final void start() {
		this.particleCount = whole("count", "10");
		this.blendFunc = whole("blend", "2");
		this.cullFace = whole("cull", "0") != 0;
		this.depthTest = whole("depth", "0") != 0;
		this.rotateLoop = whole("rotateloop", "0") != 0;
		this.doubleSided = whole("doublesided", "0") != 0;
		this.flipMode = whole("flip", "0");
		this.flipImage = this.flipMode != 0;
		this.touchMode = whole("touchmode", "0");
		this.followsScroll = whole("scroll", "0") != 0;
		this.filterColors = this.settings.getProperty("filter.colors", "").trim();
		this.sizeMin = number("size.min", "1");
		this.sizeMax = number("size.max", "1");
		this.opacityMin = number("opacity.min", "1");
		this.opacityMax = number("opacity.max", "1");
		this.movxMin = number("movx.min", "0");
		this.movxMax = number("movx.max", "0");
		this.movyMin = number("movy.min", "0");
		this.movyMax = number("movy.max", "0");
		this.movzMin = number("movz.min", "0");
		this.movzMax = number("movz.max", "0");
		this.rotMin = number("rot.min", "0");
		this.rotMax = number("rot.max", "0");
		this.posX1 = number("initpos.x1", "0");
		this.posX2 = number("initpos.x2", "1");
		this.posY1 = number("initpos.y1", "0");
		this.posY2 = number("initpos.y2", "1");
		this.posZ = number("initpos.z", "0");
		this.emitMin = whole("emitnum.min", "1");
		this.emitMax = whole("emitnum.max", "1");
		this.lifeMin = whole("life.min", "0");
		this.lifeMax = whole("life.max", "0");
		this.fadeIn = whole("fadein", "0");
		this.fadeOut = whole("fadeout", "0");
		this.emitInterval = whole("emit.interval", "0");
	}

	/**
	 * Loads the img list as textures: mirror 0 the images as they are, 1 mirrored left to right,
	 * 2 upside down. False when the system is switched off or an image can't be loaded.
	 */
	public final boolean loadTextures(GL10 gl, int mirror) {
		if (this.enabled) {
			return false;
		}
		String[] images = this.settings.getProperty("img", "").split(",");
		int[] ids = new int[images.length];
		int[] widths = new int[images.length];
		int[] heights = new int[images.length];
		gl.glGenTextures(ids.length, ids, 0);
		for (int i = 0; i < images.length; i++) {
			Bitmap bitmap = loadImage(images[i].trim());
			if (bitmap == null) {
				gl.glDeleteTextures(ids.length, ids, 0);
				return false;
			}
			if (mirror != 0) {
				Matrix matrix = new Matrix();
				matrix.preScale(mirror == 1 ? -1 : 1, mirror == 1 ? 1 : -1);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			}
			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			widths[i] = bitmap.getWidth();
			heights[i] = bitmap.getHeight();
			ByteBuffer pixels = ByteBuffer.allocateDirect(widths[i] * heights[i] * 4).order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(pixels);
			pixels.position(0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, widths[i], heights[i], 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		}
		if (mirror == 0) {
			this.textureIds = ids;
			this.textureWidths = widths;
			this.textureHeights = heights;
		} else {
			this.mirrorTextureIds = ids;
		}
		return true;
	}

	/**
	 * An asset image, or with a leading @ a file of the app's files dir. bmpconfig 0 decodes as
	 * RGB_565; brightness shifts each colour channel; blur softens by scaling down and up.
	 */
	Bitmap loadImage(String path) {
		Bitmap bitmap;
		boolean lowColor = whole("bmpconfig", "1") == 0;
		if (path.startsWith("@")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = lowColor ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(new File(this.context.getFilesDir(), path.substring(1)).getAbsolutePath(), options);
		} else if (lowColor) {
			bitmap = ImageUtils.loadAssetBitmap(this.context, path);
		} else {
			InputStream in = null;
			try {
				in = this.context.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				bitmap = null;
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		if (bitmap == null) {
			return null;
		}
		float brightness = number("brightness", "0");
		if (brightness != 0) {
			bitmap = ImageUtils.adjustColors(bitmap, 1.0f, brightness);
		}
		int blur = whole("blur", "0");
		if (blur > 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / (blur + 1)), Math.max(1, h / (blur + 1)), true);
			bitmap = Bitmap.createScaledBitmap(small, w, h, true);
		}
		return bitmap;
	}

	/**
	 * Sets all particles off afresh and keeps them moving until finished is set.
	 */
	public final void restart() {
		synchronized (this) {
			this.finished = false;
			this.lastEmit = 0;
			this.appliedScroll = this.scrollOffset;
			if (this.particles != null) {
				for (PlaneMesh p : this.particles) {
					if (p != null) {
						p.birthTime = 0;
						p.opacity = 0;
					}
				}
			}
			if (this.mover != null && this.mover.isAlive()) {
				return;
			}
			this.mover = new Thread(this::run, "particles " + this.name);
			this.mover.setDaemon(true);
			this.mover.start();
		}
	}

	void run() {
		while (!this.finished) {
			synchronized (this) {
				step(System.currentTimeMillis());
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One move of every live particle, respawns, and the timed emission (emit.interval ms; 0 emits
	 * once after a restart). A system with a touch mode emits only through trigger().
	 */
	void step(long now) {
		if (this.particles == null || this.enabled) {
			return;
		}
		float scroll = this.followsScroll ? this.scrollOffset - this.appliedScroll : 0;
		this.appliedScroll += scroll;
		for (int i = 0; i < this.particleCount; i++) {
			PlaneMesh p = this.particles[i];
			if (p == null || p.birthTime <= 0) {
				continue;
			}
			p.x += scroll;
			if (shouldRespawn(i)) {
				p.birthTime = 0;
				p.opacity = 0;
				continue;
			}
			p.x += p.translateX;
			p.y += p.translateY;
			p.z += p.translateZ;
			p.angleZ += p.rotationDirection;
			p.angleX += p.rotationDirection / 2;
		}
		if (this.touchMode == 0 && (this.lastEmit == 0 || (this.emitInterval > 0 && now - this.lastEmit >= this.emitInterval))) {
			this.lastEmit = now;
			emit(between(this.posX1, this.posX2), between(this.posY1, this.posY2), true);
		}
	}

	/**
	 * Particle i is past its life or off the plane (more than a plane's size from its centre).
	 */
	public final boolean shouldRespawn(int i) {
		PlaneMesh p = this.particles[i];
		if (p.lifeTime > 0 && System.currentTimeMillis() - p.birthTime > p.lifeTime) {
			return true;
		}
		return Math.abs(p.x - this.appliedScroll) > this.widthScale || Math.abs(p.y) > this.heightScale;
	}

	/**
	 * Emits emitnum particles at touchX, touchY (pixels of a touchWidth x touchHeight screen).
	 */
	public final void trigger() {
		synchronized (this) {
			if (this.particles == null || this.enabled || this.touchWidth <= 0 || this.touchHeight <= 0) {
				return;
			}
			emit(this.touchX / this.touchWidth, 1.0f - this.touchY / this.touchHeight, false);
		}
	}

	/**
	 * Starts emitnum free particles at a point given as fractions of the plane (0..1, y up); with
	 * spread, each gets its own random point of the initpos ranges instead.
	 */
	void emit(float fx, float fy, boolean spread) {
		Random random = ImageUtils.random;
		int count = this.emitMin + (this.emitMax > this.emitMin ? random.nextInt(this.emitMax - this.emitMin + 1) : 0);
		long now = System.currentTimeMillis();
		for (int i = 0; i < this.particleCount && count > 0; i++) {
			PlaneMesh p = this.particles[i];
			if (p == null || (p.birthTime > 0 && !shouldRespawn(i))) {
				continue;
			}
			count--;
			if (spread) {
				fx = between(this.posX1, this.posX2);
				fy = between(this.posY1, this.posY2);
			}
			p.birthTime = now;
			p.x = (fx - 0.5f) * this.widthScale + this.appliedScroll;
			p.y = (fy - 0.5f) * this.heightScale;
			p.z = this.posZ;
			p.translateX = between(this.movxMin, this.movxMax);
			p.translateY = between(this.movyMin, this.movyMax);
			p.translateZ = between(this.movzMin, this.movzMax);
			p.rotationDirection = between(this.rotMin, this.rotMax);
			p.angleX = random.nextFloat() * 360;
			p.angleY = random.nextFloat() * 360;
			p.angleZ = random.nextFloat() * 360;
			p.sizeX = p.sizeY = between(this.sizeMin, this.sizeMax);
			float[] color = this.colorPalette == null ? new float[] {1, 1, 1}
					: this.colorPalette[random.nextInt(this.colorPalette.length)];
			p.colorR = color[0];
			p.colorG = color[1];
			p.colorB = color[2];
			p.opacity = between(this.opacityMin, this.opacityMax);
			int life = (int) between(this.lifeMin, this.lifeMax);
			p.lifeTime = life;
			p.fadeInTime = this.fadeIn;
			p.holdUntil = Math.max(this.fadeIn, life - this.fadeOut);
			p.textureIndex = random.nextInt(this.textureIds.length);
			p.mirrored = this.flipImage ? random.nextInt(2) : 0;
		}
	}

	static float between(float min, float max) {
		return min + (max - min) * ImageUtils.random.nextFloat();
	}
}
