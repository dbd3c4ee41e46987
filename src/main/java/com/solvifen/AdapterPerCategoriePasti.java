/*
 * Binds rows of a meal-category cursor to list items, each showing the category description and
 * how many meals it holds. newView inflates the row layout and bindView fills it from the cursor's
 * current row, so the cursor must expose the _id, categoria_descrizione and numElementi columns.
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

//Adapter con cursore per la lista delle categorie pasti
public class AdapterPerCategoriePasti extends CursorAdapter
{
    private LayoutInflater inflater;
    
    public AdapterPerCategoriePasti(Context context, Cursor c)
    {
        super(context, c);
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        Long idCategoria = cursor.getLong(cursor.getColumnIndex("_id"));
        TextView textViewDescrizioneCategoria = (TextView) view.findViewById(R.id.textViewDescrizioneCategoria);
        TextView textViewInfoCategoria = (TextView) view.findViewById(R.id.textViewInfoCategoria);
        ImageView imageViewCaricaPasti = (ImageView) view.findViewById(R.id.imageViewCaricaPasti);
         
        textViewDescrizioneCategoria.setText(cursor.getString(cursor.getColumnIndex("categoria_descrizione")));
        
        // The count is read twice: once as text to display, and once as an int to choose the
        // plural form of the quantity string for that number, so a count of 3 shows "3" followed
        // by the wording for three.
        String stringPastiTrovati = cursor.getString(cursor.getColumnIndex("numElementi")) + " " + context.getResources().getQuantityString(R.plurals.testoPastoTrovato, cursor.getInt(cursor.getColumnIndex("numElementi")));
        
        textViewInfoCategoria.setText(stringPastiTrovati);  
        // The category id goes on the image as a String tag, so id 7 is stored as "7", not as a
        // Long.
        imageViewCaricaPasti.setTag(""+idCategoria);
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
    	return inflater.inflate(R.layout.list_item_categorie_pasti, parent, false);
    }

 }
