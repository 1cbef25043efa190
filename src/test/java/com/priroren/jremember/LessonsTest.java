/*
 * Checks the main screen's book and lesson pickers on the installed database: the first start,
 * switching books, choosing a lesson and stepping with prev and next. Choices are read back from
 * Config to show that they were saved.
 */
package com.priroren.jremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.htcheng.models.Word;
import com.htcheng.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

	private static String firstWord(ListView lvWord) {
		return ((Word) lvWord.getAdapter().getItem(0)).word;
	}

	@Test
	public void firstStartInstallsDatabaseThenListsBookZeroLessonOne() throws Exception {
		MainActivity_ main = TestApp.startMain();
		// The install's progress dialog was created, and by the time the list shows it has been
		// dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
		assertEquals(0, main.spBook.getSelectedItemPosition());
		assertEquals(6, main.lvWord.getAdapter().getCount());
		assertEquals("学生", firstWord(main.lvWord));
	}

	@Test
	public void choosingABookListsItsRealLessonsFromTheFirst() throws Exception {
		final MainActivity_ main = TestApp.startMain();
		main.spLesson.setSelection(2);
		// Spinner positions start at 0 and lesson_id at 1, so position 2 is lesson 3.
		TestApp.settle(() -> main.lesson_id == 3);
		main.spBook.setSelection(1);
		TestApp.settle(() -> "病院".equals(firstWord(main.lvWord)));
		// Book 1 holds lessons 25 to 48: 24 items labelled by their real number, with the
		// selection back on the first item rather than kept at position 2.
		assertEquals(24, main.spLesson.getCount());
		assertEquals("25", main.spLesson.getItemAtPosition(0));
		assertEquals("48", main.spLesson.getItemAtPosition(23));
		assertEquals(0, main.spLesson.getSelectedItemPosition());
		assertEquals(1, Config.getConfig().getCon(main, BaseActivity.K_BOOK, 0));
	}

	@Test
	public void choosingALessonSavesAndListsIt() throws Exception {
		final MainActivity_ main = TestApp.startMain();
		main.spLesson.setSelection(4);
		TestApp.settle(() -> "新聞".equals(firstWord(main.lvWord)));
		// Position 4 is saved as lesson 5.
		assertEquals(5, Config.getConfig().getCon(main, BaseActivity.K_LESSON, 1));
	}

	@Test
	public void prevAndNextStepWithToastsAtBothEnds() throws Exception {
		final MainActivity_ main = TestApp.startMain();
		main.btnPrev.performClick();
		// On the first lesson, prev only shows this toast.
		assertEquals(main.getString(R.string.msg_fist_lesson), ShadowToast.getTextOfLatestToast());
		main.btnNext.performClick();
		TestApp.settle(() -> "本".equals(firstWord(main.lvWord)));
		main.btnPrev.performClick();
		TestApp.settle(() -> "学生".equals(firstWord(main.lvWord)));

		main.spLesson.setSelection(23);
		TestApp.settle(() -> main.lesson_id == 24);
		// Cleared so that the next assert sees only what the next click shows.
		ShadowToast.reset();
		main.btnNext.performClick();
		assertEquals(main.getString(R.string.msg_last_lesson), ShadowToast.getTextOfLatestToast());
		// On lesson 24, the last of book 0, next changes nothing.
		assertEquals(24, main.lesson_id);
	}
}
