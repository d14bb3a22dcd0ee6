/*
 * Drives PhotoWatch's watch bridge through connecting, sending text, receiving a reply, sending
 * files, cancelling and closing. It checks the watch side's received list and folder and the
 * activity's pending transaction list.
 */
package com.ralvovan.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Environment;

import com.ralvovan.ultilities.MessageSpace;
import com.samsung.android.sdk.accessory.StandInWatch;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	private final Host host = new Host();

	private File photo() throws Exception {
		File file = File.createTempFile("photo", ".jpg", Environment.getExternalStorageDirectory());
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		return file;
	}
	private File onWatch(File sent) {
		return new File(StandInWatch.folder, sent.getName());
	}
	private List<Long> transactions() {
		// mTransactions is private. Each sent file adds an entry, and completion, error or cancel
		// removes it.
		return ReflectionHelpers.getField(host.activity, "mTransactions");
	}

	@Test
	public void connectFindsTheWatchAndSendsToIt() {
		assertTrue(host.android.init());
		host.android.connectToGear();
		host.android.sendMessageToGear("hello watch");
		assertEquals(Collections.singletonList("hello watch"), StandInWatch.received);
	}

	@Test
	public void nothingIsSentBeforeConnectingAndTheWatchAnswersThePage() {
		// Before connectToGear there is no socket, so the message is dropped.
		host.android.sendMessageToGear("too early");
		assertTrue(StandInWatch.received.isEmpty());
		host.android.connectToGear();
		StandInWatch.reply("hello phone");
		// A reply from the watch reaches the page wrapped in MessageFromPhone.
		assertEquals("MessageFromPhone(\"hello phone\")", host.page());
	}

	@Test
	public void fileReachesTheWatchAndCompletionOrErrorEndsItsTransaction() throws Exception {
		host.android.connectToGear();
		File photo = photo();
		host.android.sendFile(photo.getPath());
		// The transaction stays pending until the looper runs the transfer.
		assertEquals(1, transactions().size());
		Host.idle();
		assertTrue(transactions().isEmpty());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(onWatch(photo).toPath()));
		// A missing file ends in the error callback, which also clears the transaction and writes
		// nothing on the watch.
		host.android.sendFile(photo.getPath() + ".missing");
		Host.idle();
		assertTrue(transactions().isEmpty());
		assertFalse(new File(StandInWatch.folder, photo.getName() + ".missing").exists());
	}

	@Test
	public void cancelAllStopsPendingTransfers() throws Exception {
		host.android.connectToGear();
		File photo = photo();
		host.android.sendFile(photo.getPath());
		// Cancelling before the looper runs stops the transfer, so nothing reaches the watch.
		host.android.cancelAll();
		Host.idle();
		assertTrue(transactions().isEmpty());
		assertFalse(onWatch(photo).exists());
		// After the service disconnects, cancelAll must still not throw.
		ReflectionHelpers.<ServiceConnection>getField(host.activity, "mConnection").onServiceDisconnected(null);
		host.android.cancelAll();
	}

	@Test
	public void fileSentBeforeConnectingIsRefused() throws Exception {
		File photo = photo();
		// Before connecting there is no peer, so the transfer leaves no pending transaction and no
		// file.
		host.android.sendFile(photo.getPath());
		Host.idle();
		assertTrue(transactions().isEmpty());
		assertFalse(onWatch(photo).exists());
	}

	@Test
	public void closingTellsTheWatchAndUnbinds() {
		host.android.connectToGear();
		// Destroying the activity must send ANDROID_EXIT_APP, close the connection and unbind the
		// service.
		host.controller.destroy();
		assertEquals(Collections.singletonList(MessageSpace.ANDROID_EXIT_APP), StandInWatch.received);
		assertFalse(StandInWatch.isConnected());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
