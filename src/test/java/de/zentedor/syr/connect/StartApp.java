package de.zentedor.syr.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in its host, Robolectric. Starts the stand-ins of
 * stubs/standin that exist (each class with a static start()), launches the launcher activity
 * through the manifest, prints the texts on the screen and saves it to target/screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        startStandIns();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the manifest's launch intent, so this follows whatever
        // activity is declared as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs work the activity posted during setup before texts are read and the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getName() + ":");
        printTexts(root);
        // The bitmap takes the size of the laid-out decor view, which visible() attached to a
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void startStandIns() throws Exception {
        Set<String> names = new TreeSet<>();
        for (URL dir : Collections.list(StartApp.class.getClassLoader().getResources("standin/"))) {
            names.addAll(Arrays.asList(new File(dir.toURI()).list()));
        }
        for (String name : names) {
            // Skips non-class files and nested or anonymous classes, whose names contain $.
            if (!name.endsWith(".class") || name.contains("$")) continue;
            // Six is the length of ".class".
            Class<?> c = Class.forName("standin." + name.substring(0, name.length() - 6));
            try {
                Method start = c.getMethod("start");
                // An instance start() cannot be invoked with a null target, so such classes are
                // skipped.
                if (!Modifier.isStatic(start.getModifiers())) continue;
                start.invoke(null);
                System.out.println("Stand-in started: " + c.getName());
            } catch (NoSuchMethodException notAServer) {
                // a helper, not a server
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
