/*
 * Computes how long a file transfer will take from a size, an amount already transferred and a
 * speed, each entered with a unit chosen by tapping a button beside its field. Each unit button
 * cycles its label and sets a coefficient that converts the entered number to kilobytes or
 * kilobytes per second. The compute button validates the three fields, colours invalid ones and
 * shows toasts. It then subtracts the progression from the size and divides by the speed to get
 * seconds. formate_et_affiche splits those seconds into years down to seconds and reveals one
 * result button per non-zero part.
 */
package fr.teltara.timeoftransfer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Relies on the base class having set LARGEUR_E in onCreate, which the fragment lifecycle runs
 * before onCreateView.
 */
public class Fragment extends FragmentFunctionLib {
	
	/**
	 * Input fields, each paired with the unit button of the same suffix; the button label decides
	 * which coefficient applies.
	 */
	EditText et_taille, et_progression, et_vitesse;
	Button b_taille, b_progression, b_vitesse, b_calculer, b_temps_necessaire;
	
	LinearLayout ll_formulaire, ll_resultats;
	/**
	 * One result button per time unit; each is shown only when its part of the duration is
	 * non-zero.
	 */
	Button b_ans, b_mois, b_jours, b_heures, b_minutes, b_secondes;
	Button b_clear;
	
	/* Variable d'instance */
	double coef_taille = 1024.;
	/**
	 * Coefficients give kilobytes per unit, so size times coef_taille divided by speed times
	 * coef_vitesse is in seconds; the defaults match the initial labels Mo, % and Ko/s.
	 */
	double coef_progression = 1.;
	double coef_vitesse = 1.;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		
		/*--------- Récupération des objets -----------*/
		et_taille = (EditText) v.findViewById(R.id.editText_taille);
		et_progression = (EditText) v.findViewById(R.id.editText_progression);
		et_vitesse = (EditText) v.findViewById(R.id.editText_vitesse);
		b_taille = (Button) v.findViewById(R.id.button_taille);
		b_progression = (Button) v.findViewById(R.id.button_progression);
		b_vitesse = (Button) v.findViewById(R.id.button_vitesse);
		b_calculer = (Button) v.findViewById(R.id.button_calculer);
		b_temps_necessaire = (Button) v.findViewById(R.id.button_temps_necessaire);
		b_ans = (Button) v.findViewById(R.id.button_ans);
		b_mois = (Button) v.findViewById(R.id.button_mois);
		b_jours = (Button) v.findViewById(R.id.button_jours);
		b_heures = (Button) v.findViewById(R.id.button_heures);
		b_minutes = (Button) v.findViewById(R.id.button_minutes);
		b_secondes = (Button) v.findViewById(R.id.button_secondes);
		ll_formulaire = (LinearLayout) v.findViewById(R.id.ll_formulaire);
		ll_resultats = (LinearLayout) v.findViewById(R.id.ll_resultats);
		b_clear = (Button) v.findViewById(R.id.button_clear);
		
		/*---------- Caches le cas n'indiquant pas le temps ----------*/
		cache_cases_resultats();
		
		/*---------- Initialise les boutons ----------*/
		b_taille.setText("Mo");
		b_progression.setText("%");
		b_vitesse.setText("Ko/s");
		
