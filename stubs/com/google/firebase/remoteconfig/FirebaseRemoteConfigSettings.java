// Stand-in for Firebase Remote Config's settings and their Builder.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	public static class Builder {
		public Builder setDeveloperModeEnabled(boolean developerMode) {
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}
