/*
 * Holds one user profile in memory, loaded from the profili table plus the newest row of
 * progressi, and writes it back as a new profile, an update or a new progress row. Two shared
 * instances exist: getUserReferences and getUserReferences_temp each create their own object on
 * first call. caricaDatiUtenteAttivo and caricaDatiUtente fill the fields through initDatiFromDb,
 * which then calls caricaUltimiProgressi; when no row matches, initTempValues puts in defaults
 * with profilo_id -1. Callers change fields through setters before salvaProfilo, aggiornaProfilo
 * or salvaProgressi, and the database handle is kept in a field and shared by these calls.
 */
package com.solvifen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classe singleton che contiene informazioni sull'ultimo profilo utente
 * attivato nella app. caricaDatiUtenteAttivo() e caricaDatiUtente(long)
 * servono per la lettura dei dati dal db.
 */
public class UserReferences
{	
	/**
	 * Shared instance returned by getUserReferences; being static, it lives as long as the class
	 * and keeps the Context passed at its first creation.
	 */
	public static UserReferences userReferences=null;
	/**
	 * Separate shared instance from getUserReferences_temp, so a second profile can be loaded or
	 * edited without changing the fields held by userReferences.
	 */
	public static UserReferences userReferences_temp = null;
	
	Context context;
	/**
	 * Handle reused across calls; loaders always fetch a writable one, while the save methods
	 * reopen it only when it is null, closed or read-only.
	 */
	SQLiteDatabase db;
	
	String profilo_languageCode, profilo_nome, profilo_path_img;
	/**
	 * Key of the profile row; initTempValues sets -1, which salvaProgressi reads as a request to
	 * use the highest id in profili.
	 */
	long profilo_id;
	float profilo_peso;
	double profilo_percMassaMagra, profilo_pesoMassaMagra;
	int profilo_blocchiGiorno, profilo_blocchiM, profilo_blocchiSM, profilo_blocchiP;
	int profilo_blocchiSP, profilo_blocchiC, profilo_blocchiSS, profilo_altezza;
	int profilo_vita, profilo_collo, profilo_fianchi;
	
	int profilo_sesso, profilo_tipoAttivita, profilo_sm;
	int profilo_formatoData, profilo_vistaMenuDefault;
	
	/**
	 * Time of the newest progress row in milliseconds since the epoch, or 0 when its stored text
	 * could not be parsed.
	 */
	long progresso_dataOra;
	
	/**
	 * reload is cleared by every load and by initTempValues; isActive mirrors profilo_attivo and
	 * decides whether aggiornaProfilo first deactivates the other profiles.
	 */
	boolean reload, isActive;
	/**
	 * Unit labels chosen from profilo_sm: g, kg and cm for 0, oz, lb and in for any other value.
	 */
	String udmPesoCibo, udmPesoPersona, udmLunghezza;
	ImageView imageViewProfilo;
	
	//decimal format settings
	private DecimalFormat df_2dec = new DecimalFormat("#.##");
	/**
	 * Patterns used by the getFormatted methods, with the default locale's separator: "#.#" rounds
	 * 72.46 to "72.5" and prints 70.0 as "70", dropping trailing zeros.
	 */
	private DecimalFormat df_1dec = new DecimalFormat("#.#");		

	/**
	 * Stored and returned only by its getter and setter here; nothing in this class formats with
	 * it.
	 */
	int precisionPesoAlimenti = 1;
	/**
	 * 1 per risultato con un decimale
	 * 2 per risultato con due decimali
	 */
	int precisionPesoPersona = 1;
	
	/**
	 * Zeroes the measurement and display fields and empties the image path; name, id, language and
	 * unit labels stay null until a load or initTempValues sets them.
	 */
	public UserReferences(Context context)
	{
		profilo_sesso=0;
		profilo_tipoAttivita=0;
		profilo_vita=0;
		profilo_collo=0;
		profilo_fianchi=0;
		profilo_altezza=0;
		profilo_path_img="";	
		
		profilo_formatoData=0;
		profilo_vistaMenuDefault=0;
		
		progresso_dataOra=0;
				
		this.context = context;
	}
	
	/**
	 * Synchronized so two first calls cannot create two instances; once created, later calls
	 * return it and ignore their context argument.
	 */
	public static synchronized UserReferences getUserReferences(Context context)
	{		
		if(userReferences==null)
			userReferences = new UserReferences(context);
		
		return userReferences;
	}
	
