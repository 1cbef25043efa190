/*
 * List adapter that shows Word rows, each with its text, its translation, and its phonetic
 * followed by its romaji. Each row also has buttons to toggle the favourite, play the
 * pronunciation, and show or hide the meaning. getView reuses rows through a WordHolder kept in
 * the view's tag and rebinds every listener on each call, so a recycled row acts on its current
 * word. Favourite changes go through WordService and are mirrored in the Word object, and the star
 * is redrawn through ISearchInterface.toggleBtnFav. When the adapter is built with
 * isRefreshListView true, removing a favourite also drops the word from the list.
 */
package com.priroren.jremember;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.htcheng.holder.WordHolder;
import com.htcheng.models.Word;
import com.htcheng.service.WordService;
import com.priroren.jremember.common.DBHelper;
import com.priroren.jremember.util.KanaHelper;

import java.util.List;

class WordAdapter extends BaseAdapter {
	private ProgressBar pb;
	private Context mContext;
	private List<Word> mWords;
	private final ISearchInterface searchInterface;
	/**
	 * When true, a confirmed removal from favourites also deletes the row from mWords and
	 * refreshes the list.
	 */
	private boolean isRefreshListView = false;

	public WordAdapter(ISearchInterface searchInterface, Context context,
			List<Word> words, ProgressBar pb) {
		this.searchInterface = searchInterface;
		this.mContext = context;
		this.mWords = words;
		this.pb = pb;
	}

	public WordAdapter(ISearchInterface searchInterface, Context context,
			List<Word> words, ProgressBar pb, boolean isRefreshListView) {
		this(searchInterface, context, words, pb);
		this.isRefreshListView = isRefreshListView;
	}

	@Override
	public int getCount() {
		return mWords.size();
	}

	@Override
	public Object getItem(int position) {
		return mWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever a word is removed from mWords.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		WordHolder wordViewHolder;
		// Only a new row pays for inflation and the findViewById lookups; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.word_item, parent, false);
			wordViewHolder = new WordHolder();

			wordViewHolder.tvWord = convertView
					.findViewById(R.id.tvWord);
			wordViewHolder.tvTranslate = convertView
					.findViewById(R.id.tvTranslate);
			wordViewHolder.tvPhonetic = convertView
					.findViewById(R.id.tvPhonetic);
			wordViewHolder.btnFav = convertView
					.findViewById(R.id.btnFav);
			wordViewHolder.btnPlay = convertView
					.findViewById(R.id.btnPlay);
			wordViewHolder.ivDown = convertView
					.findViewById(R.id.ivDown);
			wordViewHolder.btnShowMeaning = convertView
					.findViewById(R.id.btnShowMeaning);
			
			convertView.setTag(wordViewHolder);
		} else {
			wordViewHolder = (WordHolder) convertView.getTag();
		}
		try {

			final Word word = mWords.get(position);
			wordViewHolder.tvWord.setText(word.word);
			wordViewHolder.tvTranslate.setText(word.translation);

			// The phonetic and its romaji form, separated by four spaces.
			wordViewHolder.tvPhonetic.setText(String.format("%s    %s",
					word.phonetic, KanaHelper.getRomaji(word.phonetic)));
			searchInterface.toggleBtnFav(word.fav, wordViewHolder.btnFav);
			
			wordViewHolder.btnFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DBHelper dbHelper = new DBHelper(mContext);
					// Removal asks for confirmation first, while adding takes effect at once; a
					// fav value other than 0 or 1 changes nothing but still redraws the button.
					if (word.fav == 1) {
						AlertDialog alertDialog = (new AlertDialog.Builder(
								mContext)
								.setTitle(
										mContext.getString(R.string.confirm_remove_fav))
								.setPositiveButton(
										mContext.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												(new WordService(mContext,
														dbHelper))
														.removeFav(word.id);
												word.fav = 0;
												searchInterface.toggleBtnFav(word.fav, (ImageButton) v);
												if (isRefreshListView) {
													// List.remove(Object) drops the first element equal
													// to word, then notifyDataSetChanged rebinds the
													// visible rows.
													mWords.remove(word);
													notifyDataSetChanged();
												}
												Toast.makeText(
														mContext,
														mContext.getString(R.string.suc_remove_fav),
														Toast.LENGTH_SHORT)
														.show();
											}
										})
								.setNegativeButton(
										mContext.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create());
						alertDialog.show();
					} else if (word.fav == 0) {
						(new WordService(mContext, dbHelper)).addFav(word.id);
						word.fav = 1;
						Toast.makeText(mContext,
								mContext.getString(R.string.suc_add_fav),
								Toast.LENGTH_SHORT).show();
					}
					// For removal this runs as soon as the dialog opens, while fav is still 1; the
					// confirm sets the star again.
					searchInterface.toggleBtnFav(word.fav, (ImageButton) v);
				}
			});
			wordViewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The phonetic reading is preferred over the written word; a null field,
						// or a Context that is not a BaseActivity, ends in the catch below.
						if (!TextUtils.isEmpty(word.phonetic.trim())) {
							((BaseActivity)mContext).play(word.phonetic.trim());
						} else if (!TextUtils.isEmpty(word.word.trim())) {
							((BaseActivity)mContext).play(word.word.trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Copied into a final local so the listener can capture it, since wordViewHolder is
			// assigned in two branches.
			final WordHolder finalHolder = wordViewHolder;
			wordViewHolder.btnShowMeaning.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles only this row; the next getView for the row resets it from
					// getShowMeaning.
					if (finalHolder.tvTranslate.getVisibility() == View.VISIBLE) {
						finalHolder.tvTranslate.setVisibility(View.GONE);
						finalHolder.ivDown.setVisibility(View.VISIBLE);
						finalHolder.tvPhonetic.setVisibility(View.GONE);
					} else {
						finalHolder.tvTranslate.setVisibility(View.VISIBLE);
						finalHolder.ivDown.setVisibility(View.GONE);
						finalHolder.tvPhonetic.setVisibility(View.VISIBLE);
					}
				}
			});
			// Every bind applies the global show-meaning setting, so a row toggled by hand reverts
			// when it is rebound.
			if(!searchInterface.getShowMeaning()) {
				wordViewHolder.tvTranslate.setVisibility(View.GONE);
				wordViewHolder.ivDown.setVisibility(View.VISIBLE);
				wordViewHolder.tvPhonetic.setVisibility(View.GONE);
			} else {
				wordViewHolder.tvTranslate.setVisibility(View.VISIBLE);
				wordViewHolder.ivDown.setVisibility(View.GONE);
				wordViewHolder.tvPhonetic.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure while binding is printed, and the row is returned as far as it got.
			e.printStackTrace();
		}
		return convertView;
	}

}
