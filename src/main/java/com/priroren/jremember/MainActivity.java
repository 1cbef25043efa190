/*
 * Main study screen: two spinners choose a book and a lesson, and the words of that lesson are
 * loaded from the database into a WordAdapter. book_id indexes the DictConstants arrays and
 * lesson_id counts from 1. The spinner listeners, the next and previous buttons and refreshData
 * all read and change these two fields, and the choices are saved through Config so initViews can
 * restore them. On first run the database is created in a background task behind a progress
 * dialog, and the list is loaded once it finishes. The menu offers clearing the cached sound
 * files.
 */
package com.priroren.jremember;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.htcheng.models.Word;
import com.htcheng.service.WordService;
import com.htcheng.utils.Config;
import com.htcheng.utils.FileOperation;
import com.priroren.jremember.common.DBHelper;
import com.priroren.jremember.common.DictConstants;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ISearchInterface{

	@ViewById(R.id.lvWord)
	ListView lvWord;

	@ViewById(R.id.spBook)
	Spinner spBook;

	@ViewById(R.id.btnNext)
	ImageButton btnNext;

	@ViewById(R.id.btnPrev)
	ImageButton btnPrev;

	@ViewById(R.id.btnFav)
	ImageButton btnFav;

	@ViewById(R.id.btnSearch)
	ImageButton btnSearch;

	@ViewById(R.id.spLesson)
	Spinner spLesson;

	@ViewById(R.id.cbVisible)
	CheckBox cbVisible;

	MediaPlayer mediaPlayer;

	private String[] lessons;

	ProgressDialog progressInitDialog;

	List<Word> words;
	WordAdapter wordAdapter;
	/**
	 * Index into DictConstants.BOOKS, BOOK_SHORT and LESSON_COUNT.
	 */
	int book_id = 0;
	/**
	 * One-based lesson number; the lesson spinner position is this minus 1.
	 */
	int lesson_id = 1;
	int resume_count = 0;

	private boolean dbInstallComplete;

	private AdapterView.OnItemSelectedListener spBookOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Reselecting the current book, which also happens when the spinner first reports its
			// restored position, only rebuilds the lesson spinner and keeps lesson_id; a different
			// book resets the lesson to 1, saves the book and reloads the words.
			if (book_id == position) {
				updateLessonSpinner(book_id);
			} else {
				lesson_id = 1;
				book_id = position;
				Config.getConfig().setCon(MainActivity.this, BaseActivity.K_BOOK, book_id);
				updateLessonSpinner(book_id);
				refreshData();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener spLessonOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Spinner position 0 is lesson 1; the label may show an offset number, but lesson_id
			// stays position plus 1 and formatLessonId adds the offset, so position 2 in BOOKS[1]
			// gives lesson_id 3 and the key suffix _27.
			lesson_id = position + 1;
			Config.getConfig().setCon(MainActivity.this, BaseActivity.K_LESSON, lesson_id);
			refreshData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public View.OnClickListener btnFavOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FavActivity_.intent(MainActivity.this).start();
		}
	};

	protected View.OnClickListener btnSearchOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SearchActivity_.intent(MainActivity.this).start();
		}
	};

	protected View.OnClickListener btnBookOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	protected View.OnClickListener btnLessonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private String getBookName() {
		return DictConstants.BOOKS[book_id];
	}

	private String getBookShortName() {
		return DictConstants.BOOK_SHORT[book_id];
	}

	@AfterViews
	void initViews() {
		// Restores meaning visibility, shown by default, before any adapter is built, so rows
		// start in the saved state.
		isShowMeaning= Config.getConfig().getCon(MainActivity.this, BaseActivity.K_MEANING_VISIBLE, true);
		cbVisible.setChecked(isShowMeaning);
		toggleProgressBar(progressBar, View.GONE);
		spBook.setAdapter(new SpinnerItemAdapter(this,
				android.R.layout.simple_spinner_item, DictConstants.BOOKS));

		// When the database is missing this starts its creation in the background; refreshData
		// then does nothing until that task finishes and calls it again.
		installDatabase();
		// The saved lesson and book are read before refreshData, which builds its query from them;
		// the defaults are lesson 1 of the first book.
		lesson_id = Config.getConfig().getCon(MainActivity.this, BaseActivity.K_LESSON, 1);
		book_id  = Config.getConfig().getCon(MainActivity.this, BaseActivity.K_BOOK, 0);

		// Failures while loading or selecting are printed, and setup continues so the listeners
		// below are still attached.
		try {
			refreshData();
			spBook.setSelection(book_id);
			spLesson.setSelection(lesson_id - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnSearch.setOnClickListener(btnSearchOnClickListener);
		btnFav.setOnClickListener(btnFavOnClickListener);
		spBook.setOnItemSelectedListener(spBookOnItemSelectedListener);
		spLesson.setOnItemSelectedListener(spLessonOnItemSelectedListener);



		cbVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isShowMeaning = isChecked;
				Config.getConfig().setCon(MainActivity.this, BaseActivity.K_MEANING_VISIBLE, isShowMeaning);
				// Redraws the visible rows so the adapter can pick up the new value through
				// getShowMeaning.
				wordAdapter.notifyDataSetChanged();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextLesson();
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevLesson();
			}
		});
		initAdLayout();
	}

	protected void prevLesson() {
		// Hides the progress bar before changing lesson; at lesson 1 only a toast is shown.
		playComplete();
		if(lesson_id > 1){
			lesson_id --;
			// Moving the spinner fires its listener, which saves the lesson and reloads the words.
			spLesson.setSelection(lesson_id - 1);
		}else if(lesson_id == 1){
			Toast.makeText(MainActivity.this, getString(R.string.msg_fist_lesson), Toast.LENGTH_SHORT).show();
		}
	}

	protected void nextLesson() {
		playComplete();
		if(book_id >= 0){
			WordService wordService = new WordService(this, new DBHelper(this));
			// The upper bound is the lesson count WordService reports for this book; when
			// lesson_id equals it, a toast replaces the move.
			int maxLessonId = wordService.getLessonsCount(DictConstants.BOOKS[book_id]);
			if(lesson_id < maxLessonId){
				lesson_id ++;
				spLesson.setSelection(lesson_id - 1);
			}else if(lesson_id == maxLessonId){
				Toast.makeText(MainActivity.this, getString(R.string.msg_last_lesson), Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void refreshData() {
		DBHelper dbHelper = new DBHelper(this);
		// Loads nothing while the database file is absent, leaving the previous adapter in place;
		// otherwise a fresh adapter replaces the old one on each call.
		if(dbHelper.checkDataBase()){
			WordService wordService = new WordService(this, dbHelper);
			words = wordService.getByBooksAndLesson(getBookName(),
					formatLessonId(getBookShortName(), getBookName(), lesson_id));
			wordAdapter = new WordAdapter(this, this, words, progressBar);
			lvWord.setAdapter(wordAdapter);
		}
	}

	/**
	 * Builds one label per LESSON_COUNT entry showing the real lesson number, so BOOKS[3] starts
	 * at 17; a new adapter starts at position 0, so lesson 1 needs no extra selection.
	 */
	private void updateLessonSpinner(int book_id) {
		int lessonCount = getLessonCount();
		String[] lessons = new String[lessonCount];
		for (int i = 0; i < lessonCount; i++) {
			lessons[i] = String.valueOf(getRealLessonId(getBookName(), i + 1));
		}
		spLesson.setAdapter(new SpinnerItemAdapter(this,
				android.R.layout.simple_dropdown_item_1line, lessons));
		if(lesson_id != 1)
			spLesson.setSelection(lesson_id - 1);
	}

	private int getLessonCount() {
		return DictConstants.LESSON_COUNT[book_id];
	}

	private void installDatabase() {
		final DBHelper dbHelper = new DBHelper(MainActivity.this);
		// The dialog and the background creation run only when the database is absent.
		if(!dbHelper.checkDataBase()){
			progressInitDialog = new ProgressDialog(this);
			progressInitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressInitDialog.setTitle(getString(R.string.load));
			progressInitDialog.setMessage(getString(R.string.prepare_data));
			progressInitDialog.setIndeterminate(false);
			progressInitDialog.show();
			new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPostExecute(String result) {
					try {
						refreshData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressInitDialog.cancel();
					super.onPostExecute(result);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(String... params) {
					// Creation errors are only printed; onPostExecute still runs refreshData and
					// closes the dialog either way.
					try{
						dbHelper.createDataBase();
					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
		}
	}

	/**
	 * Keeps its own items and context because both views are inflated and filled here: every row
	 * uses simple_dropdown_item_1line whatever resource is passed, with white text, plus a black
	 * background and size 16 in the drop-down and size 12 in the closed spinner.
	 */
	class SpinnerItemAdapter extends ArrayAdapter<String>{

		String[] items;
		Context context;

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// An existing row view is reused, and only its text and styling are reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_dropdown_item_1line, parent,
						false);
			}
			TextView tv = convertView
					.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setBackgroundColor(Color.BLACK);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(16);
			return convertView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_dropdown_item_1line, parent,
						false);
			}
			TextView tv = convertView
					.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
			return convertView;
		}

		public SpinnerItemAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
			this.items = objects;
			this.context = context;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// Clear cache is the only item handled; every item, handled or not, returns true.
		case R.id.menu_clear_cache:
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.clear_cache))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									clearCache();
								}
							})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
							}).create();

			dialog.show();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Deletes the cached sound files off the UI thread and shows a toast when done; bundled asset
	 * sounds are unaffected, and other words are streamed and cached again on their next play.
	 */
	protected void clearCache() {
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPostExecute(Void result) {
				Toast.makeText(MainActivity.this, getString(R.string.suc_clear_cache), Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				FileOperation fo = new FileOperation();
				fo.clearFileFromDir(DictConstants.SOUND_CACHE_DIR);
				return null;
			}

		}.execute();
	}
}
