/*
 * Shared base for the app's screens that pronounces Japanese words through one lazily created
 * MediaPlayer and supplies the ISearchInterface helpers. play shows the progress bar, cancels any
 * pending request and starts a serial background task. That task tries a bundled asset sound, then
 * a cached file in the sound cache directory, and last streams the text-to-speech URL and
 * downloads that audio into the cache, before hiding the bar on the UI thread. It also maps lesson
 * numbers to stored lesson keys and installs a banner ad. The player is released in onDestroy.
 */
package com.priroren.jremember;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.htcheng.utils.FileOperation;
import com.priroren.jremember.common.DictConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Random;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity
public class BaseActivity extends Activity implements ISearchInterface {

	/**
	 * Preference keys that MainActivity passes to Config to save and restore the lesson, the book
	 * and whether meanings are shown.
	 */
	public static String K_LESSON = "k_lesson";
	public static String K_BOOK = "k_book";
	public static String K_CACHE_ON = "k_cache_on";
	public static String K_MEANING_VISIBLE = "k_meaning_visible";
	/**
	 * Format string that getPlayUrl fills with a language code and then the URL-encoded word.
	 */
	public static String GOOGLE_TTS_URL = "http://translate.google.cn/translate_tts?ie=UTF-8&&tl=%s&&q=%s";
	AdView adView;
	public Handler soundMessageHandler;
	/**
	 * Returned by getShowMeaning; MainActivity loads it from Config and updates it from its
	 * checkbox.
	 */
	public boolean isShowMeaning = true;

	boolean isLoadBaidu = true;
	String ADMOB_KEY = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources; the field is nulled so a later initMediaPlayer or
		// getMediaPlayer call builds a new player instead of reusing a released one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns a six-digit number: nextInt(999999) gives 0 to 999998, modulo 900000 narrows that to
	 * 0 to 899999, and adding 100000 gives 100000 to 999999, so a draw of 950000 becomes 50000 and
	 * then 150000.
	 */
	public static int randomTK() {
		int min = 100000;
		int max = 999999;
		Random rand = new Random();
		return rand.nextInt(max) % (max - min + 1) + min;
	}

	/**
	 * Joins two such numbers with a vertical bar and URI-encodes the result, so the bar appears as
	 * %7C.
	 */
	public static String randomTKString() {
		return Uri.encode(String.format("%d|%d", randomTK(), randomTK()));
	}

	/**
	 * Builds the stored lesson key as short name, underscore and the real lesson number padded to
	 * two digits: lesson 3 of a book with no offset gives suffix _03, while lesson 3 of BOOKS[1]
	 * becomes 27 and gives _27.
	 */
	protected String formatLessonId(String bookShort, String bookFull,
			int lessonId) {
		DecimalFormat df = new DecimalFormat("00");
		return String.format("%s_%s", bookShort,
				df.format(getRealLessonId(bookFull, lessonId)));
	}

	/**
	 * Converts a per-book position into the numbering the lesson data uses by adding a fixed
	 * offset for BOOKS[1], BOOKS[3] and BOOKS[5]; other books keep the number unchanged, and a
	 * null bookName throws.
	 */
	protected int getRealLessonId(String bookName, int lessonId) {
		if (bookName.equals(DictConstants.BOOKS[1])) {
			lessonId = lessonId + 24;
		} else if (bookName.equals(DictConstants.BOOKS[3])) {
			lessonId = lessonId + 16;
		} else if (bookName.equals(DictConstants.BOOKS[5])) {
			lessonId = lessonId + 25;
		}
		return lessonId;
	}

