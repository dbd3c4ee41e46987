/*
 * Builds a title-less dialog from the confirm-save-meal layout, asking the user to confirm saving
 * a meal and to enter its name. The nested Builder collects texts, listeners, an optional content
 * view and a starting meal name; nothing is inflated until create. create fills the layout's
 * buttons, message, content area and name field, hiding a button that has no text. Callers read
 * the typed name through getNomePasto and reach the inflated views through getLayout, both of
 * which need create to have run.
 */
package com.solvifen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class DialogConfermaSalvataggioPasto extends Dialog{
	/**
	 * requestWindowFeature has to be called before any content is added, which is why it sits in
	 * the constructor.
	 */
	public DialogConfermaSalvataggioPasto(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DialogConfermaSalvataggioPasto(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Setters return the Builder so they can be chained; settings only take effect when create
     * inflates the layout.
     */
    public static class Builder {
    	
        private Context context;
        private String nomePasto;
      
        private String title;
        private String message;
        /**
         * Assigned only in create, so getNomePasto called before create throws a
         * NullPointerException.
         */
        private EditText editTexNomePasto;

        private String positiveButtonText;
        private String negativeButtonText;
        private SimpleCursorAdapter cursorAdapter;
        private OnClickListener
                        positiveButtonClickListener,
                        negativeButtonClickListener;


        private View contentView;

        /**
         * Null until create runs; afterwards callers can use it to find views in the inflated
         * dialog.
         */
        private View layout;
        
        
        public View getLayout(){
        	
        	return layout;
        }
        
       
		public Builder(Context context) {
            this.context = context;
        }

        public void setAdapter(SimpleCursorAdapter cursorAdapter){
        	
        	this.cursorAdapter=cursorAdapter;
        }
        
       
        public String getNomePasto(){
        	return editTexNomePasto.getText().toString();
        }
        /**
         * Copied into the name field when create runs; calling it after create does not change a
         * dialog already built.
         */
        public void setNomePasto(String nomePasto){
        	this.nomePasto=nomePasto;
        }
        
        public SimpleCursorAdapter getAdapter(){
        	
        	return cursorAdapter;
        }
        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }
      
        /**
         * Set the positive button text and it's listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        

        /**
         * Create the custom dialog
         */
        public DialogInserimentoElementi create() {
            // Returns a DialogInserimentoElementi, not this class, with the confirm-save-meal
            // layout as content.
            LayoutInflater inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final DialogInserimentoElementi dialog = new DialogInserimentoElementi(context);
            // Inflated without a parent; the layout parameters come from the addContentView call
            // that follows.
            layout = inflater.inflate(R.layout.dialog_conferma_salvataggio_pasto, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            
            if (positiveButtonText != null) {
                ((Button)layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                // With text but no listener the button is shown and clicks do nothing; the
                // listener gets the dialog and BUTTON_POSITIVE so it can dismiss or inspect it.
                if (positiveButtonClickListener != null) {
                    ((Button)layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                	positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
           
            // Same rule as the positive button: no text hides it, text without a listener leaves
            // it inert, and the listener gets BUTTON_NEGATIVE.
            if (negativeButtonText != null) {
                ((Button)layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button)layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                	negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message, hidden while there is none
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                layout.findViewById(R.id.message).setVisibility(View.VISIBLE);
            }
            // Any views already in the content container are removed first, so only the custom
            // view appears there.
            if (contentView != null) {
                // a custom content view takes the place of the message
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Prefills the name field; a null name leaves it empty, since TextView shows null as
            // empty text.
            editTexNomePasto=((EditText)layout.findViewById(R.id.editTextNomePasto));
            editTexNomePasto.setText(nomePasto);
            dialog.setContentView(layout);
            return dialog;
        }
        
    }
}
