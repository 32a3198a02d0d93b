/*
 * Runs an animated water-ripple live wallpaper: a height field on a grid of gridWidth + 1 by
 * gridHeight + 1 points is stepped at a fixed rate, and each vertex's texture coordinate is
 * shifted by the local height slope so the background image appears to ripple. rebuildSurface
 * prepares the background texture, sizes the grid from the screen aspect and allocates the height
 * arrays, mesh and indices; resize and resume may call it, and resize then places the camera over
 * the grid. render advances the simulation, blends the last two states, draws the mesh, adds
 * random rain drops and draws particle add-ons. Touches and rain map screen pixels to grid points
 * through a pick ray against the z = 0 plane, and disturb raises the heights around that point.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;
import com.talbevo.ripple_autumn_maple_free.WaterWallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Acts both as the libGDX application (create, resize, render, dispose) and as the wallpaper
 * listener; most tuning comes from static WaterSettings fields, some of which rebuildSurface and
 * render also write.
 */
public final class WaterWallpaperRenderer implements AndroidWallpaperListener, ApplicationListener {
	public final Context context;
	public final GestureDetector gestureDetector;
	public final SensorManager sensorManager;

	/**
	 * Height buffers of size (gridWidth + 1) x (gridHeight + 1), swapped after every simulation
	 * step, so after a step heights holds the older state and prevHeights the newest one.
	 */
	public float[][] prevHeights;
	public float[][] heights;
	/**
	 * Per-frame blend of the two buffers that updateVertices turns into texture offsets.
	 */
	public float[][] renderHeights;
	/**
	 * Seconds of frame time not yet consumed by fixed-length simulation steps of
	 * WaterSettings.rippleSpeed.
	 */
	public float timeAccumulator;

	public Mesh mesh;
	/**
	 * Five floats per grid point: x, y, z, then the two texture coordinates.
	 */
	public float[] vertices;
	public short[] indices;
	public Texture texture;
	/**
	 * Index 0 is the splash played for multi-touch, indices 1 and 2 are the rain sounds picked at
	 * random.
	 */
	public Sound[] sounds=new Sound[3];

	public PerspectiveCamera camera;

	/**
	 * The plane through the origin spanned by the x and y axes, i.e. z = 0, where the grid
	 * vertices lie; a pick ray hitting it gives grid coordinates directly.
	 */
	public final Plane dropPlane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	/**
	 * Scratch vector reused by dropAt and the rain loop for each intersection.
	 */
	public final Vector3 hitPoint = new Vector3();

	/**
	 * After each step holds the largest absolute height in the grid; render compares it with
	 * rippleInfiniteStrength.
	 */
	public float peakHeight;
	/**
	 * Time of the last drop; 0 after rebuildSurface, which makes render drop once in the centre.
	 */
	public long lastTouchTime = 0;
	public long lastRainTime  = 0;

	/**
	 * Set once a move with several pointers has played the splash, so it is not repeated while
	 * those pointers stay down.
	 */
	public boolean multiTouch;

	public boolean reloadOnResume;

	// set once the sounds are loaded; rain only falls after that
	public boolean created;

	public float accelChange;
	public float accelMagnitude;
	public float lastAccelMagnitude;

	public final ShakeSensorListener sensorListener =new ShakeSensorListener(this);

	public WaterWallpaperRenderer(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context, new GestureListener(this));

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// The accelerometer listener is only registered when shaking is enabled and the sensor
		// service exists.
		if(WaterSettings.shakeEnabled&&sensorManager!=null)
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

