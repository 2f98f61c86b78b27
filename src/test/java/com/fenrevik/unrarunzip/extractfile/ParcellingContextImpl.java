package com.fenrevik.unrarunzip.extractfile;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android hands a started service a parcelled copy of the start intent, so
 * changes the caller makes to its extras afterwards do not reach the service; a stopped service
 * no longer runs.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcellingContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel parcel = Parcel.obtain();
        service.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(getClass().getClassLoader());
        return super.startService(copy);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        RunningServices.RUNNING.remove(service.getComponent());
        return super.stopService(service);
    }
}
