/*
 * Checks what a word row shows and how meanings hide. The cbVisible box hides them in every row, a
 * row's btnShowMeaning shows or hides its own, and the book, lesson and box come back after a
 * restart. shown reads a row's state as three letters, so each check is one compare.
 */
package com.priroren.jremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.htcheng.models.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordRowsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Which of translation, phonetic and ivDown show in a row, e.g. "VVG". */
	private static String shown(View row) {
		StringBuilder shown = new StringBuilder();
		// The order is translation, phonetic, ivDown, so "GGV" means both texts are hidden and
		// ivDown is shown.
		for (int id : new int[] { R.id.tvTranslate, R.id.tvPhonetic, R.id.ivDown }) {
			shown.append(row.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
		}
		return shown.toString();
	}

	@Test
	public void rowShowsWordMeaningAndReadingWithRomaji() throws Exception {
		MainActivity_ main = TestApp.startMain();
		ListView lvWord = main.lvWord;
		View row = lvWord.getAdapter().getView(0, null, lvWord);
		assertEquals("学生", text(row, R.id.tvWord));
		assertEquals("学生", text(row, R.id.tvTranslate));
		// The reading, four spaces, then its romaji; row 5 shows that katakana gets romaji too.
		assertEquals("がくせい    gakusei", text(row, R.id.tvPhonetic));
		View katakana = lvWord.getAdapter().getView(5, null, lvWord);
		assertEquals("テレビ    terebi", text(katakana, R.id.tvPhonetic));
	}

	@Test
	public void meaningsHideForAllRowsOrForOneRow() throws Exception {
		final MainActivity_ main = TestApp.startMain();
		main.cbVisible.setChecked(false);
		TestApp.settle(() -> shown(main.lvWord.getChildAt(0)).equals("GGV"));
		assertEquals("GGV", shown(main.lvWord.getChildAt(1)));

		main.lvWord.getChildAt(1).findViewById(R.id.btnShowMeaning).performClick();
		assertEquals("VVG", shown(main.lvWord.getChildAt(1)));
		// Row 0 is untouched by row 1's button.
		assertEquals("GGV", shown(main.lvWord.getChildAt(0)));
		main.lvWord.getChildAt(1).findViewById(R.id.btnShowMeaning).performClick();
		assertEquals("GGV", shown(main.lvWord.getChildAt(1)));

		main.cbVisible.setChecked(true);
		TestApp.settle(() -> shown(main.lvWord.getChildAt(0)).equals("VVG"));
	}

	@Test
	public void bookLessonAndMeaningsComeBackOnNextStart() throws Exception {
		final MainActivity_ main = TestApp.startMain();
		main.spBook.setSelection(1);
		// Wait for book 1's 24 lessons, so that the next selection applies to that list.
		TestApp.settle(() -> main.book_id == 1 && main.spLesson.getCount() == 24);
		main.spLesson.setSelection(2);
		// Position 2 gives lesson_id 3, which book 1 labels "27".
		TestApp.settle(() -> main.lesson_id == 3);
		main.cbVisible.setChecked(false);
		main.finish();

		// A new instance with no intent, so it must take the book, lesson and box from the saved
		// settings.
		final MainActivity_ next = Robolectric.buildActivity(MainActivity_.class).setup().get();
		TestApp.settle(() -> next.lvWord.getAdapter() != null && next.spLesson.getCount() == 24);
		assertEquals(1, next.spBook.getSelectedItemPosition());
		assertEquals("27", next.spLesson.getSelectedItem());
		assertFalse(next.cbVisible.isChecked());
		assertEquals("魚", ((Word) next.lvWord.getAdapter().getItem(0)).word);
		// The restored unchecked box hides the meaning in a freshly built row as well.
		assertEquals("GGV", shown(next.lvWord.getAdapter().getView(0, null, next.lvWord)));
	}
}
