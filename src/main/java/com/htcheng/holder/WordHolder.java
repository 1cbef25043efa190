/*
 * Holds no logic: every field starts null and is set and read by code outside this class.
 */
package com.htcheng.holder;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one word_item row, looked up once and kept as the row's tag.
 */
public class WordHolder {
	public TextView tvWord;
	public TextView tvTranslate;
	public TextView tvPhonetic;
	public ImageButton btnFav;
	public ImageButton btnPlay;
	public ImageView ivDown;
	public Button btnShowMeaning;
}
