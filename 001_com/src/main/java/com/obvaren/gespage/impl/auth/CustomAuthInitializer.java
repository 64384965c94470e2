package com.obvaren.gespage.impl.auth;

import android.content.Context;

/**
 * CustomAuthentication initializer to execute initializing for Authentication.
 */
public abstract class CustomAuthInitializer {

	/**
	 * Preparation callback class call "notifyCustomAuthReady()" on initialization of own class has finished.
	 */
	public class PreparationCallback {
		/**
		 * Notify initiation of CustomAuthentication is finished
		 */
		public final void notifyCustomAuthReady() {
			// Together with FRAMEWORK, this completes the two ready kinds that trigger the ready
			// broadcast.
			SysCustomAuthInitializer.getInstance().notifyReady(SysCustomAuthInitializer.ReadyKind.APP);
		}
	}

	/**
	 * Register this initializer. this method will fail, if initializer is already registed. this method must call on Application.onCreate().
	 */
	public final void register() {
		// Throws IllegalStateException on a second registration; if the framework is already
		// ready, prepare runs at once.
		SysCustomAuthInitializer.getInstance().registerInitializer(this);
	}

	/**
	 * Prepare initialization.
	 */
	void prepare(Context context) {
		// Each preparation gets a new callback, but APP can still be reported only once.
		prepare(context, new PreparationCallback());
	}

	/**
	 * This method will be called when initialize CustomAuthentication. Subclass
	 * must override this function and call
	 * {@link CustomAuthInitializer.PreparationCallback#notifyCustomAuthReady()}
	 * when each initialize has finished. (un-needed to call when no overridden
	 * this method)
	 * 
	 * @param context
	 *            Context
	 * @param callback
	 *            PreparationCallback to notify preparation finished.
	 */
	protected abstract void prepare(Context context, PreparationCallback callback);
}
