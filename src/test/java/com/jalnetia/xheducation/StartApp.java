/*
 * A Robolectric test that launches the app the way the home screen would: after
 * TestSupport.awaitServer, it finds the package's launcher activity through the manifest, builds
 * it through setup and visible, and waits until the union list, if the screen has one, has an
 * adapter. It then expands every group, lays out the decor view again at its size, prints
 * TestSupport.texts of the root and saves the rendering to target/start.png. Native graphics mode
 * and the 360x800dp qualifier give a real rendering at a phone-sized screen.
 */
package com.jalnetia.xheducation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity of the manifest in Robolectric against the stand-in
 * server, as the phone would, prints the texts on its screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.awaitServer();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; if the manifest declares no launcher activity, get(0) throws
        // IndexOutOfBoundsException.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The intent gets the launcher's class name, so the activity starts with ACTION_MAIN and
        // the launcher category, as from the home screen.
        Activity activity = Robolectric.buildActivity(launcher, main.setClassName(main.getPackage(), launcher.getName())).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        TestSupport.await("the screen's data", () -> {
            ExpandableListView list = activity.findViewById(R.id.expand_union);
            // Also true when the screen has no expand_union list, so a launch screen without it
            // does not hold the test up.
            return list == null || list.getExpandableListAdapter() != null;
        });
        ExpandableListView list = activity.findViewById(R.id.expand_union);
        // The list != null test skips expansion on screens without the list.
        for (int i = 0; list != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        // Measuring and laying out again at the current size applies the expanded groups before
        // drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("---- " + launcher.getSimpleName() + " ----");
        System.out.print(TestSupport.texts(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        // try-with-resources closes the stream even if compress fails; the target directory must
        // already exist, since FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
