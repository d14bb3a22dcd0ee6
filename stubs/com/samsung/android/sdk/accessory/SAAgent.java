/* Stand-in for the accessory SDK's agent (the SDK is not served): it finds the one StandInWatch on this machine and connects to it. */
package com.samsung.android.sdk.accessory;

import android.app.Service;

public abstract class SAAgent extends Service {
	public static final int PEER_AGENT_FOUND = 0;
	public static final int CONNECTION_SUCCESS = 0;
	private final Class<? extends SASocket> socketClass;

	protected SAAgent(String name, Class<? extends SASocket> socketClass) {
		this.socketClass = socketClass;
	}
	protected void findPeerAgents() {
		onFindPeerAgentsResponse(new SAPeerAgent[] {StandInWatch.PEER}, PEER_AGENT_FOUND);
	}
	// The socket is an inner class of the agent, as the SDK asks
	protected void requestServiceConnection(SAPeerAgent peer) {
		try {
			SASocket socket = socketClass.getDeclaredConstructor(getClass()).newInstance(this);
			StandInWatch.socket = socket;
			onServiceConnectionResponse(peer, socket, CONNECTION_SUCCESS);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
	protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);
	protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);
}
