/*
 * Lists foods from a cursor with a checkbox on each row, showing the name and a zone label, and
 * tracks the selected food ids as strings. bindView ticks a row's checkbox when its id is in the
 * selection, so toggling an id and then refreshing the list keeps the checkboxes in step. The
 * selection can be read back as the live list, a comma-joined string, a long array or a count, or
 * replaced with another list.
 */
package com.solvifen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterPerListaAlimentiPasto extends CursorAdapter
{
	private LayoutInflater inflater;
	/**
	 * Selected ids are decimal strings, compared against the cursor's _id turned into text, so
	 * "12" matches id 12 but "012" would not.
	 */
	private ArrayList<String> listaIngredienti;
	
	public AdapterPerListaAlimentiPasto(Context context, Cursor c)
	{
		super(context, c);
		inflater = LayoutInflater.from(context);
		
		listaIngredienti = new ArrayList<String>();
	}
	
	/**
	 * Toggles the id: one already present is removed, otherwise it is appended, so two calls with
	 * the same id cancel out.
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
		CheckBox checkBoxSelezionaIngrediente = (CheckBox) view.findViewById(R.id.checkBoxSelezionaIngrediente);
		TextView textViewTestoIndicazioniZona = (TextView) view.findViewById(R.id.textViewTestoIndicazioniZona);
		
		Long idAlimento = new Long(cursor.getLong(cursor.getColumnIndex("_id")));
		
		nomeAlimento.setText(cursor.getString(cursor.getColumnIndex("alimento_descrizione")));
		
		// The checkbox and the row container both carry the Long id as their tag.
		checkBoxSelezionaIngrediente.setTag(idAlimento);
		linearLayoutItemAlimento.setTag(idAlimento);
		
		/*Setto i campi spostindomi nel cursore*/
		int zona = cursor.getInt(cursor.getColumnIndex("alimento_zona"));
		// Only zones 0, 1 and 2 change the label. Any other value leaves the text and background
		// from the row's previous use.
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
		
		// This is set on every bind because a recycled row would otherwise keep the previous
		// food's check state.
		checkBoxSelezionaIngrediente.setChecked(listaIngredienti.contains(""+idAlimento));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(R.layout.list_item_sel_ingredienti, parent, false);
	}

	public ArrayList<String> getIngredientiSelezionatiAsArrayList()
	{
		return listaIngredienti;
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
	 * Each stored id must parse as a long, or parseLong throws NumberFormatException.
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
	 * Stores the given list by reference. getNumeroSelezionati checks for null, while the other
	 * methods use the list directly.
	 */
	public void setIngredientiSelezionati(ArrayList<String> listaIngredientiSelezionati)
	{
		listaIngredienti = listaIngredientiSelezionati;
	}
	
	public int getNumeroSelezionati()
	{
		if (listaIngredienti != null)
			return listaIngredienti.size();
		else
			return 0;
	}
}
