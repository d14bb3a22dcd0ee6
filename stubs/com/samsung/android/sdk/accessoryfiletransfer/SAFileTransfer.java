/* Stand-in for the accessory SDK's file transfer: a file sent to the connected StandInWatch lands in its folder. */
package com.samsung.android.sdk.accessoryfiletransfer;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.StandInWatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public class SAFileTransfer {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_TRANSFER_FAILED = 1;
	private final EventListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Integer> pending = new HashSet<>();
	private int lastId;

	/**
	 * The agent goes unused here, while the SDK ties the transfer to it.
	 */
	public SAFileTransfer(SAAgent agent, EventListener listener) {
		this.listener = listener;
	}
	public int send(SAPeerAgent peer, String path) {
		if (peer != StandInWatch.PEER || !StandInWatch.isConnected()) {
			throw new IllegalArgumentException("no connected peer");
		}
		int id = ++lastId;
		pending.add(id);
		handler.post(() -> {
			if (!pending.remove(id)) return;
			File source = new File(path);
			try {
				StandInWatch.folder.mkdirs();
				Files.copy(source.toPath(), new File(StandInWatch.folder, source.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				// Progress is reported once, at 100 after the whole copy, while the SDK reports it
				// as the transfer goes.
				listener.onProgressChanged(id, 100);
				listener.onTransferCompleted(id, path, ERROR_NONE);
			} catch (IOException e) {
				listener.onTransferCompleted(id, path, ERROR_TRANSFER_FAILED);
			}
		});
		return id;
	}
	public void cancelAll() {
		pending.clear();
		handler.post(() -> listener.onCancelAllCompleted(ERROR_NONE));
	}
	public interface EventListener {
		void onProgressChanged(int transactionId, int progress);
		void onTransferCompleted(int transactionId, String fileName, int errorCode);
		void onCancelAllCompleted(int errorCode);
	}
}
