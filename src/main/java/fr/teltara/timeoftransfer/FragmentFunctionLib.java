/*
 * A base fragment that records a screen-size scale and the display width when it is created, and
 * offers helpers to show toasts and hide the soft keyboard. Subclasses read LARGEUR_E when sizing
 * their views, which works because onCreate runs before onCreateView.
 */
package fr.teltara.timeoftransfer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class FragmentFunctionLib extends android.support.v4.app.Fragment {
	
	float COEF_E;
	/**
	 * Static, so the last created fragment's width is shared by all instances.
	 */
	static int LARGEUR_E;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COEF_E = getSizeScale(getActivity());		// Obtient le type de l'écran
		LARGEUR_E = largeur_ecran();				// Obtient la largeur de l'écran
	}
	
	// Retourne un scale qui dépend de la taille de l'écran
	public float getSizeScale(Context context)
	{
	    int screenLayout = context.getResources().getConfiguration().screenLayout;
	    float scale = 1.f;
	    // Only small and normal screens get a reduced scale; large, xlarge and undefined sizes
	    // keep 1.
	    switch (screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
	    {
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL: scale = 0.5f;
	    			break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL: scale = 0.6f;
	    			break;
	    }
	    
	    return scale;
	}
	
	// Détermine la largeur de l'écran
	public int largeur_ecran() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		Point size = new Point();
		display.getSize(size);
		
		return size.x;
	}
	
	// Affiche un message (Toast) raccourcis
	void show_toast(CharSequence msg, int DURATION) {
		// 0 or negative gives a short toast and 1 passes Toast.LENGTH_LONG, whose value is 1;
		// above 1 the loop shows DURATION - 1 long toasts.
		if(DURATION > 1) {
			for(int i=1; i<DURATION; i++) {
				Toast.makeText(this.getActivity().getBaseContext(), msg, Toast.LENGTH_LONG).show();
			}
		} else if(DURATION == 1) {
			Toast.makeText(this.getActivity().getBaseContext(), msg, DURATION).show();
		} else {
			Toast.makeText(this.getActivity().getBaseContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void fermeClavier() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs the fragment's view to exist, since its window token identifies the window whose
		// keyboard is hidden.
		imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
	}
}
