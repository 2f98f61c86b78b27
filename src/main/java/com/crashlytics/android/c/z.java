package com.crashlytics.android.c;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements ao {
   private final Map<String, String> b;
   private final File[] a_5;
   private final String c_3;


   /**
    * The first file is the main one for a(), c() and d(), so the array must not be empty.
    */
   public z(String identifier, File[] files) {
      this.a_5 = files;
      // Starts from a copy of ap.a_5, so later changes to that map do not show here.
      this.b = new HashMap<>(ap.a_5);
      this.c_3 = identifier;
   }

   @Override
   public String a() {
      return this.a_5[0].getName();
   }

   @Override
   public String b() {
      return this.c_3;
   }

   @Override
   public File c() {
      return this.a_5[0];
   }

   @Override
   public File[] d() {
      return this.a_5;
   }

   @Override
   public Map<String, String> e() {
      // Callers get a read-only view.
      return Collections.unmodifiableMap(this.b);
   }

   @Override
   public void f() {
      // Logs and deletes every file in order; the result of each delete is ignored.
      File[] reportFiles = this.a_5;
      int count = reportFiles.length;

      for(int i = 0; i < count; ++i) {
         File file = reportFiles[i];
         a.a.a.a.c.g().a("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
         file.delete();
      }

   }

   @Override
   public ao.a_2 g() {
      return ao.a_2.JAVA;
   }
}
