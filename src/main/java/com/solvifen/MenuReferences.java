/*
 * Tracks a navigated date for a day, week or month view of meal menus and builds the grid of dates
 * that view shows. A single Calendar, refCalendar, is moved by incrementaPeriodo,
 * decrementaPeriodo and setAnnoMese, and the anno/mese/giorno/settimana fields are re-read from it
 * after each move. The week and month refreshes fill giorniGriglia and dateGiorniGriglia, build
 * the SQL condition in filtroWhere, then query the menu table and flag every grid cell whose day,
 * month and year match a row. Callers change periodo with setPeriodo and then call aggiornaValori,
 * since setPeriodo alone rebuilds nothing.
 */
package com.solvifen;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class MenuReferences {
	private static final String TAG = "ModelloPastiMese";
	
	/**
	 * Used both to open the database helper and to read the day and month name string resources.
	 */
	Context context;
	
	/**
	 * Riferimento al calendario in uso, quello con cui navigo tra i giorni
	 */
	private Calendar refCalendar;
	
	/**
	 * anno mese giorno secondo il calendario impostato
	 */
	private int anno;
	/**
	 * Calendar's 0-based month (January is 0); getMonth adds 1, and the grids store month+1.
	 */
	private int mese;
	private int giorno;
	/**
	 * WEEK_OF_YEAR follows Calendar's locale rules, not the Monday start used by the grids.
	 */
	private int settimana;
	
	/**
	 * Today's values, captured once in the constructor and never changed by navigation;
	 * meseAttuale stays 0-based.
	 */
	private int annoAttuale;
	private int meseAttuale;
	private int settimanaAttuale;
	private int giornoAttuale;
	
	/**
	 * Condition text appended straight after "where" in ricercaMenuDatabase; each week or month
	 * refresh rewrites it, and it starts with a space so the keyword and the condition stay apart.
	 */
	String filtroWhere = "";

	/**
	 * Array contente i giorni della griglia in scena
	 */
	private int[] giorniGriglia;
	
	/**
	 * One row per grid cell, in the same order as giorniGriglia; column 1 holds the 1-based month
	 * so it compares directly with menu_mese.
	 */
	private int[][] dateGiorniGriglia;
	
	/**
	 * Any value other than 0, 1 or 2 makes the navigation and refresh switches do nothing.
	 */
	private int periodo = 0; //giorno settimana mese
	
	/**
	 * Indice di quello che rappresenta oggi
	 */
	private int indexGiornoMeseAttuale;
	
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            break;
	        }
	    }
	};
	
	/**
	 * Starts at today, so the navigated fields and the today fields begin equal. periodo is still
	 * 0 here, so aggiornaValori only syncs the fields; the grid arrays stay null until a week or
	 * month refresh runs, which getGiornoInGriglia and getArrayGiornoMeseAnno need first.
	 */
	public MenuReferences(Context c){
		this.refCalendar = Calendar.getInstance();
		this.context = c;
		this.anno = refCalendar.get(Calendar.YEAR);
		this.mese = refCalendar.get(Calendar.MONTH);
		this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
		this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
		this.meseAttuale = mese;
		this.annoAttuale = anno;
		this.settimanaAttuale = settimana;
		this.giornoAttuale = giorno;
		aggiornaValori();
	}
	
	/**
	 * Ricerco i menu nel database e segno i giorni della griglia che ne hanno uno
	 */
	private void ricercaMenuDatabase(){
		DbInteraction dbConn = DbInteraction.getDbInteraction(this.context);
		SQLiteDatabase db = dbConn.getReadableDatabase();
		
		// filtroWhere must already hold a condition from a grid refresh. The query narrows by
		// month, and by day for spill-over cells, but not by year; the year is compared against
		// each cell in the loop below.
		Cursor cursorMenuInDb = db.rawQuery("select menu_giorno,menu_mese," +
				"menu_anno from menu where"+filtroWhere,null);
	 
	    // per ogni menu trovato marco il giorno corrispondente nella griglia
	    while (cursorMenuInDb != null && cursorMenuInDb.moveToNext()) {
	    	int giorno = cursorMenuInDb.getInt(cursorMenuInDb.getColumnIndex("menu_giorno"));
	    	int mese = cursorMenuInDb.getInt(cursorMenuInDb.getColumnIndex("menu_mese"));
	    	int anno = cursorMenuInDb.getInt(cursorMenuInDb.getColumnIndex("menu_anno"));
	    	
	    	// Every cell is compared on day, 1-based month and year. Flags are only set here,
	    	// never cleared, so the refreshes reset column 3 to 0 before querying.
	    	for (int i = 0; i < dateGiorniGriglia.length; i++) {
	    		if(dateGiorniGriglia[i][0] == giorno &&
	    			dateGiorniGriglia[i][1] == mese &&
	    			dateGiorniGriglia[i][2] == anno){
	    			dateGiorniGriglia[i][3] = 1;
	    		}
			}
	    }
	    cursorMenuInDb.close();
	}
	
	/**
	 * Day number only; the index runs 0..6 in week view and 0..41 in month view.
	 */
	public int getGiornoInGriglia(int indexGiorno){
		return giorniGriglia[indexGiorno];
	}
	
	/**
	 * Snapshot di un giorno della griglia
	 * e informazioni
	 * @param indexGiorno l'indice nella griglia
	 * @return array con [giorno,mese,anno,0/1 c'è menu]
	 */
	public int[] getArrayGiornoMeseAnno(int indexGiorno){
		// Returns a fresh array, so changing it leaves the grid untouched.
		return new int[]{dateGiorniGriglia[indexGiorno][0],dateGiorniGriglia[indexGiorno][1],
				dateGiorniGriglia[indexGiorno][2],dateGiorniGriglia[indexGiorno][3]};
	}
	
	public int getYear(){
		return anno;
	}
	
	/**
	 * Converts to 1-based, e.g. Calendar's March (2) returns 3.
	 */
	public int getMonth(){
		return mese + 1;
	}
	
	public int getDay(){
		return giorno;
	}
	
	public int getWeek(){
		return settimana;
	}
	
	public int getGiornoAttuale(){
		return giornoAttuale;
	}
	
	/**
	 * Unlike getMonth, this returns the 0-based Calendar month.
	 */
	public int getMeseAttuale(){
		return meseAttuale;
	}
	
	public int getAnnoAttuale(){
		return annoAttuale;
	}
	
	/**
	 * Written only when a rebuilt cell matches today's day and month, so otherwise it keeps its
	 * earlier value.
	 */
	public int getIndexGiornoAttuale(){
		return indexGiornoMeseAttuale;
	}
	
	/**
	 * Scorri in avanti il periodo di selezione
	 * dei menu
	 */
	public void incrementaPeriodo(){
		// Day mode only re-reads the fields; week and month mode also rebuild the grid and query
		// the menus again.
		switch (periodo) {
		case 0://Giorno
			this.refCalendar.add(Calendar.DAY_OF_MONTH, 1);
			this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
			this.mese = refCalendar.get(Calendar.MONTH);
			this.anno = refCalendar.get(Calendar.YEAR);
			this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
			break;
		case 1://Settimana
			this.refCalendar.add(Calendar.DAY_OF_MONTH, 7);
			this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
			this.mese = refCalendar.get(Calendar.MONTH);
			this.anno = refCalendar.get(Calendar.YEAR);
			this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
			aggiornaValoriGrigliaSettimana();
			break;
		case 2://Mese
			// Calendar.add keeps the day within the new month, e.g. the 31st moving into a 30-day
			// month lands on the 30th.
			this.refCalendar.add(Calendar.MONTH, 1);
			this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
			this.mese = refCalendar.get(Calendar.MONTH);
			this.anno = refCalendar.get(Calendar.YEAR);
			this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
			aggiornaValoriGrigliaMese();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scorri indietro il periodo di selezione dei menu
	 */
	public void decrementaPeriodo(){
		switch (periodo) {
		case 0://Giorno
			this.refCalendar.add(Calendar.DAY_OF_MONTH, -1);
			this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
			this.mese = refCalendar.get(Calendar.MONTH);
			this.anno = refCalendar.get(Calendar.YEAR);
			this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
			break;
		case 1://Settimana
			// Going back one week equals going back seven days, mirroring the +7 days of
			// incrementaPeriodo.
			this.refCalendar.add(Calendar.WEEK_OF_YEAR, -1);
			this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
			this.mese = refCalendar.get(Calendar.MONTH);
			this.anno = refCalendar.get(Calendar.YEAR);
			this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
			break;
		case 2://Mese
			this.refCalendar.add(Calendar.MONTH, -1);
			this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
			this.mese = refCalendar.get(Calendar.MONTH);
			this.anno = refCalendar.get(Calendar.YEAR);
			this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
			break;
		default:
			break;
		}
		// Rebuilds whichever grid the current periodo needs after moving back.
		aggiornaValori();
	}
	
	/**
	 * Aggiornamento accorpato
	 */
	public void aggiornaValori(){
		switch (periodo) {
		case 0://Giorno
			aggiornaValoriGrigliaGiorno();
			break;
		case 1://Settimana
			aggiornaValoriGrigliaSettimana();
			break;
		case 2://Mese
			aggiornaValoriGrigliaMese();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Allineo giorno, mese, anno e settimana al calendario di riferimento
	 */
	public void aggiornaValoriGrigliaGiorno() {
		this.giorno = refCalendar.get(Calendar.DAY_OF_MONTH);
		this.mese = refCalendar.get(Calendar.MONTH);
		this.anno = refCalendar.get(Calendar.YEAR);
		this.settimana = refCalendar.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * Riempio la griglia con i giorni della settimana, a partire dal lunedì
	 */
	public void aggiornaValoriGrigliaSettimana() {
		// The arrays are reallocated only when they are null or hold the 42-cell month grid;
		// otherwise the same arrays are overwritten.
		if(this.giorniGriglia==null || this.giorniGriglia.length != 7){
			this.giorniGriglia = new int[7];
			this.dateGiorniGriglia = new int[7][3+1];
		}
		int i;
		int dayBack = 0;
		// The base month is read before the calendar is moved back to Monday, so it is the
		// navigated month.
		filtroWhere = " menu_mese="+(refCalendar.get(Calendar.MONTH)+1);
		// dayBack is the distance back to Monday, so the week runs Monday to Sunday; e.g. Thursday
		// gives 3 and Sunday gives 6.
		switch (refCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY: dayBack = 6;break;
			case Calendar.MONDAY: dayBack = 0;break;
			case Calendar.TUESDAY: dayBack = 1;break;
			case Calendar.WEDNESDAY: dayBack = 2;break;
			case Calendar.THURSDAY: dayBack = 3;break;
			case Calendar.FRIDAY: dayBack = 4;break;
			case Calendar.SATURDAY: dayBack = 5;break;
			default: dayBack = 0;break;
		}
		refCalendar.add(Calendar.DAY_OF_MONTH, dayBack * -1);
		
		// The loop leaves refCalendar one day past the last cell; the sets after it return the
		// calendar to the navigated date, which getTextDayOfWeek and later moves rely on.
		for (i = 0; i < 7; i++) {
			this.giorniGriglia[i] = refCalendar.get(Calendar.DAY_OF_MONTH);
			dateGiorniGriglia[i][0] = refCalendar.get(Calendar.DAY_OF_MONTH);
			dateGiorniGriglia[i][1] = refCalendar.get(Calendar.MONTH)+1;
			dateGiorniGriglia[i][2] = refCalendar.get(Calendar.YEAR);
			dateGiorniGriglia[i][3] = 0;
			
			// Today is matched by day and 0-based month only.
			if(refCalendar.get(Calendar.DAY_OF_MONTH) == this.giornoAttuale
					&& refCalendar.get(Calendar.MONTH) == this.meseAttuale)
				this.indexGiornoMeseAttuale = i;
			// Cells outside the shown month (mese) are added as explicit month and day pairs,
			// so days spilling over from a neighbouring month can still be flagged.
			if(refCalendar.get(Calendar.MONTH) != this.mese)
				filtroWhere += " or (menu_mese="+(refCalendar.get(Calendar.MONTH)+1)+
					" and menu_giorno="+(refCalendar.get(Calendar.DAY_OF_MONTH))+")";
			refCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Riporto alla data attuale del mese
		refCalendar.set(Calendar.MONTH, this.mese);
		refCalendar.set(Calendar.DAY_OF_MONTH, this.giorno);
		refCalendar.set(Calendar.YEAR, this.anno);
		
		//Interrogo il database dei menu
		ricercaMenuDatabase();
	}
	
	public void aggiornaValoriGrigliaMese() {
		// 42 cells cover six Monday-start weeks, enough for any month: at most 6 leading days plus
		// 31 days is 37.
		if(this.giorniGriglia==null || this.giorniGriglia.length != 42){
			this.giorniGriglia = new int[6*7];
			this.dateGiorniGriglia = new int[6*7][3+1];
		}
		int i;
		int dayBack = 0;
		filtroWhere = " menu_mese="+(refCalendar.get(Calendar.MONTH)+1);
		// The grid is anchored on the 1st; the navigated day is put back after the loop.
		refCalendar.set(Calendar.DAY_OF_MONTH, 1);
		switch (refCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY: dayBack = 6;break;
			case Calendar.MONDAY: dayBack = 0;break;
			case Calendar.TUESDAY: dayBack = 1;break;
			case Calendar.WEDNESDAY: dayBack = 2;break;
			case Calendar.THURSDAY: dayBack = 3;break;
			case Calendar.FRIDAY: dayBack = 4;break;
			case Calendar.SATURDAY: dayBack = 5;break;
			default: dayBack = 0;break;
		}
		// Example: if the 1st is a Wednesday, dayBack is 2 and the first cell is the Monday two
		// days earlier, in the previous month; those cells and the trailing next-month cells are
		// the ones added to filtroWhere below.
		refCalendar.add(Calendar.DAY_OF_MONTH, dayBack * -1);
		
		for (i = 0; i < 6*7; i++) {
			this.giorniGriglia[i] = refCalendar.get(Calendar.DAY_OF_MONTH);
			dateGiorniGriglia[i][0] = refCalendar.get(Calendar.DAY_OF_MONTH);
			dateGiorniGriglia[i][1] = refCalendar.get(Calendar.MONTH)+1;
			dateGiorniGriglia[i][2] = refCalendar.get(Calendar.YEAR);
			dateGiorniGriglia[i][3] = 0;
			
			if(refCalendar.get(Calendar.DAY_OF_MONTH) == this.giornoAttuale
					&& refCalendar.get(Calendar.MONTH) == this.meseAttuale)
				this.indexGiornoMeseAttuale = i;
			if(refCalendar.get(Calendar.MONTH) != this.mese)
				filtroWhere += " or (menu_mese="+(refCalendar.get(Calendar.MONTH)+1)+
					" and menu_giorno="+(refCalendar.get(Calendar.DAY_OF_MONTH))+")";
			refCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Riporto alla data attuale del mese
		refCalendar.set(Calendar.MONTH, this.mese);
		refCalendar.set(Calendar.DAY_OF_MONTH, this.giorno);
		// The year is restored too, since a December grid runs into January and a January grid
		// starts in December.
		refCalendar.set(Calendar.YEAR, this.anno);
		
		//Interrogo il database dei menu
		ricercaMenuDatabase();
	}
	
	/**
	 * mese is 1-based here and is converted to Calendar's 0-based month. The day is kept, up to
	 * the last day of that month.
	 */
	public void setAnnoMese(int anno, int mese){
		this.anno = anno;
		this.mese = mese-1;//CALENDAR.JANUARY = 0
		// The day goes to 1 before the month changes so a day such as 31 cannot roll into the
		// following month; e.g. giorno 31 with mese 2 is then clamped to 28 or 29.
		this.refCalendar.set(Calendar.DAY_OF_MONTH, 1);
		this.refCalendar.set(Calendar.MONTH, this.mese);
		this.refCalendar.set(Calendar.YEAR, this.anno);
		this.giorno = Math.min(this.giorno, refCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		aggiornaValoriGrigliaMese();
	}
	
	public int getPeriodo(){
		return periodo;
	}

	/**
	 * Only stores the value; call aggiornaValori afterwards to rebuild the grid for the new
	 * period.
	 */
	public void setPeriodo(int periodo) {
		this.periodo = periodo;
	}
	
	/**
	 * Reads refCalendar, so after a grid refresh it names the weekday of the navigated date, taken
	 * from the app's string resources.
	 */
	public String getTextDayOfWeek(){
		String result ="";
		
		switch (refCalendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			result = this.context.getResources().getString(R.string.dom);
			break;
		case Calendar.MONDAY:
			result = this.context.getResources().getString(R.string.lun);
			break;
		case Calendar.TUESDAY:
			result = this.context.getResources().getString(R.string.mar);
			break;
		case Calendar.WEDNESDAY:
			result = this.context.getResources().getString(R.string.mer);
			break;
		case Calendar.THURSDAY:
			result = this.context.getResources().getString(R.string.gio);
			break;
		case Calendar.FRIDAY:
			result = this.context.getResources().getString(R.string.ven);
			break;
		case Calendar.SATURDAY:
			result = this.context.getResources().getString(R.string.sab);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Localized name of refCalendar's current month, taken from the app's string resources.
	 */
	public String getTextMonth(){
		String result ="";
		switch (refCalendar.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			result = context.getResources().getString(R.string.gennaio);
			break;
		case Calendar.FEBRUARY:
			result = context.getResources().getString(R.string.febbraio);
			break;
		case Calendar.MARCH:
			result = context.getResources().getString(R.string.marzo);
			break;
		case Calendar.APRIL:
			result = context.getResources().getString(R.string.aprile);
			break;
		case Calendar.MAY:
			result = context.getResources().getString(R.string.maggio);
			break;
		case Calendar.JUNE:
			result = context.getResources().getString(R.string.giugno);
			break;
		case Calendar.JULY:
			result = context.getResources().getString(R.string.luglio);
			break;
		case Calendar.AUGUST:
			result = context.getResources().getString(R.string.agosto);
			break;
		case Calendar.SEPTEMBER:
			result = context.getResources().getString(R.string.settembre);
			break;
		case Calendar.OCTOBER:
			result = context.getResources().getString(R.string.ottobre);
			break;
		case Calendar.NOVEMBER:
			result = context.getResources().getString(R.string.novembre);
			break;
		case Calendar.DECEMBER:
			result = context.getResources().getString(R.string.dicembre);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Week of year at construction; like the other today values it never changes.
	 */
	public int getSettimanaAttuale() {
		return settimanaAttuale;
	}
	
}
