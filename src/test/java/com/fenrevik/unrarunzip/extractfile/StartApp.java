/*
 * Starts the app as a launcher would and prints what its first real screen shows. The launcher
 * activity is found by asking the package manager which activity answers a MAIN/LAUNCHER intent
 * for this package. That activity is built and set up, and then the main looper's clock is
 * advanced so its delayed start fires. The intent it recorded is built into the next activity,
 * which gets time for background loading before its tabs and first list rows are printed. Storage
 * has to exist and access has to be granted before the first activity is built, so the two opening
 * calls come first.
 */
package com.fenrevik.unrarunzip.extractfile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, run by the README's start command: launches the manifest's launcher
 * activity with storage granted, lets its timer run, starts what it asked for and prints the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // device() only points the environment at this path and contains no call that creates it,
        // so the folder is made on disk here.
        new File(TestSupport.DEVICE_STORAGE).mkdirs();
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match; if the manifest declares no launcher activity the list is
        // empty and this throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> splashClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        // Six seconds of looper time outlasts the splash delay, which MainScreenTest expects to be
        // two or five seconds. Without it the next started intent would be null and the line after
        // it would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        // Twenty rounds of half a second of looper time, each followed by a real 100 ms sleep, let
        // background threads finish listing storage and have what they post handled on the main
        // looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        System.out.println(splash.getClass().getSimpleName() + " -> " + main.getClass().getSimpleName());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        RecyclerView list = main.findViewById(R.id.main_Explorer_ListView);
        System.out.println("Browser tab, first rows:");
        // The null check covers a screen without the browser list, and at most eight rows are
        // printed.
        for (int i = 0; list != null && i < Math.min(list.getChildCount(), 8); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.listview_NameFile);
            TextView details = list.getChildAt(i).findViewById(R.id.listview_Details);
            System.out.println("  " + name.getText() + "  " + details.getText());
        }
    }
}
