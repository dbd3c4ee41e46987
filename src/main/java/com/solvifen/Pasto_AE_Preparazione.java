/*
 * Shows the preparation text of a Pasto in a support-library fragment, either as an editable field
 * or as read-only text, depending on editMode. The host has to call setrefPasto and setEditMode
 * before the view is built. onCreateView picks the layout from editMode, and onActivityCreated
 * then calls aggiornaVista, which reads refPasto and fills the matching widget. In edit mode the
 * fragment registers itself as the field's TextWatcher, so every edit is written straight back
 * into the shared Pasto object. The other lifecycle callbacks only log.
 */
package com.solvifen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class Pasto_AE_Preparazione extends Fragment implements android.text.TextWatcher{



	private static final String FIRST_INIT_PARAM = "FirstFragmentInitParam";
	
	Pasto refPasto;
	View view;
	EditText editTextPreparazione;
	boolean editMode;
	/**
	 * Tag used by every lifecycle log line, each of which starts its message with
	 * getFragmentName().
	 */
	protected final String LOG_TAG = "Pasto_AE_Ingredienti";
	UserReferences ur;
	String udm;

	/**
	 * Creates the fragment and stores the given string in its arguments under FIRST_INIT_PARAM.
	 * refPasto and editMode are left unset, so the caller still has to supply them before the
	 * fragment is shown.
	 */
	public static Pasto_AE_Preparazione getPasto_AE_Preparazione(String FirstFragmentInitParam){
		Pasto_AE_Preparazione firstFragment = new Pasto_AE_Preparazione();
		
		// Supply init input as an argument.
        Bundle args = new Bundle();
        args.putString(FIRST_INIT_PARAM, FirstFragmentInitParam);		
        firstFragment.setArguments(args);		
		return firstFragment;
	}

	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(LOG_TAG, getFragmentName() + " onAttach ");
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, getFragmentName() + " onCreate ");
    }
	
    /**
     * Inflates the editable layout in edit mode, the read-only one otherwise.
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, getFragmentName() + " onCreateView ");
        // editMode is read only here and in aggiornaVista, so changing it after the view exists
        // does not swap the layout.
        if (editMode)
            view = inflater.inflate(R.layout.pasto_ae_preparazione_m, container, false);
        else
            view = inflater.inflate(R.layout.pasto_ae_preparazione, container, false);
        return view;
    }

    /**
     *  Called once the View hierarchy for this fragment is ready to use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, so the view inflated in onCreateView is already in place; refPasto
        // must be non-null by this point.
        aggiornaVista();
        Log.i(LOG_TAG, getFragmentName() + " onActivityCreated ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(LOG_TAG, getFragmentName() + " onStart ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_TAG, getFragmentName() + " onResume ");
    }

    /**
     * The opposite of onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(LOG_TAG, getFragmentName() + " onPause ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(LOG_TAG, getFragmentName() + " onStop ");
    }

    /**
     * View of the fragment is being removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(LOG_TAG, getFragmentName() + " onDestroyView ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, getFragmentName() + " onDestroy ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(LOG_TAG, getFragmentName() + " onDetach ");
    }

    // Name used in the lifecycle log messages
    protected String getFragmentName() {
        return "FIRST FRAGMENT";
    }

	public Pasto getRefPasto() {
		return refPasto;
	}

	public void setrefPasto(Pasto ref) {
		this.refPasto = ref;
	}
	
	public void setUdm(String udm){
		this.udm=udm;
	}

	public boolean isEditMode() {
		return editMode;
	}


	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}	
	
	private void aggiornaVista(){
		if (editMode) {
			editTextPreparazione=(EditText)view.findViewById(R.id.editTextPreparazione);
			// The text is set before the listener is added, so loading the stored value does not
			// fire afterTextChanged and write it back.
			editTextPreparazione.setText(refPasto.getPreparazione());
			editTextPreparazione.addTextChangedListener(this);
		}
		else{
			TextView textViewPreparazione=(TextView)view.findViewById(R.id.textViewPreparazione);
			textViewPreparazione.setText(refPasto.getPreparazione());
		}		
	}

	public void afterTextChanged(Editable s) {
		// Replaces the whole preparation with the current field text on each change; clearing the
		// field stores an empty string.
		refPasto.setPreparazione(s.toString());
	}

	/**
	 * Only afterTextChanged is needed, so the other two TextWatcher callbacks do nothing.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	public void onTextChanged(CharSequence s, int start, int before,int count) {}

	public UserReferences getUr() {
		return ur;
	}

	public void setUr(UserReferences ur) {
		this.ur = ur;
	}



	
	
}
