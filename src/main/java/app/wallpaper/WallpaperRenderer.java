/*
 * Draws a layered particle wallpaper with OpenGL ES 1.x and rebuilds it from the user's settings.
 * The constructor can replace the built-in colour themes with entries read from an asset file.
 * onSurfaceChanged sets a 45° perspective. When the size changes or needsReset is set, it deletes
 * the old textures, builds a new GLThreadManager and copies NameSettings values into the named
 * systems' properties. It then starts the systems, loads their textures and builds one PlaneMesh
 * per particle. onDrawFrame draws the particles of every ready system as textured quads, and it
 * relies on scene having been built by onSurfaceChanged, which GLSurfaceView calls before the
 * first frame.
 */
package app.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.talbevo.ripple_autumn_maple_free.CubeWallpaperService;
import com.talbevo.ripple_autumn_maple_free.NameSettings;

import scene.GLThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class WallpaperRenderer implements GLSurfaceView.Renderer {
	/**
	 * The service passed to the constructor, used to create each GLThreadManager and to resolve
	 * the path of the user's own image.
	 */
	public final Context context;
	/**
	 * Surface size from the previous onSurfaceChanged call; a different size triggers a full scene
	 * rebuild.
	 */
	public int lastWidth;
	public int lastHeight;
	/**
	 * Set on every surface change: the frustum height in portrait, or 1.2 × frustumWidth in
	 * landscape. It sizes the background image system.
	 */
	public float cameraDistance;
	/**
	 * Visible width at distance 34.5 for the 45° field of view and the current aspect ratio.
	 */
	public float frustumWidth;
	/**
	 * Null until the first onSurfaceChanged, then replaced by a fresh manager on each rebuild.
	 */
	public GLThreadManager scene;
	public boolean running = false;
	/**
	 * Starts true so the first onSurfaceChanged always builds the scene, and is cleared at the end
	 * of every onSurfaceChanged; setting it forces a rebuild on the next surface change.
	 */
	public boolean needsReset = true;

	/**
	 * Built-in palettes, each a comma-separated list of six-digit hex colours, picked at random
	 * when the background is "NONE"; the constructor may replace this array.
	 */
	public String[] _themeList = new String[] {
			"1E9600,FFF200,FF0000",
			"AAFF00,FFAA00,FF00AA,AA00FF,00AAFF",
			"ff0000,ff7f00,ffff00,00ff00,00ffff,0000ff,8b00ff",//Red,Orange,Yellow,Green,Cyan,Blue,Violet
			"1693A5,45B5C4,7ECECA,A0DED6,C7EDE8",
			"59A80F,9ED54C,C4ED68,E2FF9E,F0F2DD",
			"fdff05,fff488,fbfbf1,ebf637,c6f610",
			"4b3832,854442,fff4e6,3c2f2f,be9b7b",
			"e53939,ff8f8f,ffb7b7,db1515,fd5f5f",
			"efbbff,d896ff,be29ec,800080,660066",
			"ff00a9,fb9f9f,ff0065,ffbfd3,fb5858",
			"666547,fb2e01,6fcb9f,ffe28a,fffeb3",
			"e1f7d5,ffbdbd,c9c9ff,ffffff,f1cbff,ffd4e5,d4ffea,eecbff,feffa3,dbdcff",
	};
	
	public int _themeIndex = 0;
	/**
	 * With keepFading true, every system is restarted and the background palette may be re-rolled;
	 * with false, every system is only flagged finished.
	 */
	public final void applyTheme(boolean keepFading) {
		final GLThreadManager manager = scene;
		if(manager != null) {
			if (keepFading) {
				for (ParticleSystem ps : manager.systems) {
					// Locks on the same system object that onSurfaceChanged holds while loading
					// textures, so a restart does not interleave with that setup.
					synchronized (ps) {
						ps.restart();
					}
				}
				// Only without a background image is the palette re-rolled; it is written straight
				// into the "pe/myname/4" system's colorPalette rather than through its
				// filter.colors property.
				if(NameSettings.moneyBackground.equals("NONE"))
				{
					ParticleSystem bgSystem = scene.getSystem("pe/myname/4");
					//Random Color Theme//
					int themeIndex = ImageUtils.random.nextInt(_themeList.length);
					String colorList = _themeList[themeIndex];
					if (colorList.length() > 0) {
						String[] colorCodes = colorList.split(",");
						if (colorCodes != null && colorCodes.length > 0) {
							bgSystem.colorPalette = new float[colorCodes.length][3];
							for (int c = 0; c < colorCodes.length; c++) {
								// Each code is read as three two-digit hex pairs for red, green
								// and blue, scaled to 0..1; for example "80" gives 128/255 ≈
								// 0.502. Codes shorter than six characters make substring throw.
								bgSystem.colorPalette[c][0] = ((Integer.decode("0x" + colorCodes[c].substring(0, 2)) & 0xFF) / 255.0f);
								bgSystem.colorPalette[c][1] = ((Integer.decode("0x" + colorCodes[c].substring(2, 4)) & 0xFF) / 255.0f);
								bgSystem.colorPalette[c][2] = ((Integer.decode("0x" + colorCodes[c].substring(4, 6)) & 0xFF) / 255.0f);
							}
						}
					}
				}
			}
			else
			{
				for (ParticleSystem ps : manager.systems) {
					// Finished is set without taking the system's lock, unlike the restart branch.
					ps.finished = true;
				}
			}
		}
	}


	@Override
	public final void onDrawFrame(final GL10 gl) {
		// Both buffers are cleared because systems may draw with depth testing on; the model-view
		// matrix is reset again for each system below.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		for (ParticleSystem ps : scene.systems) {
			// A system is ready only after its textures loaded and its meshes were built in
			// onSurfaceChanged.
			if (!ps.ready) continue;
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glDisable(GL10.GL_LIGHTING);
			// A blendFunc of 0 disables blending, 2 gives normal alpha blending, and any other
			// value is additive (destination factor GL_ONE).
			if(ps.blendFunc == 0) {
				gl.glDisable(GL10.GL_BLEND);
			} else {
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, ps.blendFunc == 2 ? GL10.GL_ONE_MINUS_SRC_ALPHA : GL10.GL_ONE);
				gl.glEnable(GL10.GL_BLEND);
			}
			if(ps.cullFace) {
				gl.glEnable(GL10.GL_CULL_FACE);
			} else {
				gl.glDisable(GL10.GL_CULL_FACE);
			}
			if(ps.depthTest) {
				gl.glEnable(GL10.GL_DEPTH_TEST);
			} else {
				gl.glDisable(GL10.GL_DEPTH_TEST);
			}
			for (int i = 0; i < ps.particleCount; i++) {
				gl.glPushMatrix();
				// The -9.5 z offset is the depth for which onSurfaceChanged computes planeHeight
				// and planeWidth, so those scales match the visible area at this depth.
				gl.glTranslatef(ps.particles[i].x, ps.particles[i].y, ps.particles[i].z + -9.5f);
				// Rotations are applied about X, then Y, then Z, around the particle's translated
				// position.
				gl.glRotatef(ps.particles[i].angleX, 1.0f, 0.0f, 0.0f);
				gl.glRotatef(ps.particles[i].angleY, 0.0f, 1.0f, 0.0f);
				gl.glRotatef(ps.particles[i].angleZ, 0.0f, 0.0f, 1.0f);
				if(ps.rotateLoop) {
					// This shift along the rotated y axis makes the rotations above pivot about a
					// point off the quad's centre. For a 256-pixel texture, a heightScale of 7.87
					// and a touchHeight of 1920, it moves the quad by about 1.05 units.
					gl.glTranslatef(0.0f, -ps.textureHeights[ps.particles[i].textureIndex] * ps.heightScale / ps.touchHeight, 0.0f);
				}
				// A zero z scale flattens the mesh into the plane.
				gl.glScalef(ps.particles[i].sizeX, ps.particles[i].sizeY, 0f);
				// A lifeTime of zero or less means constant opacity with no fade envelope.
				if(ps.particles[i].lifeTime > 0) {
					long currentTime = System.currentTimeMillis();
					long timeDiff = currentTime - ps.particles[i].birthTime;
					if (timeDiff < ps.particles[i].fadeInTime) {
						// For lifeTime > 0 the alpha follows a timed envelope measured from
						// birthTime. It fades in over fadeInTime ms, holds until holdUntil ms,
						// then fades out until lifeTime ms. With 500/2000/3000, alpha at 250 ms
						// is 0.5*opacity, and at 2500 ms it is 1-500/1000 = 0.5 times opacity.
						final float v = timeDiff / (float) ps.particles[i].fadeInTime;
						gl.glColor4f(ps.particles[i].colorR, ps.particles[i].colorG, ps.particles[i].colorB, v * ps.particles[i].opacity);
					} else if (timeDiff <= ps.particles[i].holdUntil) {
						gl.glColor4f(ps.particles[i].colorR, ps.particles[i].colorG, ps.particles[i].colorB, ps.particles[i].opacity);
					} else {
						// In the fade-out stage v falls to 0 at lifeTime and below 0 after it.
						final float v = 1.0f - (timeDiff - ps.particles[i].holdUntil) / (float) (ps.particles[i].lifeTime - ps.particles[i].holdUntil);
						gl.glColor4f(ps.particles[i].colorR, ps.particles[i].colorG, ps.particles[i].colorB, v * ps.particles[i].opacity);
					}
				}
				else
					gl.glColor4f(ps.particles[i].colorR, ps.particles[i].colorG, ps.particles[i].colorB, ps.particles[i].opacity);
				// Double-sided particles draw one quad per texture id using mesh buffer n, so the
				// mesh needs as many buffers as textureIds has entries; textureIndex and mirroring
				// are not used on this path.
				if (ps.doubleSided) {
					final PlaneMesh particle = ps.particles[i];
					final int[] textureIds = ps.textureIds;
					gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					for (int n = 0; n < textureIds.length; n++) {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[n]);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, particle.vertexBuffers[n]);
						gl.glNormalPointer(GL10.GL_FLOAT, 0, particle.normalBuffers[n]);
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, particle.texCoordBuffers[n]);
						gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
					}
					gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				} else {
					final PlaneMesh particle = ps.particles[i];
					// The mirrored texture is used only when the particle's mirrored is non-zero
					// and the system has flipImage set. textureIndex picks the texture.
					final int texId = (particle.mirrored == 0 || !ps.flipImage) ? ps.textureIds[particle.textureIndex] : ps.mirrorTextureIds[particle.textureIndex];
					gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glActiveTexture(GL10.GL_TEXTURE0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
					// GL_REPEAT is set on each bind because several systems share this texture
					// unit.
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
					// Single-sided meshes draw only from buffer 0.
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, particle.vertexBuffers[0]);
					gl.glNormalPointer(GL10.GL_FLOAT, 0, particle.normalBuffers[0]);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, particle.texCoordBuffers[0]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
					gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				}
				// Popping restores the per-system identity matrix before the next particle.
				gl.glPopMatrix();
			}
		}
	}

	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		final float ratio = width / (float)height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, ratio, 0.1f, 100.0f);
		gl.glViewport(0, 0, width, height);
		// Converts 45° to radians, about 0.7854.
		final double fov = 45.0f * 0.0174532925;
		// The visible height at depth 9.5 is 2 × 9.5 × tan(22.5°) ≈ 7.87. planeWidth scales it by
		// the aspect ratio, for example 7.87 × 0.5625 ≈ 4.43 for 1080×1920.
		final float planeHeight = (2 * 9.5f * (float)Math.tan(fov / 2.0));
		final float planeWidth = planeHeight * ratio;
		// The visible height at depth 34.5 is about 28.58. At 1920×1080 the frustum width is about
		// 50.8.
		final float frustumHeight = 2 * 34.5f * (float)Math.tan(fov / 2.0);
		frustumWidth = frustumHeight * ratio;
		// In portrait cameraDistance is about 28.58; in landscape at 1920×1080 it is 50.8 × 1.2 ≈
		// 61.
		if(width < height) {
			cameraDistance = frustumHeight;
		}
		else {
			cameraDistance = frustumWidth * 1.2f;
		}
		// The projection and these values are updated on every call, but the scene is rebuilt only
		// on a size change or when needsReset is set.
		if (lastWidth != width || lastHeight != height || needsReset) {
			if(scene != null)//remove old textures
			{
				// Every old system is flagged finished and its normal and mirror textures are
				// deleted before the manager is discarded.
				for (final ParticleSystem ps : scene.systems) {
					ps.finished = true;
					int[] texIds = ps.textureIds;
					gl.glDeleteTextures(texIds.length, texIds, 0);

					if (ps.mirrorTextureIds != null) {
						texIds = ps.mirrorTextureIds;
						gl.glDeleteTextures(texIds.length, texIds, 0);
					}
				}
			}
			// All properties below are written before each system's start() and before the texture
			// pass that follows.
			scene = new GLThreadManager(context);
			ParticleSystem ps1= scene.getSystem("pe/myname/5");
			ParticleSystem bg= scene.getSystem("pe/myname/4");
			final float moneyBallSize = NameSettings.moneySize;
			// Backgrounds "02_Spring.jpg" and "03_Winter.jpg" pick their own image sets. "NONE"
			// uses the winter images plus a random palette, and any other value falls back to the
			// autumn set.
			if (NameSettings.moneyBackground.equals("02_Spring.jpg")) {
				bg.settings.setProperty("img", "addon/02_Spring/1.png,addon/02_Spring/2.png,addon/02_Spring/3.png");
				ps1.settings.setProperty("img", "addon/02_Spring/1.png,addon/02_Spring/2.png,addon/02_Spring/3.png");
			}
			else if (NameSettings.moneyBackground.equals("03_Winter.jpg")) {
				bg.settings.setProperty("img", "addon/03_Winter/1.png,addon/03_Winter/2.png,addon/03_Winter/3.png");
				ps1.settings.setProperty("img", "addon/03_Winter/1.png,addon/03_Winter/2.png,addon/03_Winter/3.png");
			}
			else if (NameSettings.moneyBackground.equals("NONE")) {
				bg.settings.setProperty("img", "addon/03_Winter/1.png,addon/03_Winter/2.png,addon/03_Winter/3.png");
				ps1.settings.setProperty("img", "addon/03_Winter/1.png,addon/03_Winter/2.png,addon/03_Winter/3.png");
				//Random Color Theme//
				int themeIndex = ImageUtils.random.nextInt(_themeList.length);
				bg.settings.setProperty("filter.colors", _themeList[themeIndex]);
				ps1.settings.setProperty("filter.colors", _themeList[themeIndex]);
			}
			else {
				bg.settings.setProperty("img", "addon/01_Autumn/1.png,addon/01_Autumn/2.png,addon/01_Autumn/3.png");
				ps1.settings.setProperty("img", "addon/01_Autumn/1.png,addon/01_Autumn/2.png,addon/01_Autumn/3.png");
			}
			
			// "DF" keeps whatever filter.colors already holds, "MT" uses myThemeName, and any
			// other value is itself used as the colour list, overriding the random pick.
			if (!NameSettings.useTheme.equals("DF")) {
				if (NameSettings.useTheme.equals("MT")) {
					bg.settings.setProperty("filter.colors", NameSettings.myThemeName);
					ps1.settings.setProperty("filter.colors", NameSettings.myThemeName);
				}
				else {
					bg.settings.setProperty("filter.colors", NameSettings.useTheme);
					ps1.settings.setProperty("filter.colors", NameSettings.useTheme);
				}
			}
			// Translucent mode gives an opacity range of 0.6–0.9; otherwise particles are fully
			// opaque.
			if(NameSettings.translucent) {
				bg.settings.setProperty("opacity.min", "0.6");
				bg.settings.setProperty("opacity.max", "0.9");
				ps1.settings.setProperty("opacity.min", "0.6");
				ps1.settings.setProperty("opacity.max", "0.9");
			} else {
				bg.settings.setProperty("opacity.min", "1");
				bg.settings.setProperty("opacity.max", "1");
				ps1.settings.setProperty("opacity.min", "1");
				ps1.settings.setProperty("opacity.max", "1");
			}
			// A moneyMove of 1 removes motion along z; any other value gives a small positive z
			// speed range.
			if(NameSettings.moneyMove == 1) {
				bg.settings.setProperty("movz.min", "0");
				bg.settings.setProperty("movz.max", "0");
				ps1.settings.setProperty("movz.min", "0");
				ps1.settings.setProperty("movz.max", "0");
			}
			else {
				bg.settings.setProperty("movz.min", "0.001");
				bg.settings.setProperty("movz.max", "0.003");
				ps1.settings.setProperty("movz.min", "0.001");
				ps1.settings.setProperty("movz.max", "0.003");
			}
			// horizontal movement: 0 either way, 1 left only, otherwise right only
			int moveX=NameSettings.windDir;
			if(moveX==0)//Move Left&Right
			{
				// Only bg gets initial-position settings in every direction branch; ps1 receives
				// only the speed range.
				if(width > height) {// landscape orientation
					bg.settings.setProperty("movx.min", "-0.001");
					bg.settings.setProperty("movx.max", "0.001");
					ps1.settings.setProperty("movx.min", "-0.001");
					ps1.settings.setProperty("movx.max", "0.001");
					bg.settings.setProperty("initpos.x1", "0");
					bg.settings.setProperty("initpos.x2", "1");
				} else {// portrait orientation
					bg.settings.setProperty("movx.min", "-0.001");
					bg.settings.setProperty("movx.max", "0.001");
					ps1.settings.setProperty("movx.min", "-0.001");
					ps1.settings.setProperty("movx.max", "0.001");
					bg.settings.setProperty("initpos.x1", "-0.1");
					bg.settings.setProperty("initpos.x2", "1.1");
				}
				bg.settings.setProperty("initpos.y1", "1.1");
				bg.settings.setProperty("initpos.y2", "1.1");
			}// 0 Move Left&Right
			else if(moveX==1) //Move Left only
			{
				if(width > height) {// landscape orientation
					bg.settings.setProperty("movx.min", "-0.001");
					bg.settings.setProperty("movx.max", "-0.0013");
					ps1.settings.setProperty("movx.min", "-0.001");
					ps1.settings.setProperty("movx.max", "-0.0013");
					bg.settings.setProperty("initpos.x1", "0.1");
					bg.settings.setProperty("initpos.x2", "1.1");
					bg.settings.setProperty("initpos.y1", "1.1");
					bg.settings.setProperty("initpos.y2", "1.1");
				} else {// portrait orientation
					// Portrait left-drift spawns at x 1.1, past the right edge, over y 0.3–1.3,
					// with about twice the landscape speed.
					bg.settings.setProperty("movx.min", "-0.002");
					bg.settings.setProperty("movx.max", "-0.0023");
					ps1.settings.setProperty("movx.min", "-0.002");
					ps1.settings.setProperty("movx.max", "-0.0023");
					bg.settings.setProperty("initpos.x1", "1.1");
					bg.settings.setProperty("initpos.x2", "1.1");
					bg.settings.setProperty("initpos.y1", "1.3");
					bg.settings.setProperty("initpos.y2", "0.3");
				}
			}// 1 Move Left only
			else //Move Right only
			{
				if(width > height) {// landscape orientation
					bg.settings.setProperty("movx.min", "0.001");
					bg.settings.setProperty("movx.max", "0.0013");
					ps1.settings.setProperty("movx.min", "0.001");
					ps1.settings.setProperty("movx.max", "0.0013");
					bg.settings.setProperty("initpos.x1", "-0.1");
					bg.settings.setProperty("initpos.x2", "0.9");
					bg.settings.setProperty("initpos.y1", "1.1");
					bg.settings.setProperty("initpos.y2", "1.1");
				} else {// portrait orientation
					// Mirrors the left-drift case: spawns at x -0.1, past the left edge, and moves
					// right.
					bg.settings.setProperty("movx.min", "0.002");
					bg.settings.setProperty("movx.max", "0.0023");
					ps1.settings.setProperty("movx.min", "0.002");
					ps1.settings.setProperty("movx.max", "0.0023");
					bg.settings.setProperty("initpos.x1", "-0.1");
					bg.settings.setProperty("initpos.x2", "-0.1");
					bg.settings.setProperty("initpos.y1", "1.3");
					bg.settings.setProperty("initpos.y2", "0.3");
				}
			}//Move Right only

			// size.min is always 70% of size.max, and landscape adds 2; for example a moneySize of
			// 3 gives 3.5–5 in landscape and 2.1–3 in portrait.
			if(width > height) {// landscape orientation
				bg.settings.setProperty("size.min", String.valueOf(0.7f * (moneyBallSize+2f)));
				bg.settings.setProperty("size.max", String.valueOf(moneyBallSize+2f));
				ps1.settings.setProperty("size.min", String.valueOf(0.7f * (moneyBallSize+2f)));
				ps1.settings.setProperty("size.max", String.valueOf(moneyBallSize+2f));
			} else {// portrait orientation
				bg.settings.setProperty("size.min", String.valueOf(0.7f * (moneyBallSize)));
				bg.settings.setProperty("size.max", String.valueOf(moneyBallSize));
				ps1.settings.setProperty("size.min", String.valueOf(0.7f * (moneyBallSize)));
				ps1.settings.setProperty("size.max", String.valueOf(moneyBallSize));
			}
			
			// Uses integer division, so 10 and 11 both map to case 5. Halves outside 1..5 leave
			// emitnum as the system already had it.
			switch(NameSettings.moneyAmount/2) {
			case 5:
				bg.settings.setProperty("emitnum.min", "4");
				bg.settings.setProperty("emitnum.max", "5");
				break;
			case 4:
				bg.settings.setProperty("emitnum.min", "3");
				bg.settings.setProperty("emitnum.max", "4");
				break;
			case 3:
				bg.settings.setProperty("emitnum.min", "2");
				bg.settings.setProperty("emitnum.max", "3");
				break;
			case 2:
				bg.settings.setProperty("emitnum.min", "1");
				bg.settings.setProperty("emitnum.max", "2");
				break;
			case 1:
				bg.settings.setProperty("emitnum.min", "1");
				bg.settings.setProperty("emitnum.max", "1");
				break;
			}
			
			// ps1 copies the range just chosen for bg before bg is overwritten with a fixed count;
			// for example a moneyAmount of 6 gives ps1 2..3 and bg 3..3. Swapping these steps
			// would give ps1 the fixed count.
			ps1.settings.setProperty("emitnum.min", bg.settings.getProperty("emitnum.min"));
			ps1.settings.setProperty("emitnum.max", bg.settings.getProperty("emitnum.max"));
			bg.settings.setProperty("emitnum.min", String.valueOf(NameSettings.moneyAmount/2));
			bg.settings.setProperty("emitnum.max", String.valueOf(NameSettings.moneyAmount/2));
			bg.start();
			ps1.start();
			// enabled true switches a system off, so with touchAdd set ps1 stays on.
			ps1.enabled = !NameSettings.touchAdd;
				///////////---addon-background load start---/////////////
			ParticleSystem img = scene.getSystem("pe/myname/2");
			// A saved own image takes precedence over the bundled background thumbnail and is
			// named with an "@" prefix.
			File ownImage = new File(NameSettings.filePath(context, "ownimg.jpg"));
			if (ownImage.exists()) {
				img.settings.setProperty("img", "@ownimg.jpg");				
			}
			else {
				String thumbnailImageFilename = "imgbg/" + NameSettings.moneyBackground;
				img.settings.setProperty("img", thumbnailImageFilename);	
				// Enabled is assigned only when there is no own image: true exactly when the
				// background is "NONE".
				img.enabled = NameSettings.moneyBackground.equals("NONE") ? true : false;
			}
			// Maps the setting to brightness × 10 − 100; for example 10 gives 0, 15 gives 50 and 5
			// gives −50.
			img.settings.setProperty("brightness", String.valueOf(NameSettings.bgBrightness*10-100));
			img.settings.setProperty("blur", String.valueOf(NameSettings.bgBlur));
			img.settings.setProperty("bmpconfig", NameSettings.trueColor ? "1" : "0");
			// With the portrait distance of about 28.58, the image size is about 142.9.
			final float zoomValue = cameraDistance / 0.2f;
			img.settings.setProperty("size.min", String.valueOf(zoomValue));
			img.settings.setProperty("size.max", String.valueOf(zoomValue));
			img.start();
			///////////--addon-background load end---/////////////
			
			ParticleSystem stars = scene.getSystem("pe/myname/1");
			// The configured star count is multiplied by 5 to give the particle count.
			stars.settings.setProperty("count", String.valueOf(NameSettings.starCount*5));
			stars.settings.setProperty("size.min", String.valueOf(0.5f));
			stars.settings.setProperty("size.max", String.valueOf(NameSettings.starSize));
			stars.settings.setProperty("img", "f1.png,f2.png");
			stars.enabled = !NameSettings.showStars;
			stars.start();
			ParticleSystem bb= scene.getSystem("pe/myname/6");
			bb.settings.setProperty("count", String.valueOf(NameSettings.bubbleCount*5));
			bb.settings.setProperty("size.min", String.valueOf(0.5f));
			bb.settings.setProperty("size.max", String.valueOf(NameSettings.bubbleSize));
			bb.enabled = !NameSettings.showBubbles;
			bb.start();
			// Second pass over all systems, under each system's lock, after every start() above.
			for (final ParticleSystem ps2 : scene.systems) {
				synchronized (ps2) {
					try {
						// Normal textures load first, then mirror textures when flipImage is set.
						// Both must succeed before meshes are built and ready is set. An exception
						// leaves the system not ready, but the palette and scale steps below still
						// run.
						if (ps2.loadTextures(gl, 0)) {
							if (!ps2.flipImage || ps2.loadTextures(gl, ps2.flipMode)) {
								ps2.particles = new PlaneMesh[ps2.particleCount];
								final int textureWidth = ps2.textureWidths[0];
								final int textureHeight = ps2.textureHeights[0];
								int scaleX = 1;
								int scaleY = 1;
								// Only the first texture sets the quad aspect, using integer
								// division: 256×512 gives scaleY 2, while 300×500 gives 1.
								if (textureWidth != textureHeight) {
									if (textureWidth <= textureHeight) {
										scaleY = textureHeight / textureWidth;
									} else {
										scaleX = textureWidth / textureHeight;
									}
								}
								for (int n2 = 0; n2 < ps2.particleCount; ++n2) {
									ps2.particles[n2] = new PlaneMesh(scaleX, scaleY, ps2.doubleSided);
								}
								ps2.ready = true;
							}
						}
					}catch (Exception ex) {}
					
					//custom color palette
					if (ps2.filterColors.length() > 0) {
						String[] colorCodes = ps2.filterColors.split(",");
						if (colorCodes != null && colorCodes.length > 0) {
							ps2.colorPalette = new float[colorCodes.length][3];
							// Starts at -1 because it is incremented before each use, so the first
							// code fills index 0.
							int c=-1;
							for (final String s : colorCodes) {
								c++;
								ps2.colorPalette[c][0] = ((Integer.decode("0x" + s.substring(0, 2)) & 0xFF) / 255.0f);
								ps2.colorPalette[c][1] = ((Integer.decode("0x" + s.substring(2, 4)) & 0xFF) / 255.0f);
								ps2.colorPalette[c][2] = ((Integer.decode("0x" + s.substring(4, 6)) & 0xFF) / 255.0f);
							}
						}
					}
					// The world-unit size of the plane at depth 9.5 and the pixel size of the
					// surface, used to map between the two.
					ps2.widthScale = planeWidth;
					ps2.heightScale = planeHeight;
					ps2.touchWidth = width;
					ps2.touchHeight = height;
				}
			}
			// Restarted only after every system has its textures, meshes and scales.
			for (final ParticleSystem ps3 : scene.systems) {
				ps3.restart();
			}
		}	
		// Recorded even when no rebuild happened, so the next call compares against the current
		// size.
		lastWidth = width;
		lastHeight = height;
		needsReset = false;
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// Clears to fully transparent black.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		// Back-face culling, depth testing and additive blending are defaults here; onDrawFrame
		// sets blending, culling and depth testing per system.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}

    public WallpaperRenderer(final CubeWallpaperService context) {
        this.context = context;
		///////////---addon---/////////////
		// load the color themes from the assets, skipping the "MT" and "DF" entries
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			is = context.getAssets().open("tm/theme.txt");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String lineData;
			String[] data;
			ArrayList<String> listResult=new ArrayList<String>();
			while ((lineData = br.readLine()) != null) {
				  data = lineData.split("=");
				  if (data != null && data.length==2 && !data[1].equals("MT")&& !data[1].equals("DF"))
						listResult.add(data[1]);   
			 }
			// The array is replaced only after the whole file has been read; any exception before
			// this keeps the built-in list.
			_themeList = new String[listResult.size()];
				for (int i = 0; i < _themeList.length; i++) {
					_themeList[i] = listResult.get(i);
				}
		} 
		catch (Exception e) {
		} 
		finally {
			// Each stream is closed in its own try, so a failure closing one does not skip the
			// others.
			try {
				if (is != null) is.close();
			} 
			catch (Exception e1) {
			}
			try {
				if (isr != null) isr.close();
			} 
			catch (Exception e1) {
			}
			try {
				if (br != null) br.close();
			} 
			catch (Exception e1) {
			}
		}
		///////////--- /addon---/////////////
    }
    
    public float placementOffset = 0.0f;
}
