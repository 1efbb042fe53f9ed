/*
 * An adapter for the Java Service Wrapper. WrapperManager.start passes the arguments to start,
 * which runs AlioDaemon, and returning null tells the wrapper that startup succeeded. When not
 * under the native wrapper, Ctrl-C, console close or shutdown events stop the JVM with exit code
 * 0.
 */
package com.evladex.alioclient.worker;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class AlioDaemonService implements WrapperListener {
	private AlioDaemon app;

	private AlioDaemonService() {
	}

	public Integer start(String[] args) {
		app = new AlioDaemon();
		app.start(args);
    return null;
	}

	public int stop(int exitCode) {
		app.stop();
		return exitCode;
	}

	public void controlEvent(int event) {
		if (!WrapperManager.isControlledByNativeWrapper()) {
			if ((event == WrapperManager.WRAPPER_CTRL_C_EVENT)
					|| (event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT)
					|| (event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT)) {
				WrapperManager.stop(0);
			}
		}
	}

	public static void main(String[] args) {
		WrapperManager.start(new AlioDaemonService(), args);
	}

}
