/*
 * Keeps an in-memory list of Ingrediente objects, shows it in a ListView and keeps nutrition
 * totals over it. The constructor registers the adapter with the given list view.
 * aggiungiIngrediente and rimuoviAlimento change the list, rebuild every total in
 * aggiornaValoriNutrizionali and then notify the view, so getView redraws each row with the
 * ingredient's description. setElencoIngredienti replaces the list and its count but recomputes
 * nothing, so the getters return the previous list's totals until the next add or remove. The
 * three TextWatcher callbacks have empty bodies.
 */
package com.solvifen;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class IngredientiAdapter extends BaseAdapter implements TextWatcher
{

	/**
	 * This same object is what getElencoIngredienti returns and what setElencoIngredienti
	 * replaces.
	 */
	private ArrayList<Ingrediente>elencoIngredienti = new ArrayList<Ingrediente>();
	private Activity _context;
	/**
	 * Kept equal to elencoIngredienti.size() by aggiungi, rimuovi and setElencoIngredienti. The
	 * totals loop counts with this field, not with the list size.
	 */
	private int totaleIngredienti;
	
	/**
	 * Sums and the average filled in only by aggiornaValoriNutrizionali; a setter's value lasts
	 * until the next add or remove rebuilds them.
	 */
	private double totaleProteine;
	private double totaleCarboidrati;
	private double totaleGrassi;
	private double indiceGlicemicoMedio;
	
	/**
	 * Each total divided by its grams per block, so 21 of protein gives 3.0 blocks; the values
	 * stay fractional.
	 */
	private double totaleBlocchiProteine;
	private double totaleBlocchiCarboidrati;
	private double totaleBlocchiGrassi;
	
	private int _selectedIndex ;
	
	/**
	 * The adapter attaches itself at once, so the list is shown empty (getCount is 0) until
	 * ingredients are added.
	 */
	public IngredientiAdapter(Activity context, ListView listview)
	{
		this._context = context;
		listview.setAdapter(this);
		
		this.totaleIngredienti = 0;
	}
	
	/**
	 * The count is raised before the recompute because the totals loop stops at totaleIngredienti.
	 */
	public void aggiungiIngrediente(Ingrediente nuovoIngrediente)
	{
		this.elencoIngredienti.add(nuovoIngrediente);
		this.totaleIngredienti++;
		this.aggiornaValoriNutrizionali();
		this.notifyDataSetChanged();
	}
	
	/**
	 * A position outside the list makes ArrayList.remove throw before the count or the totals
	 * change.
	 */
	public void rimuoviAlimento(int posizione)
	{
		this.elencoIngredienti.remove(posizione);
		this.totaleIngredienti--;
		this.aggiornaValoriNutrizionali();
		this.notifyDataSetChanged();
	}
	
	public int getCount()
	{
		return this.elencoIngredienti.size();
	}
	
	@Override
	public void afterTextChanged(Editable editable)
	{}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}	

	
	/**
	 * Rebuilds all seven values from zero on each call. Example: two ingredients with 14 and 0
	 * protein, 9 and 9 carbohydrates, 3 and 0 fat, and glycemic index 40 and 60 give 2 protein
	 * blocks, 2 carbohydrate blocks, 2 fat blocks and an average index of 50.
	 */
	private void aggiornaValoriNutrizionali()
	{
		double indiceGlicemicoTotale = 0;
		this.totaleProteine=0;
		this.totaleCarboidrati=0;
		this.totaleGrassi=0;
		this.indiceGlicemicoMedio=0;
		
		this.totaleBlocchiProteine=0;
		this.totaleBlocchiCarboidrati=0;
		this.totaleBlocchiGrassi=0;
		
		for(int i=0;i<this.totaleIngredienti;i++)
		{
			Ingrediente ingredienteAttuale = this.elencoIngredienti.get(i);
			this.totaleProteine+=ingredienteAttuale.getProteine();
			this.totaleCarboidrati+=ingredienteAttuale.getCarboidrati();
			this.totaleGrassi+=ingredienteAttuale.getGrassi();
			indiceGlicemicoTotale += (double) ingredienteAttuale.getIndiceGlicemico();
		}
		//senza ingredienti la media resta a zero
		if(this.totaleIngredienti > 0)
			this.indiceGlicemicoMedio = indiceGlicemicoTotale/this.totaleIngredienti;
		
		//grammi per blocco: 7 di proteine, 9 di carboidrati, 1.5 di grassi
		this.totaleBlocchiProteine = this.totaleProteine/7.0;
		this.totaleBlocchiCarboidrati = this.totaleCarboidrati/9.0;
		this.totaleBlocchiGrassi = this.totaleGrassi/1.5;
	}

	public Object getItem(int position)
	{
		return this.elencoIngredienti.get(position);
	}

	/**
	 * The id is the row position, so ids shift when an earlier row is removed.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A recycled convertView is reused and only the name TextView is set, so a null entry keeps
	 * whatever text the reused row already holds.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
	    
		if (v == null)
		{
		    LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.list_item_ingredienti_comp_pasto, null);
		}	
		Ingrediente alimento = this.elencoIngredienti.get(position);
		if(alimento != null)
		{
			TextView textViewNomeAlimento = (TextView)v.findViewById(R.id.textViewNomeIngrediente);
			textViewNomeAlimento.setText(alimento.getDescrizione());
		}
		return v;
		
	}
	public int get_selectedIndex() {
        return _selectedIndex ;
    }
    public void set_selectedIndex(int _selectedIndex) {
        this._selectedIndex  = _selectedIndex ;
    }

	public Activity get_context()
	{
		return _context;
	}

	public void set_context(Activity _context)
	{
		this._context = _context;
	}

	public ArrayList<Ingrediente> getElencoIngredienti()
	{
		return elencoIngredienti;
	}

	/**
	 * No recompute and no notifyDataSetChanged here; a later add or remove brings the totals up to
	 * date with the new list.
	 */
	public void setElencoIngredienti(ArrayList<Ingrediente> elencoIngredienti)
	{
		this.elencoIngredienti = elencoIngredienti;
		this.totaleIngredienti = elencoIngredienti.size();
	}

	public double getTotaleProteine()
	{
		return totaleProteine;
	}

	public void setTotaleProteine(double totaleProteine)
	{
		this.totaleProteine = totaleProteine;
	}

	public double getTotaleCarboidrati()
	{
		return totaleCarboidrati;
	}

	public void setTotaleCarboidrati(double totaleCarboidrati)
	{
		this.totaleCarboidrati = totaleCarboidrati;
	}

	public double getTotaleGrassi()
	{
		return totaleGrassi;
	}

	public void setTotaleGrassi(double totaleGrassi)
	{
		this.totaleGrassi = totaleGrassi;
	}

	public double getIndiceGlicemicoMedio()
	{
		return indiceGlicemicoMedio;
	}

	public void setIndiceGlicemicoMedio(double indiceGlicemicoMedio)
	{
		this.indiceGlicemicoMedio = indiceGlicemicoMedio;
	}

	public double getTotaleBlocchiProteine()
	{
		return totaleBlocchiProteine;
	}

	public void setTotaleBlocchiProteine(int totaleBlocchiProteine)
	{
		this.totaleBlocchiProteine = totaleBlocchiProteine;
	}

	public double getTotaleBlocchiCarboidrati()
	{
		return totaleBlocchiCarboidrati;
	}

	public void setTotaleBlocchiCarboidrati(int totaleBlocchiCarboidrati)
	{
		this.totaleBlocchiCarboidrati = totaleBlocchiCarboidrati;
	}

	public double getTotaleBlocchiGrassi()
	{
		return totaleBlocchiGrassi;
	}

	public void setTotaleBlocchiGrassi(int totaleBlocchiGrassi)
	{
		this.totaleBlocchiGrassi = totaleBlocchiGrassi;
	}
}
