/*
 * startMain and Start call useAppDatabaseFolder before any activity is built, and settle is the
 * wait used after any action whose result comes later.
 */
package com.priroren.jremember;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priroren.jremember.common.DictConstants;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the start and the tests share: the app's own database folder, and a main looper run until
 * the background work that the app started has come back.
 */
class TestApp {

	/** Points APP_PATH at the Robolectric app's databases folder, where it lies on a device. */
	static void useAppDatabaseFolder() {
		// The "/" is needed because DBHelper joins APP_PATH and the file name with no separator.
		DictConstants.APP_PATH = RuntimeEnvironment.getApplication()
				.getDatabasePath("words").getParent() + "/";
	}

	/** Starts the main screen and waits until its word list shows. */
	static MainActivity_ startMain() throws InterruptedException {
		useAppDatabaseFolder();
		final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		settle(() -> main.lvWord.getAdapter() != null);
		return main;
	}

	static void settle(BooleanSupplier done) throws InterruptedException {
		// Polls in rounds: each round runs the main looper through 100 ms of its clock, then
		// sleeps 10 ms of real time so background threads can progress. It gives up after 10 s of
		// real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not settle");
			}
			Thread.sleep(10);
		}
	}
}
