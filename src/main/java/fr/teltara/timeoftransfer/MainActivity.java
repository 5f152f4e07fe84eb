/*
 * Hosts the calculation screen: on a first creation it fills the window's content with a new
 * instance of this package's Fragment class.
 */
package fr.teltara.timeoftransfer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Opens the screen of the calculation.
 */
public class MainActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored state means the fragment manager re-adds the earlier fragment itself, so
		// adding here too would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment()).commit();
		}
	}
}
