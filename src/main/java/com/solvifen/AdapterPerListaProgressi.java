package com.solvifen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterPerListaProgressi extends CursorAdapter
{
	private LayoutInflater inflater;
	/**
	 * Lean-mass % of the row before the one being bound; -1 for the first row. Any value at or
	 * below zero disables the comparison.
	 */
	private double ultimaPerMassaMagra = -1;
	UserReferences ur_temp;
	
	public AdapterPerListaProgressi(Context context, Cursor cursor)
	{
		super(context, cursor);
		inflater = LayoutInflater.from(context);
		ur_temp = UserReferences.getUserReferences(context);
		ur_temp.caricaDatiUtenteAttivo();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView textViewDataOra = (TextView) view.findViewById(R.id.textViewDataOra);
		TextView textViewInfoMassaMagra = (TextView) view.findViewById(R.id.textViewInfoMassaMagra);
		LinearLayout linearLayoutMiglioramento = (LinearLayout) view.findViewById(R.id.linearLayoutMiglioramento);
		ImageView imageViewCancellaRegistrazione = (ImageView) view.findViewById(R.id.imageViewCancellaRegistrazione);
		
		String dataOra = cursor.getString(cursor.getColumnIndex("progresso_dataOra"));
		
		// Format 0 expects year at 0-4, month at 5-7, day at 8-10 and time at 10-16; a string
		// shorter than 16 characters throws.
		if (ur_temp.getProfilo_formatoData() == 0)
			textViewDataOra.setText(dataOra.substring(8, 10) + "/" + dataOra.substring(5, 7) + "/" + dataOra.substring(0, 4) + " " + dataOra.substring(10, 16));
		else
			textViewDataOra.setText(dataOra);
		
		double percentualeMassaMagra = cursor.getDouble(cursor.getColumnIndex("progresso_percMassaMagra"));
		String infoRegistrazione = "" + ur_temp.getFormattedDoubleValue(percentualeMassaMagra) + " % " + 
										context.getString(R.string.testoPariA) + " " + 
										ur_temp.getFormattedDoubleValue(cursor.getDouble(cursor.getColumnIndex("progresso_pesoMassaMagra"))) + ur_temp.getUdmPesoPersona();
		
		textViewInfoMassaMagra.setText(infoRegistrazione);
		// The tag is the date-time string, which identifies the record to delete.
		imageViewCancellaRegistrazione.setTag(dataOra);
		
		// The row before in the cursor, not the row bound last: rows are bound again, in any order, on
		// every layout and scroll.
		int posizione = cursor.getPosition();
		ultimaPerMassaMagra = cursor.moveToPrevious() ? cursor.getDouble(cursor.getColumnIndex("progresso_percMassaMagra")) : -1;
		cursor.moveToPosition(posizione);
		//Se la percentuale precedente è maggiore di zero vuol dire che c'era prima una registrazione e possiamo fare un paragone
		if (ultimaPerMassaMagra > 0)
		{
			//La massa magra è diminuita rispetto all'ultima rilevazione?
			if (ultimaPerMassaMagra > percentualeMassaMagra)
			{
				linearLayoutMiglioramento.setBackgroundColor(Color.RED);
			}
			else
			{
				linearLayoutMiglioramento.setBackgroundColor(Color.GREEN);				
			}
		}
		//Altrimenti, è la prima registrazione e quindi non possiamo fare il paragone e quindi la lascio bianca
		else
		{
			linearLayoutMiglioramento.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(R.layout.list_item_progressi, parent, false);
	}
}
