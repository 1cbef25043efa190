/*
 * Checks a word row's play button against a local HTTP server that BaseActivity.GOOGLE_TTS_URL is
 * pointed at, with a shadow media player that accepts any source. The first play must fetch and
 * cache the sound, and a second must play the cached file without a request. A broken download
 * must leave no file, and clearing the cache must empty the dir.
 */
package com.priroren.jremember;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.htcheng.utils.FileOperation;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PronounceTest {
	/**
	 * Filled on the server's threads and read by the test, so additions are synchronized.
	 */
	private final List<String> asked = new ArrayList<String>();
	private HttpServer server;
	/**
	 * volatile because the test sets it and a server thread reads it.
	 */
	private volatile boolean cutOff;

	/**
	 * A speech server on this machine that answers each word asked with that word's bytes; when
	 * cutOff is set, the connection breaks off before the answer ends.
	 */
	@Before
	public void startSpeechServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// The word is whatever follows the last "q=", since the URL format ends with the q
			// parameter.
			String word = URLDecoder.decode(query.substring(query.lastIndexOf("q=") + 2), "UTF-8");
			synchronized (asked) {
				asked.add(word);
			}
			byte[] body = word.getBytes(StandardCharsets.UTF_8);
			// A length of 0 makes HttpServer send the body chunked. With cutOff, the exception
			// then ends the stream before its last chunk, so the client sees a broken download
			// rather than a short one.
			exchange.sendResponseHeaders(200, cutOff ? 0 : body.length);
			exchange.getResponseBody().write(body);
			if (cutOff) {
				exchange.getResponseBody().flush();
				throw new IOException("cut off");
			}
			exchange.close();
		});
		server.start();
		BaseActivity.GOOGLE_TTS_URL = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/translate_tts?ie=UTF-8&&tl=%s&&q=%s";
		// MediaInfo(100, 0): every source lasts 100 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void stopSpeechServer() {
		server.stop(0);
	}

	private static void playFirstRow(final MainActivity_ main) throws InterruptedException {
		main.lvWord.getChildAt(0).findViewById(R.id.btnPlay).performClick();
		// The bar shows at once on the click, and its hiding marks that the work has finished.
		assertEquals(View.VISIBLE, main.progressBar.getVisibility());
		TestApp.settle(() -> main.progressBar.getVisibility() == View.GONE);
	}

	@Test
	public void playFetchesTheSoundOnceThenPlaysItFromTheCache() throws Exception {
		MainActivity_ main = TestApp.startMain();
		playFirstRow(main);
		// The sound may be requested more than once; every request must be for the reading, not
		// the written word.
		int fetches = asked.size();
		assertTrue(fetches > 0 && asked.stream().allMatch("がくせい"::equals));
		File cached = new File(new FileOperation().getRealPath("/jremember/sound/44GM44GP44Gb44GE"));
		assertArrayEquals("がくせい".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(cached.toPath()));

		playFirstRow(main);
		// No new request: the second play took the sound from the cache.
		assertEquals(fetches, asked.size());
		assertEquals(DataSource.toDataSource(cached.getPath()),
				shadowOf(((BaseActivity) main).mediaPlayer).getDataSource());
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoCachedSound() throws Exception {
		MainActivity_ main = TestApp.startMain();
		cutOff = true;
		playFirstRow(main);
		// Nothing is left under that name after a broken download, not even a partial file.
		assertFalse(new File(new FileOperation().getRealPath("/jremember/sound/44GM44GP44Gb44GE")).exists());
	}

	@Test
	public void clearCacheAsksThenDeletesTheCachedSounds() throws Exception {
		MainActivity_ main = TestApp.startMain();
		playFirstRow(main);
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "jremember/sound");
		// One cached sound after a single play.
		assertEquals(1, cacheDir.list().length);

		shadowOf(main).clickMenuItem(R.id.menu_clear_cache);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.clear_cache), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The success toast may come later than the dialog click, so wait for it.
		TestApp.settle(() -> main.getString(R.string.suc_clear_cache).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cacheDir.isDirectory());
		assertEquals(0, cacheDir.list().length);
	}
}
