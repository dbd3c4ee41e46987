/*
 * Binds shopping-list rows from a cursor, showing each list's name and a message about how many of
 * its items are still to get. Items and their states are stored as two '|'-separated strings in
 * matching order, and an item counts as taken when its state is "1". The three action icons are
 * all tagged with the same list id.
 */
package com.solvifen;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterPerListeSpesa extends CursorAdapter
{
	private LayoutInflater inflater;
	
	public AdapterPerListeSpesa(Context context, Cursor c)
	{
		super(context, c);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		Long idLista = new Long(cursor.getLong(cursor.getColumnIndex("_id")));
		TextView textViewNomeLista = (TextView) view.findViewById(R.id.textViewNomeLista);
		TextView textViewInfoLista = (TextView) view.findViewById(R.id.textViewInfoLista);
		ImageView imageViewSupermercato = (ImageView) view.findViewById(R.id.imageViewSupermercato);
		ImageView imageViewModifica = (ImageView) view.findViewById(R.id.imageViewModifica);
		ImageView imageViewCancella = (ImageView) view.findViewById(R.id.imageViewCancella);
		
		imageViewSupermercato.setTag(idLista);
		imageViewModifica.setTag(idLista);
		imageViewCancella.setTag(idLista);
		
		textViewNomeLista.setText(cursor.getString(cursor.getColumnIndex("lista_nome")));
		
		String elencoElementi = cursor.getString(cursor.getColumnIndex("lista_elenco_elementi"));
		// Elements are separated by '|', e.g. "a|b|c" gives 3, and an empty string gives 0.
		int numElementiLista = elencoElementi.equals("") ? 0 : elencoElementi.split("\\|").length;
		
		String elencoStati = cursor.getString(cursor.getColumnIndex("lista_elenco_stato"));
		// States are read by the same index as items, so the state string needs at least as many
		// parts as the item string.
		String[] statoElementiLista = elencoStati.split("\\|");
		
		//Conto la quantità di elementi ancora da prendere
		int elementiAncoraDaPrendere = numElementiLista;
		// For example, items "a|b|c" with states "1|0|1" leave 1 item still to get.
		for (int i = 0; i < numElementiLista; i++)
		{
			if (statoElementiLista[i].equals("1"))
				elementiAncoraDaPrendere--;
		}
		
		Resources r = context.getResources();
		String messaggioStatoLista = "";
		//Ho preso tutti gli elementi
		if (elementiAncoraDaPrendere == 0)
		{
			messaggioStatoLista = r.getString(R.string.testoTuttiGliElementiPresi);
		}
		else
		{
			//C'e solo un elemento che manca
			if (elementiAncoraDaPrendere == 1)
			{
				messaggioStatoLista = r.getString(R.string.testoMancaAncora) + " " + elementiAncoraDaPrendere + " " + r.getString(R.string.testoCosa);				
			}
			else
			{
				messaggioStatoLista = r.getString(R.string.testoMancanoAncora) + " " + elementiAncoraDaPrendere + " " + r.getString(R.string.testoCose);
			}
		}
		
		textViewInfoLista.setText(messaggioStatoLista);		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(R.layout.list_item_liste_spesa, parent, false);
	}
}
