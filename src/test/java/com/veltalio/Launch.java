/*
 * Resolves the package's launcher activity through the package manager and checks that exactly one
 * is the expected one. It then starts that activity with a launcher-style intent and drains the
 * main looper. The decor view is laid out at a fixed 480 by 800 and drawn into a bitmap that is
 * saved as PNG. The final check is that the list's empty placeholder is showing.
 */
package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app the way the launcher does and writes the screen it shows to target/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        TestSupport.offline();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.veltalio");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one launcher entry must resolve; none or two fail here, before anything is
        // started.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        assertEquals("com.veltalio.Main_Sms_Activity", name);

        // Copying the launcher intent keeps its action and category, so the activity sees the same
        // intent a home-screen tap would send.
        Intent intent = new Intent(main).setClassName("com.veltalio", name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Runs the work the activity posted during setup, so the view tree is complete before it
        // is measured.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs on both axes force the decor view to 480 by 800, so the bitmap below
        // matches the layout whatever screen size is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The empty placeholder is expected to be visible on this launch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
