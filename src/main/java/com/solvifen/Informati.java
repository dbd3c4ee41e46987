package com.solvifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

/**
 * Activity with a ViewFlipper. Child 0 is the main menu and children 1 to 4 are the pages opened
 * by gotoActivity. Back returns to child 0 first and finishes the activity only from there.
 */
public class Informati extends Activity implements View.OnClickListener, Animation.AnimationListener
{
	ViewFlipper viewFlipper;
	/**
	 * Must always match the child shown by viewFlipper. handleBackButton treats 0 as the main menu
	 * and anything greater as a page.
	 */
	private int viewFlipperActualChild=0;
	
	private Animation viewFlipperFadeInAnimation;//animazione di entrata
	private Animation viewFlipperFadeOutAnimation;//animazione di uscita
		
	UserReferences ur;
	UserReferences ur_temp;
	private long idProfilo;
	
	private ImageView frecciaMenuIDC;//freccia menu IDC
	private LinearLayout linearLayoutInfoMenuIDC;//layout info menu IDC
	
	private ImageView frecciaMenuCF;//freccia menu CF
	private LinearLayout linearLayoutInfoMenuCF;//layout info menu CF
	
	private ImageView frecciaMenuP;//freccia menu P
	private LinearLayout linearLayoutInfoMenuP;//layout info menu P
	
	private ImageView frecciaMenuR;//freccia menu R
	private LinearLayout linearLayoutInfoMenuR;//layout info menu R
		
	//Bottoni barra
	private LinearLayout linearLayoutOptionsPagina;//layout che contiene i bottoni
	Handler handler = new Handler();
	Configuration config;
	Locale locale;
	
	
	ImageView back;
	
	Bitmap bitmapa;
	Bitmap bitmapb;
	
	TextView infoLoading;
	boolean forceInit;
	
	Uri targetUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.e("","onCreate");
		setContentView(R.layout.informati);
		
		 viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			
		config = getBaseContext().getResources().getConfiguration();
		
		frecciaMenuIDC =(ImageView)findViewById(R.id.frecciaMenuIDC);
		linearLayoutInfoMenuIDC =(LinearLayout)findViewById(R.id.linearLayoutInfoMenuIDC);
		// Every info panel starts collapsed and takes no space until its header is tapped.
		linearLayoutInfoMenuIDC.setVisibility(View.GONE);
		
		frecciaMenuCF =(ImageView)findViewById(R.id.frecciaMenuCF);
		linearLayoutInfoMenuCF =(LinearLayout)findViewById(R.id.linearLayoutInfoMenuCF);
		linearLayoutInfoMenuCF.setVisibility(View.GONE);
		
		frecciaMenuP =(ImageView)findViewById(R.id.frecciaMenuP);
		linearLayoutInfoMenuP =(LinearLayout)findViewById(R.id.linearLayoutInfoMenuP);
		linearLayoutInfoMenuP.setVisibility(View.GONE);
		
		frecciaMenuR =(ImageView)findViewById(R.id.frecciaMenuR);
		linearLayoutInfoMenuR =(LinearLayout)findViewById(R.id.linearLayoutInfoMenuR);
		linearLayoutInfoMenuR.setVisibility(View.GONE);
		
		linearLayoutOptionsPagina =(LinearLayout)findViewById(R.id.linearLayoutOptionsPagina);
	
		viewFlipperFadeInAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_in);
		viewFlipperFadeOutAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_out);
		
		//All'interno del layout inserisco il bottone indietro
		
		back= new ImageView(this) ;
		back.setImageDrawable(getResources().getDrawable(R.drawable.pulsante_menu_back));
		back.setOnClickListener(this);	
		// onClick reacts only to this exact tag string. Changing it here without changing onClick
		// disconnects the button.
		back.setTag("Back");
		
		linearLayoutOptionsPagina.addView(back);
		
		
		forceInit = false;
		
		//Visualizzo la prima pagina
		viewFlipper.setDisplayedChild(0);
		//imposto le animazioni che saranno comuni per tutte le pagine
		viewFlipperFadeOutAnimation.setAnimationListener(this);
		// The listener is set only on the fade-out animation, so onAnimationEnd runs when the
		// outgoing page finishes fading, not the incoming one.
		viewFlipper.setOutAnimation(viewFlipperFadeOutAnimation);
		viewFlipper.setInAnimation(viewFlipperFadeInAnimation);
		
		//ottengo l'id del profilo selezionato
		idProfilo = getIntent().getLongExtra("PROFILO_ID",-1);
		
		//----------------------------------Lettura preferenze -------------------------------------------
		
		//carico in memora le preferenze dell'utente
		ur_temp = UserReferences.getUserReferences_temp(this);
		// When the intent has no PROFILO_ID, idProfilo is -1 and that value is passed on
		// unchanged.
		ur_temp.caricaDatiUtente(idProfilo);
		
		
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);		
		Log.e("","onSaveInstanceState");	
	}	
	
	@Override
	public void onPause(){
		
		super.onPause();
		Log.e("","onPause");
	}
	
	/**
	 * super is never called, so any transition requested through this method is only logged and
	 * never applied.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		Log.e("","onOvveridePending");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();		
		Log.e("","onResume");	
	}
	
	//mostra le info sul pulsante cliccato
	public void showInfo(View v)
	{
		// Each header toggles its own panel. VISIBLE becomes GONE with a down arrow. Any
		// other state, INVISIBLE included, becomes VISIBLE with an up arrow. The checks are
		// independent ifs, so a view matching none of the ids does nothing.
		if(v.getId()==R.id.linearLayoutMenuIDC)
		{
			if(linearLayoutInfoMenuIDC.getVisibility()==View.VISIBLE)
			{
				linearLayoutInfoMenuIDC.setVisibility(View.GONE);
				frecciaMenuIDC.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuIDC.setVisibility(View.VISIBLE);
				frecciaMenuIDC.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
			}				
			
		}
		if(v.getId()==R.id.linearLayoutMenuCF)
		{
			if(linearLayoutInfoMenuCF.getVisibility()==View.VISIBLE)
			{
				linearLayoutInfoMenuCF.setVisibility(View.GONE);
				frecciaMenuCF.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuCF.setVisibility(View.VISIBLE);
				frecciaMenuCF.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
			}				
			
		}
		if(v.getId()==R.id.linearLayoutMenuP)
		{
			if(linearLayoutInfoMenuP.getVisibility()==View.VISIBLE)
			{
				linearLayoutInfoMenuP.setVisibility(View.GONE);
				frecciaMenuP.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuP.setVisibility(View.VISIBLE);
				frecciaMenuP.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
			}				
			
		}
		if(v.getId()==R.id.linearLayoutMenuR)
		{
			if(linearLayoutInfoMenuR.getVisibility()==View.VISIBLE)
			{
				linearLayoutInfoMenuR.setVisibility(View.GONE);
				frecciaMenuR.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuR.setVisibility(View.VISIBLE);
				frecciaMenuR.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_pic));
			}				
			
		}
	}
	//passa all'attivita corrispondente al pulsante premuto
	public void gotoActivity(View v)
	{
			// The button-to-child mapping is IDC→1, P→2, CF→3, R→4, so P and CF are not in field
			// order. The indices must follow the child order in the layout. An unknown id leaves
			// the current page and counter unchanged.
			if(v.getId()==R.id.pulsanteIDC)
			{
			
					viewFlipperActualChild=1;
					viewFlipper.setDisplayedChild(viewFlipperActualChild);			
			}
			else
			if(v.getId()==R.id.pulsanteP)
			{

					viewFlipperActualChild=2;
					viewFlipper.setDisplayedChild(viewFlipperActualChild);				
			}
			else
			if(v.getId()==R.id.pulsanteCF)
			{
	
					viewFlipperActualChild=3;
					viewFlipper.setDisplayedChild(viewFlipperActualChild);	
			}
			else
			if(v.getId()==R.id.pulsanteR)
			{
		
					viewFlipperActualChild=4;
					viewFlipper.setDisplayedChild(viewFlipperActualChild);					
			}
	}// gotoActivity

	private void handleBackButton()
	{
		// Any page other than the main menu goes back to the menu instead of closing the activity.
		if(viewFlipperActualChild>0)//se non sono sul menu principale
		{
			viewFlipper.setDisplayedChild(0);//faccio visualizzare il menu principale
			viewFlipperActualChild=0;
		}
		else
				finish();	
	}
	
	
	/**
	 * Routes the hardware back key through the same logic as the bar button.
	 */
	public void onBackPressed()
	{

		handleBackButton();
	}
	
	@Override
	public void onClick(View clickedView)
	{
		// Only the view tagged "Back" triggers anything here. Other tags are ignored.
		String clickedViewName = clickedView.getTag().toString();
		if(clickedViewName!=null)
		{
			if(clickedViewName.equals("Back"))
				handleBackButton();
		}
	}

	
	public void InstructionsDialog() {
	    AlertDialog.Builder ad = new AlertDialog.Builder(this);
	    ad.setIcon(R.drawable.ic_menu_info);
	    ad.setTitle(getString(R.string.testoMenuIstruzioni));
	    ad.setMessage(getResources().getString(R.string.abilitaDisabilitaSupermercato));
	    ad.show();
	}
	
	/**
	 * Runs after every page change, because the fade-out animation is shared by all pages.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		Log.e("","onAnimationEnd");
		switch(viewFlipperActualChild)
		{
		
		}//switch visualizzp
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		Log.e("","onAnimationRepeat");
		
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		Log.e("","onAnimationStart");
		
	}
}