	/**
	 * Same lazy creation as getUserReferences, but for the temp instance, which is never the same
	 * object as userReferences.
	 */
	public static synchronized UserReferences getUserReferences_temp(Context context)
	{		
		if(userReferences_temp==null)
			userReferences_temp = new UserReferences(context);
		
		return userReferences_temp;
	}
	
	/**
	 * Copies the first row of the given profile query into the fields and then loads the newest
	 * progress row for that id; with no row it sets isActive false and applies the defaults. Only
	 * the first row is read, so if several rows match, the order SQLite returns decides which one
	 * is kept.
	 */
	private void initDatiFromDb(String sql)
	{				
		db = DbInteraction.getDbInteraction(context).getWritableDatabase();
		
		Cursor cursorProfiloAttivo = db.rawQuery(sql, null);
		
		// moveToNext on a fresh cursor moves to the first row and returns false when the result is
		// empty.
		if(cursorProfiloAttivo!=null && cursorProfiloAttivo.moveToNext())
		{
			// profilo_attivo is stored as an integer, where 1 means active and any other value
			// inactive.
			isActive = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_attivo"))==1 ? true : false;
			profilo_id = cursorProfiloAttivo.getLong(cursorProfiloAttivo.getColumnIndex("profilo_id"));
			profilo_nome = cursorProfiloAttivo.getString(cursorProfiloAttivo.getColumnIndex("profilo_nome"));
			
			profilo_sm = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_sm"));
			
			profilo_sm = 0;
						
			if(profilo_sm==0)
			{
				//sistema metrico decimale
				udmPesoCibo="g";
				udmPesoPersona="kg";
				udmLunghezza="cm";
			}
			else
			{
				//sistema imperiale 
				udmPesoCibo="oz";
				udmPesoPersona="lb";
				udmLunghezza="in";
			}
			
			profilo_formatoData = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_formatoData"));
			profilo_vistaMenuDefault = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_vistaMenuDefault"));
			
			profilo_path_img = cursorProfiloAttivo.getString(cursorProfiloAttivo.getColumnIndex("profilo_path_img"));
			
			// The block counts are read one column each; after initTempValues they instead hold 11
			// for the day and 0 for each part.
			profilo_blocchiGiorno = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiGiorno"));
			profilo_blocchiM = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiM"));
			profilo_blocchiSM = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiSM"));
			profilo_blocchiP = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiP"));
			profilo_blocchiSP = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiSP"));
			profilo_blocchiC = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiC"));
			profilo_blocchiSS = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_blocchiSS"));
			
			profilo_sesso = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_sesso"));
			profilo_tipoAttivita = cursorProfiloAttivo.getInt(cursorProfiloAttivo.getColumnIndex("profilo_tipoAttivita"));
			
			profilo_languageCode = cursorProfiloAttivo.getString(cursorProfiloAttivo.getColumnIndex("profilo_language_code"));
			// The language is taken from the device locale and narrowed below to "it" or "en"; a
			// device set to "fr", for example, ends with "en".
			profilo_languageCode = Locale.getDefault().getLanguage().toString();
			
			if(!profilo_languageCode.equals("it") & !profilo_languageCode.equals("en"))
				profilo_languageCode = "en";
			
			// Must run after profilo_id is assigned, because the progress query filters on it; it
			// may also reset the fields if that profile has no progress.
			caricaUltimiProgressi();			
		}
		else
		{
			isActive=false;
			initTempValues();
		}
		
		cursorProfiloAttivo.close();
		
		reload = false;		
	}
	