		//Sauvegarde les paramètres par défaut d'une EditText
		final Drawable originalDrawable = et_taille.getBackground();
		
		
		/*---------- Modifie l'apparence des bouttons -------- */
		int dim_case = LARGEUR_E/2-(LARGEUR_E/15);
		int marge_entre_cases = 20;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim_case, dim_case/3);
		lp.setMargins(marge_entre_cases, marge_entre_cases, marge_entre_cases, marge_entre_cases);
		
		b_ans.setLayoutParams(lp);
		b_mois.setLayoutParams(lp);
		b_jours.setLayoutParams(lp);
		b_heures.setLayoutParams(lp);
		b_minutes.setLayoutParams(lp);
		b_secondes.setLayoutParams(lp);
		
		
		/*---------- Programme les onClickLister ----------*/
		// Sur le bouton de la taille
		b_taille.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles Mo → Go → To → Ko → Mo; the else branch also catches Ko, so any
				// unexpected label falls back to Mo.
				CharSequence actuel = b_taille.getText().toString();
				if(actuel.equals("Mo")) {
					b_taille.setText("Go");
					coef_taille = 1024.*1024.;
				} else if(actuel.equals("Go")) {
					b_taille.setText("To");
					coef_taille = 1024.*1024.*1024.;
				} else if(actuel.equals("To")) {
					b_taille.setText("Ko");
					coef_taille = 1.;
				} else {
					b_taille.setText("Mo");
					coef_taille = 1024.;
				}
			}
		});
		
		// Sur le bouton de la progression
		b_progression.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles Mo → Go → To → % → Ko → Mo; the -1 set for % never enters arithmetic,
				// since the compute handler checks the label "%" instead.
				CharSequence actuel = b_progression.getText().toString();
				if(actuel.equals("Mo")) {
					b_progression.setText("Go");
					coef_progression = 1024.*1024.;
				} else if(actuel.equals("Go")) {
					b_progression.setText("To");
					coef_progression = 1024.*1024.*1024.;
				} else if(actuel.equals("To")) {
					b_progression.setText("%");
					coef_progression = -1.;
				} else if(actuel.equals("%")) {
					b_progression.setText("Ko");
					coef_progression = 1.;
				} else {
					b_progression.setText("Mo");
					coef_progression = 1024.;
				}
			}
		});
		
		// Sur le bouton de la vitesse de transfert
		b_vitesse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles Ko/s → Mo/s → Go/s → o/s → Ko/s; o/s uses 1/1024 so bytes per second
				// become kilobytes per second.
				CharSequence actuel = b_vitesse.getText().toString();
				if(actuel.equals("Ko/s")) {
					b_vitesse.setText("Mo/s");
					coef_vitesse = 1024.;
				} else if(actuel.equals("Mo/s")) {
					b_vitesse.setText("Go/s");
					coef_vitesse = 1024.*1024.;
				} else if(actuel.equals("Go/s")) {
					b_vitesse.setText("o/s");
					coef_vitesse = 1./1024.;
				} else {
					b_vitesse.setText("Ko/s");
					coef_vitesse = 1.;
				}
			}
		});
		
		
		// Sur le bouton calculer
		b_calculer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set when the progression is out of range, so the time is not computed from a bad
				// remaining size.
				boolean PROBLEME_PROGRESSION = false;
				
				fermeClavier();
				// Hides any earlier result first, so unit buttons from a previous, longer duration
				// do not stay visible when the new one has fewer parts.
				cache_cases_resultats();
				
				// A size or speed that is empty, not a number (NaN, as a lone ".") or not above zero is
				// rejected here. An empty progression is allowed and means nothing has been
				// transferred yet.
				if (lit_nombre(et_taille) > 0. && lit_nombre(et_vitesse) > 0.) { // Aucun problème
					
					// These parses cannot throw here, because lit_nombre already returned a
					// positive number for both fields.
					double taille = Double.valueOf(et_taille.getText().toString());
					double vitesse = Double.valueOf(et_vitesse.getText().toString());
					
					// Gestion de la progression séparément
					if (!et_progression.getText().toString().equals("")) {
						
						double progression = lit_nombre(et_progression);
						
						if (b_progression.getText().toString().equals("%")) { // Progression en pourcentage
							if (progression >= 0. && progression < 100.) {
								et_progression.setBackgroundDrawable(originalDrawable.getConstantState().newDrawable());
								// Keeps only the untransferred share: 200 Mo at 25 % leaves 200 ×
								// 75 / 100 = 150 Mo.
								taille *= (100. - progression)/100.; // Répartition de la taille de départ
							} else {
								et_progression.setBackgroundColor(getResources().getColor(R.color.error));
								// Exactly 100 means the transfer is done; anything else, including
								// NaN from unreadable text, which fails both comparisons, is
								// reported as a bad percentage.
								show_toast(getString(progression == 100. ? R.string.transfer_finished : R.string.incorrect_percent),0);
								PROBLEME_PROGRESSION = true;
							}
						} else { // Progression en Mo ... To
							// Converts the progression into the size's unit: 512 Mo against 2 Go
							// gives 1024 × 512 / 1048576 = 0.5, leaving 1.5 Go. A NaN progression
							// fails this test and gets its own toast.
							if (coef_progression * progression / coef_taille < taille) {
								taille -= coef_progression * progression / coef_taille;
							} else {
								et_progression.setBackgroundColor(getResources().getColor(R.color.error));
								show_toast(getString(Double.isNaN(progression) ? R.string.incorrect_progression : R.string.transfer_finished),0);
								PROBLEME_PROGRESSION = true;
							}
						}
					}
					
					// Ecrit le temps la où il n'y a pas de problème
					if (!PROBLEME_PROGRESSION) {
						
						reinitialise_fond_champs(originalDrawable);
						
						// On convertit et on calcul le temps restant
						double temps_restant = (coef_taille * taille) / (coef_vitesse * vitesse);
						
						// Example: 1.5 Go at 1 Mo/s gives 1048576 × 1.5 / 1024 = 1536 s, shown as
						// 25 minutes and 36 seconds.
						formate_et_affiche(temps_restant);
						
					} else {
						cache_cases_resultats();
					}
					
				} else { // Problème de saisie et/ou de taille à transférer !!
					// Both fields are checked independently, so two toasts and two red fields can
					// appear at once.
					if (!(lit_nombre(et_taille) > 0.)) {
						show_toast(getString(R.string.file_size),0);
						et_taille.setBackgroundColor(getResources().getColor(R.color.error));
					}else {
						et_taille.setBackgroundDrawable(originalDrawable);
					}
					if (!(lit_nombre(et_vitesse) > 0.)) {
						show_toast(getString(R.string.transfer_speed),0);
						et_vitesse.setBackgroundColor(getResources().getColor(R.color.error));
					} else {
						et_vitesse.setBackgroundDrawable(originalDrawable.getConstantState().newDrawable());
					}
				}
			}
		});
	
		b_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_taille.setText("");
				et_progression.setText("");
				et_vitesse.setText("");
				reinitialise_fond_champs(originalDrawable);
				cache_cases_resultats();
			}
		});
		
		// Stops this fragment from adding items to the options menu.
		setHasOptionsMenu(false);
		return v;
	}
	
	/**
	 * Does nothing when the panel is already GONE, so the fade-out only plays when a result was
	 * showing. All unit buttons are hidden here because formate_et_affiche only turns visible the
	 * ones it needs.
	 */
	private void cache_cases_resultats() {
		if(ll_resultats.getVisibility() != View.GONE) {
			ll_resultats.startAnimation(AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fade_out));
			ll_resultats.setVisibility(View.GONE);
			b_temps_necessaire.setVisibility(View.GONE);
			b_ans.setVisibility(View.GONE);
			b_mois.setVisibility(View.GONE);
			b_jours.setVisibility(View.GONE);
			b_heures.setVisibility(View.GONE);
			b_minutes.setVisibility(View.GONE);
			b_secondes.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the branch for the largest unit reached runs, and each larger unit is peeled off with
	 * floor before the next smaller one, so secondes keeps the fractional remainder.
	 */
	private void formate_et_affiche(double temps_restant) {
    	// Définit les valeurs
    	double ans = 0., mois = 0., jours = 0., heures = 0., minutes = 0., secondes = 0.;
    	
		// Caclcul des différentes durées
		if (temps_restant < 60.) {
			secondes = temps_restant;
		} else if (temps_restant >= 60. && temps_restant < 3600.) {
			minutes = Math.floor(temps_restant / 60.);
			temps_restant -= (60. * minutes);
			secondes = temps_restant;
		} else if (temps_restant >= 3600. && temps_restant < 86400.0) {
			// Example: 3725 s gives 1 hour, leaving 125 s, then 2 minutes and 5 seconds.
			heures = Math.floor(temps_restant / 3600.);
			temps_restant -= (3600. * heures);
			minutes = Math.floor(temps_restant / 60.);
			temps_restant -= (60. * minutes);
			secondes = temps_restant;
		} else if (temps_restant >= 86400. && temps_restant < 2628000.) {
			jours = Math.floor(temps_restant / 86400.);
			temps_restant -= (86400. * jours);
			heures = Math.floor(temps_restant / 3600.);
			temps_restant -= (3600. * heures);
			minutes = Math.floor(temps_restant / 60.);
			temps_restant -= (60. * minutes);
			secondes = temps_restant;
		} else if (temps_restant >= 2628000. && temps_restant < 31536000.) {
			// A month here is 2628000 s, a twelfth of the 365-day year 31536000 s used below.
			mois = Math.floor(temps_restant / 2628000.);
			temps_restant -= (2628000. * mois);
			jours = Math.floor(temps_restant / 86400.);
			temps_restant -= (86400. * jours);
			heures = Math.floor(temps_restant / 3600.);
			temps_restant -= (3600. * heures);
			minutes = Math.floor(temps_restant / 60.);
			temps_restant -= (60. * minutes);
			secondes = temps_restant;
		} else if (temps_restant >= 31536000.) {
			ans = Math.floor(temps_restant / 31536000.);
			temps_restant -= (31536000. * ans);
			mois = Math.floor(temps_restant / 2628000.);
			temps_restant -= (2628000. * mois);
			jours = Math.floor(temps_restant / 86400.);
			temps_restant -= (86400. * jours);
			heures = Math.floor(temps_restant / 3600.);
			temps_restant -= (3600. * heures);
			minutes = Math.floor(temps_restant / 60.);
			temps_restant -= (60. * minutes);
			secondes = temps_restant;
		}
		
		// Ajout des valeurs dans les boutons
		b_temps_necessaire.setVisibility(View.VISIBLE);
		
		// Affiche la case résultat
		ll_resultats.startAnimation(AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fade_in));
		ll_resultats.setVisibility(View.VISIBLE);
		
		// "%.0f" rounds to a whole number; values of 2 or more take the plural string, smaller
		// positive values the singular.
		if(ans > 0.) {
			if(ans >= 2.) {
				b_ans.setText(String.format("%.0f", ans)+" "+getString(R.string.ans));
			} else {
				b_ans.setText(String.format("%.0f", ans)+" "+getString(R.string.an));
			}
			b_ans.setVisibility(View.VISIBLE);
		}
		if(mois > 0.) {
			if(mois >= 2.) {
				b_mois.setText(String.format("%.0f", mois)+" "+getString(R.string.moiss));
			} else {
				b_mois.setText(String.format("%.0f", mois)+" "+getString(R.string.mois));
			}
			b_mois.setVisibility(View.VISIBLE);
		}
		if(jours > 0.) {
			if(jours >= 2.) {
				b_jours.setText(String.format("%.0f", jours)+" "+getString(R.string.jours));
			} else {
				b_jours.setText(String.format("%.0f", jours)+" "+getString(R.string.jour));
			}
			b_jours.setVisibility(View.VISIBLE);
		}
		if(heures > 0.) {
			if(heures >= 2.) {
				b_heures.setText(String.format("%.0f", heures)+" "+getString(R.string.heures));
			} else {
				b_heures.setText(String.format("%.0f", heures)+" "+getString(R.string.heure));
			}
			b_heures.setVisibility(View.VISIBLE);
		}
		if(minutes > 0.) {
			if(minutes >= 2.) {
				b_minutes.setText(String.format("%.0f", minutes)+" "+getString(R.string.minutes));
			} else {
				b_minutes.setText(String.format("%.0f", minutes)+" "+getString(R.string.minute));
			}
			b_minutes.setVisibility(View.VISIBLE);
		}
		if(secondes > 0.) {
			if(secondes >= 2.) {
				b_secondes.setText(String.format("%.0f", secondes)+" "+getString(R.string.secondes));
			} else {
				b_secondes.setText(String.format("%.0f", secondes)+" "+getString(R.string.seconde));
			}
			b_secondes.setVisibility(View.VISIBLE);
		}
		
		// Focus sur le formulaire plutôt que sur un bouton
		ll_formulaire.requestFocus();
	}
	
	// Remet le fond d'origine des EditText
	private void reinitialise_fond_champs(Drawable originalDrawable) {
		// originalDrawable is the background captured from et_taille before any error colouring. A
		// colour background replaces the drawable; the other two fields get their own copy of it,
		// as a drawable holds the state and callback of a single view.
		et_taille.setBackgroundDrawable(originalDrawable);
		et_vitesse.setBackgroundDrawable(originalDrawable.getConstantState().newDrawable());
		et_progression.setBackgroundDrawable(originalDrawable.getConstantState().newDrawable());
	}
	
	// Lit le nombre d'un champ, NaN s'il n'en contient pas (vide ou "." seul)
	private double lit_nombre(EditText champ) {
		try {
			return Double.valueOf(champ.getText().toString());
		} catch (NumberFormatException e) {
			// Double.valueOf throws for text it cannot parse, so callers see NaN, which fails
			// every > 0 and range test.
			return Double.NaN;
		}
	}
}
