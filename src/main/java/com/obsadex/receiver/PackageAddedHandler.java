package com.obsadex.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obsadex.core.report.EventReporter;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.b.AppSetting;
import com.mobvista.msdk.b.SettingRequest;
import com.mobvista.msdk.b.SettingStore;
import com.mobvista.msdk.base.b.DatabaseHelper;
import com.mobvista.msdk.base.b.InstallRecordDao;
import com.mobvista.msdk.base.common.e.BackgroundWork;
import com.mobvista.msdk.base.common.e.WorkRunner;
import com.mobvista.msdk.base.controller.SdkController;
import com.mobvista.msdk.base.entity.InstallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A new instance is built for each broadcast. The constructor hands the runner work whose run()
 * looks up the added package and posts the results to a main-thread handler.
 */
public final class PackageAddedHandler {
	private final int refreshSettingsMessage = 1;
	private WorkRunner packageObserver;
	private Intent intent;
	private Handler handler;
	private BackgroundWork packageListener;
	private final int reportInstallMessage = 2;
	public PackageAddedHandler(Intent intent) {
		// Bound to the main looper, so both messages are handled on the UI thread whichever thread
		// sends them.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case refreshSettingsMessage:
							// Message 1 is sent only when no config was found for the app id.
							new SettingRequest().refresh(SdkController.getInstance().getContext()
								, SdkController.getInstance().getAppId(), SdkController.getInstance()
									.getAppKey());
							return;
						case reportInstallMessage:
							// Message 2 carries the package name in obj and the duplicate flag, 0
							// or 1, in arg1. A null or empty name sends nothing.
							if (msg.obj != null && (msg.obj instanceof String)) {
								String packageName = msg.obj.toString();
								if (TextUtils.isEmpty(packageName)) {
									return;
								}
								EventReporter eventReporter = new EventReporter(SdkController.getInstance()
									.getContext());
								eventReporter.setEvent("2");
								eventReporter.setFlag(msg.arg1);
								List<String> packageNames = new ArrayList<>();
								packageNames.add(packageName);
								eventReporter.report(packageNames, "");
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
		packageObserver = new WorkRunner(SdkController.getInstance().getContext());
		packageListener = new BackgroundWork() {
			@Override
			public final void run() {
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
					SettingStore.load();
					AppSetting packageConfig = SettingStore.getAppSetting(SdkController.getInstance().getAppId());
					// With no config for this app id, it falls back to the default setting and
					// queues message 1.
					if(packageConfig==null) {
						SettingStore.load();
						packageConfig = SettingStore.getDefaultSetting();
						handler.sendEmptyMessage(refreshSettingsMessage);
					}
					// The lookup and the report run only when install reports are on (1).
					if(1==packageConfig.getInstallReport()) {
						try {
							InstallRecord entity = InstallRecordDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext()))
								.find(packageName);
							int duplicate = 0;
							long currentTimeMillis = System.currentTimeMillis();
							if (entity!=null) {
								// duplicate becomes 1 when the stored record is more than 120000
								// ms (2 minutes) and at most 604800000 ms (7 days) old. If its state
								// is 2, any age up to 7 days counts.
								long elapsed = currentTimeMillis - entity.getTime();
								if ((elapsed>120000 || 2==entity.getState())
										&& elapsed<=604800000) {
									duplicate = 1;
								}
							} else {
								// On the first sighting the record is stored with state 3 and
								// the current time, and the report goes out with duplicate 0.
								entity = new InstallRecord();
								entity.setState(3);
								entity.setTime(currentTimeMillis);
								entity.setPackageName(packageName);
								InstallRecordDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext()))
									.insert(entity);
							}
							Message message = new Message();
							message.what = reportInstallMessage;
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
			public final void done() {
			}
		};
		this.intent = intent;
		if (packageObserver!=null) {
			packageObserver.execute(packageListener);
		}
	}
}
