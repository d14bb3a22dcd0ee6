/* Stand-in for the paired watch (a device is not rebuilt): it is found, accepts one connection, keeps the
   messages it receives, stores the files it is sent in a folder of its own and can send a message back. */
package com.samsung.android.sdk.accessory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInWatch {
	public static final SAPeerAgent PEER = new SAPeerAgent();
	public static final List<String> received = new ArrayList<>();
	public static final File folder = new File(System.getProperty("java.io.tmpdir"), "standin-watch");
	static SASocket socket;

	public static boolean isConnected() {
		return socket != null;
	}
	public static void reply(String text) {
		socket.onReceive(0, text.getBytes(StandardCharsets.UTF_8));
	}
}
