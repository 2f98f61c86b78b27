/*
 * Snapshot of the device written to the Firebase Realtime Database when a messaging token is
 * issued: package, SDK level, language, time-zone offset, device id and the token. The public
 * fields are what Firebase serializes, and toMap gives the same six values as a map.
 */
package com.fenrevik.unrarunzip.extractfile.message;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@IgnoreExtraProperties
public class User {

    public String packageName;
    public String androidSdk;

    public String language;
    public int timeZone;

    public String androidID;

    public String registerID;


    /**
     * Firebase needs a no-argument constructor to rebuild the object when reading it back.
     */
    public User() {

    }

    public User(Context context,String registerID)
    {
        androidID = getAndroidID(context);
        packageName = context.getPackageName();
        androidSdk = Build.VERSION.SDK_INT +"";
        this.registerID = registerID;
        // Raw offset in milliseconds, ignoring daylight saving; for example, UTC+2 gives 7200000.
        timeZone = TimeZone.getDefault().getRawOffset();
        language = Locale.getDefault().getLanguage();

    }

    private String getAndroidID(Context context)
    {
        // Any failure yields an empty id instead of an exception.
        try{
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception ex) { return "";}
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("androidID", androidID);
        result.put("packageName", packageName);
        result.put("androidSdk", androidSdk);
        result.put("registerID", registerID);
        result.put("timeZone", timeZone);
        result.put("language", language);

        return result;
    }

    @Override
    public String toString() {
        return new StringBuffer("User{")
                .append("androidID='").append(androidID).append('\'')
                .append(", packageName='").append(packageName).append('\'')
                .append(", androidSdk='").append(androidSdk).append('\'')
                .append(", registerID='").append(registerID).append('\'')
                .append(", timeZone=").append(timeZone)
                .append(", language='").append(language).append('\'')
                .append('}').toString();
    }

}
