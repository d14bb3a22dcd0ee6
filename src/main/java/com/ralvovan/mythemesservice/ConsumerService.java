/*
 * Runs a bound service that finds accessory peers, keeps a socket to the last peer that connects,
 * and sends text and files to it. Callers bind, get the service from LocalBinder and call
 * findPeers. onFindPeerAgentsResponse then asks each found peer for a connection, and
 * onServiceConnectionResponse stores the peer and socket that sendData, sendFile and
 * closeConnection use. Text from the peer goes from Connection.onReceive to
 * PhotoWatch.updateTextView. File transfer events go to the FileAction set by registerFileAction.
 */
package com.ralvovan.mythemesservice;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralvovan.activities.PhotoWatch;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ConsumerService extends SAAgent {
	private static final String TAG = "ConsumerService";
	private static final int CHANNEL_ID = 104;
	private final IBinder mBinder = new LocalBinder();
	private Connection mConnectionHandler;
	private SAPeerAgent mPeerAgent;
	private SAFileTransfer mFileTransfer;
	private FileAction mFileAction;

	public ConsumerService() {
		// Gives the agent framework Connection.class as the socket type, which is why
		// onServiceConnectionResponse can cast its socket to Connection.
		super(TAG, Connection.class);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The listener calls mFileAction without a null check, so registerFileAction must run
		// before any transfer event. Any error code other than ERROR_NONE becomes
		// onFileActionError.
		mFileTransfer = new SAFileTransfer(this, new SAFileTransfer.EventListener() {
			@Override
			public void onProgressChanged(int transactionId, int progress) {
				mFileAction.onFileActionProgress(progress);
			}
			@Override
			public void onTransferCompleted(int transactionId, String fileName, int errorCode) {
				if (errorCode == SAFileTransfer.ERROR_NONE) {
					mFileAction.onFileActionTransferComplete();
				} else {
					mFileAction.onFileActionError();
				}
			}
			@Override
			public void onCancelAllCompleted(int errorCode) {
				mFileAction.onFileActionCancelAllComplete();
			}
		});
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
		if (result == PEER_AGENT_FOUND) {
			for (SAPeerAgent peerAgent : peerAgents) {
				requestServiceConnection(peerAgent);
			}
		}
	}
	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
		// Only successful connections are kept, and each replaces the previous peer and socket. A
		// failed one leaves the old pair in place.
		if (result == CONNECTION_SUCCESS) {
			mPeerAgent = peerAgent;
			mConnectionHandler = (Connection) socket;
		}
	}
	public void findPeers() {
		findPeerAgents();
	}
	public void sendData(String data) {
		if (mConnectionHandler == null) return;
		try {
			mConnectionHandler.send(CHANNEL_ID, data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
	public int sendFile(String path) {
		return mFileTransfer.send(mPeerAgent, path);
	}
	public void cancelAllTransactions() {
		mFileTransfer.cancelAll();
	}
	public boolean closeConnection() {
		// Gives false when there is no connection. Otherwise it closes the socket and clears it so
		// sendData drops later data, but mPeerAgent stays set for sendFile.
		if (mConnectionHandler == null) return false;
		mConnectionHandler.close();
		mConnectionHandler = null;
		return true;
	}
	public void registerFileAction(FileAction action) {
		mFileAction = action;
	}

	public interface FileAction {
		void onFileActionError();
		void onFileActionProgress(long progress);
		void onFileActionTransferComplete();
		void onFileActionCancelAllComplete();
	}
	public class LocalBinder extends Binder {
		public ConsumerService getService() {
			return ConsumerService.this;
		}
	}
	public class Connection extends SASocket {
		public Connection() {
			super(Connection.class.getName());
		}
		@Override
		protected void onReceive(int channelId, byte[] data) {
			PhotoWatch.updateTextView(new String(data, StandardCharsets.UTF_8));
		}
	}
}