	/**
	 * Reads the newest progressi row for profilo_id into the weight and body measurement fields.
	 * The date text sorts chronologically because the yyyy-MM-dd HH:mm:ss pattern runs from
	 * largest unit to smallest. With no progress row it sets isActive false and calls
	 * initTempValues, which also resets profilo_id to -1 and the profile's name.
	 */
	public void caricaUltimiProgressi()
	{
		db = DbInteraction.getDbInteraction(context).getWritableDatabase();
		
		// profilo_id is a long, so the concatenated value is plain digits, such as
		// "progresso_idProfilo=7".
		Cursor cursorUltimiProgressi = db.rawQuery("select * from progressi where progresso_idProfilo="+profilo_id+" order by progresso_dataOra desc limit 1", null);
		
		if(cursorUltimiProgressi!=null && cursorUltimiProgressi.moveToNext())
		{
		    // The text is parsed back with the pattern salvaProgressi writes, giving milliseconds.
		    try
		    {
		    	progresso_dataOra = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursorUltimiProgressi.getString(cursorUltimiProgressi.getColumnIndex("progresso_dataOra"))).getTime();
		    }
		    catch(ParseException e)
		    {
		    	// An unparsable date only zeroes this field; the measurements below are still
		    	// read.
		    	progresso_dataOra = 0;
		    }
		    
			profilo_percMassaMagra = cursorUltimiProgressi.getDouble(cursorUltimiProgressi.getColumnIndex("progresso_percMassaMagra"));
			profilo_pesoMassaMagra = cursorUltimiProgressi.getDouble(cursorUltimiProgressi.getColumnIndex("progresso_pesoMassaMagra"));
			profilo_peso = cursorUltimiProgressi.getFloat(cursorUltimiProgressi.getColumnIndex("progresso_peso"));
			profilo_vita = cursorUltimiProgressi.getInt(cursorUltimiProgressi.getColumnIndex("progresso_vita"));
			profilo_collo = cursorUltimiProgressi.getInt(cursorUltimiProgressi.getColumnIndex("progresso_collo"));
			profilo_fianchi = cursorUltimiProgressi.getInt(cursorUltimiProgressi.getColumnIndex("progresso_fianchi"));
			profilo_altezza = cursorUltimiProgressi.getInt(cursorUltimiProgressi.getColumnIndex("progresso_altezza"));
		}
		else
		{
			isActive=false;
			initTempValues();
		}
		
