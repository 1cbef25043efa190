/*
 * Lists the user's favourite words: after the views are injected it loads favourites through
 * WordService into a WordAdapter, shows tvEmpty when the list has no rows, and sets up the banner
 * ad. Back finishes the screen, and clear-all asks for confirmation before emptying both the
 * stored favourites and the list on screen.
 */
package com.priroren.jremember;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.htcheng.models.Word;
import com.htcheng.service.WordService;
import com.priroren.jremember.common.DBHelper;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fav)
public class FavActivity extends BaseActivity implements ISearchInterface {

	@ViewById(R.id.lvWord)
	ListView lvWord;

	@ViewById(R.id.btnBack)
	ImageButton btnBack;

	@ViewById(R.id.btnClearAll)
	ImageButton btnClearAll;

	@ViewById(R.id.tvEmpty)
	TextView tvEmpty;

	List<Word> words;
	WordAdapter wordAdapter;
	/**
	 * Passed as the last WordAdapter argument; MainActivity uses the shorter constructor without
	 * it.
	 */
	private boolean isRefreshListView = true;

	@AfterViews
	void initViews() {
		// The inherited progress bar starts hidden until a word is played.
		toggleProgressBar(progressBar, View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WordService wordService = new WordService(this, new DBHelper(this));
		words = wordService.getFavs();
		lvWord.setEmptyView(tvEmpty);
		wordAdapter = new WordAdapter(this, this, words, progressBar, isRefreshListView);
		lvWord.setAdapter(wordAdapter);

		btnClearAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DBHelper dbHelper = new DBHelper(FavActivity.this);
				AlertDialog dialog = new AlertDialog.Builder(FavActivity.this)
						.setTitle(getString(R.string.clear_fav))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										new WordService(FavActivity.this, dbHelper)
												.clearFav();
										// The database clear leaves the loaded list untouched, so
										// the same list handed to the adapter is emptied and the
										// adapter is told to redraw, which brings up tvEmpty.
										words.clear();
										wordAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create();

				dialog.show();
			}
		});

		initAdLayout();
	}

}
