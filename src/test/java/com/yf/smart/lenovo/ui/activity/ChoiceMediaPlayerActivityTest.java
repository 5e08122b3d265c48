/*
 * Registers two launcher apps with the package manager, a followed music player and another app.
 * It then opens ChoiceMediaPlayerActivity and checks that its list holds only the player and that
 * picking it starts that player.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.yf.gattlib.support.MusicMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Music control lists the installed players the watch can follow and opens the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceMediaPlayerActivityTest {

    /**
     * Each app gets a ResolveInfo that answers both the general launcher query and a launcher
     * query limited to its package, the form a single app's launch intent is resolved by.
     */
    private static void install(ShadowPackageManager pm, String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // The nonLocalizedLabel is what loadLabel returns, so it is the name the list shows.
        info.nonLocalizedLabel = label;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        pm.addResolveInfoForIntent(launch, info);
    }

    @Test
    public void onlyMusicPlayersAreOfferedAndThePickedOneOpens() {
        // The monitor is built before the activity, whose list depends on the table it fills.
        new MusicMonitor(); // GattApp builds it at start; it fills the table of followed players
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(pm, "com.example.notes", "Notes");
        install(pm, "com.android.music", "Music");

        ChoiceMediaPlayerActivity activity = Robolectric.buildActivity(ChoiceMediaPlayerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(com.yf.smart.lenovo.R.id.player_list);
        // Only Music stays, because Notes has a launcher entry too but is not a followed player.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Music", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // Idling after the click lets the start of the picked player run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.music", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
