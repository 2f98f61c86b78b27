// Stand-in for Firebase Database's @Exclude: a member left out of storage.
package com.google.firebase.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Exclude {
}
