// Stand-in for Firebase Database's member annotation (shortened name e): exclude from storage.
package com.google.firebase.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface e {
}
