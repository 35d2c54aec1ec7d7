package com.my.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lf.coupon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * The start command, {@code mvn -o test -Dtest=StartApp}. It does the host's part only:
 * Robolectric makes the Application from the manifest; this launches the launcher activity and
 * opens each screen the app asks for, as the system would, and taps as a user: agree, close the
 * popup, scroll the home list, each tab (backing out of a dialog a tab shows). It prints what
 * each screen shows and saves a screenshot of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File mDir = new File("target/start");
    private int mShot;

    /** A user's app starts with its server up: before Robolectric creates the application, which loads the config. */
    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        File[] old = mDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Activity welcome = open(launcherIntent());
        runFor(1500);
        show("splash", welcome, null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            show("agreement", welcome, agreement);
            agreement.findViewById(R.id.btn_2).performClick();
        }
        Activity main = open(waitFor(() -> shadowOf(welcome).getNextStartedActivity()));
        runFor(main, 3000);
        Dialog popup = ShadowDialog.getLatestDialog();
        show("main", main, popup);
        if (popup != null && popup.isShowing() && popup.findViewById(R.id.image_close) != null) {
            popup.findViewById(R.id.image_close).performClick();
        }
        RecyclerView home = main.findViewById(R.id.simple_fenye_list);
        home.scrollBy(0, home.getHeight());
        runFor(main, 1000);
        show("main-home-scrolled", main, null);
        TabLayout tabs = ((com.my.ui.TabActivity) main).getTabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).view.performClick();
            runFor(main, 2000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            show("main-" + tabs.getTabAt(i).getText(), main, dialog);
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            }
        }
    }

    /** The launcher's intent: the manifest's MAIN/LAUNCHER activity of the package. */
    static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** What the system does for startActivity: makes the named activity and runs it to resumed. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the main thread for the given time while the app's requests run on their threads. */
    static void runFor(long millis) throws InterruptedException {
        runFor(null, millis);
    }

    /** The same, drawing the activity's window every step as the display would (scrolls move on in draw). */
    static void runFor(Activity shown, long millis) throws InterruptedException {
        Bitmap frame = null;
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shown != null) {
                View decor = shown.getWindow().getDecorView();
                if (frame == null) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                decor.draw(new Canvas(frame));
            }
        }
    }

    /** Runs the main thread until what() gives something (15 s at most). */
    static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            T t = what.get();
            if (t != null) {
                return t;
            }
            runFor(100);
        }
        T t = what.get();
        assertNotNull("nothing happened in time", t);
        return t;
    }

    /** The texts on screen under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's texts (and the dialog's over it) and saves its screenshot. */
    private void show(String name, Activity activity, Dialog dialog) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = texts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            texts.add("dialog: " + texts(dialogView));
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        mDir.mkdirs();
        File file = new File(mDir, String.format("%02d-%s.png", ++mShot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + "): " + texts);
    }
}