		cursorUltimiProgressi.close();
	}
	
	/**
	 * Loads a profile by id whatever its active flag; isActive then reflects the flag stored for
	 * that row.
	 */
	public void caricaDatiUtente(long idUtente)
	{
		initDatiFromDb("select * from profili where profilo_id="+idUtente);
	}
	
	/**
	 * Loads the profile flagged with profilo_attivo=1, which salvaProfilo and aggiornaProfilo keep
	 * to at most one row when they set the flag.
	 */
	public void caricaDatiUtenteAttivo()
	{
		initDatiFromDb("select * from profili where profilo_attivo=1");
	}
	
	/**
	 * Defaults for a profile not yet in the database: id -1, empty name, metric units, 11 daily
	 * blocks, zero for the rest and a language from the device. profilo_formatoData,
	 * profilo_vistaMenuDefault and progresso_dataOra are left as they were.
	 */
	public void initTempValues()
	{
		reload = false;
		
		profilo_id = -1;
		profilo_nome="";
		profilo_sm=0;
		
		profilo_sesso=0;
		profilo_tipoAttivita=0;
		profilo_vita=0;
		profilo_collo=0;
		profilo_fianchi=0;
		profilo_altezza=0;
		
		profilo_peso=0;
		profilo_percMassaMagra=0;
		profilo_pesoMassaMagra=0;
		
		profilo_blocchiGiorno=11;
		profilo_blocchiM=0;
		profilo_blocchiSM=0;
		profilo_blocchiP=0;
		profilo_blocchiSP=0;
		profilo_blocchiC=0;
		profilo_blocchiSS=0;
		
		profilo_path_img="";
		
		udmPesoCibo="g";
		udmPesoPersona="kg";
		udmLunghezza="cm";
				
		profilo_languageCode = Locale.getDefault().getLanguage().toString();
		
		if(!profilo_languageCode.equals("it") & !profilo_languageCode.equals("en"))
			profilo_languageCode = "en";
	}
	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getProfilo_nome() {
		return profilo_nome;
	}

	public void setProfilo_nome(String profilo_nome) {
		this.profilo_nome = profilo_nome;
	}

	public long getProfilo_id() {
		return profilo_id;
	}

	public void setProfilo_id(long profilo_id) {
		this.profilo_id = profilo_id;
	}

	public int getProfilo_sm() {
		return profilo_sm;
	}

	public void setProfilo_sm(int profilo_sm) {
		this.profilo_sm = profilo_sm;
	}
	
	public String getUdmPesoPersona() {
		return udmPesoPersona;
	}

	public void setUdmPesoPersona(String udmPesoPersona) {
		this.udmPesoPersona = udmPesoPersona;
	}

	public String getUdmLunghezza() {
		return udmLunghezza;
	}

	public void setUdmLunghezza(String udmLunghezza) {
		this.udmLunghezza = udmLunghezza;
	}

	public String getUdmPesoCibo() {
		return udmPesoCibo;
	}

	public void setUdmPesoCibo(String udmPesoCibo) {
		this.udmPesoCibo = udmPesoCibo;
	}	

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public double getProfilo_percMassaMagra() {
			return profilo_percMassaMagra;
	}
	
	/**
	 * Precision 1 gives one decimal and any other value two, so 18.456 becomes "18.5" or "18.46".
	 */
	public String getFormattedProfilo_percMassaMagra()
	{
		return precisionPesoPersona==1 ? df_1dec.format(profilo_percMassaMagra) : df_2dec.format(profilo_percMassaMagra);
	}
	
	public String getFormattedProfilo_pesoMassaMagra()
	{
		return precisionPesoPersona==1 ? df_1dec.format(profilo_pesoMassaMagra) : df_2dec.format(profilo_pesoMassaMagra);		
	}
	
	/**
	 * Same precision rule as the two methods above, applied to any value the caller passes.
	 */
	public String getFormattedDoubleValue(double d)
	{
		return precisionPesoPersona==1 ? df_1dec.format(d) : df_2dec.format(d);		
	}

	public void setProfilo_percMassaMagra(double profilo_percMassaMagra) {
		this.profilo_percMassaMagra = profilo_percMassaMagra;
	}

	public double getProfilo_pesoMassaMagra() {
		return profilo_pesoMassaMagra;
	}

	public void setProfilo_pesoMassaMagra(double profilo_pesoMassaMagra) {
		this.profilo_pesoMassaMagra = profilo_pesoMassaMagra;
	}

	public int getProfilo_blocchiGiorno() {
		return profilo_blocchiGiorno;
	}

	public void setProfilo_blocchiGiorno(int profilo_blocchiGiorno) {
		this.profilo_blocchiGiorno = profilo_blocchiGiorno;
	}

	public int getProfilo_blocchiM() {
		return profilo_blocchiM;
	}

	public void setProfilo_blocchiM(int profilo_blocchiM) {
		this.profilo_blocchiM = profilo_blocchiM;
	}

	public int getProfilo_blocchiSM() {
		return profilo_blocchiSM;
	}

	public void setProfilo_blocchiSM(int profilo_blocchiSM) {
		this.profilo_blocchiSM = profilo_blocchiSM;
	}

	public int getProfilo_blocchiP() {
		return profilo_blocchiP;
	}

	public void setProfilo_blocchiP(int profilo_blocchiP) {
		this.profilo_blocchiP = profilo_blocchiP;
	}

	public int getProfilo_blocchiSP() {
		return profilo_blocchiSP;
	}

	public void setProfilo_blocchiSP(int profilo_blocchiSP) {
		this.profilo_blocchiSP = profilo_blocchiSP;
	}

	public int getProfilo_blocchiC() {
		return profilo_blocchiC;
	}

	public void setProfilo_blocchiC(int profilo_blocchiC) {
		this.profilo_blocchiC = profilo_blocchiC;
	}

	public int getProfilo_blocchiSS() {
		return profilo_blocchiSS;
	}

	public void setProfilo_blocchiSS(int profilo_blocchiSS) {
		this.profilo_blocchiSS = profilo_blocchiSS;
	}
	
	public float getProfilo_peso() {
		return profilo_peso;
	}

	public void setProfilo_peso(float profilo_peso) {
		this.profilo_peso = profilo_peso;
	}

	public int getProfilo_sesso() {
		return profilo_sesso;
	}

	public void setProfilo_sesso(int profilo_sesso) {
		this.profilo_sesso = profilo_sesso;
	}

	public int getProfilo_tipoAttivita() {
		return profilo_tipoAttivita;
	}
	
	public void setProfilo_tipoAttivita(int profilo_tipoAttivita) {
		this.profilo_tipoAttivita = profilo_tipoAttivita;
	}
	
	public int getProfilo_vita() {
		return profilo_vita;
	}

	public void setProfilo_vita(int profilo_vita) {
		this.profilo_vita = profilo_vita;
	}

	public int getProfilo_collo() {
		return profilo_collo;
	}

	public void setProfilo_collo(int profilo_collo) {
		this.profilo_collo = profilo_collo;
	}

	public int getProfilo_fianchi() {
		return profilo_fianchi;
	}

	public void setProfilo_fianchi(int profilo_fianchi) {
		this.profilo_fianchi = profilo_fianchi;
	}

	public int getProfilo_altezza() {
		return profilo_altezza;
	}

	public void setProfilo_altezza(int profilo_altezza) {
		this.profilo_altezza = profilo_altezza;
	}

	public String getProfilo_path_img() {
		return profilo_path_img;
	}

	public void setProfilo_path_img(String profilo_path_img) {
		this.profilo_path_img = profilo_path_img;
	}
	
	/**
	 * Appends a row to progressi with the current measurements stamped with the current time, so
	 * history grows instead of being overwritten, and caricaUltimiProgressi later reads the newest
	 * row. Returns false when the id is negative and profili has no rows, or when the insert
	 * throws.
	 */
	public boolean salvaProgressi()
	{
		boolean res = true;
		
		ContentValues cv = new ContentValues();
		
		if(db==null || !db.isOpen() || db.isReadOnly())
		db = DbInteraction.getDbInteraction(context).getWritableDatabase();

		SimpleDateFormat dataOraFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//data e ora attuali
		Date dataOra = new Date();
		
		// A negative id makes the method take the highest profilo_id in profili and keep it in the
		// field for later calls; salvaProfilo relies on this by inserting its row first and then
		// calling this method.
		if(profilo_id<0)
		{
			 Cursor c = db.rawQuery("select profilo_id from profili order by profilo_id desc limit 1", null);
			 
			if(c!=null && c.moveToNext())
				profilo_id = c.getInt(c.getColumnIndex("profilo_id"));
			else
			{
				c.close();
				return false;
			}
			c.close();
		}
		
		cv.put("progresso_idProfilo", profilo_id);
		// Stored as text in the same pattern that caricaUltimiProgressi parses back into
		// milliseconds.
		cv.put("progresso_dataOra", dataOraFormat.format(dataOra));
		
		cv.put("progresso_peso", profilo_peso);
		cv.put("progresso_vita", profilo_vita);
		cv.put("progresso_collo", profilo_collo);
		cv.put("progresso_fianchi", profilo_fianchi);
		cv.put("progresso_altezza", profilo_altezza);
		
		cv.put("progresso_percMassaMagra", profilo_percMassaMagra);
		cv.put("progresso_pesoMassaMagra", profilo_pesoMassaMagra);
		
		try
		{
			db.insertOrThrow("progressi", null, cv);
		}
		catch(Exception e)
		{
			Log.e("AAa", e.getMessage());
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Inserisce nel db il profilo utente e poi i progressi attuali, collegandoli tramite l'id profilo.
	 */
	public boolean salvaProfilo()
	{
		boolean res=true;
		ContentValues cv = new ContentValues();
		
		if(db==null || !db.isOpen() || db.isReadOnly())
		db = DbInteraction.getDbInteraction(context).getWritableDatabase();
		
		// As in aggiornaProfilo, every other profile loses its flag, so the new one is the only
		// active profile.
		db.execSQL("update profili set profilo_attivo=0");
	 
		cv.put("profilo_nome", profilo_nome);
		cv.put("profilo_sm", profilo_sm);
		cv.put("profilo_sesso", profilo_sesso);
		cv.put("profilo_tipoAttivita", profilo_tipoAttivita);
		cv.put("profilo_blocchiGiorno", profilo_blocchiGiorno);
		cv.put("profilo_blocchiM", profilo_blocchiM);
		cv.put("profilo_blocchiSM", profilo_blocchiSM);
		cv.put("profilo_blocchiP", profilo_blocchiP);
		cv.put("profilo_blocchiSP", profilo_blocchiSP);
		cv.put("profilo_blocchiC", profilo_blocchiC);
		cv.put("profilo_blocchiSS", profilo_blocchiSS);
		cv.put("profilo_path_img", profilo_path_img);
		cv.put("profilo_attivo", 1);
		cv.put("profilo_formatoData", profilo_formatoData);
		cv.put("profilo_vistaMenuDefault", profilo_vistaMenuDefault);
		
		try
		{
			// insertOrThrow raises on failure, so the catch turns a failed profile insert into
			// false; res does not include the boolean returned by salvaProgressi.
			db.insertOrThrow("profili", "profilo_id", cv);
			
			// Must follow the insert; with profilo_id still negative, salvaProgressi picks the
			// highest id, which links the progress row to a profile.
			salvaProgressi();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			res=false;
		}
		
		return res;
	}
	
	/**
	 * Writes the current fields over the profili row whose id is profilo_id and leaves progressi
	 * untouched. profilo_attivo takes the value of isActive; when it is true, every profile is
	 * first cleared so this row ends as the only active one. Returns false only if the update
	 * throws, not when no row matches the id.
	 */
	public boolean aggiornaProfilo()
	{
		boolean res=true;
		ContentValues cv = new ContentValues();
		
		if(db==null || !db.isOpen() || db.isReadOnly())
		db = DbInteraction.getDbInteraction(context).getWritableDatabase();
		
		if(isActive)
			db.execSQL("update profili set profilo_attivo=0");
	 
		cv.put("profilo_nome", profilo_nome);
		cv.put("profilo_sm", profilo_sm);
		cv.put("profilo_sesso", profilo_sesso);
		cv.put("profilo_tipoAttivita", profilo_tipoAttivita);
		// The Boolean is stored by SQLite as 1 or 0, matching the ==1 test in initDatiFromDb.
		cv.put("profilo_attivo", isActive);
		cv.put("profilo_blocchiGiorno", profilo_blocchiGiorno);
		cv.put("profilo_blocchiM", profilo_blocchiM);
		cv.put("profilo_blocchiSM", profilo_blocchiSM);
		cv.put("profilo_blocchiP", profilo_blocchiP);
		cv.put("profilo_blocchiSP", profilo_blocchiSP);
		cv.put("profilo_blocchiC", profilo_blocchiC);
		cv.put("profilo_blocchiSS", profilo_blocchiSS);
		cv.put("profilo_path_img", profilo_path_img);
		cv.put("profilo_formatoData", profilo_formatoData);
		cv.put("profilo_vistaMenuDefault", profilo_vistaMenuDefault);
		
		try
		{
			db.update("profili", cv, "profilo_id=?", new String[]{""+profilo_id});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			res=false;
		}
	 
		return res;
	}
	
	/**
	 * Deletes the profile row and every progress row that points to it, and returns true in every
	 * case; the fields of this object keep their values.
	 */
	public boolean cancellaProfilo(long id)
	{		
		// Reopens only when the handle is null, unlike the save methods, which also check whether
		// it is closed or read-only.
		if(db==null)
			db = DbInteraction.getDbInteraction(context).getWritableDatabase();

		db.delete("profili", "profilo_id=?", new String[]{""+id});
		db.delete("progressi",  "progresso_idProfilo=?", new String[]{""+id});
		
		return true;
	}

	public int getPrecisionPesoAlimenti() {
		return precisionPesoAlimenti;
	}

	public void setPrecisionPesoAlimenti(int precisionPesoAlimenti) {
		this.precisionPesoAlimenti = precisionPesoAlimenti;
	}

	public int getPrecisionPesoPersona() {
		return precisionPesoPersona;
	}

	/**
	 * Any int is accepted; only 1 selects one decimal in the getFormatted methods, every other
	 * value gives two.
	 */
	public void setPrecisionPesoPersona(int precisionPesoPersona) {
		this.precisionPesoPersona = precisionPesoPersona;
	}

	public String getProfilo_languageCode() {
		return profilo_languageCode;
	}

	public int getProfilo_formatoData() {
		return profilo_formatoData;
	}

	public void setProfilo_formatoData(int profilo_formatoData) {
		this.profilo_formatoData = profilo_formatoData;
	}

	public int getProfilo_vistaMenuDefault() {
		return profilo_vistaMenuDefault;
	}

	public void setProfilo_vistaMenuDefault(int profilo_vistaMenuDefault) {
		this.profilo_vistaMenuDefault = profilo_vistaMenuDefault;
	}

	/**
	 * Returns the object used for formatting, so changing its pattern also changes later
	 * getFormatted results at precision 2.
	 */
	public DecimalFormat getDf_2dec() {
		return df_2dec;
	}

	public void setDf_2dec(DecimalFormat df_2dec) {
		this.df_2dec = df_2dec;
	}

	public DecimalFormat getDf_1dec() {
		return df_1dec;
	}

	/**
	 * Replacing this object changes what the getFormatted methods return while
	 * precisionPesoPersona is 1.
	 */
	public void setDf_1dec(DecimalFormat df_1dec) {
		this.df_1dec = df_1dec;
	}	
}