	/**
	 * Only VISIBLE and GONE are handled, switching indeterminate mode along with visibility; any
	 * other value, such as INVISIBLE, leaves the bar as it is.
	 */
	@Override
	public void toggleProgressBar(ProgressBar pb, int visible) {
		if (visible == View.VISIBLE) {
			pb.setIndeterminate(true);
			pb.setVisibility(View.VISIBLE);
		} else if (visible == View.GONE) {
			pb.setIndeterminate(false);
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * The word is URL-encoded as UTF-8 and Japanese is fixed as the language; playOnLine and
	 * cacheFile both call this, so they request the same address.
	 */
	@Override
	public String getPlayUrl(String word) throws Exception{
		randomTKString();
		return String.format(GOOGLE_TTS_URL, "ja", URLEncoder.encode(word, "UTF-8"));
	}

	public MediaPlayer mediaPlayer;

	/**
	 * Creates the player on first use and then returns the same instance that the play methods
	 * reuse.
	 */
	@Override
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	@Override
	public void toggleBtnFav(int fav, ImageButton btn) {
		// Only a value of 1 shows the pressed star; every other value, including 0, shows the
		// normal one.
		if (fav == 1) {
			btn.setImageResource(R.drawable.btn_star_press);
		} else {
			btn.setImageResource(R.drawable.btn_star_normal);
		}
	}

	@Override
	public void toggleVisible(View v, int visible) {
		v.setVisibility(visible);
	}

	/**
	 * Maps a trimmed word to an asset path under sound/ with an .mp3 suffix; the word's bytes are
	 * Base64-encoded, slashes become underscores so they cannot split the path, and trim drops the
	 * line break that DEFAULT encoding appends.
	 */
	@Override
	public String getLocalSoundPath(String word) {
		String base64EncodeWord = Base64.encodeToString(word.trim().getBytes(),
				Base64.DEFAULT);
		if (base64EncodeWord.contains("/")) {
			base64EncodeWord = base64EncodeWord.replace("/", "_");
		}
		return String.format("%s%s%s", "sound/", base64EncodeWord.trim(), ".mp3");
	}

	@Override
	public boolean getShowMeaning() {
		return isShowMeaning;
	}

	/**
	 * Requires a RelativeLayout with id adLayout in the current layout; any earlier banner is
	 * destroyed and removed first, so repeated calls do not stack banners.
	 */
	@SuppressWarnings("deprecation")
	public void initAdLayout() {
		final RelativeLayout adLayout = findViewById(R.id.adLayout);
		if (adView != null) {
			adView.destroy();
			adLayout.removeAllViews();
		}
		adView = new AdView(this);
		adView.setAdUnitId(ADMOB_KEY);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.loadAd(new AdRequest.Builder().build());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The listener can fire again when the banner reloads, so the view is added only
				// while the layout is still empty.
				if (adLayout.getChildCount() == 0) {
					adLayout.addView(adView);
				}
				adView.bringToFront();
				super.onAdLoaded();
			}
		});
	}

	/**
	 * Returns false when the asset is missing (openFd then throws), when it is empty, or when any
	 * playback step fails.
	 */
	protected boolean playAssetFile(String word) {
		boolean isOk = false;
		initMediaPlayer();
		try {
			if (mediaPlayer != null) {
				// Returns the player to its idle state, which setDataSource needs after an earlier
				// playback.
				mediaPlayer.reset();
				String path = getLocalSoundPath(word);
				AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
						path);
				if (assetFileDescriptor.getLength() <= 0) {
					isOk = false;
				} else {
					mediaPlayer.setDataSource(
							assetFileDescriptor.getFileDescriptor(),
							assetFileDescriptor.getStartOffset(),
							assetFileDescriptor.getLength());
					assetFileDescriptor.close();
					// prepare blocks until the audio is ready, which is why playback runs from the
					// background task.
					mediaPlayer.prepare();
					mediaPlayer.start();
					isOk = true;
				}
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Plays a cached file from the sound cache directory, returning false and printing the trace
	 * on any failure.
	 */
	protected boolean playSDCardFile(String fileName) {
		boolean isOk = false;
		initMediaPlayer();
		try {
			FileOperation fileOperation = new FileOperation();
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fileOperation
						.getRealPath(DictConstants.SOUND_CACHE_DIR + fileName));
				mediaPlayer.prepare();
				mediaPlayer.start();
				isOk = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	@ViewById(R.id.progressBar)
	ProgressBar progressBar;

	/**
	 * Runs on the UI thread, so the background task can hide the progress bar through it.
	 */
	@UiThread
	void playComplete() {
		toggleProgressBar(progressBar, View.GONE);
	}

	public void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
	}

	public void play(final String word) {
		toggleProgressBar(progressBar, View.VISIBLE);
		// Cancels the task still queued or running under id "play", so only the latest word plays;
		// the tasks run one at a time, since a running prepare does not stop at the cancel.
		BackgroundExecutor.cancelAll("play", true);
		playBackGround(word);
	}

	@Background(id = "play", serial = "play")
	void playBackGround(final String word) {
		if (!playAssetFile(word)) {
			// The cache name uses NO_WRAP Base64 with slashes replaced and has no .mp3 suffix and
			// no trim, so it differs from the asset path built by getLocalSoundPath.
			byte[] buffer = word.getBytes();
			String fileName = Base64.encodeToString(buffer, 0, buffer.length, Base64.NO_WRAP)
					.replace("/", "_");
			FileOperation fileOperation = new FileOperation();
			if (fileOperation.isFileExist(DictConstants.SOUND_CACHE_DIR,
					fileName)) {
				// A cached file that exists but fails to play is replaced by streaming and
				// downloading the word again.
				if (!playSDCardFile(fileName)) {
					playOnLine(word);
					cacheFile(word, fileName);
				}
			} else {
				playOnLine(word);
				cacheFile(word, fileName);
			}
		}
		// Reached on both the asset path and the network path, so the bar is hidden after each
		// request.
		playComplete();
	}

	/**
	 * Errors are swallowed and nothing is returned, so playBackGround goes on to cacheFile even
	 * when streaming failed.
	 */
	protected void playOnLine(String word) {
		initMediaPlayer();
		try {

			String path = getPlayUrl(word);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the audio a second time and writes it in 1 KB chunks. Any exception ends the
	 * download silently and deletes the part written.
	 */
	protected void cacheFile(String word, String fileName) {
		InputStream input = null;
		OutputStream output = null;
		File cacheFile = null;
		try {
			FileOperation fileOperation = new FileOperation();

			URL url = new URL(getPlayUrl(word));
			URLConnection conn = url.openConnection();
			conn.connect();
			conn.getContentLength();
			input = new BufferedInputStream(url.openStream());
			try {
				if (!fileOperation.isDirExist(DictConstants.SOUND_CACHE_DIR)) {
					fileOperation.createFileDirToSDCard(DictConstants.SOUND_CACHE_DIR);
				}
				cacheFile = fileOperation.createFileToSDCard(
						DictConstants.SOUND_CACHE_DIR, fileName.trim());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			output = new FileOutputStream(cacheFile);
			byte data[] = new byte[1024];
			int count;
			// Copies until read returns -1 at the end of the stream, writing only the count
			// actually read.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			// caching is best-effort; a failed download leaves no partial file
			if (cacheFile != null) {
				cacheFile.delete();
			}
		} finally {
			// Closing again is harmless for streams already closed above and covers the paths that
			// threw before those closes.
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
	}

}
