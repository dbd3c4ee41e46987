/*
 * Shows an array of Ingrediente objects as a list, one row per entry, filling in only the
 * description text. Each row is inflated once and then reused, with a ViewHolder kept as the row's
 * tag so recycled rows skip the findViewById lookup.
 */
package com.solvifen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class AdapterPerBilanciamentoIngredienti extends ArrayAdapter<Ingrediente> 
{
	Context context; 
	int textViewResourceId;   
	/**
	 * This is the same array given to the superclass, and getView reads rows from it by position,
	 * so it must cover every position the list asks for.
	 */
	private Ingrediente[] entries;
	LayoutInflater vi; 
	public static class ViewHolder {
        public TextView textViewNomeIngrediente;
    }
	
	public AdapterPerBilanciamentoIngredienti(Context context, int textViewResourceId, Ingrediente[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.entries = objects;
        this.textViewResourceId = textViewResourceId;
        this.vi = LayoutInflater.from(context);
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		//se è la prima volta che riempio la lista, la costruisco
		if (v == null) {
			v = vi.inflate(R.layout.list_item_ingredienti_comp_pasto,null);			
						
			holder = new ViewHolder();
			
			holder.textViewNomeIngrediente = (TextView) v.findViewById(R.id.textViewNomeIngrediente);
						
			v.setTag(holder);
		} else {
            holder=(ViewHolder)v.getTag();
        }		
		Ingrediente ingrediente = entries[position];
		// A null slot skips setText, so a recycled row keeps whatever description it showed
		// before.
		if (ingrediente != null) {
						
			holder.textViewNomeIngrediente.setText(ingrediente.getDescrizione());
		}
		return v;
	}	
}
