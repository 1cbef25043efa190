/*
 * Finds the launcher activity in the manifest, starts it on the app's own database folder and
 * waits until its word list is filled. It then prints the title with the chosen book and lesson,
 * and one tab-separated line per word: the word, its reading and its meaning. main runs this one
 * class through JUnitCore and exits 0 only when it passed.
 */
package com.priroren.jremember;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric as a device would and prints what the screen shows.
 * Not a test (mvn test does not run it): mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Must come before the activity is built, since the activity reads the database when it
		// starts.
		TestApp.useAppDatabaseFolder();
		Intent launcher = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		TestApp.settle(() -> ((ListView) activity.findViewById(R.id.lvWord)).getAdapter() != null);
		Spinner spBook = activity.findViewById(R.id.spBook);
		Spinner spLesson = activity.findViewById(R.id.spLesson);
		System.out.println(activity.getTitle() + " - " + spBook.getSelectedItem()
				+ ", lesson " + spLesson.getSelectedItem());
		ListView lvWord = activity.findViewById(R.id.lvWord);
		for (int i = 0; i < lvWord.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for every position, so words
			// below the screen are printed too.
			View row = lvWord.getAdapter().getView(i, null, lvWord);
			System.out.println(String.format("%s\t%s\t%s",
					((TextView) row.findViewById(R.id.tvWord)).getText(),
					((TextView) row.findViewById(R.id.tvPhonetic)).getText(),
					((TextView) row.findViewById(R.id.tvTranslate)).getText()));
		}
	}
}
