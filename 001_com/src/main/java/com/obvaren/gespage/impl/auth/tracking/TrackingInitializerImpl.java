/*
 * Prepares tracking for the app through a chain of SDK commands. It registers an event handler
 * once, fetches all user permissions and enables each listed user, and after the last batch
 * queries the tracking options. Predetection is switched on in the handler only when the options
 * report support and setting the option succeeds. In every path the preparation callback is then
 * told that tracking is ready. The handler and the permission manager are fields shared by these
 * callbacks.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.GetAllUserPermissionsCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.GetTrackingOptionCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.SetTrackingOptionCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingOptionsGetResultEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingOptionsSetResultEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.UserPermissionsEvent;

public class TrackingInitializerImpl extends TrackingInitializer {
	private UserPermissionManager userPermissionManager;
	private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	@Override
	public void prepare(Context local, final TrackingInitializer.PreparationCallback callback) {
		final Context appContext = local.getApplicationContext();
		// A new manager is made on every call, but the handler below is built only once, with the
		// manager of the first call.
		userPermissionManager = new UserPermissionManager(appContext);

		Logs.info(this.className, "prepare", "prepare tracking impl");
		Runnable prepareProcess = new Runnable() {
			@Override
			public void run() {
				Logs.info(className, "run","running for the tracking");
				// The handler is created before the permission query so events arriving meanwhile
				// are already handled; once, as the SDK may ask for the permissions again.
				if (trackingEventHandler == null) {
					trackingEventHandler = new TrackingEventHandler(
							appContext, userPermissionManager);
					trackingEventHandler.register();
				}

				new GetAllUserPermissionsCommand(
						new GetAllUserPermissionsCommand.UserPermissionReceiver() {

							@Override
							public void onReceive(UserPermissionsEvent callbackEvent) {
								Logs.info(className, "onReceive", "received " + callbackEvent.getSubjects().size() + "/" + callbackEvent.getSubjectCount() + " subjects");
								userPermissionManager.initUserPermissions(callbackEvent.getSubjects());
								// Permissions may arrive in several events, and each batch is
								// enabled as it comes. Only the event flagged last moves on to the
								// options query, so that query runs once per permission fetch.
								if(callbackEvent.isLast()){
									enablePreTracking(appContext, callback);
								}
							
							}
						}
				).execute(appContext);
			}

		};
		new Thread(prepareProcess).run();
	}

	private TrackingEventHandler trackingEventHandler;

	/**
	 * Reads the tracking options for this app's package name and decides from them whether the
	 * handler gets predetection.
	 */
	private void enablePreTracking(final Context appContext, final TrackingInitializer.PreparationCallback callback) {
		new GetTrackingOptionCommand(appContext.getPackageName(), new GetTrackingOptionCommand.TrackingOptionReceiver() {
			@Override
			public void onReceive(TrackingOptionsGetResultEvent event) {
				final boolean isPreDetectionSupported = event.isPreDetectionSupported();
				Logs.info(className, "onReceive", "is PredetectionSupported : "+event.isPreDetectionSupported());
				if(isPreDetectionSupported){
					new SetTrackingOptionCommand(appContext.getPackageName(),false, true, new SetTrackingOptionCommand.TrackingOptionReceiver() {
						@Override
						public void onReceive(TrackingOptionsSetResultEvent event) {
							boolean isSetable = event.isSuccess();
							// isPreDetectionSupported is already true on this path, so the outcome
							// rests on isSuccess: a failed set leaves predetection off but still
							// reports ready.
							if(isPreDetectionSupported && isSetable){
								trackingEventHandler.enablePredetection(true);;
							}else{
								trackingEventHandler.enablePredetection(false);
							}
							callback.notifyTrackingReady();
						}
					}).execute(appContext);
				}else{
					// Without support the option is not set at all; predetection stays off and
					// readiness is reported at once.
					trackingEventHandler.enablePredetection(false);;
					callback.notifyTrackingReady();
				}
			}
		}).execute(appContext);
	}
}
