/*
 * Screen that looks up words as the user types: each text change, and each editor action such as
 * the keyboard's search key, starts a new SearchTask with the current text. The task queries
 * WordService on a background thread into the shared words field. Then, on the UI thread, it
 * replaces the list's adapter with a new WordAdapter over those results, passing this activity
 * both as the search callbacks and as the Context.
 */
package com.priroren.jremember;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements ISearchInterface {
	@ViewById(R.id.btnBack)
	ImageButton btnBack;

	@ViewById(R.id.btnSearch)
	ImageButton btnSearch;

	@ViewById(R.id.edtSearch)
	EditText edtSearch;

	@ViewById(R.id.lvWord)
	ListView lvWord;

	List<Word> words;

	@AfterViews
	void initViews() {
		toggleProgressBar(progressBar, View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			// Searches on every keystroke with the untrimmed text; doInBackground trims it, so
			// "abc " and "abc" run the same query.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				(new SearchTask()).execute(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtSearch.setOnEditorActionListener(edtSearchOnEditorActionListener);
		
		initAdLayout();
	}

	private TextView.OnEditorActionListener edtSearchOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			(new SearchTask()).execute(SearchActivity.this.edtSearch.getText()
					.toString().trim());
			// Returning false leaves the event unconsumed, so the editor's default handling for
			// the action still runs after the search has been started.
			return false;
		}

	};

	class SearchTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground has filled words; a fresh adapter is
			// built for each search instead of updating the old one.
			lvWord.setAdapter((new WordAdapter(SearchActivity.this,
					SearchActivity.this, words, progressBar)));
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// With no argument or a null one, words keeps its previous value, so the earlier
			// results are shown again.
			if (params.length > 0 && params[0] != null) {
				words = (new WordService(SearchActivity.this, new DBHelper(
						SearchActivity.this))).search(params[0].trim());
			}
			return null;
		}
	}
}
