/*
 * Answers getRunningServices in Robolectric from the shared RUNNING list, and
 * ParcellingContextImpl removes a component from that list when its service is stopped.
 */
package com.fenrevik.unrarunzip.extractfile;

import android.app.ActivityManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's part: ActivityManager reports the app's services that were started and not stopped. */
@Implements(ActivityManager.class)
public class RunningServices extends ShadowActivityManager {
    /**
     * The list is copy-on-write, so the loop below can iterate while another thread adds or
     * removes names.
     */
    static final List<ComponentName> RUNNING = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName name : RUNNING) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            infos.add(info);
        }
        return infos;
    }
}
