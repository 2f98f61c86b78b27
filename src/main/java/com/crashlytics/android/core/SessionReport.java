package com.crashlytics.android.core;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SessionReport implements Report {
   private final Map<String, String> customHeaders;
   private final File[] files;
   private final String identifier;


   /**
    * The first file is the main one for getFileName() and getFile(), so the array must not be empty.
    */
   public SessionReport(String identifier, File[] files) {
      this.files = files;
      // Starts from a copy of HEADER_INVALID_CLS_FILE, so later changes to that map do not show here.
      this.customHeaders = new HashMap<>(ReportUploader.HEADER_INVALID_CLS_FILE);
      this.identifier = identifier;
   }

   @Override
   public String getFileName() {
      return this.files[0].getName();
   }

   @Override
   public String getIdentifier() {
      return this.identifier;
   }

   @Override
   public File getFile() {
      return this.files[0];
   }

   @Override
   public File[] getFiles() {
      return this.files;
   }

   @Override
   public Map<String, String> getCustomHeaders() {
      // Callers get a read-only view.
      return Collections.unmodifiableMap(this.customHeaders);
   }

   @Override
   public void remove() {
      // Logs and deletes every file in order; the result of each delete is ignored.
      File[] reportFiles = this.files;
      int count = reportFiles.length;

      for(int i = 0; i < count; ++i) {
         File file = reportFiles[i];
         Fabric.getLogger().d("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
         file.delete();
      }

   }

   @Override
   public Report.Type getType() {
      return Report.Type.JAVA;
   }
}
