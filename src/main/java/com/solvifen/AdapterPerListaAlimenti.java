/*
 * Lists foods from a cursor, showing each food's name and a coloured label for its zone value.
 * Alongside the rows it keeps a separate list of selected ids as strings. Callers toggle or remove
 * ids, read the selection back as the live list, a long array or a comma-joined string, or replace
 * it outright. Binding rows neither reads nor changes the selection.
 */
package com.solvifen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterPerListaAlimenti extends CursorAdapter
{
	private LayoutInflater inflater;
	/**
	 * Holds the selected ids as decimal strings. The toggle keeps each id at most once, but a list
	 * passed to setIngredientiSelezionati is used as given.
	 */
	private ArrayList<String> listaIngredienti;
	
	public AdapterPerListaAlimenti(Context context, Cursor c)
	{
		super(context, c);
		inflater = LayoutInflater.from(context);
		
		listaIngredienti = new ArrayList<String>();
	}
	
	/**
	 * An id already present is removed, otherwise it is appended, so calling twice with "5" leaves
	 * the list as it was.
	 */
	public void aggiungiRimuoviIngrediente(String idIngrediente)
	{
		if (listaIngredienti.contains(idIngrediente))
		{
			listaIngredienti.remove(idIngrediente);
		}
		else
		{
			listaIngredienti.add(idIngrediente);
		}
	}
	
	public void rimuoviIngrediente(String idIngrediente)
	{
		listaIngredienti.remove(idIngrediente);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView nomeAlimento = (TextView) view.findViewById(R.id.textViewNomeAlimento);
		LinearLayout linearLayoutItemAlimento = (LinearLayout) view.findViewById(R.id.linearLayoutItemAlimento);
		ImageView imageViewModificaAlimento = (ImageView) view.findViewById(R.id.imageViewModificaAlimento);
		TextView textViewTestoIndicazioniZona = (TextView) view.findViewById(R.id.textViewTestoIndicazioniZona);
		
		Long idAlimento = new Long(cursor.getLong(cursor.getColumnIndex("_id")));
		
		nomeAlimento.setText(cursor.getString(cursor.getColumnIndex("alimento_descrizione")));
		
		// The edit icon and the row container carry the same Long id as their tag.
		imageViewModificaAlimento.setTag(idAlimento);
		linearLayoutItemAlimento.setTag(idAlimento);
		
		/*Setto i campi spostindomi nel cursore*/
		int zona = cursor.getInt(cursor.getColumnIndex("alimento_zona"));
		// Zones 0, 1 and 2 each set both text and background. Any other value leaves the label as
		// the recycled row last had it.
		switch (zona)
		{
			case 0:
				textViewTestoIndicazioniZona.setText(context.getString(R.string.testoZonaDaEvitare));
				textViewTestoIndicazioniZona.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_da_evitare));
				break;
			case 1:
				textViewTestoIndicazioniZona.setText(context.getString(R.string.testoZonaAccettabile));
				textViewTestoIndicazioniZona.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_accettabile));
				break;
			case 2:
				textViewTestoIndicazioniZona.setText(context.getString(R.string.testoZonaFavorevole));
				textViewTestoIndicazioniZona.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_favorevole));
				break;
			default:
				break;
		}		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(R.layout.list_item_alimenti, parent, false);
	}

	/**
	 * Returns the internal list itself, not a copy, so changes made by the caller change the
	 * selection.
	 */
	public ArrayList<String> getIngredientiSelezionatiAsArrayList()
	{
		return listaIngredienti;
	}
	
	/**
	 * Each entry must parse as a long, or parseLong throws NumberFormatException.
	 */
	public long[] getIngredientiSelezionatiAsLongArray()
	{
		long[] result = new long[listaIngredienti.size()];
		
		for (int i = 0; i < listaIngredienti.size(); i++)
		{
			result[i] = Long.parseLong(listaIngredienti.get(i));
		}
		
		return result;
	}
	
	/**
	 * Joins the ids with commas, so ["3","8"] gives "3,8" and an empty selection gives "".
	 */
	public String getIngredientiSelezionatiAsString()
	{
		String result = "";
		
		for (int i = 0; i < listaIngredienti.size(); i++)
		{
			if (result.equals(""))
			{
				result += listaIngredienti.get(i);
			}
			else
			{
				result += "," + listaIngredienti.get(i);
			}
		}
		
		return result;
	}

	/**
	 * Keeps the given list by reference, and later toggles change that same list.
	 */
	public void setIngredientiSelezionati(ArrayList<String> listaIngredientiSelezionati)
	{
		listaIngredienti = listaIngredientiSelezionati;
	}
}
