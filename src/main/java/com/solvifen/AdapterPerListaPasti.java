/*
 * Lists meals from a cursor with add and subtract buttons, counting how many times each meal id
 * has been picked. The counts live in a map from id string to IngredienteEQta. aggiungiPasto and
 * sottraiPasto change the counts, and bindView shows the count on the add button and reveals the
 * subtract button only for meals that have an entry. The selection can be read back as distinct
 * ids, as ids repeated by count, as a comma-joined string or as a long array, or rebuilt from a
 * list of ids.
 */
package com.solvifen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AdapterPerListaPasti extends CursorAdapter
{
	private LayoutInflater inflater;
	/**
	 * Keys are meal ids as decimal strings. sottraiPasto drops a key as soon as its count reaches
	 * 0.
	 */
	private HashMap<String, IngredienteEQta> listaPastiEQta;
	
	public AdapterPerListaPasti(Context context, Cursor c)
	{
		super(context, c);
		inflater = LayoutInflater.from(context);
		
		listaPastiEQta = new HashMap<String, IngredienteEQta>();
	}
	
	/**
	 * An existing entry is raised through aggiungi; otherwise a new IngredienteEQta is stored,
	 * with the starting count its constructor gives.
	 */
	public void aggiungiPasto(String idPasto)
	{
		IngredienteEQta ingredienteEQta = listaPastiEQta.get(idPasto);
		
		if (ingredienteEQta != null)
		{
			ingredienteEQta.aggiungi();
		}
		else
		{
			IngredienteEQta nuovoIngredienteEQta = new IngredienteEQta(idPasto);
			listaPastiEQta.put(idPasto, nuovoIngredienteEQta);
		}
	}
	
	/**
	 * Unknown ids are ignored. If the count is 0 after sottrai, the entry is removed, and the row
	 * shows "+" again with the subtract button hidden.
	 */
	public void sottraiPasto(String idPasto)
	{
		IngredienteEQta ingredienteEQta = listaPastiEQta.get(idPasto);
		
		if (ingredienteEQta != null)
		{
			ingredienteEQta.sottrai();
			if (ingredienteEQta.getQta() == 0)
				listaPastiEQta.remove(idPasto);
		}
	}
	
	public void rimuoviPasto(String idPasto)
	{
		listaPastiEQta.remove(idPasto);
	}
	
	public void azzeraLista()
	{
		listaPastiEQta.clear();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView textViewNomePasto = (TextView) view.findViewById(R.id.textViewNomePastoSelezione);
		Button buttonAggiungiPasto = (Button) view.findViewById(R.id.buttonAggiungiPasto);
		Button buttonSottraiPasto = (Button) view.findViewById(R.id.buttonSottraiPasto);
		
		Long idPasto = new Long(cursor.getLong(cursor.getColumnIndex("_id")));
		
		textViewNomePasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));
		
		buttonAggiungiPasto.setTag(idPasto);
		buttonSottraiPasto.setTag(idPasto);
		
		// The lookup key is the id as decimal text, so 42 becomes "42", and keys must be stored in
		// that same form to match.
		IngredienteEQta ingredienteEQta = listaPastiEQta.get(""+idPasto);
		if (ingredienteEQta != null)
		{
			buttonAggiungiPasto.setText(""+ingredienteEQta.getQta());
			buttonSottraiPasto.setVisibility(View.VISIBLE);
		}
		else
		{
			// Both branches set the text and visibility because rows are recycled. INVISIBLE,
			// unlike GONE, keeps the button's space in the layout.
			buttonAggiungiPasto.setText("+");
			buttonSottraiPasto.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(R.layout.list_item_sel_pasti_btn, parent, false);
	}

	//Ritorna la lista dei pasti ottenuta
	public ArrayList<String> getPastiSelezionatiAsArrayList()
	{
		// Gives one entry per key, in HashMap iteration order, not in the order the meals were
		// added.
		ArrayList<String> result = new ArrayList<String>();
		
		//Prendo tutti i tag degl ingredienti e li metto nell'arraylist
		Iterator<String> it = listaPastiEQta.keySet().iterator();
		
		while (it.hasNext())
		{
			result.add(it.next());
		}
		
		return result;
	}
	
	//Ritorna la lista dei pasti scelti
	public ArrayList<String> getPastiSelezionatiAsArrayListConDuplicati()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		//Prendo tutti i tag degl ingredienti e li metto nell'arraylist
		Iterator<String> it = listaPastiEQta.keySet().iterator();
		
		while (it.hasNext())
		{
			String id = it.next();
			
			IngredienteEQta ingredienteEQta = listaPastiEQta.get(id);
			
			// Reads the qta field directly, so id "4" with a count of 3 adds "4" three times.
			for (int i = 0; i < ingredienteEQta.qta; i++)
			{
				result.add(id);
			}
		}
		
		return result;
	}
	
	/**
	 * Joins the keys with commas in HashMap iteration order, giving "" when nothing is selected.
	 */
	public String getPastiSelezionatiAsString()
	{
		String result = "";
		
		//Prendo tutti i tag degl ingredienti e li metto in stringa
		Iterator<String> it = listaPastiEQta.keySet().iterator();
		
		while (it.hasNext())
		{
			if (result.equals(""))
			{
				result +=it.next();
			}
			else
			{
				result +=","+it.next();
			}
		}
		
		return result;
	}
	
	public long[] getPastiSelezionatiAsLongArray()
	{
		//Prendo tutti i tag degl ingredienti e li metto in un array
		Iterator<String> it = listaPastiEQta.keySet().iterator();
		
		// The array is sized from the map and filled in iterator order, and each key must parse as
		// a long.
		long[] result = new long[listaPastiEQta.size()];
		int i = 0;
		while (it.hasNext())
		{
			result[i] = Long.parseLong(it.next());
			i++;
		}
		
		return result;
	}
	
	//Recupera da un arraylist di stringe la lista dei pasti
	public void setPastiSelezionati(ArrayList<String> listaPastiSelezionati)
	{
		// Rebuilds the map from scratch. A repeated id overwrites its earlier entry, so ["4","4"]
		// yields one fresh entry for "4" rather than a count of 2.
		listaPastiEQta.clear();
		
		for (int i = 0; i < listaPastiSelezionati.size(); i++)
		{
			IngredienteEQta ingredienteEQta = new IngredienteEQta(listaPastiSelezionati.get(i));
			listaPastiEQta.put(listaPastiSelezionati.get(i), ingredienteEQta);
		}
	}
}