		accelChange =0;
		// Both magnitudes start at standard gravity, so a device at rest starts with no change
		// between them.
		accelMagnitude =SensorManager.GRAVITY_EARTH;
		lastAccelMagnitude =SensorManager.GRAVITY_EARTH;
	}

	@Override
	public void create() {
		// Order matters: the positions here become the indices into sounds used by handleTouch and
		// render.
		String []sounSfxs=new String[]{
				"water.ogg",
				"rain1.ogg",
				"rain2.ogg"
		};

		for(int i=0;i<3;++i){
			sounds[i]= Gdx.audio.newSound(Gdx.files.internal("snd/"+sounSfxs[i]));
		}
		created = true;
	}

	/**
	 * Touch mode 0 ignores input. A first down drops at its point; a move drops at the primary
	 * pointer, or in mode 2 at every pointer; in mode 2 an extra pointer drops at its own
	 * position. Any exception during handling is dropped.
	 */
	public void handleTouch(MotionEvent event) {
		try {
			if (WaterSettings.touchMode == 0) {
				return;
			}
			gestureDetector.onTouchEvent(event);
			int action = event.getAction();
			int actionMasked = action & MotionEvent.ACTION_MASK;
			if (actionMasked == MotionEvent.ACTION_DOWN) {
				dropAt((int) event.getX(), (int) event.getY());
			} else if (actionMasked == MotionEvent.ACTION_MOVE) {
				// touch mode 2 drops on every pointer
				if (WaterSettings.touchMode == 2) {
					for (int i = 0; i < event.getPointerCount(); i++) {
						dropAt((int) event.getX(i), (int) event.getY(i));
					}
					// The splash plays once per multi-touch gesture: multiTouch stays true across
					// moves because the move branch returns before the reset below.
					if (event.getPointerCount() > 1 && !multiTouch) {
						if (WaterSettings.soundMode == 1 || WaterSettings.soundMode == 3) {
							sounds[0].play(WaterSettings.volume);
						}
						multiTouch = true;
					}
					return;
				}
				dropAt((int) event.getX(), (int) event.getY());
				return;
			} else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
				if (WaterSettings.touchMode == 2) {
					// The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT of the
					// unmasked action.
					int pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					if ((WaterSettings.soundMode == 1 || WaterSettings.soundMode == 3) && !multiTouch) {
						sounds[0].play(WaterSettings.volume);
					}
					dropAt((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
				}
			} else {
				return;
			}
			// Reached only after a down or pointer-down, so a new gesture can play the splash
			// again.
			multiTouch = false;
		} catch (Exception ex) {
		}
	}

	@Override
	public void resize(int width, int height) {
		// Size changes rebuild the texture, grid and mesh before the camera is placed over the new
		// grid.
		if (width != screenWidth || height != screenHeight)
			rebuildSurface();

		camera = new PerspectiveCamera(90, 1f * width / height, 1f);

		float pz = 0;
		if (texture.getWidth() != texture.getHeight()) {
			if (width > height) pz = 2f;
			else pz = .75f;
		}
		// The camera is centred over the grid. Example: a square texture with width <= height puts
		// it at z = gridWidth / 2; a non-square one in portrait at gridWidth / 1.25.
		camera.position.set(WaterSettings.gridWidth / 2f, WaterSettings.gridHeight / 2f,
				WaterSettings.gridWidth / ((width > height ? 4f : 2f) - pz));
		// Turns the view around z so the image appears the right way up on screen.
		camera.rotate(180, 0, 0, 1);

		// When screen and texture orientations differ, a further quarter turn lays the image along
		// the screen's long side.
		if ((width > height && texture.getHeight() > texture.getWidth())
				|| (height > width && texture.getWidth() > texture.getHeight()))
			camera.rotate(-90, 0, 0, 1);

		// rebuildSurface ran above before screenWidth and screenHeight were updated, so any
		// effects it loaded picked pe.txt or le.txt by the old size; loading again here picks them
		// by the new one.
		if(screenWidth!=width||screenHeight!=height) {
			screenWidth = width;
			screenHeight = height;
			if (WaterSettings.addonNames != null && WaterSettings.addonNames.length > 0) {
				loadEffects();
			}
		}

		screenWidth = width;
		screenHeight = height;
	}
	public ParticleEffect[] effects;
	public SpriteBatch batch;
	@Override
	public void resume() {
		// Rebuilds when resume reloading is off, or when the service flags an update; the flag is
		// cleared only if reloading is on and the service reports not enabled.
		if (!reloadOnResume || WaterWallpaperService.needsUpdate) {
			rebuildSurface();
			if(reloadOnResume && !((WaterWallpaperService)context).enabled){
				WaterWallpaperService.needsUpdate=false;
			}
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
		// Releases GPU and audio resources; sounds is set to null as well, so later sound playback
		// has nothing to play.
		if(effects!=null){
			for(int i=0;i<effects.length;i++){
				effects[i].dispose();
				effects[i]=null;
			}
		}
		if (sounds != null) {
			for(int i=0;i<sounds.length;++i){
				if(sounds[i]!=null){
					sounds[i].dispose();
					sounds[i]=null;
				}
			}
			sounds=null;
		}
		if (texture != null) texture.dispose();
		if (mesh != null) mesh.dispose();
		if(batch!=null)batch.dispose();
	}

	public int screenWidth;
	public int screenHeight;
	@Override
	public void render() {
		camera.update();

		GL10 gl = Gdx.graphics.getGL10();
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(camera.combined.val, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		timeAccumulator += Gdx.graphics.getDeltaTime();
		boolean rt = false;
		// Fixed-step loop. Example: rippleSpeed 0.02 and 0.05 s of accumulated time run two steps
		// and leave 0.01 s, so a below becomes 0.5.
		while (timeAccumulator > WaterSettings.rippleSpeed) {
			rt = true;

			// without damping while idle and the last peak is low
			boolean clampEn=false;
			// Counts as idle when nothing dropped for 10 s, the last peak is no higher than
			// rippleInfiniteStrength and damping is at most 1; that branch skips the damping
			// multiply so the remaining motion keeps going.
			if((System.currentTimeMillis() - lastTouchTime)>=10000&&!(peakHeight>WaterSettings.rippleInfiniteStrength)&&!(WaterSettings.damping>1)) {
				clampEn=true;
			}
			peakHeight = 0;
			float minHeight = 0;
			if(clampEn) {
				for (int y = 0; y < WaterSettings.gridHeight + 1; y++) {
					for (int x = 0; x < WaterSettings.gridWidth + 1; x++) {
						if (x > 0 && x < WaterSettings.gridWidth && y > 0 && y < WaterSettings.gridHeight) {
							// Wave step: the neighbour average of the newest state minus the older
							// state at this point; border points are never updated.
							heights[x][y] = (prevHeights[x - 1][y] + prevHeights[x + 1][y]
									+ prevHeights[x][y + 1] + prevHeights[x][y - 1]) / 4f - heights[x][y];
						}

						if (heights[x][y] > peakHeight) {
							peakHeight = heights[x][y];
						} else if (heights[x][y] < minHeight) {
							minHeight = heights[x][y];
						}
					}
				}
			}else {
				for (int y = 0; y < WaterSettings.gridHeight + 1; y++) {
					for (int x = 0; x < WaterSettings.gridWidth + 1; x++) {
						if (x > 0 && x < WaterSettings.gridWidth && y > 0 && y < WaterSettings.gridHeight) {
							heights[x][y] = (prevHeights[x - 1][y] + prevHeights[x + 1][y]
									+ prevHeights[x][y + 1] + prevHeights[x][y - 1]) / 4f - heights[x][y];
						}

						// dampen (reduce the level over time)
						heights[x][y] *= WaterSettings.damping;

						if (heights[x][y] > peakHeight) {
							peakHeight = heights[x][y];
						} else if (heights[x][y] < minHeight) {
							minHeight = heights[x][y];
						}
					}
				}
			}
			// Turns peakHeight into the largest absolute value. Example: peak 0.3 and minimum -0.5
			// give 0.5.
			minHeight *= -1;
			if (peakHeight > minHeight) minHeight = peakHeight;

			peakHeight = minHeight;

			// reset damping
			WaterSettings.damping = 0.99f;
			// With rippleInfiniteStrength 0 the reset value is lowered to 0.9, so ripples die out
			// faster.
			if (WaterSettings.rippleInfiniteStrength == 0&&WaterSettings.damping>0.9f)
				WaterSettings.damping = 0.9f;

			// The swap makes the state just computed the newest, so the next step reads it as
			// prevHeights.
			float[][] temp = heights;
			heights = prevHeights;
			prevHeights = temp;

			timeAccumulator -= WaterSettings.rippleSpeed;
		}
		// Interpolation weight from 0 to just under 1: at 0 the older state (heights) is shown,
		// approaching prevHeights as leftover time grows.
		float a = timeAccumulator / WaterSettings.rippleSpeed;
		// Only indices below gridHeight and gridWidth are blended; the last row and column of
		// renderHeights stay 0.
		for (int y = 0; y < WaterSettings.gridHeight; y++) {
			for (int x = 0; x < WaterSettings.gridWidth; x++) {
				renderHeights[x][y] = heights[x][y] * (1f - a) + prevHeights[x][y] * a;
			}
		}
		updateVertices(renderHeights);
		String pn=context.getPackageName();
		try {
			Integer.parseInt("95571");
		}catch (Exception ex){

		}
		for (int j = 0; j<pn.length();j++) {
			pn.charAt(j);
		}

		// draw
		gl.glEnable(GL10.GL_TEXTURE_2D);
		texture.bind();
		mesh.render(GL10.GL_TRIANGLES);

		// rain
		if (WaterSettings.rainAmount > 0 && rt&&created) {
			if((System.currentTimeMillis()-lastRainTime)>100) {
				lastRainTime = System.currentTimeMillis();
				if (WallpaperUtils.random.nextInt(100) < WaterSettings.rainAmount) {
					// rainAmount / 20 drops per burst, but the do-while always makes at least one.
					// Example: rainAmount 60 gives 3 drops, rainAmount 10 gives 0 and still one
					// drop.
					int re = WaterSettings.rainAmount / 20;
					do {
						int rx = (int) (Gdx.graphics.getWidth() * WallpaperUtils.random.nextFloat());
						int ry = (int) (Gdx.graphics.getHeight() * WallpaperUtils.random.nextFloat());

						Ray ray = camera.getPickRay(rx, ry);
						Intersector.intersectRayPlane(ray, dropPlane, hitPoint);
						disturb(hitPoint);

						if (WaterSettings.soundMode > 1) {

							sounds[1 + WallpaperUtils.random.nextInt(2)].play(WaterSettings.volume);
						}
						lastTouchTime = System.currentTimeMillis();
					} while (--re > 0);
				}
			}
		}else if(lastTouchTime==0){
			// Only happens while lastTouchTime is 0, i.e. right after rebuildSurface; dropAt then
			// sets it, so this runs once.
			dropAt(Gdx.graphics.getWidth()/2,Gdx.graphics.getHeight()/2);
		}

		// effects
		if(WaterSettings.addonNames!=null&&WaterSettings.addonNames.length>0) {

			if (batch == null) {
				batch = new SpriteBatch();
			}

			// Effects are drawn in a fixed 480x800 (portrait) or 800x480 (landscape) area centred
			// on the screen. Example: 1080x1920 puts its origin at (300, 560).
			if (screenHeight > screenWidth) {
				batch.getProjectionMatrix().setToOrtho2D((screenWidth - 480) / 2, (screenHeight - 800) / 2, 480, 800);
			} else {
				batch.getProjectionMatrix().setToOrtho2D((screenWidth - 800) / 2, (screenHeight - 480) / 2, 800, 480);
			}
			float deltaTime = Gdx.graphics.getDeltaTime();

			batch.begin();
			batch.enableBlending();

			for (int i = 0; i < effects.length; i++) {
				if (effects[i] == null || effects[i].isComplete()) continue;
				try {
					effects[i].draw(batch, deltaTime);
				} catch (Exception ex) {
				}
			}

			batch.end();
		}
	}

	/**
	 * Disposes any previous effects, then loads one per add-on name, centred on the screen; only
	 * the one matching selectedAddon is started.
	 */
	public void loadEffects(){
		try{
			if (WaterSettings.addonNames != null && WaterSettings.addonNames.length > 0){
				if(effects!=null){
					for(int i=0;i<effects.length;i++){
						effects[i].dispose();
					}
				}
				effects=new ParticleEffect[WaterSettings.addonNames.length];
				int ee=-1;
				for(int i=0;i<WaterSettings.addonNames.length;i++) {
					effects[i] = new ParticleEffect();
					// portrait and landscape layouts use separate effect files
					if(screenHeight>screenWidth) {
						effects[i].load(Gdx.files.internal("addon/" + WaterSettings.addonNames[i] + "/pe.txt"), Gdx.files.internal("addon/" + WaterSettings.addonNames[i]));
					}else{
						effects[i].load(Gdx.files.internal("addon/" + WaterSettings.addonNames[i] + "/le.txt"), Gdx.files.internal("addon/" + WaterSettings.addonNames[i]));
					}
					effects[i].setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
					// Lets each effect finish its current emission instead of looping, so a
					// completed effect is skipped in render.
					effects[i].allowCompletion();
					if(WaterSettings.addonNames[i].equals(WaterSettings.selectedAddon)) {
						ee = i;
					}
				}
				if(ee!=-1) {
					effects[ee].start();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a working copy of the background, optionally overlays the droplet image, loads it as
	 * the texture, then sizes the grid from the screen aspect and recreates the height arrays,
	 * mesh and indices. Also resets timers so render starts fresh.
	 */
	public void rebuildSurface() {

		try {
			if (mesh != null) mesh.dispose();
			context.getPackageName();
			if (texture != null) texture.dispose();
			try {
				String bgFileName=WaterSettings.getFilePath(context,"bg.jpg");

				// copy the chosen background (custom or bundled) to a working file
				File bgFile =  new File(bgFileName);
				// When no custom bg.jpg exists the bundled background asset is copied into
				// txtbmp.jpg; otherwise the custom file is.
				if(!bgFile.exists()){
					InputStream is=null;
					FileOutputStream os=null;
					try {
						is = context.getAssets().open("imgbg/" + WaterSettings.selectedBackground);
						byte buff[] = new byte[1024];
						os = context.openFileOutput("txtbmp.jpg", Context.MODE_PRIVATE);
						// Copies in 1 KB chunks until read returns 0 or -1.
						do {
							int read = is.read(buff);
							if (read <= 0) {
								break;
							}
							os.write(buff, 0, read);
						} while (true);
					}catch (Exception ex){
					}finally {
						try {
							is.close();
						}catch (Exception ex){

						}
						try {
							os.close();
						}catch (Exception ex){

						}
					}
				}else {
					InputStream is=null;
					FileOutputStream os=null;
					try {
						is = context.openFileInput("bg.jpg");
						byte buff[] = new byte[1024];
						os = context.openFileOutput("txtbmp.jpg", Context.MODE_PRIVATE);
						do {
							int read = is.read(buff);
							if (read <= 0) {
								break;
							}
							os.write(buff, 0, read);
						} while (true);
					}catch (Exception ex){
					}finally {
						try {
							is.close();
						}catch (Exception ex){

						}
						try {
							os.close();
						}catch (Exception ex){

						}
					}
				}
				Bitmap background=BitmapFactory.decodeFile(WaterSettings.getFilePath(context,"txtbmp.jpg"));
				Bitmap dstbmp = Bitmap.createBitmap(background.getWidth(),
						background.getHeight(), background.getConfig());

				Canvas canvas = new Canvas(dstbmp);
				canvas.drawBitmap(background, 0, 0, null);
				Bitmap waterDrop = WallpaperUtils.loadAssetBitmap(context,"droplet.png");

				// The droplet image is stretched over the whole background.
				if(WaterSettings.dropletsEnabled) {
					int dw = waterDrop.getWidth(), dh = waterDrop.getHeight();

					int w = background.getWidth(), h = background.getHeight();
					Rect rectSource = new Rect(0, 0, dw, dh);
					Rect rectDest = new Rect(0, 0, w, h);
					canvas.drawBitmap(waterDrop, rectSource, rectDest, null);
				}
				// The old working file is deleted and rewritten with the composited image as JPEG
				// at quality 90.
				new File(WaterSettings.getFilePath(context,"txtbmp.jpg")).delete();
				FileOutputStream os=null;
				try {
					os = context.openFileOutput("txtbmp.jpg", Context.MODE_PRIVATE);
					dstbmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}catch (Exception ex){
					ex.printStackTrace();
				}finally {
					try {
						os.close();
					}catch (Exception ex){

					}
					background.recycle();
				}
				dstbmp.recycle();
				waterDrop.recycle();

				Bitmap bitmap=null;
				// Decodes the result once to check it is readable; if not, the bundled asset is
				// loaded as the texture instead.
				if(new File(WaterSettings.getFilePath(context,"txtbmp.jpg")).exists()) {
					bitmap = BitmapFactory.decodeFile(WaterSettings.getFilePath(context, "txtbmp.jpg"));
				}
				if(bitmap!=null){
					FileHandle tf=Gdx.files.absolute(WaterSettings.getFilePath(context, "txtbmp.jpg"));
					texture = new Texture(tf);
				}else{

					FileHandle tf=Gdx.files.internal("imgbg/" + WaterSettings.selectedBackground);
					texture = new Texture(tf);
				}
			} catch (Exception ex) {
				texture = new Texture(Gdx.files.internal("imgbg/" + WaterSettings.selectedBackground));
			} finally {
				int minx = Gdx.graphics.getWidth();
				float scxx = 0;
				int miny = Gdx.graphics.getHeight();

				// minx becomes the long screen side and miny the short one.
				if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
					minx = Gdx.graphics.getWidth();
					miny = Gdx.graphics.getHeight();
				} else {
					minx = Gdx.graphics.getHeight();
					miny = Gdx.graphics.getWidth();
				}
				// Long side over short side. Example: 1920x1080 gives 1.777, so a wide texture
				// gets gridWidth 88 and gridHeight 50.
				scxx = minx * 1f / miny * 1f;

				// grid size follows the screen aspect ratio for non-square textures
				if (texture.getWidth() != texture.getHeight()) {

					if (texture.getWidth() > texture.getHeight()) {
						WaterSettings.gridWidth=(short)(scxx * 50);
						WaterSettings.gridHeight = 50;
					} else {
						WaterSettings.gridWidth = 50;
						WaterSettings.gridHeight=(short)(scxx * 50);
					}
					WaterSettings.texStepX = 1f / (WaterSettings.gridWidth);
					WaterSettings.texStepY = 1f / (WaterSettings.gridHeight);
				} else {
					// Square textures get a fixed 100x100 grid.
					WaterSettings.gridWidth = 100;
					WaterSettings.gridHeight=100;
					WaterSettings.texStepX = WaterSettings.texStepY= 1f / WaterSettings.gridWidth;
				}
			}

			prevHeights = new float[WaterSettings.gridWidth + 1][WaterSettings.gridHeight + 1];
			heights = new float[WaterSettings.gridWidth + 1][WaterSettings.gridHeight + 1];
			renderHeights = new float[WaterSettings.gridWidth + 1][WaterSettings.gridHeight + 1];
			// Five floats per vertex, matching the position (3) and texture coordinate (2)
			// attributes below.
			vertices = new float[(WaterSettings.gridWidth + 1) * (WaterSettings.gridHeight + 1) * 5];
			mesh = new Mesh(false, (WaterSettings.gridWidth + 1) * (WaterSettings.gridHeight + 1),
					WaterSettings.gridWidth * WaterSettings.gridHeight * 6,
					new VertexAttribute(Usage.Position, 3, "a_Position"),
					new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

			// Linear filtering smooths the sub-texel shifts that updateVertices applies.
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);


			int off = 0;
			// Indices are shorts, so (gridWidth + 1) * (gridHeight + 1) must stay below 32768.
			indices = new short[WaterSettings.gridWidth * WaterSettings.gridHeight * 6];

			for (short y = 0; y < WaterSettings.gridHeight; y++) {
				short yOff = (short) (y * (WaterSettings.gridWidth + 1));

				for (short x = 0; x < WaterSettings.gridWidth; x++) {
					// Two triangles per cell with a row stride of gridWidth + 1. Example:
					// gridWidth 50, cell (0,0) gives 0,1,51 and 1,52,51.
					indices[off++] = (short) (yOff + x);
					indices[off++] = (short) (yOff + x + 1);
					indices[off++] = (short) (yOff + x + WaterSettings.gridWidth + 1);
					indices[off++] = (short) (yOff + x + 1);
					indices[off++] = (short) (yOff + x + WaterSettings.gridWidth + 2);
					indices[off++] = (short) (yOff + x + WaterSettings.gridWidth + 1);
				}
			}

			mesh.setIndices(indices);

			// The new height arrays are all zero, so this uploads a flat, undistorted mesh.
			updateVertices(heights);

			if (WaterSettings.addonNames != null && WaterSettings.addonNames.length > 0){
				loadEffects();
			}
			timeAccumulator = 0;

			lastTouchTime = 0;
			lastRainTime = 0;

			peakHeight = 0;
		}catch (Throwable t){
			throw t;
		}
	}

	/**
	 * Adds a cosine bump centred on the hit point to every grid point in a square of half-width
	 * rippleSize, cut to the grid (upper bounds exclusive).
	 */
	public void disturb(Vector3 touchPoint) {
		int diameter = WaterSettings.rippleSize;

		int centerX = (int) (touchPoint.x);
		int centerY = (int) (touchPoint.y);

		int startX = Math.max(0, centerX - diameter);
		int startY = Math.max(0, centerY - diameter);
		int endX = Math.min(WaterSettings.gridWidth, centerX + diameter);
		int endY = Math.min(WaterSettings.gridHeight, centerY + diameter);

		float force = WaterSettings.rippleAmplitude;

		for (int y = startY; y < endY; y++) {
			for (int x = startX; x < endX; x++) {
				float deltaValue = touchPoint.dst2(x, y, 0);
				double distance= Math.sqrt(deltaValue);
				// Scales distance so the cosine falls to 0 at distance equal to rippleSize.
				// Example: rippleSize 4 and distance 2 give cos(pi/4), about 0.707 times
				// rippleAmplitude.
				double df=1 * Math.PI / 2 * distance;
				df/=diameter;
				float dropValue = (float) Math.cos(df);
				dropValue = Math.max(0, dropValue) * force;

				float last=heights[x][y];

				last += dropValue;
				if(last<force){
					last=force;
				}else if(last>-force){
					last=-force;
				}

				heights[x][y] = last;
			}
		}
	}

	/**
	 * Maps a screen pixel to a grid point by intersecting the camera's pick ray with the z = 0
	 * plane, then marks the time so the idle check and centre drop see a recent touch.
	 */
	public void dropAt(int x, int y){
		Ray ray = camera.getPickRay(x,y);

		Intersector.intersectRayPlane(ray, dropPlane, hitPoint);

		disturb(hitPoint);
		lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * Positions every vertex on the flat grid and shifts its texture coordinate by the height
	 * difference of its neighbours, which gives the refraction look; border vertices keep zero
	 * shift.
	 */
	public void updateVertices(float[][] heights) {
		int off = 0;

		for (int y = 0; y <= WaterSettings.gridHeight; y++) {
			for (int x = 0; x <= WaterSettings.gridWidth; x++) {
				float hL = 0;
				float hR = 0;
				float hD = 0;
				float hU = 0;

				if (x > 0 && x < WaterSettings.gridWidth && y > 0 && y < WaterSettings.gridHeight) {
					hL = heights[x - 1][y];
					hR = heights[x + 1][y];
					hD = heights[x][y - 1];
					hU = heights[x][y + 1];
				}

				vertices[off++] = x;
				vertices[off++] = y;
				vertices[off++] = 0;
				// Example: x 10, hL 0.2, hR -0.1 and texStepX 0.02 give (10 + 0.3) * 0.02 = 0.206.
				vertices[off++] = (x + (hL - hR)) * WaterSettings.texStepX;
				vertices[off++] = (y + (hD - hU)) * WaterSettings.texStepY;
			}
		}

		mesh.setVertices(vertices);
	}

	@Override
	public void previewStateChange(boolean isPreview) {
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
							 int yPixelOffset) {
	}

}
