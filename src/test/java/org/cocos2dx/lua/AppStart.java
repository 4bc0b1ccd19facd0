/*
 * The print helper walks the decor view tree depth first, writing one line per view with its
 * class, resource name or raw id, any text and a hidden marker, and indenting two spaces per
 * level; because logs stream to standard output as they happen, they interleave with the printed
 * tree.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


import stubserver.StubServer;

/**
 * The start of the app here: Robolectric is the Android host. With the stand-in servers running,
 * it launches the app's launcher activity as Android would, lets its main looper run for a few
 * seconds, then prints what the screen holds and what was logged.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StubServer.start();
        // Set before the activity is built so that startup logs print too.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Advances the looper clock by five seconds and runs each task due by then: a task posted
        // 5000 ms ahead runs, and one posted 5001 ms ahead does not.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("== screen of " + launch.getComponent().getClassName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id outside the app's resources, such as one from View.generateViewId, throws
                // here and is printed as the bare number instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only VISIBLE counts as shown: INVISIBLE and GONE both print (hidden), while a visible
        // child under a hidden parent prints no marker.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
