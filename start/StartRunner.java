/*
 * Starts one app component in Robolectric, chosen by system properties, prints what a user would
 * see and saves PNG screenshots under target/start. An activity is shown and may be clicked; an
 * activity the click starts in this package is shown in turn and may receive a gallery pick, and
 * any dialog is reported or tapped. A WaterLauncher also gets a surface and frames. A wallpaper
 * service goes through creation, surface, visibility, optional touch, fling and scroll, a hidden
 * phase with an optional preference change, visibility again and destruction. Frames are sampled
 * by counting the draw calls StandInGL records.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import app.wallpaper.ParticleSystem;
import app.wallpaper.PlaneMesh;
import app.wallpaper.WallpaperEngine;
import app.wallpaper.WallpaperEngine2;
import app.wallpaper.WaterWallpaperRenderer;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;
import com.talbevo.ripple_autumn_maple_free.WaterLauncher;
import com.talbevo.ripple_autumn_maple_free.NameSettings;
import com.talbevo.ripple_autumn_maple_free.WaterWallpaperService;
import android.view.SurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;
import host.ShadowWallpaperEngine;
import javax.microedition.khronos.egl.StandInGL;
import scene.GLThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (host part only): launches a component of the app by name in Robolectric, as the
 * system would, and reports what a user sees. Properties: component (simple class name), click
 * (text of a view, or title or key of a preference, to click), pick (the gallery's image file),
 * choose (text of a list dialog's item to tap), frames, touch=x,y, fling=vx,vy, scroll=xOffset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /**
     * Ends with a dot so a simple class name from the component property can be appended directly.
     */
    static final String PACKAGE = "com.talbevo.ripple_autumn_maple_free.";

    @Test
    public void start() throws Exception {
        // Without the property AppMenu starts; an unknown name makes Class.forName throw and ends
        // the run.
        Class<?> type = Class.forName(PACKAGE + System.getProperty("component", "AppMenu"));
        // With -DnoPicker the system has no live-wallpaper picker: unresolved intents throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(Boolean.getBoolean("noPicker"));
        // Anything that is not an Activity is set up as a Service and cast to WallpaperService, so
        // only wallpaper services work on this branch.
        if (Activity.class.isAssignableFrom(type)) {
            Activity activity = show((Activity) Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get());
            String click = System.getProperty("click");
            if (click != null) click(activity, click);
            // The preview runs after any click, on the same launcher.
            if (activity instanceof WaterLauncher) runPreview((WaterLauncher) activity);
        } else {
            runWallpaper((WallpaperService) Robolectric.setupService(type.asSubclass(Service.class)));
        }
    }

    static Activity show(Activity activity) throws Exception {
        // Idling first lets work the activity posted during setup, such as adding a banner, finish
        // before anything is reported.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        View root = activity.getWindow().getDecorView();
        if (activity instanceof PreferenceActivity) {
            ListView list = ((PreferenceActivity) activity).getListView();
            // The list gets the full screen width and up to 20000 px of height, then is laid out,
            // so it has a size before the views are walked and drawn below.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 20000);
            // Groups print in brackets; other preferences print their title and, when present,
            // their summary.
            forEachPreference(((PreferenceActivity) activity).getPreferenceScreen(), p ->
                    System.out.println("  " + (p instanceof PreferenceGroup ? "[" + p.getTitle() + "]" : "- " + p.getTitle()
                            + (p.getSummary() != null ? ": " + p.getSummary() : ""))));
        }
        forEachView(root, v -> {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) v).getText());
            } else if (v.getClass().getName().startsWith("ads.")) {
                System.out.println("  banner " + v.getClass().getSimpleName() + " in " + v.getParent().getClass().getSimpleName()
                        + " id " + activity.getResources().getResourceEntryName(((View) v.getParent()).getId()));
            }
        });
        screenshot(root, activity.getClass().getSimpleName());
        return activity;
    }

    static void screenshot(View root, String name) throws Exception {
        // A width of 0 means the view was never laid out; it is then measured and laid out at
        // exactly 1080x1920 so the bitmap below has a size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a second run with the same name
        // overwrites the file; every dialog is saved as dialog.png.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    /**
     * Looks for a preference whose title or key equals the text, then for a TextView showing it,
     * and throws if neither exists. The first match in walk order wins. After the click it idles
     * the looper, prints the ad log, reports any activity that was started and shows it when it
     * belongs to this package. It then reports the dialog.
     */
    static void click(Activity activity, String text) throws Exception {
        System.out.println("== click \"" + text + "\"");
        // One-element arrays hold the match because locals captured by a lambda must be
        // effectively final.
        Preference[] found = {null};
        if (activity instanceof PreferenceActivity) {
            forEachPreference(((PreferenceActivity) activity).getPreferenceScreen(), p -> {
                if (found[0] == null && (text.contentEquals(p.getTitle()) || text.equals(p.getKey()))) found[0] = p;
            });
        }
        if (found[0] != null) {
            // found is only set inside the PreferenceActivity branch, so this cast holds.
            found[0].performClick(((PreferenceActivity) activity).getPreferenceScreen());
        } else {
            View[] view = {null};
            forEachView(activity.getWindow().getDecorView(), v -> {
                if (view[0] == null && v instanceof TextView && text.contentEquals(((TextView) v).getText())) view[0] = v;
            });
            if (view[0] == null) throw new IllegalArgumentException("nothing shows " + text);
            view[0].performClick();
        }
        ShadowLooper.idleMainLooper();
        // Prints every GOOGLE_AD entry the log holds so far, not only those from this click.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GOOGLE_AD")) System.out.println("  log: " + item.msg);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("  started: " + started + (started.getExtras() != null ? " extras " + started.getExtras() : ""));
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) System.out.println("  chooser of: " + inner + " extras " + inner.getExtras());
            // Only intents naming a class of this app are built and shown; others, such as the
            // wallpaper picker or the store, are only printed.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                // The new activity is built with the started intent, so it sees the same extras
                // the click put there.
                Activity launched = show(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get());
                Intent gallery = shadowOf(launched).getNextStartedActivity();
                String pick = System.getProperty("pick");
                // The pick only happens when the launched screen itself asked the gallery with
                // ACTION_PICK.
                if (pick != null && gallery != null && Intent.ACTION_PICK.equals(gallery.getAction())) {
                    // -Dpick=FILE: the gallery answers with that image, and the picker's result goes back to the screen that asked.
                    System.out.println("== gallery picks " + pick);
                    shadowOf(launched).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick).getAbsoluteFile())));
                    // The launched picker's result code and intent go back to the first screen as
                    // the answer to the intent it started.
                    shadowOf(activity).receiveResult(started, shadowOf(launched).getResultCode(), shadowOf(launched).getResultIntent());
                    ShadowLooper.idleMainLooper();
                    // Bounds-only decoding reads just the image header, so each file prints its
                    // size when it is an image and its name alone otherwise.
                    for (File file : activity.getFilesDir().listFiles()) {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), bounds);
                        System.out.println("  " + file.getName() + (bounds.outWidth > 0 ? " " + bounds.outWidth + "x" + bounds.outHeight : ""));
                    }
                }
            }
        }
        // The clicked preference is passed on, or null when a plain view was clicked, so that
        // after a choice its stored value can be printed.
        dialog(found[0], System.getProperty("choose"));
    }

    /** Reports the dialog shown, if any; with choose, taps the list item showing that text. */
    static void dialog(Preference clicked, String choose) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is reported, since the latest dialog may already
        // have been dismissed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog shown:");
            forEachView(dialog.getWindow().getDecorView(), v -> {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("    " + ((TextView) v).getText());
            });
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                ListView list = ((AlertDialog) dialog).getListView();
                // Items print through their toString, as the adapter returns them.
                for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("    item: " + list.getAdapter().getItem(i));
            }
            screenshot(dialog.getWindow().getDecorView(), "dialog");
            // Each row is created with getView and searched for a TextView showing the text, so
            // the match is on what the row displays; the first matching row is used.
            if (choose != null && dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                ListView list = ((AlertDialog) dialog).getListView();
                int[] position = {-1};
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    int item = i;
                    forEachView(list.getAdapter().getView(i, null, list), v -> {
                        if (position[0] < 0 && v instanceof TextView && choose.contentEquals(((TextView) v).getText())) position[0] = item;
                    });
                }
                if (position[0] < 0) throw new IllegalArgumentException("no item shows " + choose);
                System.out.println("== choose \"" + choose + "\"");
                shadowOf((AlertDialog) dialog).clickOnItem(position[0]);
                ShadowLooper.idleMainLooper();
                // Prints the value now stored under the clicked preference's key, read from its
                // own SharedPreferences.
                if (clicked != null) System.out.println("  " + clicked.getKey() + " = " + clicked.getSharedPreferences().getAll().get(clicked.getKey()));
                // Calls itself again with nulls to report whatever dialog is latest after the
                // choice, without choosing a second time.
                dialog(null, null);
            }
        }
    }

    /** Gives the preview's GL view a 1080x1920 surface, runs frames, and touches it. */
    static void runPreview(WaterLauncher launcher) throws Exception {
        // Keeps the last SurfaceView found in walk order.
        SurfaceView[] view = {null};
        forEachView(launcher.getWindow().getDecorView(), v -> {
            if (v instanceof SurfaceView) view[0] = (SurfaceView) v;
        });
        System.out.println("== " + view[0].getClass().getSuperclass().getSimpleName() + " in " + launcher.getResources().getResourceEntryName(((View) view[0].getParent()).getId()));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view[0]).getFakeSurfaceHolder();
        // The view has no real surface, so each holder callback is told of a 1080x1920 surface
        // being created and sized.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        }
        int frames = Integer.getInteger("frames", 8);
        // The preview passes only its water renderer, so frames prints the water line without
        // needing an engine.
        frames(null, launcher.engine, frames);
        if (touch(view[0]::dispatchTouchEvent)) frames(null, launcher.engine, frames);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }

    /** With -Dtouch=x,y, a finger goes down and up there. */
    static boolean touch(Consumer<MotionEvent> target) {
        String touch = System.getProperty("touch");
        if (touch == null) return false;
        String[] xy = touch.split(",");
        float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
        System.out.println("== touch at " + x + "," + y);
        long now = SystemClock.uptimeMillis();
        target.accept(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.accept(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    static void runWallpaper(WallpaperService service) throws Exception {
        System.out.println("== " + service.getClass().getSimpleName());
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        int frames = Integer.getInteger("frames", 8);
        // The engine gets the same lifecycle calls the system would make, in order: created,
        // surface created, surface sized to 1080x1920, then made visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        // The shadow's visible flag is set together with each onVisibilityChanged call so both
        // report the same state.
        ShadowWallpaperEngine.visible = true;
        engine.onVisibilityChanged(true);
        frames(engine, null, frames);
        if (touch(engine::onTouchEvent)) frames(engine, null, frames);
        String fling = System.getProperty("fling");
        if (fling != null) {
            String[] v = fling.split(",");
            float vx = Float.parseFloat(v[0]), vy = Float.parseFloat(v[1]);
            System.out.println("== fling " + vx + "," + vy + " px/s");
            long now = SystemClock.uptimeMillis();
            engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
            // Moves are 10 ms apart and each advances v/100 px, which is v px/s over 10 ms. For
            // example, vx 1000 gives x at 550, 560 and 570, and the up at 580 after 40 ms.
            for (int i = 1; i <= 3; i++) {
                engine.onTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 540 + vx * i / 100, 960 + vy * i / 100, 0));
            }
            engine.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 540 + vx * 4 / 100, 960 + vy * 4 / 100, 0));
            frames(engine, null, frames);
        }
        String scroll = System.getProperty("scroll");
        if (scroll != null) {
            System.out.println("== home screen offset " + scroll);
            // The offset comes from the property; the y offset is 0.5, the x step 0.25, and the y
            // step and both pixel offsets are 0.
            engine.onOffsetsChanged(Float.parseFloat(scroll), 0.5f, 0.25f, 0, 0, 0);
            frames(engine, null, frames);
        }
        System.out.println("== hidden, then visible again");
        ShadowWallpaperEngine.visible = false;
        engine.onVisibilityChanged(false);
        Thread.sleep(200);
        String set = System.getProperty("set");
        if (set != null) {
            // -Dset=key=value: a settings screen changes the wallpaper's preferences meanwhile.
            String[] kv = set.split("=", 2);
            // The water service uses WaterSettings.PREFS_NAME; every other service uses the leaves
            // preference file named here.
            SharedPreferences prefs = service.getSharedPreferences(service instanceof WaterWallpaperService ? WaterSettings.PREFS_NAME : "ffname20190724", 0);
            if (kv[1].equals("true") || kv[1].equals("false")) prefs.edit().putBoolean(kv[0], Boolean.parseBoolean(kv[1])).commit();
            else prefs.edit().putString(kv[0], kv[1]).commit();
            // The open settings screen keeps its static fields in step, as it does on a device.
            if (service instanceof WaterWallpaperService) WaterSettings.loadSettings(service, prefs, kv[0]);
            else NameSettings.loadSettings(prefs, kv[0]);
            // Only the water service is flagged to reload; the leaves side gets just the static
            // field update above.
            if (service instanceof WaterWallpaperService) WaterWallpaperService.needsUpdate = true;
            System.out.println("== setting " + kv[0] + " = " + kv[1]);
        }
        ShadowWallpaperEngine.visible = true;
        engine.onVisibilityChanged(true);
        frames(engine, null, frames);
        System.out.println("== destroyed");
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        service.onDestroy();
        // After a 200 ms pause, counts the threads whose names still start with GLThread.
        Thread.sleep(200);
        System.out.println("  render threads left: " + Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("GLThread")).count());
    }

    /**
     * The last scene printed as built, kept so that each new scene is printed once across all
     * calls to frames.
     */
    static GLThreadManager shownScene;

    static void frames(WallpaperService.Engine engine, WaterWallpaperRenderer water, int count) throws Exception {
        // The first frames wait until the renderer has loaded and drawn (at most 5 s).
        for (int i = 0; i < 50 && StandInGL.count("glDrawArrays") + StandInGL.count("glDrawElements") == 0; i++) Thread.sleep(100);
        for (int i = 0; i < count; i++) {
            // Each frame takes the draw count, sleeps 100 ms, idles the main looper and prints how
            // many draw calls were added in that time.
            int draws = StandInGL.count("glDrawArrays") + StandInGL.count("glDrawElements");
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            StringBuilder line = new StringBuilder("  frame " + i + ": draws " + (StandInGL.count("glDrawArrays") + StandInGL.count("glDrawElements") - draws));
            if (engine instanceof WallpaperEngine) {
                GLThreadManager scene = ((WallpaperEngine) engine).sceneRenderer.scene;
                // A scene is printed as built once every system has ready or enabled set, and only
                // if it differs from the last one printed.
                if (scene != null && scene != shownScene && java.util.Arrays.stream(scene.systems).allMatch(ps -> ps.ready || ps.enabled)) {
                    shownScene = scene;
                    System.out.println("  scene built:");
                    for (ParticleSystem ps : scene.systems) {
                        System.out.println("    " + ps.name + ": " + ps.textureIds.length + " textures of " + ps.settings.getProperty("img")
                                + (ps.colorPalette != null ? ", colours " + ps.filterColors : ""));
                    }
                }
                for (ParticleSystem ps : scene == null ? new ParticleSystem[0] : scene.systems) {
                    int alive = 0;
                    String sample = "";
                    // Only the first particleCount entries are read; a particle counts as live
                    // when birthTime is above 0, and only the first two live ones are sampled.
                    for (int n = 0; ps.particles != null && n < ps.particleCount; n++) {
                        PlaneMesh p = ps.particles[n];
                        if (p.birthTime > 0 && alive++ < 2) sample += String.format(" (%.2f,%.2f spin %.2f drift %.4f)", p.x, p.y, p.rotationDirection, p.translateX);
                    }
                    line.append(String.format("%n    %s %s%s: %d live%s", ps.name, ps.ready ? "ready" : "not ready", ps.enabled ? " off" : "", alive, sample));
                }
            } else {
                // Without a renderer passed in, the engine must be a WallpaperEngine2 and the
                // water renderer comes from its service; the parameter keeps it for later frames.
                if (water == null) water = ((WallpaperEngine2) engine).service.game;
                line.append(String.format(" grid %dx%d peak %.2f, background %s, addon %s", WaterSettings.gridWidth, WaterSettings.gridHeight,
                        water.peakHeight, WaterSettings.selectedBackground, WaterSettings.selectedAddon));
            }
            System.out.println(line);
        }
    }

    /**
     * Depth-first, with each view visited before its children.
     */
    static void forEachView(View view, Consumer<View> action) {
        action.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) forEachView(((ViewGroup) view).getChildAt(i), action);
        }
    }

    /**
     * Calls the action on each child, groups included, before descending into a group; the group
     * passed in is not itself given to the action.
     */
    static void forEachPreference(PreferenceGroup group, Consumer<Preference> action) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            action.accept(group.getPreference(i));
            if (group.getPreference(i) instanceof PreferenceGroup) forEachPreference((PreferenceGroup) group.getPreference(i), action);
        }
    }
}
