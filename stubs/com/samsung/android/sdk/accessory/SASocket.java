/* Stand-in for the accessory SDK's socket: what is sent goes to StandInWatch. */
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class SASocket {
	protected SASocket(String name) {
	}
	public void send(int channelId, byte[] data) throws IOException {
		if (StandInWatch.socket != this) throw new IOException("not connected");
		StandInWatch.received.add(new String(data, StandardCharsets.UTF_8));
	}
	public void close() {
		if (StandInWatch.socket == this) StandInWatch.socket = null;
	}
	protected abstract void onReceive(int channelId, byte[] data);
}
