/*
 * Keeps the app's SQLite database: SQLiteOpenHelper calls onCreate the first time the file is
 * opened, which builds every table and seeds four meal categories and twenty foods, each with one
 * 'it' and one 'en' name row. Callers normally go through getDbInteraction, a synchronized getter
 * that hands out one shared helper per application context and builds a new one when the context
 * changes. The seed arrays are only read inside onCreate, so editing them reaches only databases
 * created afterwards.
 */
package com.solvifen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database "jzonedb": crea le tabelle e inserisce i dati di sistema (categorie dei pasti e
 * alimenti con id sotto 2000, nomi in 'it' e 'en').
 */
public class DbInteraction extends SQLiteOpenHelper
{
	/**
	 * File name under the app's databases folder; the tests reopen the same file through
	 * getDbInteraction.
	 */
	public static final String DB_NAME = "jzonedb";
	/**
	 * SQLiteOpenHelper runs onUpgrade only when the stored version is lower than this value, so a
	 * schema change in onCreate alone reaches only fresh installs.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Guarded by the synchronized getter, which is the only place that writes it.
	 */
	private static DbInteraction dbInteraction = null;

	/**
	 * The application context, compared by identity in getDbInteraction to decide whether the
	 * cached helper still belongs to the caller's app.
	 */
	private Context appContext;

	// categoria_id, categoria_ordine_vista, nome it, nome en
	private static final Object[][] CATEGORIE = {
		{1, 1, "Colazione", "Breakfast"},
		{2, 2, "Pranzo", "Lunch"},
		{3, 3, "Cena", "Dinner"},
		{4, 4, "Spuntino", "Snack"},
	};

	// alimento_id, nome it, nome en, proteine, carboidrati, grassi (g per 100 g), indice glicemico,
	// zona (0 da evitare, 1 accettabile, 2 favorevole)
	private static final Object[][] ALIMENTI = {
		{1, "Petto di pollo", "Chicken breast", 23.3, 0.0, 0.8, 0, 2},
		{2, "Tonno al naturale", "Tuna in water", 25.5, 0.0, 0.8, 0, 2},
		{3, "Merluzzo", "Cod", 17.8, 0.0, 0.7, 0, 2},
		{4, "Uova", "Eggs", 12.6, 0.7, 9.5, 0, 1},
		{5, "Albume d'uovo", "Egg white", 10.9, 0.7, 0.2, 0, 2},
		{6, "Fiocchi di latte", "Cottage cheese", 11.1, 3.4, 4.3, 10, 2},
		{7, "Yogurt greco magro", "Greek yogurt, nonfat", 10.2, 3.6, 0.4, 12, 2},
		{8, "Mela", "Apple", 0.3, 13.8, 0.2, 36, 2},
		{9, "Arancia", "Orange", 0.9, 11.8, 0.1, 43, 2},
		{10, "Fragole", "Strawberries", 0.7, 7.7, 0.3, 40, 2},
		{11, "Fiocchi d'avena", "Rolled oats", 13.2, 67.7, 6.5, 55, 2},
		{12, "Broccoli", "Broccoli", 2.8, 6.6, 0.4, 15, 2},
		{13, "Riso bianco", "White rice", 7.1, 80.0, 0.7, 73, 0},
		{14, "Pane bianco", "White bread", 8.9, 49.4, 3.3, 75, 0},
		{15, "Pasta di semola", "Pasta", 13.0, 74.7, 1.5, 49, 0},
		{16, "Olio extravergine d'oliva", "Extra virgin olive oil", 0.0, 0.0, 100.0, 0, 2},
		{17, "Mandorle", "Almonds", 21.2, 21.6, 49.9, 15, 2},
		{18, "Avocado", "Avocado", 2.0, 8.5, 14.7, 15, 2},
		{19, "Noci", "Walnuts", 15.2, 13.7, 65.2, 15, 1},
		{20, "Burro", "Butter", 0.9, 0.1, 81.1, 0, 0},
	};

	/**
	 * Building the helper opens nothing; SQLiteOpenHelper creates or opens the file on the first
	 * getReadableDatabase or getWritableDatabase.
	 */
	public DbInteraction(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context.getApplicationContext();
	}

