/*
 * Shows a planned meal schedule stored in SQLite, with day, week and month views plus a
 * meal-detail view, all held in one ViewFlipper. viewFlipperActualChild is the shared state: 0 is
 * day, 1 is week, 2 is month and 3 is detail. That index decides which grid is redrawn, which
 * toolbar buttons appear and which help text is shown, and it is also passed to MenuReferences as
 * the period size. Taps on day labels lead to the planning screens, and each one returns through
 * onActivityResult, which redraws the grid. Day-view checkboxes mark meals eaten in pasti_mangiati
 * and keep the day's block total in andamento_zona. The detail ingredient list is built only when
 * the fade-out animation ends, so the selected meal and its ratio must be stored before the flip.
 */
package com.solvifen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;

/**
 * Fills three listener roles: View clicks for the code-built toolbar images, DialogInterface
 * clicks for the yes/no dialog raised by verificaMenuGiorno, and the fade-out animation that
 * signals a finished view change.
 */
public class Menu extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, Animation.AnimationListener
{
	/**
	 * Obtained once in onCreate. verificaMenuGiorno and salvaEliminaBlocchiGiorno use it, and the
	 * second also writes through execSQL on this handle. The grid builders fetch their own local
	 * handle instead.
	 */
	DbInteraction databaseInteraction;
	SQLiteDatabase db;

	/**
	 * Each header label is looked up on the first refresh of its view and tagged with a
	 * one-element int array. verificaMenuGiorno reads a length-1 tag as "use the day
	 * MenuReferences currently points at".
	 */
	private TextView textViewGiornoVisualizzato;//relativa al dettaglio giorno
	private TextView textViewSettimanaVisualizzata;//relativa al dettaglio settimana
	private TextView textViewMeseVisualizzato;//relativa al dettaglio Mese
	
	/**
	 * These are parallel to the meals of the shown day, indexed by meal position.
	 * aggiornaGrigliaDay-style refresh in aggiornaGrigliaGiorno sets both to null first, and they
	 * stay null when the day has no menu row.
	 */
	String[] menu_elenco_blocchi;
	/**
	 * Holds planned blocks divided by the meal's own block count. For example, 3 planned blocks of
	 * a 2-block meal give 1.5, which later scales the ingredient quantities.
	 */
	double[] menu_rapporto_blocchi;
	
	/**
	 * Holds plan ids parallel to the meal list. Each id ends the pasti_mangiati key,
	 * day_month_year_planId, so one meal counts as eaten once per day and plan slot.
	 */
	String[] menu_elenco_id_pianificazione;
	
	/**
	 * Holds the grid cell index, 0 to 41, that the month view highlights. The value -1 matches no
	 * cell, and every period change resets it to -1.
	 */
	private int indexGiornoSelezionato;
	Resources r;

	UserReferences ur;
	private MenuReferences menuRef;

	/**
	 * Kept as a field so the positive-button listener in onCreateDialog can read the chosen dates
	 * from the same builder when the button is pressed.
	 */
	private CustomDialog.Builder customBuilder;
	String positiveButtonText = "";
	String negativeButtonText = "";
	/**
	 * Created on the first empty day and then reused. Repeated refreshes of days without a menu
	 * re-show this one Toast instead of making a new one each time.
	 */
	Toast toast;

	/**
	 * These toolbar images are built in onCreate and moved in and out of
	 * linearLayoutOptionsPagina. Their string tags are what onClick(View) dispatches on.
	 */
	private ImageView previous;
	private ImageView calendar1;
	private ImageView calendar7;
	private ImageView calendar31;
	private ImageView spesa;
	private ImageView info;
	private ImageView next;
	private ImageView back;

	private LinearLayout linearLayoutOptionsPagina;

	ViewFlipper viewFlipper;
	/**
	 * Index of the shown flipper child, 0 day, 1 week, 2 month or 3 meal detail.
	 * viewFlipperPrecCalendar remembers the calendar child to return to when Back is pressed.
	 */
	private int viewFlipperActualChild;
	private int viewFlipperPrecCalendar;
	private Animation viewFlipperFadeInAnimation;
	/**
	 * Only the fade-out animation has a listener, so onAnimationEnd runs once the outgoing child
	 * has faded. That callback is where the newly shown child gets its content.
	 */
	private Animation viewFlipperFadeOutAnimation;

	/**
	 * Set by verificaMenuGiorno and read later by onClick(DialogInterface). The date therefore
	 * survives while the yes/no dialog waits for an answer.
	 */
	private int giornoSelezionato;
	private int meseSelezionato;
	private int annoSelezionato;

