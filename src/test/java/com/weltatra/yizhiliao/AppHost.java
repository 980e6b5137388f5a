/*
 * Drives the app end to end under Robolectric with no input of its own. run() resolves the
 * launcher activity through the package manager and builds it. It then loops on each screen for up
 * to SETTLE_MS, answering permission requests and idling the main looper, until the screen starts
 * another activity or time runs out. The intent that was started becomes the next screen to build,
 * so control follows the app's own navigation, capped at 20 screens. Once a screen settles, show()
 * prints the texts of its visible TextViews and draws its decor view into a numbered PNG in the
 * folder named by the build.dir system property, which must be set.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.yizhiliao.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app as its host (the launcher and the system) would, under Robolectric.
 * Not a test that surefire picks up by default; run it with
 *     mvn -B test -Dtest=AppHost
 * It starts the backend stand-in, launches the activity that the manifest declares for ACTION_MAIN /
 * CATEGORY_LAUNCHER, grants every permission a screen requests and delivers the answer, and follows each
 * activity the app itself starts until none starts. For each screen it prints the visible texts and saves a
 * PNG under [build dir]/screens/. No clicks: what the app does from there is up to its own code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** How long a screen may take (backend and SDK round trips) before it counts as settled. */
    private static final long SETTLE_MS = 4000;

    @Test
    public void run() throws Exception {
        // The backend must be up before the first setup() below, since the screens call it while
        // they settle.
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("the manifest's application class runs", app instanceof MyApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity returns null when no activity declares the launcher filter, and the next
        // line would then throw NullPointerException.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The explicit class name gives the intent a component, which the loop needs because it
        // loads the activity class from getComponent().getClassName().
        launch.setClassName(app.getPackageName(), launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File screens = new File(buildDir(), "screens");
        screens.mkdirs();
        Intent next = launch;
        // At most 20 screens are followed, so screens that start each other in a cycle still end
        // the run; n also numbers the screenshots 01, 02 and so on.
        for (int n = 1; next != null && n <= 20; n++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the screen is laid
            // out and attached before the loop polls it.
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // The request already answered, carried across polls so the same request is not
            // granted and delivered twice.
            ShadowActivity.PermissionsRequest answered = null;
            next = null;
            // Each screen gets its own deadline; the loop leaves early as soon as the screen
            // starts an activity that has a component.
            long end = System.currentTimeMillis() + SETTLE_MS;
            while (next == null && System.currentTimeMillis() < end) {
                answered = grantRequestedPermissions(app, activity, shadow, answered);
                // Runs the looper tasks due within the next 50 ms of simulated time, so posted and
                // delayed callbacks get to fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Each call takes the next intent off the shadow's queue, so a poll sees every
                // started intent once.
                next = shadow.getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    next = null; // the system's permission dialog, answered above
                }
                // The real sleep gives background threads such as network callbacks wall-clock
                // time, which idleFor does not; at about 50 ms per round, 4000 ms allows roughly
                // 80 rounds.
                Thread.sleep(50);
            }
            // The screen is captured whether it settled by starting another activity or by running
            // out of time.
            show(n, activity, screens);
            // A null next here also ends the for loop, so this is the last screen printed.
            if (next != null) {
                System.out.println("[host] " + cls.getSimpleName() + " started " + next.getComponent().getShortClassName());
            }
        }
        System.out.println("[host] no further activity started; screenshots in " + screens);
    }

    /** The system's permission dialog, answered "allow": grant and deliver onRequestPermissionsResult. */
    private static ShadowActivity.PermissionsRequest grantRequestedPermissions(Application app, Activity activity,
            ShadowActivity shadow, ShadowActivity.PermissionsRequest answered) {
        // getLastRequestedPermission keeps returning the latest request, so only an identity
        // comparison with the one already answered tells a new request apart.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            return answered;
        }
        String[] perms = request.requestedPermissions;
        System.out.println("[host] " + activity.getClass().getSimpleName() + " requests " + Arrays.toString(perms) + ": granted");
        // Granting at the application level means later permission checks see the grant, and the
        // callback then reports every requested permission as granted.
        shadowOf(app).grantPermissions(perms);
        int[] results = new int[perms.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, perms, results);
        return request;
    }

    private static void show(int n, Activity activity, File dir) throws Exception {
        // Example: the third screen, of activity class X, is named 03-X; the two-digit pad keeps
        // the files in order when sorted by name.
        String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[host] screen " + name + ": " + texts);
        // createBitmap throws IllegalArgumentException for a width or height of 0, so this relies
        // on setup() having laid the decor view out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + png);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped at its root.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected as
        // well; blank texts are dropped and the others trimmed.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Children are visited depth first in child index order, which fixes the order of the
        // printed list.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The Maven build dir, handed in by the pom as build.dir. */
    private static File buildDir() {
        return new File(System.getProperty("build.dir"));
    }
}