	/**
	 * Istanza condivisa per l'applicazione. Un Context di un'altra applicazione (nei test ogni
	 * prova ne ha una nuova, con la sua cartella dati) riceve una nuova istanza.
	 */
	public static synchronized DbInteraction getDbInteraction(Context context)
	{
		// Reference comparison: two Activities of the same app share one application context and
		// so get the same helper, while a new test application makes it differ and forces a fresh
		// helper.
		if (dbInteraction == null || dbInteraction.appContext != context.getApplicationContext())
			dbInteraction = new DbInteraction(context);

		return dbInteraction;
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, no table or
	 * seed row is kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// alimenti, categorie e pasti non hanno language_code ne' translated_text: le join li
		// nominano senza tabella
		db.execSQL("create table alimenti (alimento_id INTEGER PRIMARY KEY, alimento_categoria INTEGER DEFAULT 0, "
				+ "alimento_proteine REAL, alimento_carboidrati REAL, alimento_grassi REAL, "
				+ "alimento_indice_glicemico INTEGER, alimento_zona INTEGER, alimento_percentuale_edibile REAL)");
		// No primary key: one row per food and language, so lookups must filter on both the id and
		// language_code.
		db.execSQL("create table alimenti_traduzioni (alimenti_traduzioni_id INTEGER, language_code TEXT, translated_text TEXT)");
		db.execSQL("create table categorie (categoria_id INTEGER PRIMARY KEY, categoria_ordine_vista INTEGER)");
		db.execSQL("create table categorie_traduzioni (categorie_traduzioni_id INTEGER, language_code TEXT, translated_text TEXT)");
		// The test stores a meal's ingredients as ids such as "8|2000" with quantities "100|50",
		// matched by position.
		db.execSQL("create table pasti (pasto_id INTEGER PRIMARY KEY, pasto_categoria INTEGER, "
				+ "pasto_elenco_ingredienti TEXT, pasto_elenco_quantita TEXT, pasto_blocchi REAL)");
		db.execSQL("create table pasti_traduzioni (pasti_traduzioni_id INTEGER, language_code TEXT, "
				+ "translated_text_nome TEXT, translated_text_descrizione TEXT, translated_text_preparazione TEXT)");
		// le colonne menu_elenco_* sono liste separate da '|', allineate per posizione
		db.execSQL("create table menu (menu_id INTEGER PRIMARY KEY, menu_giorno INTEGER, menu_mese INTEGER, menu_anno INTEGER, "
				+ "menu_elenco_pasti TEXT, menu_elenco_ore TEXT, menu_elenco_minuti TEXT, menu_elenco_blocchi TEXT, "
				+ "menu_elenco_id_pianificazione TEXT, menu_utente INTEGER)");
		// chiave giorno_mese_anno_idPianificazione
		db.execSQL("create table pasti_mangiati (pasto_mangiato_id TEXT PRIMARY KEY)");
		// chiave giorno_mese_anno
		db.execSQL("create table andamento_zona (andamento_zona_id TEXT PRIMARY KEY, andamento_zona_giorno INTEGER, "
				+ "andamento_zona_mese INTEGER, andamento_zona_anno INTEGER, "
				+ "andamento_zona_blocchi_previsti REAL, andamento_zona_blocchi_mangiati REAL)");
		db.execSQL("create table profili (profilo_id INTEGER PRIMARY KEY, profilo_nome TEXT, profilo_sm INTEGER, "
				+ "profilo_sesso INTEGER, profilo_tipoAttivita INTEGER, profilo_blocchiGiorno INTEGER, "
				+ "profilo_blocchiM INTEGER, profilo_blocchiSM INTEGER, profilo_blocchiP INTEGER, profilo_blocchiSP INTEGER, "
				+ "profilo_blocchiC INTEGER, profilo_blocchiSS INTEGER, profilo_path_img TEXT, profilo_attivo INTEGER, "
				+ "profilo_formatoData INTEGER, profilo_vistaMenuDefault INTEGER, profilo_language_code TEXT)");
		// progresso_dataOra e' testo "yyyy-MM-dd HH:mm:ss"
		db.execSQL("create table progressi (progresso_idProfilo INTEGER, progresso_dataOra TEXT, progresso_peso REAL, "
				+ "progresso_vita INTEGER, progresso_collo INTEGER, progresso_fianchi INTEGER, progresso_altezza INTEGER, "
				+ "progresso_percMassaMagra REAL, progresso_pesoMassaMagra REAL)");
		db.execSQL("create table liste_spesa (lista_id INTEGER PRIMARY KEY, lista_nome TEXT, lista_elenco_elementi TEXT, "
				+ "lista_elenco_quantita TEXT, lista_elenco_udm TEXT, lista_elenco_stato TEXT)");
		// A plain link between a profile and a food, with no key, so nothing here stops the same
		// pair being stored twice.
		db.execSQL("create table preferenzeAlimenti (preferenzeAlimenti_idAlimento INTEGER, preferenzeAlimenti_idProfilo INTEGER)");

		// Each category gives one categorie row and two name rows, e.g. {2, 2, "Pranzo", "Lunch"}
		// gives categorie (2, 2) plus (2, 'it', 'Pranzo') and (2, 'en', 'Lunch').
		for (Object[] c : CATEGORIE)
		{
			db.execSQL("insert into categorie (categoria_id, categoria_ordine_vista) values (?,?)", new Object[] {c[0], c[1]});
			db.execSQL("insert into categorie_traduzioni values (?,'it',?)", new Object[] {c[0], c[2]});
			db.execSQL("insert into categorie_traduzioni values (?,'en',?)", new Object[] {c[0], c[3]});
		}

		// Only six columns are inserted, so alimento_categoria takes its default 0 and
		// alimento_percentuale_edibile stays null; e.g. row 8 becomes alimenti (8, 0.3, 13.8, 0.2,
		// 36, 2).
		for (Object[] a : ALIMENTI)
		{
			// The indexes skip a[1] and a[2], which are the two names written into
			// alimenti_traduzioni just below.
			db.execSQL("insert into alimenti (alimento_id, alimento_proteine, alimento_carboidrati, alimento_grassi, "
					+ "alimento_indice_glicemico, alimento_zona) values (?,?,?,?,?,?)", new Object[] {a[0], a[3], a[4], a[5], a[6], a[7]});
			db.execSQL("insert into alimenti_traduzioni values (?,'it',?)", new Object[] {a[0], a[1]});
			db.execSQL("insert into alimenti_traduzioni values (?,'en',?)", new Object[] {a[0], a[2]});
		}
	}

	/**
	 * Empty, so a device already holding version 1 keeps its tables untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// una sola versione: nulla da aggiornare
	}
}
