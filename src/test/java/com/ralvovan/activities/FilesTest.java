/*
 * Exercises the file methods of PhotoWatch's JavaScript interface on Robolectric's external
 * storage. The cases are picking a photo, font or audio file, saving and reading text, decoding a
 * Base64 image and cutting audio. They also cover copying a bundled asset, listing files by
 * extension, and the country and store-version checks. pick and file set each case up. Results are
 * read from the last script the WebView evaluated, which message parses when it is a
 * MessageFromPhone call.
 */
package com.ralvovan.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ralvovan.ultilities.MessageSpace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private final Host host = new Host();
	private final File storage = Environment.getExternalStorageDirectory();

	private void pick(Runnable chooser, int resultCode, Uri picked) {
		chooser.run();
		// Answers the activity the chooser started with resultCode and an Intent carrying the
		// picked Uri, as a system picker would.
		shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivity(), resultCode,
				new Intent().setData(picked));
	}
	private File file(String name, byte[] content) throws Exception {
		File file = new File(storage, name);
		// Creates missing parent folders so nested names such as "Download/deep/b.wav" can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}
	private JSONObject message(String js) throws Exception {
		// Passes the script text as the failure message, so a wrong page call shows up in the
		// report.
		assertTrue(js, js.startsWith("MessageFromPhone("));
		return new JSONObject(Host.argument(js));
	}

	@Test
	public void pickedPhotoIsCopiedAndACancelledPickSendsNothing() throws Exception {
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Sets the bytes the content resolver gives for this Uri, so the copy can be compared byte
		// for byte.
		shadowOf(host.activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {4, 5}));
		pick(host.android::choosePhoto, Activity.RESULT_OK, photo);
		String js = host.page();
		assertTrue(js.startsWith("AndroidHybrid.callback("));
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(Host.argument(js)).toPath()));
		// A cancelled pick must leave the last page call unchanged.
		pick(host.android::choosePhotoForComponent, Activity.RESULT_CANCELED, photo);
		assertEquals(js, host.page());
	}

	@Test
	public void pickedFontGoesToThePage() {
		pick(host.android::chooseFontFile, Activity.RESULT_OK, Uri.parse("content://fonts/7"));
		// The Uri reaches the page as a JSON string, so each / appears escaped as \/.
		assertEquals("featureSetting.androidFontFile(\"content:\\/\\/fonts\\/7\")", host.page());
	}

	@Test
	public void pickedAudioPathGoesToThePage() throws Exception {
		File song = file("Music/song.mp3", new byte[] {1});
		pick(host.android::chooseAudio, Activity.RESULT_OK, Uri.fromFile(song));
		JSONObject message = message(host.page());
		assertEquals(MessageSpace.SET_AUDIO_PATH, message.getString("type"));
		assertEquals(song.getPath(), message.getString("data"));
	}

	@Test
	public void savedDataReadsBackEqual() {
		String path = host.android.saveDataToFile("design.json", "{\"face\":1}");
		// The bridge answers with the absolute path under external storage.
		assertEquals(new File(storage, "FileTransferSenderService/design.json").getPath(), path);
		assertEquals("{\"face\":1}", host.android.getDataSave(path));
	}

	@Test
	public void backgroundImageIsDecodedAndBadBase64GivesNoFile() throws Exception {
		String path = host.android.receiverImageBase64(Base64.encodeToString(new byte[] {9, 8, 7}, Base64.DEFAULT));
		assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(path).toPath()));
		// Bad Base64 writes no file, and the bridge then answers with just the storage root path.
		assertEquals(storage.getAbsolutePath(), host.android.receiverImageBase64("not base64!"));
	}

	@Test
	public void audioIsCutBetweenTheTwoPoints() throws Exception {
		byte[] audio = new byte[100];
		// Each byte equals its index, so the kept bytes show exactly which range survived.
		for (int i = 0; i < audio.length; i++) audio[i] = (byte) i;
		// The points "10" and "60" must keep bytes 10 to 59, the same as copyOfRange(audio, 10,
		// 60).
		host.android.splitAudio("cut.mp3", file("whole.mp3", audio).getPath(), "10", "60");
		// awaitPage polls because the RETURN_AUDIO_PATH answer may come after this call returns.
		JSONObject message = message(host.awaitPage(MessageSpace.RETURN_AUDIO_PATH));
		assertEquals(MessageSpace.RETURN_AUDIO_PATH, message.getString("type"));
		byte[] cut = Files.readAllBytes(new File(message.getString("data")).toPath());
		assertArrayEquals(Arrays.copyOfRange(audio, 10, 60), cut);
	}

	@Test
	public void bundledAudioIsCopiedAndAMissingOneLogged() throws Exception {
		String target = new File(storage, "FileTransferSenderService/tone.wav").getPath();
		// Copies the asset mwds/tone.wav to target and reports target to the page.
		host.android.saveAudioFileList(target, "tone.wav");
		assertEquals(target, message(host.page()).getString("data"));
		try (InputStream asset = host.activity.getAssets().open("mwds/tone.wav")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(target).toPath()));
		}
		host.android.saveAudioFileList(target, "missing.wav");
		// A missing asset is not thrown but logged under the photowatch tag with its name.
		assertTrue(ShadowLog.getLogsForTag("photowatch").stream().anyMatch(log -> log.msg.contains("missing.wav")));
	}

	@Test
	public void filesAreListedByExtension() throws Exception {
		String mp3 = file("Download/a.mp3", new byte[1]).getPath();
		String wav = file("Download/deep/b.wav", new byte[1]).getPath();
		file("Download/c.txt", new byte[1]);
		// Paths come back as one string joined by "=-=-=". Sorting removes any dependence on
		// listing order. c.txt checks the filter, and deep/b.wav checks that subfolders are
		// searched.
		String[] listed = host.android.getListFileWithExtension(new String[] {".mp3", ".wav"}).split("=-=-=");
		Arrays.sort(listed);
		assertArrayEquals(new String[] {mp3, wav}, listed);
	}

	@Test
	public void textFileIsRead() throws Exception {
		assertEquals("watch face", host.android.getTextDataFromFilePath(file("face.txt", "watch face".getBytes()).getPath()));
	}

	@Test
	public void countryCodeComesFromSimThenNetwork() {
		TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With only the network country set, the empty SIM value falls through to it. Once the SIM
		// country is set, it wins.
		shadowOf(telephony).setNetworkCountryIso("de");
		assertEquals("DE", host.android.getCountryCode());
		shadowOf(telephony).setSimCountryIso("fr");
		assertEquals("FR", host.android.getCountryCode());
	}

	@Test
	public void storeVersionFollowsTheInstaller() {
		// With no installer recorded, the answer is "false".
		assertEquals("false", host.android.isStoreVersion());
		host.activity.getPackageManager().setInstallerPackageName(host.activity.getPackageName(), "com.android.vending");
		assertEquals("true", host.android.isStoreVersion());
	}
}
