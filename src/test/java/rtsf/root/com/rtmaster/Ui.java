package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import android.support.v4.content.FileProvider;

import com.pizidea.imagepicker.ImagePickerActivity;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.util.DBUtil;
import standin.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: wait for the app's background requests, follow started activities, read the screen. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (requests run on real threads); its clock keeps pace. */
    public static void until(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time, because the requests run on real threads whatever the
        // looper clock says.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each pass advances the looper clock by 20 ms to match the 20 ms sleep.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // Assert.fail throws an Error, which passes the catch below unwrapped; only
                    // exceptions thrown by the condition are wrapped with its description.
                    Assert.fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Lets pending background work finish and the main looper run it out. */
    public static void settle() {
        // 25 rounds of 20 ms give background threads about half a second of real time, and the
        // looper the same amount of clock time.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever is due at the final clock time.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the next activity of the app that the given one started, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a component are implicit system screens that the test cannot build, so
        // they are skipped.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // a system screen, such as settings
        }
        Assert.assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the page receives the extras the caller put in it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts of a view tree, one per line, for the start's narration and for asserts. */
    public static String screen(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, out);
        return out.toString();
    }

    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static void dump(View v, StringBuilder out) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // An empty field shows its hint in brackets, e.g. "[phone]", so hints can be told
            // apart from typed text; with no hint, nothing is printed.
            if (v instanceof EditText && text.length() == 0) {
                text = ((TextView) v).getHint();
                text = text == null ? "" : "[" + text + "]";
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), out);
            }
        }
    }

    public static final String MOBILE = "13800000001";

    /** Stores the seed technician's login row as LoginActivity does after a login. */
    public static String savedLogin() {
        ApiServer.start();
        String token = ApiServer.get().issueToken(MOBILE);
        Map<String, Object> u = ApiServer.get().user(MOBILE);
        try {
            JSONObject row = new JSONObject().put("token", token);
            for (String k : new String[] {"id", "user_type", "username", "mobile", "avatar_url", "work_number"}) {
                // Every field is stored as a string, so a numeric id 7 becomes "7".
                row.put(k, String.valueOf(u.get(k)));
            }
            DBUtil db = new DBUtil(RuntimeEnvironment.getApplication(), 1);
            // The old row is removed first, so the table holds exactly one login.
            db.delete("LOGIN_INFO");
            db.insert("LOGIN_INFO", row);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return token;
    }

    /** A returning technician's start: saved login, MainActivity, then the home screen with its lists loaded. */
    public static HomeActivity home() {
        savedLogin();
        MainActivityTest.grantAll();
        Intent intent = MainActivityTest.start();
        Assert.assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Only peeks, so a started app page stays queued for next(); only an implicit permission
        // screen is consumed.
        Intent asked = shadowOf(home).peekNextStartedActivity();
        if (asked != null && asked.getComponent() == null) {
            shadowOf(home).getNextStartedActivity(); // the system's location-permission screen, left unanswered
        }
        settle();
        return home;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** From a returning technician's home, opens the side menu and taps the item: the page it opens. */
    public static MenuActivity sideMenu(int item) {
        HomeActivity home = home();
        home.findViewById(R.id.home_rectangle).performClick();
        home.findViewById(item).performClick();
        MenuActivity page = next(home, MenuActivity.class);
        settle();
        return page;
    }

    /** The first shown TextView under root whose text contains the given text (null if none). */
    public static TextView find(View root, String text) {
        // A depth-first search in child order: the first match wins, and hidden subtrees are never
        // searched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    public static void clickRow(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        Assert.assertNotNull("no row shows " + text, row);
        // Climbs to the direct child of the list, because positions are known only for those
        // children; the text must lie inside an AdapterView, or the climb reaches a parent that is
        // not a View and the cast fails.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    // ---- pages opened for a result, and the devices that answer them (camera, album)

    private static ShadowActivity.IntentForResult request;

    /** Starts the page the activity last started for a result, as the system would, and keeps its request. */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> expected) {
        request = shadowOf(from).getNextStartedActivityForResult(); // the latest
        Assert.assertNotNull("nothing started for a result", request);
        Assert.assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, request.intent).setup().get();
    }

    /** Hands the result the page set back to the activity that started it. */
    public static void answer(Activity from, Activity page) {
        shadowOf(from).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Picks camera (R.id.take_picture) or album (R.id.picture_list) in the picture sheet the activity opened. */
    public static void sheet(Activity from, int choice) {
        Activity sheet = nextForResult(from, ShadeActivity.class);
        sheet.findViewById(choice).performClick();
        answer(from, sheet);
    }

    /** A w x h JPEG of one colour in a new temporary file, whose name has a space as photos' names may. */
    public static File jpeg(int w, int h, int color) {
        try {
            // The file is left behind after the test; createTempFile adds a random part after the
            // prefix, so names never collide.
            File f = File.createTempFile("pic ", ".jpg");
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            try (OutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return f;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera, a device: answers the capture Intent the activity started by writing a photo to its EXTRA_OUTPUT. */
    public static void shoot(Activity from, File photo) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        Assert.assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = from.getContentResolver().openOutputStream(out)) {
            os.write(Files.readAllBytes(photo.toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The camera answers with null data; the photo reaches the app only through the
        // EXTRA_OUTPUT file.
        shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK, null);
    }

    /** Makes a camera app resolve the capture Intent (the app only asks for a file when one does). */
    public static void cameraApp() {
        // FileProvider caches its roots per authority, and each test's folders differ, so stale
        // roots must be dropped before the app asks for a file.
        forgetFileRoots();
        ComponentName cam = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cam);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity starts and resolution match only filters with CATEGORY_DEFAULT, so
        // without it the camera would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cam, filter);
    }

    /** Empties FileProvider's static cache of roots, which hold the folders of the test that filled it. */
    public static void forgetFileRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The album, a device: answers the image picker the activity opened with this picture. */
    public static void pick(Activity from, File picture) {
        Activity picker = next(from, ImagePickerActivity.class);
        ShadowActivity.IntentForResult r = shadowOf(picker).getNextStartedActivityForResult();
        // The chosen picture comes back as a file Uri in the result's data.
        shadowOf(picker).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** A remote video, on the network: its first frame is one colour, or, with color null, it can't be reached. */
    public static void video(String url, Integer color) {
        // Frames and failures are keyed by this source, so the app must open exactly this URL for
        // them to apply.
        DataSource source = DataSource.toDataSource(url, new HashMap<String, String>());
        if (color == null) {
            ShadowMediaMetadataRetriever.addException(source, new RuntimeException("unreachable: " + url));
            return;
        }
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ShadowMediaMetadataRetriever.addFrame(source, 1, frame);
    }

    /** Runs action; returns what killed the app's other threads meanwhile, each a crash of the app. */
    public static List<Throwable> crashes(Runnable action) {
        // Synchronized because the handler runs on whichever thread is dying, while the caller
        // reads the list.
        List<Throwable> found = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> found.add(e));
        try {
            action.run();
        } finally {
            // Restored even when action throws, so one test's handler never swallows a later
            // test's crashes.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return found;
    }
}
