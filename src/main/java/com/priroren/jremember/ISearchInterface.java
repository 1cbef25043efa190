/*
 * Operations a screen exposes for word playback, progress display, favourite icons and meaning
 * visibility; BaseActivity implements every one of them.
 */
package com.priroren.jremember;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public interface ISearchInterface {
	public void toggleProgressBar(ProgressBar pb, int visible);
	public String getPlayUrl(String word) throws Exception;
	public MediaPlayer getMediaPlayer();
	public String getLocalSoundPath(String word);
	public void toggleBtnFav(int fav, ImageButton btn);
	public void toggleVisible(View v, int visible);
	public boolean getShowMeaning();
}
