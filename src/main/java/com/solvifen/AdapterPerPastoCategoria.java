/*
 * Fills list rows for meals from a cursor. newView inflates a row layout, and CursorAdapter then
 * passes that row to bindView. bindView writes the meal name and a block count with a pluralized
 * label from the current cursor row, and tags the load and delete icons with the row's _id.
 */
package com.solvifen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AdapterPerPastoCategoria extends CursorAdapter{
	
	private DecimalFormat df_2dec = new DecimalFormat("#.##");
	private LayoutInflater inflater;
	
	public AdapterPerPastoCategoria(Context context, Cursor c) {
		super(context, c);
		inflater= LayoutInflater.from(context);
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Long idPasto=cursor.getLong(cursor.getColumnIndex("_id"));
		TextView textViewDescrizionePasto = (TextView) view.findViewById(R.id.textViewDescrizionePasto);
		TextView textViewInfoPasto = (TextView) view.findViewById(R.id.textViewInfoPasto);
		ImageView imageViewCaricaPasto = (ImageView) view.findViewById(R.id.imageViewCaricaPasto);
		ImageView imageViewEliminaPasto = (ImageView) view.findViewById(R.id.imageViewEliminaPasto);
		textViewDescrizionePasto.setText(cursor.getString(cursor.getColumnIndex("pasto_nome")));
		
		// Both icons carry the row _id as a String tag, so a click on either can be traced back to
		// this meal.
		imageViewCaricaPasto.setTag(""+idPasto);
		imageViewEliminaPasto.setTag(""+idPasto);
		
		// The number shows at most two decimals with no trailing zeros, so 2.0 prints "2" and
		// 1.456 prints "1.46". The plural form is chosen from the integer part only, so 1.5 blocks
		// picks the form for quantity 1.
		String blocchi=df_2dec.format(cursor.getDouble(cursor.getColumnIndex("pasto_blocchi")))+" "+
				context.getResources().getQuantityString(R.plurals.testoBlocchiPastoInfoLista,cursor.getInt(cursor.getColumnIndex("pasto_blocchi")));
		textViewInfoPasto.setText(blocchi);
	
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the returned row itself.
		return inflater.inflate(R.layout.list_item_pasto_categoria, parent, false);
	}
	
}
