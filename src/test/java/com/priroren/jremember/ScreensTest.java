/*
 * Opens the main, favourites, search and about screens and checks that each has its views. Each
 * banner screen must also get exactly one AdView in adLayout once the ad reports loaded.
 */
package com.priroren.jremember;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static void assertViewsAndBanner(Activity activity, int... ids) throws InterruptedException {
		for (int id : ids) {
			// The id's entry name is the failure message, so a missing view is named.
			assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
		}
		final RelativeLayout adLayout = activity.findViewById(R.id.adLayout);
		// The banner is attached only after onAdLoaded, which AdView posts to the main looper, so
		// wait for it.
		TestApp.settle(() -> adLayout.getChildCount() == 1);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void eachScreenOpensWithItsViews() throws Exception {
		MainActivity_ main = TestApp.startMain();
		assertViewsAndBanner(main, R.id.lvWord, R.id.spBook, R.id.spLesson, R.id.btnPrev,
				R.id.btnNext, R.id.btnFav, R.id.btnSearch, R.id.cbVisible, R.id.progressBar);

		main.btnFav.performClick();
		Activity fav = Robolectric.buildActivity(FavActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertViewsAndBanner(fav, R.id.lvWord, R.id.btnBack, R.id.btnClearAll, R.id.tvEmpty,
				R.id.progressBar);

		// getNextStartedActivity removes each intent it returns, so this call gets the search
		// intent, not the favourites one again.
		main.btnSearch.performClick();
		Activity search = Robolectric.buildActivity(SearchActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertViewsAndBanner(search, R.id.lvWord, R.id.btnBack, R.id.btnSearch, R.id.edtSearch,
				R.id.progressBar);

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertFalse(about.isFinishing());
		// getActivityInfo throws when the activity is not declared in the manifest.
		assertNotNull(about.getPackageManager().getActivityInfo(
				new ComponentName(about, AboutActivity.class), 0));
	}
}
