/*
 * Drives the calculation screen through Robolectric: each test opens a fresh MainActivity, sets
 * units by clicking their buttons, fills the three fields, clicks calculer, then reads the visible
 * result buttons, the latest toast and the field backgrounds. The helpers share the activity and
 * the size field's starting background. calcule returns null whenever results stay hidden, which
 * is how rejected or finished inputs are detected. Expected times divide what is left by the
 * speed, with 1024 between unit steps.
 */
package fr.teltara.timeoftransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the screen, through MainActivity as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Ordered from years down to seconds, so calcule joins units in that order.
	 */
	static final int[] RESULTATS = {R.id.button_ans, R.id.button_mois, R.id.button_jours,
			R.id.button_heures, R.id.button_minutes, R.id.button_secondes};

	MainActivity a;
	/**
	 * Taken before any calculation, so it is the background a field has when it is not flagged.
	 */
	Drawable fond_origine;

	@Before
	public void ouvre() {
		// setupActivity runs through creation with no saved state, so the fragment and its views
		// exist for findViewById.
		a = Robolectric.setupActivity(MainActivity.class);
		fond_origine = champ(R.id.editText_taille).getBackground();
	}

	TextView champ(int id) {
		return (TextView) a.findViewById(id);
	}

	/** Fills the form, clicks calculer and returns the shown units, or null when the results are hidden. */
	String calcule(String taille, String progression, String vitesse) {
		champ(R.id.editText_taille).setText(taille);
		champ(R.id.editText_progression).setText(progression);
		champ(R.id.editText_vitesse).setText(vitesse);
		champ(R.id.button_calculer).performClick();
		// Hidden results mean the click rejected the input or found the transfer finished, and a
		// toast tells which.
		if (a.findViewById(R.id.ll_resultats).getVisibility() != View.VISIBLE) {
			return null;
		}
		assertEquals(View.VISIBLE, champ(R.id.button_temps_necessaire).getVisibility());
		List<String> unites = new ArrayList<>();
		for (int id : RESULTATS) {
			if (champ(id).getVisibility() == View.VISIBLE) {
				unites.add(champ(id).getText().toString());
			}
		}
		// Zero units are expected to be hidden, e.g. 7680 s gives "2 heures, 8 minutes" with no
		// seconds.
		return String.join(", ", unites);
	}

	/** Clicks a unit button until it shows the label. */
	void choisit(int bouton, String unite) {
		// Five clicks cover the longest cycle, progression's five labels, and keep the loop finite
		// if the label never appears.
		for (int i = 0; i < 5 && !champ(bouton).getText().toString().equals(unite); i++) {
			champ(bouton).performClick();
		}
		assertEquals(unite, champ(bouton).getText().toString());
	}

	/**
	 * Records the label after each click, so the list starts with the successor of the current
	 * label.
	 */
	List<String> cycle(int bouton, int clics) {
		List<String> vus = new ArrayList<>();
		for (int i = 0; i < clics; i++) {
			champ(bouton).performClick();
			vus.add(champ(bouton).getText().toString());
		}
		return vus;
	}

	boolean enErreur(int id) {
		Drawable fond = champ(id).getBackground();
		// A flagged field has a ColorDrawable of R.color.error; any other background counts as not
		// flagged.
		return fond instanceof ColorDrawable
				&& ((ColorDrawable) fond).getColor() == a.getResources().getColor(R.color.error);
	}

	/** The field has its first kind of background back, not a colour. */
	boolean fondOrigine(int id) {
		// Compares classes, not instances, so a fresh background of the same kind also passes.
		return champ(id).getBackground().getClass() == fond_origine.getClass();
	}

	@Test
	public void start() {
		assertEquals("Mo", champ(R.id.button_taille).getText().toString());
		assertEquals("%", champ(R.id.button_progression).getText().toString());
		assertEquals("Ko/s", champ(R.id.button_vitesse).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_resultats).getVisibility());
		Point ecran = new Point();
		a.getWindowManager().getDefaultDisplay().getSize(ecran);
		for (int id : RESULTATS) {
			// Integer division on each term: a 480-pixel-wide screen gives 240 - 32 = 208.
			assertEquals(ecran.x / 2 - ecran.x / 15, a.findViewById(id).getLayoutParams().width);
		}
	}

	@Test
	public void chooseUnits() {
		choisit(R.id.button_taille, "Go");
		choisit(R.id.button_vitesse, "Mo/s");
		// 1 Go at 1 Mo/s is 1024 s, 17 minutes 4 seconds.
		assertEquals("17 minutes, 4 secondes", calcule("1", "", "1"));
	}

	@Test
	public void computeTheTimeLeft() {
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(champ(R.id.editText_taille), 0);
		// 2048 Ko at 512 Ko/s is 4 s; the following assert expects the calculation to close the
		// soft keyboard.
		assertEquals("4 secondes", calcule("2", "", "512"));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// 10240 Ko with 25 % done leaves 7680 s.
		assertEquals("2 heures, 8 minutes", calcule("10", "25", "1"));
		choisit(R.id.button_taille, "Go");
		choisit(R.id.button_progression, "Mo");
		// 2048 Mo minus 512 Mo done leaves 1572864 Ko, so 1572864 s at 1 Ko/s.
		assertEquals("18 jours, 4 heures, 54 minutes, 24 secondes", calcule("2", "512", "1"));
	}

	@Test
	public void flagInputErrors() {
		// Both required fields are flagged; the toast shown is the speed message. An empty
		// progression is allowed.
		assertNull(calcule("", "", ""));
		assertEquals(a.getString(R.string.transfer_speed), ShadowToast.getTextOfLatestToast());
		assertTrue(enErreur(R.id.editText_taille) && enErreur(R.id.editText_vitesse));
		assertNull(calcule(".", "", "."));
		assertTrue(enErreur(R.id.editText_taille) && enErreur(R.id.editText_vitesse));
		// A non-number progression in % mode gives the percent message, not incorrect_progression.
		assertNull(calcule("1", ".", "1"));
		assertEquals(a.getString(R.string.incorrect_percent), ShadowToast.getTextOfLatestToast());
		assertNull(calcule("1", "101", "1"));
		assertEquals(a.getString(R.string.incorrect_percent), ShadowToast.getTextOfLatestToast());
		assertTrue(enErreur(R.id.editText_progression));
		// A valid calculation removes every earlier error background.
		assertEquals("17 minutes, 4 secondes", calcule("1", "", "1"));
		for (int id : new int[] {R.id.editText_taille, R.id.editText_progression, R.id.editText_vitesse}) {
			assertTrue(fondOrigine(id));
		}
	}

	@Test
	public void clear() {
		assertEquals("4 secondes", calcule("2", "", "512"));
		champ(R.id.button_clear).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_resultats).getVisibility());
		// Clear also has to reset the size field's flag from this rejected calculation.
		assertNull(calcule("", "", "1"));
		champ(R.id.button_clear).performClick();
		for (int id : new int[] {R.id.editText_taille, R.id.editText_progression, R.id.editText_vitesse}) {
			assertEquals("", champ(id).getText().toString());
			assertTrue(fondOrigine(id));
		}
	}

	@Test
	public void unitCyclesAndFactors() {
		// Each list starts after the default label and ends back on it.
		assertEquals(Arrays.asList("Go", "To", "Ko", "Mo"), cycle(R.id.button_taille, 4));
		assertEquals(Arrays.asList("Ko", "Mo", "Go", "To", "%"), cycle(R.id.button_progression, 5));
		assertEquals(Arrays.asList("Mo/s", "Go/s", "o/s", "Ko/s"), cycle(R.id.button_vitesse, 4));
		// Size at 1 Ko/s: the seconds are the Ko.
		assertEquals("17 minutes, 4 secondes", calcule("1", "", "1"));
		choisit(R.id.button_taille, "Go");
		assertEquals("12 jours, 3 heures, 16 minutes, 16 secondes", calcule("1", "", "1"));
		choisit(R.id.button_taille, "To");
		// 1073741824 s holds 34 years of 365 days with 1517824 s left, below a month, then 17
		// days, 13 hours, 37 minutes and 4 s.
		assertEquals("34 ans, 17 jours, 13 heures, 37 minutes, 4 secondes", calcule("1", "", "1"));
		choisit(R.id.button_taille, "Ko");
		assertEquals("1 seconde", calcule("1", "", "1"));
		// Speed against 1 Mo.
		choisit(R.id.button_taille, "Mo");
		choisit(R.id.button_vitesse, "Mo/s");
		assertEquals("1 seconde", calcule("1", "", "1"));
		choisit(R.id.button_vitesse, "Go/s");
		assertEquals("1 seconde", calcule("1024", "", "1"));
		choisit(R.id.button_vitesse, "o/s");
		// 1048576 o at 1 o/s gives the same seconds as 1 Go at 1 Ko/s.
		assertEquals("12 jours, 3 heures, 16 minutes, 16 secondes", calcule("1", "", "1"));
		// Progression done of 1 Go at 1 Mo/s, which takes 1024 s in all.
		choisit(R.id.button_taille, "Go");
		choisit(R.id.button_vitesse, "Mo/s");
		choisit(R.id.button_progression, "Ko");
		// 1024 Ko is 1 Mo done, leaving 1023 s.
		assertEquals("17 minutes, 3 secondes", calcule("1", "1024", "1"));
		choisit(R.id.button_progression, "Go");
		// A quarter of 1 Go done leaves 768 s.
		assertEquals("12 minutes, 48 secondes", calcule("1", "0.25", "1"));
		choisit(R.id.button_progression, "To");
		// 0.00048828125 To is half a Go, leaving 512 s.
		assertEquals("8 minutes, 32 secondes", calcule("1", "0.00048828125", "1"));
	}

	@Test
	public void progression() {
		assertEquals("2 heures, 50 minutes, 40 secondes", calcule("10", "0", "1"));
		// Exactly 100 % counts as finished rather than an error.
		assertNull(calcule("10", "100", "1"));
		assertEquals(a.getString(R.string.transfer_finished), ShadowToast.getTextOfLatestToast());
		assertNull(calcule("10", "-1", "1"));
		assertEquals(a.getString(R.string.incorrect_percent), ShadowToast.getTextOfLatestToast());
		choisit(R.id.button_progression, "Mo");
		// 2 Mo done of 2 Mo is finished too.
		assertNull(calcule("2", "2", "1"));
		assertEquals(a.getString(R.string.transfer_finished), ShadowToast.getTextOfLatestToast());
		assertNull(calcule("2", ".", "1"));
		assertEquals(a.getString(R.string.incorrect_progression), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splitOfTheTime() {
		// With 1 Ko at 1 Ko/s the seconds equal the size entered.
		choisit(R.id.button_taille, "Ko");
		assertEquals("1 seconde", calcule("1", "", "1"));
		assertEquals("1 minute", calcule("60", "", "1"));
		assertEquals("1 heure", calcule("3600", "", "1"));
		assertEquals("1 jour", calcule("86400", "", "1"));
		// A month is 2628000 s, a twelfth of the 31536000-second year, and a count of 1 takes the
		// singular.
		assertEquals("1 mois", calcule("2628000", "", "1"));
		assertEquals("1 an", calcule("31536000", "", "1"));
		// 63072000 + 5256000 + 172800 + 7200 + 120 + 2 = 68508122.
		assertEquals("2 ans, 2 mois, 2 jours, 2 heures, 2 minutes, 2 secondes", calcule("68508122", "", "1"));
	}

	@Test
	public void emptyFieldFlaggedOnItsOwn() {
		assertNull(calcule("", "", "1"));
		assertEquals(a.getString(R.string.file_size), ShadowToast.getTextOfLatestToast());
		assertTrue(enErreur(R.id.editText_taille));
		assertFalse(enErreur(R.id.editText_vitesse));
		assertNull(calcule("1", "", ""));
		assertEquals(a.getString(R.string.transfer_speed), ShadowToast.getTextOfLatestToast());
		assertTrue(enErreur(R.id.editText_vitesse));
		// After the next calculation, the size field must hold the very same drawable it started
		// with.
		assertSame(fond_origine, champ(R.id.editText_taille).getBackground());
	}
}
