// Stand-in for Firebase Database's class annotation (shortened name g): ignore extra properties.
package com.google.firebase.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface g {
}
