/*
 * Drives the main, favourites and search screens on the installed database and checks both the
 * screen and what WordService reads back. star finds a laid-out row's star button, and starArt
 * tells the star's state by the drawable resource it was made from. confirm checks the newest
 * dialog's title, presses its positive button and runs the main looper. Starring takes effect at
 * once; removing and clearing wait for that confirmation.
 */
package com.priroren.jremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.htcheng.models.Word;
import com.htcheng.service.WordService;
import com.priroren.jremember.common.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndSearchTest {

	private static View star(ListView lvWord, int row) {
		// getChildAt counts rows laid out on screen, so the list must be laid out before this is
		// called.
		return lvWord.getChildAt(row).findViewById(R.id.btnFav);
	}

	private static int starArt(ListView lvWord, int row) {
		return shadowOf(((ImageButton) star(lvWord, row)).getDrawable()).getCreatedFromResId();
	}

	private static void confirm(int title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialog.getContext().getString(title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without this, the work posted by the click has not run when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void starAddsAtOnceAndRemovesAfterConfirm() throws Exception {
		MainActivity_ main = TestApp.startMain();
		WordService words = new WordService(main, new DBHelper(main));
		star(main.lvWord, 0).performClick();
		assertEquals(main.getString(R.string.suc_add_fav), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_star_press, starArt(main.lvWord, 0));
		assertEquals("学生", words.getFavs().get(0).word);

		star(main.lvWord, 0).performClick();
		// Still one favourite: the second click only opens the dialog.
		assertEquals(1, words.getFavs().size());
		confirm(R.string.confirm_remove_fav);
		assertEquals(main.getString(R.string.suc_remove_fav), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_star_normal, starArt(main.lvWord, 0));
		assertEquals(0, words.getFavs().size());
	}

	@Test
	public void favouritesScreenListsDropsAndClears() throws Exception {
		MainActivity_ main = TestApp.startMain();
		star(main.lvWord, 0).performClick();
		star(main.lvWord, 1).performClick();
		star(main.lvWord, 2).performClick();
		main.btnFav.performClick();
		// getNextStartedActivity gives the intent main just started, so the favourites screen
		// opens with whatever extras main put in it.
		final FavActivity_ fav = Robolectric.buildActivity(FavActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(3, fav.lvWord.getAdapter().getCount());
		assertEquals(View.GONE, fav.tvEmpty.getVisibility());

		// Rows are laid out after the adapter fills, so wait for three child views before clicking
		// one.
		TestApp.settle(() -> fav.lvWord.getChildCount() == 3);
		star(fav.lvWord, 1).performClick();
		confirm(R.string.confirm_remove_fav);
		TestApp.settle(() -> fav.lvWord.getChildCount() == 2);
		// Starring rows 0 to 2 and removing row 1 leaves the first and third words, so row 1 now
		// shows "会社員".
		assertEquals("会社員", ((TextView) fav.lvWord.getChildAt(1).findViewById(R.id.tvWord)).getText());

		fav.btnClearAll.performClick();
		confirm(R.string.clear_fav);
		assertEquals(0, fav.lvWord.getAdapter().getCount());
		assertEquals(View.VISIBLE, fav.tvEmpty.getVisibility());
		assertEquals(0, new WordService(fav, new DBHelper(fav)).getFavs().size());

		fav.btnBack.performClick();
		assertTrue(fav.isFinishing());
	}

	@Test
	public void searchListsWordsMatchingWordReadingOrMeaning() throws Exception {
		MainActivity_ main = TestApp.startMain();
		main.btnSearch.performClick();
		final SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Each pair is the typed text and the single word expected: a reading finds "学校", a
		// meaning finds "コーヒー", and the word itself finds "病院".
		String[][] cases = { { "がっこう", "学校" }, { "咖啡", "コーヒー" }, { "病院", "病院" } };
		for (final String[] c : cases) {
			search.edtSearch.setText(c[0]);
			// The list may be refilled only after setText returns, so wait until it holds exactly
			// that one word.
			TestApp.settle(() -> search.lvWord.getAdapter() != null
					&& search.lvWord.getAdapter().getCount() == 1
					&& c[1].equals(((Word) search.lvWord.getAdapter().getItem(0)).word));
		}
		search.btnBack.performClick();
		assertTrue(search.isFinishing());
	}
}
