package com.obsadex.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obsadex.core.report.EventReporter;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.b.c;
import com.mobvista.msdk.base.b.i;
import com.mobvista.msdk.base.b.p;
import com.mobvista.msdk.base.entity.k;

import java.util.ArrayList;
import java.util.List;

/**
 * A new instance is built for each broadcast. The constructor registers a listener whose a()
 * callback looks up the added package and posts the results to a main-thread handler.
 */
public final class PackageAddedHandler {
	private final int stateOne = 1;
	private com.mobvista.msdk.base.common.e.b packageObserver;
	private Intent intent;
	private Handler handler;
	private com.mobvista.msdk.base.common.e.a_2 packageListener;
	private final int stateTwo = 2;
	public PackageAddedHandler(Intent intent) {
		// Bound to the main looper, so both messages are handled on the UI thread whichever thread
		// sends them.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 1:
							// Message 1 is sent only when no config was found for the key from
							// k().
							new c().a(com.mobvista.msdk.base.controller.a_2.d().i()
								, com.mobvista.msdk.base.controller.a_2.d().k(), com.mobvista.msdk.base.controller.a_2.d()
									.l());
							return;
						case 2:
							// Message 2 carries the package name in obj and the duplicate flag, 0
							// or 1, in arg1. A null or empty name sends nothing.
							if (msg.obj != null && (msg.obj instanceof String)) {
								String packageName = msg.obj.toString();
								if (TextUtils.isEmpty(packageName)) {
									return;
								}
								EventReporter eventReporter = new EventReporter(com.mobvista.msdk.base.controller.a_2.d()
									.i());
								eventReporter.a("2");
								eventReporter.a(msg.arg1);
								List<String> packageNames = new ArrayList<>();
								packageNames.add(packageName);
								eventReporter.a(packageNames, "");
								return;
							}
							return;
						default:
							return;
					}
				} catch(Throwable e) {
					if (MobVistaConstans.DEBUG) {
						e.printStackTrace();
					}
				}
			}
		};
		packageObserver = new com.mobvista.msdk.base.common.e.b(com.mobvista.msdk.base.controller.a_2.d().i());
		packageListener = new com.mobvista.msdk.base.common.e.a_2() {
			@Override
			public final void a() {
				try {
					String packageName = null;
					// For any intent other than PACKAGE_ADDED, packageName stays null and
					// processing goes on with it.
					if (intent==null || !"android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
					} else {
						Uri uri = intent.getData();
						if (uri != null) {
							packageName = uri.getSchemeSpecificPart();
						}
						// A PACKAGE_ADDED intent whose data has no package is dropped here.
						if(TextUtils.isEmpty(packageName)) {
							return;
						}
					}
					com.mobvista.msdk.b.b.a();
					com.mobvista.msdk.b.a_2 packageConfig = com.mobvista.msdk.b.b.b(com.mobvista.msdk.base.controller.a_2.d().k());
					// With no config for this key, it falls back to b() with no argument and
					// queues message 1.
					if(packageConfig==null) {
						com.mobvista.msdk.b.b.a();
						packageConfig = com.mobvista.msdk.b.b.b();
						handler.sendEmptyMessage(1);
					}
					// The lookup and the report run only when o() returns 1.
					if(1==packageConfig.o()) {
						try {
							k entity = p.a(i.a(com.mobvista.msdk.base.controller.a_2.d().i()))
								.a(packageName);
							int duplicate = 0;
							long currentTimeMillis = System.currentTimeMillis();
							if (entity!=null) {
								// duplicate becomes 1 when the stored record is more than 120000
								// ms (2 minutes) and at most 604800000 ms (7 days) old. If b() is
								// 2, any age up to 7 days counts.
								long elapsed = currentTimeMillis - entity.c();
								if ((elapsed>120000 || 2==entity.b())
										&& elapsed<=604800000) {
									duplicate = 1;
								}
							} else {
								// On the first sighting the record is stored with a() set to 3 and
								// the current time, and the report goes out with duplicate 0.
								entity = new k();
								entity.a(3);
								entity.a(currentTimeMillis);
								entity.a(packageName);
								p.a(i.a(com.mobvista.msdk.base.controller.a_2.d().i()))
									.a(entity);
							}
							Message message = new Message();
							message.what = 2;
							message.obj = packageName;
							message.arg1 = duplicate;
							handler.sendMessage(message);
						} catch (Exception e) {
							if (MobVistaConstans.DEBUG) {
								e.printStackTrace();
							}
						}
					}
				} catch (Throwable e) {
					if (MobVistaConstans.DEBUG) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public final void b() {
			}
		};
		this.intent = intent;
		if (packageObserver!=null) {
			packageObserver.b(packageListener);
		}
	}
}
