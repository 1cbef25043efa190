/*
 * Background task that pronounces one word through the shared MediaPlayer supplied by
 * ISearchInterface. It tries sources in order: a bundled asset, then a copy cached on the SD card,
 * then streaming from getPlayUrl, after which it downloads the same URL into the cache. The
 * progress bar is shown in onPreExecute and hidden in onPostExecute or, once the timeout timer has
 * cancelled the task, in onCancelled. The done flag is shared with that timer thread and is set at
 * the end of every path through doInBackground.
 */
package com.priroren.jremember;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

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
import java.util.Timer;
import java.util.TimerTask;

class SpeechTask extends AsyncTask<String, String, String> {

	private static final int TIME_OUT = 5000;
	/**
	 * Written by doInBackground and read from the timer's own thread; while it is still false, the
	 * timeout cancels the task.
	 */
	private boolean done = false;
	private static final int SLEEP_TIME = 2000;
	private ISearchInterface iSearchInterface;
	ProgressBar pb;
	private Context mContext;

	public SpeechTask(Context context, ISearchInterface searchInterface,
			ProgressBar pb) {
		iSearchInterface = searchInterface;
		this.pb = pb;
		this.mContext = context;
	}

	/**
	 * One-shot timer that fires TIME_OUT (5000 ms) after doInBackground starts. It marks the task
	 * cancelled only if done is still false, without interrupting the download, and then ends its
	 * own thread.
	 */
	private void cancelSelfWhenTimeOut() {
		final Timer timer = new Timer();
		final TimerTask t = new TimerTask() {
			@Override
			public void run() {
				if (!done) {
					SpeechTask.this.cancel(false);
				}
				timer.cancel();
			}
		};
		timer.schedule(t, TIME_OUT);
	}

	@Override
	protected void onPostExecute(String result) {
		// Not reached for a cancelled task; AsyncTask calls onCancelled instead, which hides the
		// bar too.
		iSearchInterface.toggleProgressBar(pb, View.GONE);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		iSearchInterface.toggleProgressBar(pb, View.GONE);
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		iSearchInterface.toggleProgressBar(pb, View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		cancelSelfWhenTimeOut();
		// An asset that plays ends the work here; the cache and the network are only tried when
		// playAssetFile returns false.
		if (!playAssetFile(params)) {
			String word = params[0];
			// The cache name is the Base64 of the word on one line, e.g. "abc" becomes "YWJj";
			// '/' becomes '_' so it is not read as a directory separator.
			String fileName = Base64.encodeToString(word.getBytes(),
					Base64.NO_WRAP);
			fileName = fileName.replace("/", "_");
			FileOperation fileOperation = new FileOperation();
			if (fileOperation.isFileExist(DictConstants.SOUND_CACHE_DIR,
					fileName)) {
				// A cached file that fails to play is replaced by streaming the word and
				// downloading it again.
				if (!playSDCardFile(fileName)) {
					playOnLine(params);
					cacheFile(word, fileName);
				}
				done = true;
			} else {
				// Streaming is prepared and started first, and the download runs only after that,
				// from a separate request.
				playOnLine(params);
				cacheFile(word, fileName);
			}
			done = true;
		} else {
			done = true;
		}
		return null;
	}

	protected void cacheFile(String word, String fileName) {
		InputStream is = null;
		OutputStream outputFile = null;
		File newFile = null;
		try {
			FileOperation fileOperation = new FileOperation();
			URL url = new URL(iSearchInterface.getPlayUrl(word));
			URLConnection conn = url.openConnection();
			conn.connect();
			conn.getContentLength();
			is = new BufferedInputStream(url.openStream());
			try {
				if (!fileOperation.isDirExist(DictConstants.SOUND_CACHE_DIR)) {
					fileOperation
							.createFileDirToSDCard(DictConstants.SOUND_CACHE_DIR);
				}
				newFile = fileOperation.createFileToSDCard(
						DictConstants.SOUND_CACHE_DIR, fileName.trim());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// If creating the file failed above, newFile is still null, this constructor throws,
			// and the outer catch handles it.
			outputFile = new FileOutputStream(newFile);
			// Bytes come from the stream opened by url.openStream() and are copied in 1024-byte
			// chunks until read returns -1.
			byte data[] = new byte[1024];
			int count;
			while ((count = is.read(data)) != -1) {
				outputFile.write(data, 0, count);
			}

			outputFile.flush();
			outputFile.close();
			is.close();
		} catch (Exception e) {
			// A failed download leaves no partial file behind.
			if (newFile != null) {
				newFile.delete();
			}
		} finally {
			// Closes whatever an exception left open; on the normal path both streams were already
			// closed above.
			try {
				if (outputFile != null) {
					outputFile.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	protected boolean playSDCardFile(String fileName) {
		boolean sucPlay = false;
		try {
			FileOperation fileOperation = new FileOperation();
			MediaPlayer mediaPlayer = iSearchInterface.getMediaPlayer();
			mediaPlayer.reset();
			// The cache directory and the file name are joined by plain concatenation, with no
			// separator added here.
			mediaPlayer.setDataSource(fileOperation
					.getRealPath(DictConstants.SOUND_CACHE_DIR + fileName));
			mediaPlayer.prepare();
			mediaPlayer.start();
			sucPlay = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sucPlay;
	}

	protected boolean playAssetFile(String... params) {
		boolean sucPlay = false;
		try {
			MediaPlayer mediaPlayer = iSearchInterface.getMediaPlayer();
			mediaPlayer.reset();
			String word = params[0];
			String localSoundPath = iSearchInterface
					.getLocalSoundPath(word);
			AssetFileDescriptor afd = mContext.getAssets().openFd(
					localSoundPath);
			// An empty asset counts as not played, so doInBackground falls through to the cache
			// and the network.
			if (afd.getLength() <= 0) {
				sucPlay = false;

			} else {
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// Under MediaPlayer's contract the caller owns the descriptor, so it is closed
				// once setDataSource has returned.
				afd.close();

				mediaPlayer.prepare();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								if (SpeechTask.this.isCancelled()) {
								}
							}
						});

				mediaPlayer.start();
				sucPlay = true;
			}
		} catch (Exception e) {

		}
		// Any exception, including openFd not finding the asset, arrives here with sucPlay still
		// false.
		return sucPlay;
	}

	protected void playOnLine(String... params) {
		try {
			String url = iSearchInterface.getPlayUrl(params[0]);
			MediaPlayer mediaPlayer = iSearchInterface.getMediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare() blocks this background thread until the stream at the URL is ready to
			// play.
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (SpeechTask.this.isCancelled()) {
						Log.v("T", "is cancel");
					}
				}
			});

			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							if (SpeechTask.this.isCancelled()) {
							}
						}
					});
			mediaPlayer.start();
		} catch (Exception e) {
		}
	}

}
