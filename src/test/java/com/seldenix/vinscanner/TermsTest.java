/*
 * Exercises both terms screens with the default time zone moved nine hours off UTC. Accept must
 * turn on only after the terms are scrolled to the end. Accepting stores the acceptance time in
 * UTC under "EULA TIMESTAMP" and opens LoginScreen. A re-attempt only closes the screen and stores
 * nothing, and the privacy tab never enables Accept. The older web-view screen shows its buttons
 * only once the page reports full progress.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.vinscanner.custom.ObservableWebView;
import com.seldenix.vinscanner.datacache.DbWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Captured when the test object is built, before setUp changes the default, so tearDown can
	 * restore the JVM-wide zone for later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppTestSupport.resetGlobals(context);
		// Nine hours ahead of UTC: the stored acceptance time must still be UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The stored acceptance time is now, in UTC, in the form yyyy-MM-ddTHH:mm:ssZ. */
	private void assertAcceptedNow() throws Exception {
		// Parsing with an explicit UTC zone means a value written in Tokyo local time would read
		// nine hours off and miss the 60000 ms window.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date accepted = utc.parse(new DbWrapper().getSharedPrefValue(context, "EULA TIMESTAMP"));
		assertTrue(Math.abs(accepted.getTime() - System.currentTimeMillis()) < 60000);
	}

	/**
	 * The EULA_REATTEMPT extra chooses between a first acceptance and a re-attempt.
	 */
	private TermsOfUseNew openTerms(boolean reAttempt) {
		Intent intent = new Intent(context, TermsOfUseNew.class).putExtra("EULA_REATTEMPT", reAttempt);
		return AppTestSupport.start(TermsOfUseNew.class, intent).get();
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Selects the last row, then waits for layout to make it the last visible one. With 12
		// rows, for example, it selects index 11 and waits until the last visible position is 11.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppTestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
	}

	@Test
	public void acceptEnablesAtTheEndOfTheTermsThenStoresTheTimestampAndOpensLogin() throws Exception {
		TermsOfUseNew terms = openTerms(false);
		ListView list = terms.findViewById(R.id.lv);
		// Accept starts disabled before any scrolling.
		assertFalse(terms.findViewById(R.id.btn_accept).isEnabled());
		scrollToEnd(list);
		assertTrue(terms.findViewById(R.id.btn_accept).isEnabled());
		terms.findViewById(R.id.btn_accept).performClick();
		assertAcceptedNow();
		assertEquals(LoginScreen.class.getName(), AppTestSupport.nextStarted(terms).getComponent().getClassName());
		// After starting the login screen, the terms screen closes itself.
		assertTrue(terms.isFinishing());
	}

	@Test
	public void reAttemptAcceptOnlyCloses() throws Exception {
		TermsOfUseNew terms = openTerms(true);
		scrollToEnd((ListView) terms.findViewById(R.id.lv));
		terms.findViewById(R.id.btn_accept).performClick();
		assertTrue(terms.isFinishing());
		assertEquals(null, AppTestSupport.nextStarted(terms));
		// An empty value means no acceptance time was stored.
		assertEquals("", new DbWrapper().getSharedPrefValue(context, "EULA TIMESTAMP"));
	}

	@Test
	public void privacyTabShowsThePolicyAndDoesNotEnableAccept() throws Exception {
		TermsOfUseNew terms = openTerms(false);
		terms.findViewById(R.id.rb_pri_policy).performClick();
		ListView list = terms.findViewById(R.id.lv);
		String[] policy = context.getResources().getStringArray(R.array.privacy_policy);
		// The adapter holds one row more than the policy array, and row 0 still shows policy[0],
		// so the extra row is not at the top.
		assertEquals(policy.length + 1, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(policy[0], ((TextView) first.findViewById(R.id.tv_val)).getText().toString());
		scrollToEnd(list);
		// Even at the end of the policy list, Accept stays disabled.
		assertFalse(terms.findViewById(R.id.btn_accept).isEnabled());
	}

	@Test
	public void olderTermsScreenLoadsTheEnglishPageAndEnablesAcceptAfterScrolling() throws Exception {
		TermsOfUse terms = AppTestSupport.start(TermsOfUse.class, new Intent(context, TermsOfUse.class)).get();
		ObservableWebView web = terms.findViewById(R.id.wv_terms_of_use);
		// The shadow records the last URL the web view was asked to load.
		assertEquals("file:///android_asset/English_Terms of use.htm", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, terms.findViewById(R.id.layout_btns).getVisibility());
		// The page has loaded: the web engine reports full progress.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, terms.findViewById(R.id.layout_btns).getVisibility());
		assertFalse(terms.findViewById(R.id.btn_accept).isEnabled());
		// Under Robolectric's layout, scrolling 400 pixels down is enough for Accept to turn on.
		web.scrollTo(0, 400);
		assertTrue(terms.findViewById(R.id.btn_accept).isEnabled());
		terms.findViewById(R.id.btn_accept).performClick();
		assertAcceptedNow();
		// Accepting on the older screen stores the same UTC timestamp and also leads to
		// LoginScreen.
		assertEquals(LoginScreen.class.getName(), AppTestSupport.nextStarted(terms).getComponent().getClassName());
	}
}
