/*
 * Builds the player list once in onCreate from the launcher activities. Packages and displayed
 * names are kept in two lists filled in the same order, so a row's position indexes both. A tap
 * opens that package's launch activity and closes this screen.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.support.MusicMonitor;
import com.yf.smart.lenovo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Music control: lists the installed players whose tracks MusicMonitor follows and opens the one
 * picked, so that the watch's music keys drive it.
 */
public class ChoiceMediaPlayerActivity extends BaseActivity {

    /**
     * Holds the package for each list row, in display order; it also serves as the seen-set that
     * drops duplicates.
     */
    private final List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choice_media_player);

        ((TextView) findViewById(R.id.at_tv_title)).setText(R.string.music_player);
        findViewById(R.id.at_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final PackageManager pm = getPackageManager();
        // Only apps with a launcher entry are candidates, since the players are found through
        // ACTION_MAIN with CATEGORY_LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // An app with several launcher activities appears once, under the label of the first
            // one returned.
            if (MusicMonitor.isMusicPackage(pkg) && !packages.contains(pkg)) {
                packages.add(pkg);
                names.add(String.valueOf(info.loadLabel(pm)));
            }
        }

        ListView listView = (ListView) findViewById(R.id.player_list);
        // With no matching player installed the list is empty and this view shows instead.
        listView.setEmptyView(findViewById(R.id.player_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = pm.getLaunchIntentForPackage(packages.get(position));
                // A package without a launch intent opens nothing, but the screen still closes.
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