	String idPastoSelezionato;
	/**
	 * The pattern keeps at most two decimals and drops trailing zeros. For example, 62.5 shows as
	 * "62.5" and 180.0 shows as "180".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Set together with idPastoSelezionato in visualizzaPasto from the tapped row's tag, and
	 * applied in onAnimationEnd to each numeric ingredient quantity.
	 */
	double rapportoPastoSelezionato;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu);
		
		// The active profile has to be loaded first, because the default view, language code, date
		// format and block totals used below all come from ur.
		ur = UserReferences.getUserReferences(Menu.this);
		ur.caricaDatiUtenteAttivo();

		menuRef = new MenuReferences(Menu.this);

		databaseInteraction = DbInteraction.getDbInteraction(Menu.this);
		db = databaseInteraction.getReadableDatabase();
				
		// Starts with no month cell highlighted.
		indexGiornoSelezionato = -1;

		positiveButtonText = getString(R.string.testoGenera);
		negativeButtonText = getString(R.string.testoAnnulla);

		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);

		viewFlipperFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		viewFlipperFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// Listening on the fade-out is what makes onAnimationEnd run after each setDisplayedChild
		// that changes the shown child.
		viewFlipperFadeOutAnimation.setAnimationListener(this);

		viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);
		viewFlipper.setInAnimation(viewFlipperFadeInAnimation);

		linearLayoutOptionsPagina = (LinearLayout) this.findViewById(R.id.linearLayoutOptionsPagina);

		// The toolbar images are created once here and re-added by rebuildOptionsMenu on each view
		// change. Their tags must match the strings tested in onClick(View).
		calendar1 = new ImageView(Menu.this);
        calendar1.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_calendar1));
        calendar1.setOnClickListener(this);
        calendar1.setTag("Calendar1");
        
        calendar7 = new ImageView(Menu.this);
        calendar7.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_calendar7));
        calendar7.setOnClickListener(this);
        calendar7.setTag("Calendar7");
        
        calendar31 = new ImageView(Menu.this);
        calendar31.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_calendar31));
        calendar31.setOnClickListener(this);
        calendar31.setTag("Calendar31");
        
        spesa = new ImageView(Menu.this);
        spesa.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_spesa));
        spesa.setOnClickListener(this);
        spesa.setTag("Spesa");
        
        info = new ImageView(Menu.this);
        info.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_info));
        info.setOnClickListener(this);
        info.setTag("Info");

        next = new ImageView(Menu.this);
        next.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_next));
        next.setOnClickListener(this);
        next.setTag("Next");
        
        back = new ImageView(Menu.this);
        back.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_back));
        back.setOnClickListener(this);
        back.setTag("Back");
        
        previous = new ImageView(Menu.this);
        previous.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_previous));
        previous.setOnClickListener(this);
        previous.setTag("Previous");

        // r has to be assigned before aggiornaGrigliaPeriodo, because the grid builders read
        // strings and drawables through it.
        r = getResources();
		// One profile value serves both as the flipper child and as the MenuReferences period,
		// which keeps the shown view and the period step in agreement from the start.
		viewFlipperActualChild = ur.getProfilo_vistaMenuDefault();
		menuRef.setPeriodo(ur.getProfilo_vistaMenuDefault());
		// MenuReferences is refreshed before the grid reads its day, month and year.
		menuRef.aggiornaValori();
		aggiornaGrigliaPeriodo();
		rebuildOptionsMenu();
		// The child is selected only after its grid and toolbar have been filled.
		viewFlipper.setDisplayedChild(viewFlipperActualChild);
	}
	
	/**
	 * Receives a tapped day view whose tag is an int array. A one-element array, from a header
	 * label, means the current MenuReferences day. Otherwise the first three entries give day,
	 * month and year, as set by the week labels and month cells. If a menu row exists for that
	 * date, it opens Pianificazione_Giorno_AE with request code 2. If not, it asks yes or no, and
	 * onClick(DialogInterface) opens the wizard with code 1.
	 */
	public void verificaMenuGiorno(View view)
	{
		if(view.getTag() != null)
		{
			// Any tag that is not an int array fails this cast, so only date-tagged views may
			// route here.
			int[] tag = (int[]) view.getTag();
			
			if(tag != null && tag.length == 1)
			{
				giornoSelezionato = menuRef.getDay();
				meseSelezionato = menuRef.getMonth();
				annoSelezionato = menuRef.getYear();
			}
			else
			{
				giornoSelezionato = tag[0];
				meseSelezionato = tag[1];
				annoSelezionato = tag[2];
			}

			String queryRicerca = "select * from menu where menu_giorno=" + giornoSelezionato + " and menu_mese=" + meseSelezionato + " and menu_anno=" + annoSelezionato;
			Cursor cursorMenuInDb = db.rawQuery(queryRicerca, null);

			if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
			{
				Intent target = new Intent(Menu.this, Pianificazione_Giorno_AE.class);
				target.putExtra("GIORNO_SELEZIONATO", giornoSelezionato);
				target.putExtra("MESE_SELEZIONATO", meseSelezionato);
				target.putExtra("ANNO_SELEZIONATO", annoSelezionato);
				// Both planning activities return through onActivityResult, which redraws the grid
				// with whatever they changed.
				startActivityForResult(target, 2);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
				builder.setMessage(r.getString(R.string.PianificazioneMenuGiornoNonEsiste));
				builder.setPositiveButton(r.getString(R.string.testoSi), Menu.this)
						.setNegativeButton(r.getString(R.string.testoNo), Menu.this).show();
			}
			// The cursor is closed after either branch has used its count.
			cursorMenuInDb.close();
		}
	}

	/**
	 * Redraws only the grid of the shown child. Child 3, the detail view, falls through to default
	 * and redraws nothing.
	 */
	private void aggiornaGrigliaPeriodo() 
	{
		switch(viewFlipperActualChild)
		{
			case 0:
				aggiornaGrigliaGiorno();
				break;
			case 1:
				aggiornaGrigliaSettimana();
				break;
			case 2:
				aggiornaGrigliaMese();
				break;
			default: 
				break;
		}
	}
	
	/**
	 * Opens the detail view for one meal row. The tag format is "mealId|ratio|planned|planId", as
	 * built in aggiornaGrigliaGiorno, and only the first two fields are read here. Both fields
	 * must be stored before setDisplayedChild, because the ingredient list is built in
	 * onAnimationEnd from them.
	 */
	public void visualizzaPasto(View view)
	{
		// The current calendar child is saved so that Back in onClick(View) can return to it.
		viewFlipperPrecCalendar = viewFlipperActualChild;
		
		Object tag = view.getTag();
			
		if(tag != null)
		{
			String[] infoPasto = tag.toString().split("\\|");
			
			idPastoSelezionato = infoPasto[0];
			// The ratio text comes from a double's string form, such as "1.5", so it parses back
			// to the same value.
			rapportoPastoSelezionato = Double.parseDouble(infoPasto[1]);
			
			viewFlipperActualChild = 3;
			viewFlipper.setDisplayedChild(viewFlipperActualChild);
		}
	}
	
	/**
	 * Returns the pasti_mangiati key when exactly one row has it, and null otherwise. Both zero
	 * rows and duplicate rows therefore count as not eaten. aggiornaGrigliaGiorno uses the result
	 * to pre-check each meal's box.
	 */
	private String verificaSalvataggioBlocchiGiorno(String idPianificazioneDaCercare, int giorno, int mese, int anno)
	{
		String result = null;
		
		String pasto_mangiato_id = giorno + "_" + mese + "_" + anno + "_" + idPianificazioneDaCercare;
		String queryRicercaPastoMangiato = "select pasto_mangiato_id from pasti_mangiati where pasto_mangiato_id='" + pasto_mangiato_id + "'";
		Cursor cursorRicercaPastoMangiato = db.rawQuery(queryRicercaPastoMangiato, null);
		
		if(cursorRicercaPastoMangiato != null && cursorRicercaPastoMangiato.getCount() == 1)
		{
			cursorRicercaPastoMangiato.moveToNext();

			result = cursorRicercaPastoMangiato.getString(cursorRicercaPastoMangiato.getColumnIndex("pasto_mangiato_id"));
		}
		cursorRicercaPastoMangiato.close();
		
		return result;
	}

	/**
	 * Toggles the eaten state of one meal on the current MenuReferences day. The date comes from
	 * menuRef, not the tag. Tag field 2 gives the planned blocks and field 3 the plan id.
	 * andamento_zona holds one running total per day, keyed by day_month_year, and that key is
	 * also the prefix of every pasti_mangiati key of the day. That is what lets the LIKE count
	 * below find the day's other eaten meals.
	 */
	public void salvaEliminaBlocchiGiorno(View view)//è associato al singolo pasto della vista dettaglio vista
	{
		Object tag = view.getTag();
			
		if(tag != null)
		{
			String[] infoPasto = tag.toString().split("\\|");

			int menu_giorno = menuRef.getDay();
			int menu_mese = menuRef.getMonth();
			int menu_anno = menuRef.getYear();
			
			idPastoSelezionato = infoPasto[0];
			String blocchiPasto = infoPasto[2];//blocchi previsti del pasto
			
			String idPastoPianificazione = infoPasto[3];
            
			String pasto_mangiato_id = menu_giorno + "_" + menu_mese + "_" + menu_anno + "_" + idPastoPianificazione;
			String andamento_zona_id = menu_giorno + "_" + menu_mese + "_" + menu_anno;

			String queryRicercaPastoGiorno = "select pasto_mangiato_id from pasti_mangiati where pasto_mangiato_id='" + pasto_mangiato_id + "'";
			Cursor cursorRicercaPastoGiorno = db.rawQuery(queryRicercaPastoGiorno, null);

			if(cursorRicercaPastoGiorno != null && cursorRicercaPastoGiorno.getCount() == 1)//significa che lo stato è attualmnete "risulta essere stato mangiato" e quindi si dovrà
			{	//annullare il segno di "mangiato" andando a sottrarre dall' andamento_zona_id i blocchi di questo pasto.
				// The lookup cursor is closed before the day row is read, since only its count was
				// needed.
				cursorRicercaPastoGiorno.close();
				
				Cursor cursorAndamentoZona = db.rawQuery("select * from andamento_zona where andamento_zona_id='" + andamento_zona_id + "'", null);
				
				// The undo runs only when exactly one day row exists. Otherwise nothing is written
				// and the meal stays marked eaten.
				if(cursorAndamentoZona != null && cursorAndamentoZona.getCount() == 1)
				{
					cursorAndamentoZona.moveToNext();
					
					double blocchiMangiatiGia = cursorAndamentoZona.getDouble(cursorAndamentoZona.getColumnIndex("andamento_zona_blocchi_mangiati"));
					
					double dblBlocchiPasto = Double.parseDouble(blocchiPasto); 
					   
					// For example, 3.5 blocks eaten so far minus a meal planned at 3 leaves a
					// residue of 0.5.
					double blocchiResidui = blocchiMangiatiGia - dblBlocchiPasto;
					
					cursorAndamentoZona.close();
					
					// The delete and the day-total change commit together. If either throws,
					// setTransactionSuccessful is skipped and endTransaction in finally rolls both
					// back.
					db.beginTransaction();
					try
					{
						// The meal row is deleted first, so the count in the next condition, which
						// runs inside the same transaction, no longer includes this meal.
						db.execSQL("delete from pasti_mangiati where pasto_mangiato_id='" + pasto_mangiato_id + "'");
						
						// A residue of 0.5 or less counts as nothing left once no other meal of
						// that day is marked eaten. The whole day row is then removed rather than
						// kept with a leftover fraction; in the example above the 0.5 stays while
						// its meal is still marked eaten.
						if(blocchiResidui <= 0.5 && DatabaseUtils.queryNumEntries(db, "pasti_mangiati", "pasto_mangiato_id like ?", new String[] {andamento_zona_id + "_%"}) == 0)//blocchi residui trascurabili: cancella il record
						{
							db.execSQL("delete from andamento_zona where andamento_zona_id='" + andamento_zona_id + "'");
						}
						else
						{
							// The residue is written as an absolute value, computed from the total
							// read before the transaction began.
							db.execSQL("update andamento_zona set andamento_zona_blocchi_mangiati=" + blocchiResidui + "  where andamento_zona_id='" + andamento_zona_id + "'");
						}
						
						db.setTransactionSuccessful();

                        // The view is cast to CheckBox, so only the checkbox may trigger this
                        // method. Its state is changed only after both writes have been committed.
                        final CheckBox c = (CheckBox) view;
                          c.setSelected(false);

					}
					finally
					{
						db.endTransaction();
					}
				}
			}
			else// significa che lo stato è attualmnete "non risulta essere stato mangiato" e quindi si dovrà inserire un record nel dbase dei pasti mangiati
			{	//modificare l'andamento_zona_id  cioè in + (plus) i blocchi di questo pasto
				// A day row that already exists gets this meal's blocks added, and its planned
				// total is refreshed from the profile. Otherwise a new row starts with this meal's
				// blocks as the eaten amount. For example, 4 eaten plus a 2.5-block meal gives
				// 6.5.
				cursorRicercaPastoGiorno.close();
				Cursor cursorVerificaAndamentoZona = db.rawQuery("select * from andamento_zona where andamento_zona_id='" + andamento_zona_id + "'", null);
				
				String queryInsUpdateAndamentoZona;
				if(cursorVerificaAndamentoZona != null && cursorVerificaAndamentoZona.getCount() == 1)
				{
					cursorVerificaAndamentoZona.close();
					
					// blocchiPasto is still the text from the tag, such as "2.5", so SQLite adds
					// it as a numeric literal.
					queryInsUpdateAndamentoZona = "update andamento_zona set andamento_zona_blocchi_mangiati=andamento_zona_blocchi_mangiati+" + blocchiPasto + ", andamento_zona_blocchi_previsti=" + ur.getProfilo_blocchiGiorno() + " where andamento_zona_id='" + andamento_zona_id + "'";
				}
				else
				{
					cursorVerificaAndamentoZona.close();
					queryInsUpdateAndamentoZona = "insert into andamento_zona(andamento_zona_id,andamento_zona_giorno,andamento_zona_mese,andamento_zona_anno,andamento_zona_blocchi_previsti,andamento_zona_blocchi_mangiati) values ('" + andamento_zona_id + "'," + menu_giorno + "," + menu_mese + "," + menu_anno + "," + ur.getProfilo_blocchiGiorno() + "," + blocchiPasto + ")";
				}
					
				// The meal insert and the day-total change are committed or rolled back as one
				// unit.
				db.beginTransaction();
				try
				{
					db.execSQL("insert into pasti_mangiati(pasto_mangiato_id)values ('" + pasto_mangiato_id + "')");
					db.execSQL(queryInsUpdateAndamentoZona);
					db.setTransactionSuccessful();
					
                    // The checkbox state follows the new eaten state only after the commit.
                    final CheckBox c = (CheckBox) view;
                      c.setSelected(true);

				}
				finally
				{
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Builds the day view for the current MenuReferences day. The menu row stores pipe-separated
	 * parallel lists of hours, minutes, meal ids, planned blocks and plan ids, all aligned by
	 * position. Each meal is joined with its translation in the profile language, and meals with
	 * no such row are skipped. Each shown row gets a tag consumed by visualizzaPasto and
	 * salvaEliminaBlocchiGiorno.
	 */
	private void aggiornaGrigliaGiorno()
	{
		LinearLayout linearLayoutVistaGiorno = (LinearLayout) findViewById(R.id.linearLayoutVistaGiorno);
		// The previous rows are cleared, because this runs on every refresh.
		linearLayoutVistaGiorno.removeAllViews();
		
		String queryRicerca = "select * from menu where menu_giorno=" + menuRef.getDay() + " and menu_mese=" + menuRef.getMonth() + " and menu_anno=" + menuRef.getYear();
		SQLiteDatabase db = databaseInteraction.getReadableDatabase();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Cursor cursorMenuInDb = db.rawQuery(queryRicerca, null);

		// These are reset so that arrays from a previously shown day do not remain when this day
		// has no menu.
		menu_elenco_blocchi = null;
		menu_rapporto_blocchi = null;

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			// Only the first menu row is used if several rows match the date.
			cursorMenuInDb.moveToNext();

			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");//contiene l'id_pasto non l'id_pianificazione
			
			menu_elenco_blocchi = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_blocchi")).split("\\|");
			
			menu_elenco_id_pianificazione = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_id_pianificazione")).split("\\|");

			// The ratio array is sized from the blocks list, but the loop runs over the meal list,
			// so both lists must have the same length.
			menu_rapporto_blocchi = new double[menu_elenco_blocchi.length];

			// The menu cursor can be closed here, since every list has already been copied out.
			cursorMenuInDb.close();

			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "'  and pasto_id=" + menu_elenco_pasti[i] + " order by translated_text_nome asc", null);
				
				if (cursor != null && cursor.moveToNext())
				{
					// The ratio ends up 1 whenever blocks are missing, unparsable or non-positive,
					// which leaves the recipe quantities unscaled.
					double blocchiPrevisti = 0;
                    double blocchiPasto = cursor.getDouble(cursor.getColumnIndex("pasto_blocchi"));

					if(StaticUtility.isParsableToDouble(menu_elenco_blocchi[i]))
					{
						blocchiPrevisti = Double.parseDouble(menu_elenco_blocchi[i]);
						if(blocchiPrevisti > 0.0d && blocchiPasto > 0.0d)
						{
							menu_rapporto_blocchi[i] = blocchiPrevisti / blocchiPasto;
						} 
						else 
                        {
                            // When either block count is zero or negative, no ratio can be
                            // worked out, so the recipe is shown unscaled (ratio 1). The same
                            // holds when the planned value does not parse, and blocchiPrevisti
                            // then stays 0.
                            menu_rapporto_blocchi[i] = 1;
                        }
                    }
                    else
                        menu_rapporto_blocchi[i] = 1;
					
					View view;
					
					view = inflater.inflate(R.layout.list_item_pasto_vista_giorno, null);
					
					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);
					
					LinearLayout linearLayoutTestoPasto = (LinearLayout) view.findViewById(R.id.linearLayoutTestoPasto);
					
					CheckBox checkBoxSalvaElimina = (CheckBox) view.findViewById(R.id.checkBoxSalvaElimina);
					
					// For example, meal 12 with ratio 1.5, planned 3.0 and plan id 7 gives
					// "12|1.5|3.0|7". The text area and the checkbox carry the same tag.
					String tag = cursor.getString(cursor.getColumnIndex("_id")) + "|" + menu_rapporto_blocchi[i] + "|" + blocchiPrevisti + "|" + menu_elenco_id_pianificazione[i];
					
					linearLayoutTestoPasto.setTag(tag);
					checkBoxSalvaElimina.setTag(tag);

					// la spunta riflette se il singolo pasto risulta già mangiato
					if(verificaSalvataggioBlocchiGiorno(menu_elenco_id_pianificazione[i], menuRef.getDay(), menuRef.getMonth(), menuRef.getYear()) != null)
					{
						// The box is only ever set to checked here. Every other row keeps the
						// state of its freshly inflated layout.
						checkBoxSalvaElimina.setChecked(true);
					}
					
					
					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));
					linearLayoutVistaGiorno.addView(view);
					cursor.close();
				}
			}
		} 
		else
		{
			cursorMenuInDb.close();
			// A day with no menu row shows a short notice, and the list stays empty after the
			// clear above.
			CharSequence text = r.getString(R.string.testoNessunPastoDefinito);
			int duration = Toast.LENGTH_SHORT;
			if (toast == null)
			{
				toast = Toast.makeText(this, text, duration);
			}
			toast.show();
		}

		if (textViewGiornoVisualizzato == null)
		{
			textViewGiornoVisualizzato = (TextView) findViewById(R.id.textViewGiornoVisualizzato);
			// The one-element tag tells verificaMenuGiorno to take the date from MenuReferences
			// rather than from the tag.
			textViewGiornoVisualizzato.setTag(new int[1]);
		}
		
		// Date format 0 gives "weekday , day month year". Any other value gives "weekday , month
		// day , year".
		if(ur.getProfilo_formatoData() == 0)
		{
			textViewGiornoVisualizzato.setText(menuRef.getTextDayOfWeek() + " , " + menuRef.getDay() + " " + menuRef.getTextMonth() + " " + menuRef.getYear());
		}
		else
		{
			textViewGiornoVisualizzato.setText(menuRef.getTextDayOfWeek() + " , " + menuRef.getTextMonth() + " " + menuRef.getDay() + " , " + menuRef.getYear());
		}

	}

	/**
	 * Fills seven day columns, Monday to Sunday by their labels, for dates given by MenuReferences
	 * offsets 0 to 6. Each column is cleared, labelled "day-abbreviation", tagged with its date
	 * array for verificaMenuGiorno, and filled with compact read-only meal rows from that date's
	 * menu row. Unlike the day view, it works out no ratios and no eaten state.
	 */
	private void aggiornaGrigliaSettimana()//parte dalla tabella menu, non dai pasti pianificati
	{
		// Entries 0 to 2 of the returned array are day, month and year. The same array becomes the
		// label's tag.
		int[] giornoMeseAnnoLun = menuRef.getArrayGiornoMeseAnno(0);
		
		LinearLayout linearLayoutLun = (LinearLayout) findViewById(R.id.linearLayoutLun);
		linearLayoutLun.removeAllViews();
	
		LinearLayout linearLayoutMar = (LinearLayout) findViewById(R.id.linearLayoutMar);
		linearLayoutMar.removeAllViews();
		
		LinearLayout linearLayoutMer = (LinearLayout) findViewById(R.id.linearLayoutMer);
		linearLayoutMer.removeAllViews();
		
		LinearLayout linearLayoutGio = (LinearLayout) findViewById(R.id.linearLayoutGio);
		linearLayoutGio.removeAllViews();
		
		LinearLayout linearLayoutVen = (LinearLayout) findViewById(R.id.linearLayoutVen);
		linearLayoutVen.removeAllViews();
		
		LinearLayout linearLayoutSab = (LinearLayout) findViewById(R.id.linearLayoutSab);
		linearLayoutSab.removeAllViews();
		
		LinearLayout linearLayoutDom = (LinearLayout) findViewById(R.id.linearLayoutDom);
		linearLayoutDom.removeAllViews();

		DbInteraction databaseInteraction = DbInteraction.getDbInteraction(Menu.this);
		SQLiteDatabase db = databaseInteraction.getReadableDatabase();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView textViewLun = (TextView) findViewById(R.id.textViewLun);
		textViewLun.setText(giornoMeseAnnoLun[0] + "-" + r.getString(R.string.lun));
		// This array has more than one entry, so verificaMenuGiorno uses its own date instead of
		// the MenuReferences day.
		textViewLun.setTag(giornoMeseAnnoLun);
		
		String queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoLun[0] + " and menu_mese=" + giornoMeseAnnoLun[1] + " and menu_anno=" + giornoMeseAnnoLun[2];

		Cursor cursorMenuInDb = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			cursorMenuInDb.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");	
			
			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{

				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					// The compact row layout has no checkbox and no tag, so these rows cannot be
					// toggled or opened.
					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutLun.addView(view);
					cursor.close();
				}

			}
		}
		cursorMenuInDb.close();
		
		// Tuesday repeats the Monday steps with offset 1, using its own column, label and cursor.
		int[] giornoMeseAnnoMar = menuRef.getArrayGiornoMeseAnno(1);
		TextView textViewMar = (TextView) findViewById(R.id.textViewMar);
		
		textViewMar.setTag(giornoMeseAnnoMar);
		textViewMar.setText(giornoMeseAnnoMar[0] + "-" + r.getString(R.string.mar));
		
		queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoMar[0] + " and menu_mese=" + giornoMeseAnnoMar[1] + " and menu_anno=" + giornoMeseAnnoMar[2];

		Cursor cursorMenuInDb2 = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb2 != null && cursorMenuInDb2.getCount() > 0)
		{
			cursorMenuInDb2.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb2.getString(cursorMenuInDb2.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb2.getString(cursorMenuInDb2.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb2.getString(cursorMenuInDb2.getColumnIndex("menu_elenco_pasti")).split("\\|");	
			
			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutMar.addView(view);
				}
				cursor.close();
			}

		}
		cursorMenuInDb2.close();
		
		// Wednesday repeats the same steps with offset 2.
		int[] giornoMeseAnnoMer = menuRef.getArrayGiornoMeseAnno(2);
		TextView textViewMer = (TextView) findViewById(R.id.textViewMer);
		
		textViewMer.setTag(giornoMeseAnnoMer);
		textViewMer.setText(giornoMeseAnnoMer[0] + "-" + r.getString(R.string.mer));
		
		queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoMer[0] + " and menu_mese=" + giornoMeseAnnoMer[1] + " and menu_anno=" + giornoMeseAnnoMer[2];

		cursorMenuInDb = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			cursorMenuInDb.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");	
			
			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutMer.addView(view);
					cursor.close();
				}

			}
		}
		cursorMenuInDb.close();
		
		// Thursday repeats the same steps with offset 3.
		int[] giornoMeseAnnoGio = menuRef.getArrayGiornoMeseAnno(3);
		TextView textViewGio = (TextView) findViewById(R.id.textViewGio);
		
		textViewGio.setTag(giornoMeseAnnoGio);
		textViewGio.setText(giornoMeseAnnoGio[0] + "-" + r.getString(R.string.gio));
		
		queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoGio[0] + " and menu_mese=" + giornoMeseAnnoGio[1] + " and menu_anno=" + giornoMeseAnnoGio[2];

		cursorMenuInDb = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			cursorMenuInDb.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");

			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutGio.addView(view);
					cursor.close();
				}
			}
		}
		cursorMenuInDb.close();
		
		// Friday repeats the same steps with offset 4.
		int[] giornoMeseAnnoVen = menuRef.getArrayGiornoMeseAnno(4);
		TextView textViewVen = (TextView) findViewById(R.id.textViewVen);
		
		textViewVen.setTag(giornoMeseAnnoVen);
		textViewVen.setText(giornoMeseAnnoVen[0] + "-" + r.getString(R.string.ven));
		
		queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoVen[0] + " and menu_mese=" + giornoMeseAnnoVen[1] + " and menu_anno=" + giornoMeseAnnoVen[2];

		cursorMenuInDb = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			cursorMenuInDb.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");

			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutVen.addView(view);
					cursor.close();
				}
			}
		}
		cursorMenuInDb.close();
		
		// Saturday repeats the same steps with offset 5.
		int[] giornoMeseAnnoSab = menuRef.getArrayGiornoMeseAnno(5);
		TextView textViewSab = (TextView) findViewById(R.id.textViewSab);
		
		textViewSab.setTag(giornoMeseAnnoSab);
		textViewSab.setText(giornoMeseAnnoSab[0] + "-" + r.getString(R.string.sab));
		
		queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoSab[0] + " and menu_mese=" + giornoMeseAnnoSab[1] + " and menu_anno=" + giornoMeseAnnoSab[2];

		cursorMenuInDb = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			cursorMenuInDb.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");

			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutSab.addView(view);
					cursor.close();
				}
			}
		}
		cursorMenuInDb.close();
		
		// Sunday repeats the same steps with offset 6, after which the week header is set.
		int[] giornoMeseAnnoDom = menuRef.getArrayGiornoMeseAnno(6);
		TextView textViewDom = (TextView) findViewById(R.id.textViewDom);
		
		textViewDom.setTag(giornoMeseAnnoDom);
		textViewDom.setText(giornoMeseAnnoDom[0] + "-" + r.getString(R.string.dom));
		
		queryRicerca = "select * from menu where menu_giorno=" + giornoMeseAnnoDom[0] + " and menu_mese=" + giornoMeseAnnoDom[1] + " and menu_anno=" + giornoMeseAnnoDom[2];

		cursorMenuInDb = db.rawQuery(queryRicerca, null);

		if (cursorMenuInDb != null && cursorMenuInDb.getCount() > 0)
		{
			cursorMenuInDb.moveToNext();
			
			String[] menu_elenco_ore = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_ore")).split("\\|");
			String[] menu_elenco_minuti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_minuti")).split("\\|");
			String[] menu_elenco_pasti = cursorMenuInDb.getString(cursorMenuInDb.getColumnIndex("menu_elenco_pasti")).split("\\|");

			for (int i = 0; i < menu_elenco_pasti.length; i++)
			{
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and pasto_id=" + menu_elenco_pasti[i] + "  order by translated_text_nome asc", null);

				if (cursor != null && cursor.moveToNext())
				{
					View view;

					view = inflater.inflate(R.layout.list_item_pasto_giorno, null);

					TextView textViewOrario = (TextView) view.findViewById(R.id.textViewQuantitaMenu);
					TextView textViewDescPasto = (TextView) view.findViewById(R.id.textViewNomeIngredienteMenu);

					textViewOrario.setText(StaticUtility.padZeroLeft(menu_elenco_ore[i], 2) + ":" + StaticUtility.padZeroLeft(menu_elenco_minuti[i],2));

					textViewDescPasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));

					linearLayoutDom.addView(view);
					cursor.close();
				}
			}
		}
		cursorMenuInDb.close();
		
		if (textViewSettimanaVisualizzata == null)
		{
			textViewSettimanaVisualizzata = (TextView) Menu.this.findViewById(R.id.textViewSettimanaVisualizzata);
			textViewSettimanaVisualizzata.setTag(new int[1]);
		}

		// The header combines the month name, the localized word for week and MenuReferences' week
		// number.
		textViewSettimanaVisualizzata.setText(menuRef.getTextMonth() + " , " + r.getString(R.string.settimana) + " " + menuRef.getWeek());
	}
	
	/**
	 * Fills a six-row month grid of 42 cells. The cell in row r and column i has index i + 7r, so
	 * row 3, column 2 is index 16. Each cell gets the day number from getGiornoInGriglia, a
	 * highlight when its index equals indexGiornoSelezionato, a container background chosen by
	 * entry 3 of its date array, and the full array as its tag for verificaMenuGiorno.
	 */
	private void aggiornaGrigliaMese() 
	{
		View[] viewGiorni = new View[42];

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.linearLayoutRiga1M);

		int i;
		// The bounds come from the row's child count, so each row must hold at most seven cells to
		// stay inside its own index range.
		for(i = 0; i < viewGroup.getChildCount(); i++) 
		{
			LinearLayout linearLayoutContainerTextView = (LinearLayout) viewGroup.getChildAt(i);

			TextView textView = (TextView) linearLayoutContainerTextView.getChildAt(0);

			textView.setText("" + menuRef.getGiornoInGriglia(i));

			if(i == indexGiornoSelezionato)
			{
				textView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				textView.setBackgroundColor(Color.BLACK);
			}

			// Entry 3 equal to 1 selects the gradient container, and any other value selects the
			// grey calendar background.
			if(menuRef.getArrayGiornoMeseAnno(i)[3] == 1)
			{
				linearLayoutContainerTextView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				linearLayoutContainerTextView.setBackgroundColor(r.getColor(R.color.GrigioSfondoCalendar));
			}

			textView.setTag(menuRef.getArrayGiornoMeseAnno(i));
			
			viewGiorni[i] = textView;
		}

		// Row 2 uses indices 7 to 13.
		viewGroup = (ViewGroup) findViewById(R.id.linearLayoutRiga2M);

		for(i = 0; i < viewGroup.getChildCount(); i++)
		{
			LinearLayout linearLayoutContainerTextView = (LinearLayout) viewGroup.getChildAt(i);

			TextView textView = (TextView) linearLayoutContainerTextView.getChildAt(0);

			textView.setText("" + menuRef.getGiornoInGriglia(i + 7));

			if((i + 7) == indexGiornoSelezionato)
			{
				textView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				textView.setBackgroundColor(Color.BLACK);
			}

			if(menuRef.getArrayGiornoMeseAnno(i + 7)[3] == 1)
			{
				linearLayoutContainerTextView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				linearLayoutContainerTextView.setBackgroundColor(r.getColor(R.color.GrigioSfondoCalendar));
			}

			textView.setTag(menuRef.getArrayGiornoMeseAnno(i + 7));
			
			viewGiorni[i + 7] = textView;
		}

		// Row 3 uses indices 14 to 20.
		viewGroup = (ViewGroup) findViewById(R.id.linearLayoutRiga3M);

		for(i = 0; i < viewGroup.getChildCount(); i++) 
		{
			LinearLayout linearLayoutContainerTextView = (LinearLayout) viewGroup.getChildAt(i);

			TextView textView = (TextView) linearLayoutContainerTextView.getChildAt(0);

			textView.setText("" + menuRef.getGiornoInGriglia(i + 14));

			if((i + 14) == indexGiornoSelezionato)
			{
				textView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			} 
			else
			{
				textView.setBackgroundColor(Color.BLACK);
			}

			if(menuRef.getArrayGiornoMeseAnno(i + 14)[3] == 1) 
			{
				linearLayoutContainerTextView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				linearLayoutContainerTextView.setBackgroundColor(r.getColor(R.color.GrigioSfondoCalendar));
			}

			textView.setTag(menuRef.getArrayGiornoMeseAnno(i + 14));

			viewGiorni[i + 14] = textView;
		}

		// Row 4 uses indices 21 to 27.
		viewGroup = (ViewGroup) findViewById(R.id.linearLayoutRiga4M);

		for(i = 0; i < viewGroup.getChildCount(); i++) 
		{
			LinearLayout linearLayoutContainerTextView = (LinearLayout) viewGroup.getChildAt(i);

			TextView textView = (TextView) linearLayoutContainerTextView.getChildAt(0);

			textView.setText("" + menuRef.getGiornoInGriglia(i + 21));

			if((i + 21) == indexGiornoSelezionato) 
			{
				textView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				textView.setBackgroundColor(Color.BLACK);
			}

			if(menuRef.getArrayGiornoMeseAnno(i + 21)[3] == 1) 
			{
				linearLayoutContainerTextView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				linearLayoutContainerTextView.setBackgroundColor(r.getColor(R.color.GrigioSfondoCalendar));
			}

			textView.setTag(menuRef.getArrayGiornoMeseAnno(i + 21));

			viewGiorni[i + 21] = textView;
		}

		// Row 5 uses indices 28 to 34.
		viewGroup = (ViewGroup) findViewById(R.id.linearLayoutRiga5M);

		for(i = 0; i < viewGroup.getChildCount(); i++)
		{
			LinearLayout linearLayoutContainerTextView = (LinearLayout) viewGroup.getChildAt(i);

			TextView textView = (TextView) linearLayoutContainerTextView.getChildAt(0);

			textView.setText("" + menuRef.getGiornoInGriglia(i + 28));

			if((i + 28) == indexGiornoSelezionato)
			{
				textView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				textView.setBackgroundColor(Color.BLACK);
			}

			if(menuRef.getArrayGiornoMeseAnno(i + 28)[3] == 1)
			{
				linearLayoutContainerTextView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				linearLayoutContainerTextView.setBackgroundColor(r.getColor(R.color.GrigioSfondoCalendar));
			}

			textView.setTag(menuRef.getArrayGiornoMeseAnno(i + 28));

			viewGiorni[i + 28] = textView;
		}

		// Row 6 uses indices 35 to 41, the last slots of viewGiorni.
		viewGroup = (ViewGroup) findViewById(R.id.linearLayoutRiga6M);
		for(i = 0; i < viewGroup.getChildCount(); i++)
		{
			LinearLayout linearLayoutContainerTextView = (LinearLayout) viewGroup.getChildAt(i);

			TextView textView = (TextView) linearLayoutContainerTextView.getChildAt(0);

			textView.setText("" + menuRef.getGiornoInGriglia(i + 35));

			if((i + 35) == indexGiornoSelezionato)
			{
				textView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				textView.setBackgroundColor(Color.BLACK);
			}

			if(menuRef.getArrayGiornoMeseAnno(i + 35)[3] == 1)
			{
				linearLayoutContainerTextView.setBackgroundDrawable(r.getDrawable(R.drawable.gradient_sfondo_text_view));
			}
			else
			{
				linearLayoutContainerTextView.setBackgroundColor(r.getColor(R.color.GrigioSfondoCalendar));
			}

			textView.setTag(menuRef.getArrayGiornoMeseAnno(i + 35));

			viewGiorni[i + 35] = textView;
		}

		if (textViewMeseVisualizzato == null)
		{
			textViewMeseVisualizzato = (TextView) Menu.this.findViewById(R.id.textViewMeseVisualizzato);
			textViewMeseVisualizzato.setTag(new int[1]);
		}
		
		// Format 0 shows the month name and year. Otherwise the month is shown as a plain number
		// after the year and a dash, such as month 3 appearing as year-3.
		if(ur.getProfilo_formatoData() == 0)
		{
			textViewMeseVisualizzato.setText(menuRef.getTextMonth() + " " + menuRef.getYear());
		}
		else
		{
			textViewMeseVisualizzato.setText("" + menuRef.getYear() + "-" + menuRef.getMonth());
		}
	}// aggiornaGrigliaMese
	
	/**
	 * Clears the month highlight, moves MenuReferences one period forward, whose size was set by
	 * setPeriodo, and redraws the shown grid.
	 */
	public void incrementaPeriodo()
	{
		indexGiornoSelezionato = -1;
        menuRef.incrementaPeriodo();
		aggiornaGrigliaPeriodo();
	}
	
	/**
	 * Mirrors incrementaPeriodo, moving one period back.
	 */
	public void decrementaPeriodo()
	{
		indexGiornoSelezionato = -1;
        menuRef.decrementaPeriodo();
		aggiornaGrigliaPeriodo();
	}
	
	/**
	 * Picks the help text for the shown calendar view. Child 3 sets no message, but its toolbar
	 * holds only Back, so Info is not offered there.
	 */
	public void InstructionsDialog()
	{
	    AlertDialog.Builder ad = new AlertDialog.Builder(this);
	    ad.setIcon(R.drawable.ic_menu_info);
	    ad.setTitle(getString(R.string.testoMenuIstruzioni));
	    
		switch(viewFlipperActualChild)
		{
			case 0:
			    ad.setMessage(getResources().getString(R.string.contextInfoMenuVistaGiorno));
				break;
			case 1:
			    ad.setMessage(getResources().getString(R.string.contextInfoMenuVistaSettimana));
				break;
			case 2:
			    ad.setMessage(getResources().getString(R.string.contextInfoMenuVistaMese));
				break;
			default:
				break;
		}

	    ad.show();  
	}// InstructionsDialog
		
	/**
	 * Opens the shopping-list screen for the date range chosen in the custom dialog. It uses
	 * startActivity, so returning from it does not reach onActivityResult.
	 */
	public void generaListaSpesa(String dallaData, String allaData)
	{
		Intent target = new Intent(Menu.this, Liste_Spesa_Aggiungi_Modifica.class);
		target.putExtra("DALLA_DATA", dallaData);
		target.putExtra("ALLA_DATA", allaData);
		target.putExtra("VISTA_SUPERMERCATO", true);
			
		startActivity(target);
	}

	@Override
	public Dialog onCreateDialog(int id) 
	{
		// With showDialog, the Activity keeps the created dialog for later calls with the same id.
		// The field therefore keeps pointing at the builder whose dates the cached dialog edits.
		customBuilder = new CustomDialog.Builder(Menu.this);
		customBuilder
				.setTitle(getString(R.string.testoGeneraListaSpesa))
				.setPositiveButton(positiveButtonText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The dates are read when the button is pressed, after the user
								// has changed them in the dialog.
								generaListaSpesa(customBuilder.getDallaData(), customBuilder.getAllaData());
							}
						});
	
		return customBuilder.create();
	}
	
	/**
	 * Dispatches toolbar taps on their string tags, and views without a tag are ignored. Back
	 * restores the saved calendar child and its period. The calendar icon cycles the view through
	 * gotoNextView. Each flip starts the fade-out, whose end handler redraws the grid.
	 */
	@Override
	public void onClick(View clickedView)
	{
		Object clickedViewTag = clickedView.getTag();
		
		if(clickedViewTag != null)
		{
			String clickedViewName = clickedViewTag.toString();
			
			if(clickedViewName.equals("Spesa"))
			{
				// Id 0 reaches onCreateDialog, which ignores the id.
				showDialog(0);
			}
			else if(clickedViewName.equals("Info"))
			{
				InstructionsDialog();
			}
			else if(clickedViewName.equals("Previous"))
			{
				decrementaPeriodo();
			}
			else if(clickedViewName.equals("Next"))
			{
				incrementaPeriodo();
			}
			else if(clickedViewName.equals("Back"))
			{
				viewFlipperActualChild = viewFlipperPrecCalendar;
				viewFlipper.setDisplayedChild(viewFlipperActualChild);

                // The MenuReferences period is reset to the restored calendar child, so that
                // Previous and Next step by that view's unit again.
                menuRef.setPeriodo(viewFlipperActualChild);
				rebuildOptionsMenu();
			}
			else if(clickedViewName.equals("Calendar31") || clickedViewName.equals("Calendar7") || clickedViewName.equals("Calendar1"))
			{
				gotoNextView();
			}
		}
	}
	
	/**
	 * Removes every child first, because each toolbar image can belong to only one parent at a
	 * time. The calendar icon shown matches the current view, and the detail child gets only Back.
	 */
	public void rebuildOptionsMenu() 
	{
		linearLayoutOptionsPagina.removeAllViews();

		switch(viewFlipperActualChild) 
		{
			case 0:
				linearLayoutOptionsPagina.addView(previous);
				linearLayoutOptionsPagina.addView(calendar1);
				linearLayoutOptionsPagina.addView(next);
				linearLayoutOptionsPagina.addView(spesa);
				linearLayoutOptionsPagina.addView(info);
				break;
			case 1:
				linearLayoutOptionsPagina.addView(previous);
				linearLayoutOptionsPagina.addView(calendar7);
				linearLayoutOptionsPagina.addView(next);
				linearLayoutOptionsPagina.addView(spesa);
				linearLayoutOptionsPagina.addView(info);
				break;
			case 2:
				linearLayoutOptionsPagina.addView(previous);
				linearLayoutOptionsPagina.addView(calendar31);
				linearLayoutOptionsPagina.addView(next);
				linearLayoutOptionsPagina.addView(spesa);
				linearLayoutOptionsPagina.addView(info);
				break;
			case 3:
				linearLayoutOptionsPagina.addView(back);
				break;
			default:
				break;
		}
	}// rebuildOptionsMenu
	
	/**
	 * Only the positive answer of the "no menu for this day" dialog acts. It opens the planning
	 * wizard for the date stored by verificaMenuGiorno, and the negative button falls through to
	 * default.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				Intent target = new Intent(Menu.this, Pianificazione_Giorno_Wizard.class);
				target.putExtra("GIORNO_SELEZIONATO", giornoSelezionato);
				target.putExtra("MESE_SELEZIONATO", meseSelezionato);
				target.putExtra("ANNO_SELEZIONATO", annoSelezionato);
				startActivityForResult(target, 1);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Request and result codes are ignored, so any return from planning refreshes MenuReferences
	 * and redraws the shown grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		menuRef.aggiornaValori();
		aggiornaGrigliaPeriodo();
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		
	}

	/**
	 * Runs when the fade-out of the previous child ends. For the detail child, it loads the
	 * selected meal's pipe-separated ingredient ids and quantities, which share positions, and
	 * looks up each ingredient in the profile language. Numeric quantities are multiplied by the
	 * stored ratio, so 120 at ratio 1.5 shows "180" plus the weight unit. Non-numeric quantities
	 * are shown unscaled. Every child then gets a fresh MenuReferences and grid redraw, and that
	 * redraw does nothing for child 3.
	 */
	@SuppressLint("InflateParams") @Override
	public void onAnimationEnd(Animation animation) 
	{
		switch(viewFlipperActualChild) 
		{
			case 3:
				LinearLayout linearLayoutVistaIngredienti = (LinearLayout) findViewById(R.id.linearLayoutVistaIngredientiPastoGiorno);
				// The previous meal's ingredients are cleared before the new list is added.
				linearLayoutVistaIngredienti.removeAllViews();

				DbInteraction databaseInteraction = DbInteraction.getDbInteraction(Menu.this);
				SQLiteDatabase db = databaseInteraction.getReadableDatabase();
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				String[] elencoIngredientiPasto;
				String[] elencoQuantita;
				
				Cursor cursor = db.rawQuery("select pasto_id as _id,translated_text_nome as pasto_nome,pasto_elenco_ingredienti,pasto_elenco_quantita,pasto_blocchi from pasti inner join pasti_traduzioni on pasti.pasto_id=pasti_traduzioni.pasti_traduzioni_id where language_code='" + ur.profilo_languageCode + "'  and pasto_id=" + idPastoSelezionato + " order by translated_text_nome asc", null);
				
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToNext();
					elencoIngredientiPasto = cursor.getString(cursor.getColumnIndex("pasto_elenco_ingredienti")).split("\\|");
					elencoQuantita = cursor.getString(cursor.getColumnIndex("pasto_elenco_quantita")).split("\\|");
					// The meal cursor is closed once both lists have been copied out.
					cursor.close();
					
					for(int i = 0; i < elencoIngredientiPasto.length; i++)
					{
						Cursor cursorDatiIngrediente = db.rawQuery("select alimento_id as _id,translated_text as alimento_descrizione,alimento_proteine,alimento_carboidrati,alimento_grassi,alimento_indice_glicemico,alimento_zona from alimenti inner join alimenti_traduzioni on alimenti.alimento_id=alimenti_traduzioni.alimenti_traduzioni_id where language_code='" + ur.profilo_languageCode + "' and alimento_id=" + elencoIngredientiPasto[i] + " order by translated_text asc", null);

						// Ingredients with no translation row in the profile language are skipped,
						// and their quantity is left unused.
						if (cursorDatiIngrediente != null && cursorDatiIngrediente.moveToNext())
						{
							View viewListItem = inflater.inflate(R.layout.list_item_ingrediente_pasto_menu, null);
							
							TextView textViewQuantita = (TextView) viewListItem.findViewById(R.id.textViewQuantitaMenu);
							TextView textViewNomeIngrediente = (TextView) viewListItem.findViewById(R.id.textViewNomeIngredienteMenu);

							if(StaticUtility.isParsableToDouble(elencoQuantita[i]))
							{
								double quantitaAggiornata = Double.parseDouble(elencoQuantita[i]) * rapportoPastoSelezionato;
								textViewQuantita.setText(df.format(quantitaAggiornata) + " " + ur.getUdmPesoCibo());
							}
							else 
							{
								textViewQuantita.setText(elencoQuantita[i]);
							}

							textViewNomeIngrediente.setText(cursorDatiIngrediente.getString(cursorDatiIngrediente.getColumnIndex("alimento_descrizione")));

							linearLayoutVistaIngredienti.addView(viewListItem);
							cursorDatiIngrediente.close();
						}
					}// for
				}
				
			// The toolbar switches to Back only after the fade finishes, and this happens even
			// when the meal was not found.
			rebuildOptionsMenu();
			break;
			
			default: 
				break;
		}
		menuRef.aggiornaValori();
		this.aggiornaGrigliaPeriodo();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		
	}
	
	/**
	 * Cycles the calendar views day, week, month and back to day. The calendar icons appear only
	 * on children 0 to 2, so the detail child is not reached from here by the toolbar. The grid
	 * for the new child is redrawn in onAnimationEnd once the fade-out ends, not in this method.
	 */
	public void gotoNextView() 
	{
		switch(viewFlipperActualChild) 
		{
			case 0:
				viewFlipperActualChild = 1;
				break;
			case 1:
				viewFlipperActualChild = 2;
				break;
			case 2:
				viewFlipperActualChild = 0;
				break;
			default:
				break;
		}
		viewFlipper.setDisplayedChild(viewFlipperActualChild);

        // The period follows the new child, so Previous and Next then move by a day, a week or a
        // month to match the shown view.
        menuRef.setPeriodo(viewFlipperActualChild);
		rebuildOptionsMenu();
	}
}
