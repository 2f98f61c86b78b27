// Stand-in for Firebase Remote Config's settings (shortened name e) and their builder e.a_2.
package com.google.firebase.f;

public class e {
	public static class a_2 {
		public a_2 a(boolean developerMode) {
			return this;
		}

		public e a() {
			return new e();
		}
	}
}
