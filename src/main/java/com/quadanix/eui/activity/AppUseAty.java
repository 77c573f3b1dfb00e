/*
 * Lists per-app usage for the last five days in a sortable ListView, using data from
 * UsageStatsManager. On creation the activity gets its system services, opens the usage-access
 * settings screen when a full-history query comes back empty, binds the views and then builds the
 * adapter. The adapter merges the system's per-interval records into one entry per package and
 * keeps a label for each. It sorts the list with one of three comparators, chosen through the
 * spinner. Each resume rebuilds the adapter from a fresh query and reapplies the spinner's current
 * choice, so the list reflects usage at the moment the screen returns.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AppUseAty extends BaseScreenActivity {

    private UsageStatsManager usageStatsManager;
    private LayoutInflater layoutInflater;
    private Spinner typeSpinner;
    private UsageStatsAdapter adapter;
    private ListView listView;
    private PackageManager packageManager;

    /**
     * Caches the three row TextViews on a recycled row through setTag, so getView skips
     * findViewById when it reuses a row.
     */
    static class ViewHolder {
        TextView packageNameView;
        TextView lastTimeUsedView;
        TextView usageTimeView;
    }

    /**
     * Orders by most recent use first: the arguments are swapped into Long.compare, so a stat used
     * at 2000 ms sorts ahead of one used at 1000 ms.
     */
    public static class LastTimeUsedComparator implements Comparator<UsageStats> {
        @Override
        public final int compare(UsageStats a, UsageStats b) {
            return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
        }
    }

    /**
     * Orders by foreground time, largest first; for a at 120000 ms and b at 30000 ms,
     * Long.compare(30000, 120000) is negative, so a comes first.
     */
    public static class UsageTimeComparator implements Comparator<UsageStats> {
        @Override
        public final int compare(UsageStats a, UsageStats b) {
            return Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground());
        }
    }

    /**
     * Sorts by the label stored for each package, using String.compareTo, so uppercase letters
     * sort before lowercase. Every compared package needs a label in the map; the adapter adds the
     * label before it adds the stats.
     */
    public static class AppNameComparator implements Comparator<UsageStats> {
        private Map<String, String> appLabelMap;

        AppNameComparator(Map<String, String> appList) {
            this.appLabelMap = appList;
        }

        @Override
        public final int compare(UsageStats a, UsageStats b) {
            String alb = appLabelMap.get(a.getPackageName());
            String blb = appLabelMap.get(b.getPackageName());

            return alb.compareTo(blb);
        }
    }

    class UsageStatsAdapter extends BaseAdapter {
        /**
         * The spinner position doubles as the mode: 0 is usage time, 1 is last used and 2 is
         * application name. Any other value leaves the current order as it is.
         */
        private int sortMode = 0;
        private UsageTimeComparator usageTimeComparator = new UsageTimeComparator();
        private LastTimeUsedComparator lastUsedComparator = new LastTimeUsedComparator();
        private AppNameComparator appNameComparator;
        private final ArrayMap<String, String> appLabelMap = new ArrayMap<>();
        private final ArrayList<UsageStats> usageStatsList = new ArrayList<>();

        /**
         * Queries from five days ago to now with INTERVAL_BEST, which can return several records
         * per package; these are folded together by package name so the list holds one row per
         * app.
         */
        UsageStatsAdapter() {
            Calendar beginCal = Calendar.getInstance();
            beginCal.add(Calendar.DAY_OF_YEAR, -5);

            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    beginCal.getTimeInMillis(), System.currentTimeMillis());

            // A null result leaves the list empty, so getCount returns 0.
            if (stats == null) return;
            ArrayMap<String, UsageStats> statsMap = new ArrayMap<>();
            final int statCount = stats.size();
            for (int i = 0; i < statCount; i++) {
                final UsageStats pkgStats = stats.get(i);

                // load application labels for each application
                try {
                    // Packages whose info can't be found throw here and are skipped entirely, so
                    // neither a label nor a stats entry is recorded for them; this keeps labels
                    // and list entries in step.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgStats.getPackageName(), 0);
                    String label = appInfo.loadLabel(packageManager).toString();
                    appLabelMap.put(pkgStats.getPackageName(), label);

                    UsageStats existingStats =
                            statsMap.get(pkgStats.getPackageName());
                    if (existingStats == null) {
                        statsMap.put(pkgStats.getPackageName(), pkgStats);
                    } else {
                        // UsageStats.add merges the later record into the first one kept for the
                        // package, changing that first object instead of creating a new one.
                        existingStats.add(pkgStats);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // This package may be gone.
                }
            }
            usageStatsList.addAll(statsMap.values());

            appNameComparator = new AppNameComparator(appLabelMap);

            // Sorts once in the default mode 0, so the list starts ordered by foreground time.
            sortList();
        }

        private void sortList() {
            if (sortMode == 0) {
                Logger.logDebug("Sorting by usage time");
                Collections.sort(usageStatsList, usageTimeComparator);
            } else if (sortMode == 1) {
                Logger.logDebug("Sorting by last time used");
                Collections.sort(usageStatsList, lastUsedComparator);
            } else if (sortMode == 2) {
                Logger.logDebug("Sorting by application name");
                Collections.sort(usageStatsList, appNameComparator);
            }
            // Notifies after every sort, including the first one in the constructor, which runs
            // before the adapter is attached.
            this.notifyDataSetChanged();
        }

        /**
         * Does nothing when the mode is unchanged, so applying position 0 to a freshly built
         * adapter skips a second sort.
         */
        void setSortMode(int mode) {
            if (sortMode == mode) {
                return;
            }
            sortMode = mode;
            sortList();
        }

        @Override
        public int getCount() {
            return usageStatsList.size();
        }

        @Override
        public Object getItem(int position) {
            return usageStatsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when no recycled view is offered; otherwise it reuses the
            // holder stored in the row's tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.usage_stats_item, null);

                holder = new ViewHolder();
                holder.packageNameView = (TextView) convertView.findViewById(R.id.package_name);
                holder.lastTimeUsedView = (TextView) convertView.findViewById(R.id.last_time_used);
                holder.usageTimeView = (TextView) convertView.findViewById(R.id.usage_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UsageStats usageStats = usageStatsList.get(position);
            if (usageStats == null) {
                Logger.logDebug("No usage stats info for package:" + position);
                return convertView;
            }

            String appLabel = appLabelMap.get(usageStats.getPackageName());
            holder.packageNameView.setText(appLabel);
            // formatSameDayTime shows only the time for a timestamp from today, and only the date
            // for an earlier one.
            holder.lastTimeUsedView.setText(
                    DateUtils.formatSameDayTime(usageStats.getLastTimeUsed(),
                            System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.MEDIUM));
            // Foreground time is in milliseconds and formatElapsedTime expects seconds: 3723000 ms
            // becomes 3723 s, shown as 1:02:03.
            holder.usageTimeView.setText(
                    DateUtils.formatElapsedTime(usageStats.getTotalTimeInForeground()/1000));

            return convertView;
        }
    }

    /**
     * Queries daily records from the epoch to now. An empty result is taken to mean the app lacks
     * usage access, so the system settings page for granting it is opened while this activity
     * keeps running beneath it.
     */
    private void checkUsageAccess() {
        List<UsageStats> queryUsageStats = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0,
                        System.currentTimeMillis());
        if (queryUsageStats.isEmpty()) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        // The selected position is passed straight to setSortMode; the null check covers the time
        // before initAdapter has run.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.setSortMode(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        listView = (ListView) findViewById(R.id.pkg_list);
    }

    /**
     * Gets the three services the adapter uses and then checks usage access; the PermissionChecker
     * instance is not kept.
     */
    protected void resetState() {
        new PermissionChecker(this);

        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = getPackageManager();

        checkUsageAccess();
    }

    /**
     * Replaces any earlier adapter with one built from a fresh query; setAdapter drops the old one
     * from the list.
     */
    protected void initAdapter() {
        this.adapter = new UsageStatsAdapter();
        listView.setAdapter(this.adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Closes this screen when a result for request code 999 comes back with RESULT_FIRST_USER;
        // other results are ignored.
        if (requestCode == 999
                && resultCode == Activity.RESULT_FIRST_USER) {
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_stats);

        // Services first, then views, then the adapter: the adapter constructor needs the
        // services, and setAdapter needs listView to be bound.
        resetState();
        initViews(savedInstanceState);
        initAdapter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set the animation of screen close
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View v) {
        new Intent();
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds from a new query on every resume, including the first one right after onCreate.
        // The spinner's choice is then applied, because a new adapter always starts in mode 0.
        initAdapter();
        int position = typeSpinner.getSelectedItemPosition();
        if (position != AdapterView.INVALID_POSITION) {
            adapter.setSortMode(position);
        }
        hideSystemUi();
    }

    /**
     * Asks for immersive full-screen on KitKat and later. API levels 12 to 18 get the single raw
     * flag value 8 instead, and API 11 and lower are left unchanged.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied whenever focus changes, so the flags are restored if something cleared them
        // while the window was out of focus.
        hideSystemUi();
    }
}
