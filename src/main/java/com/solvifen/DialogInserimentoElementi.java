package com.solvifen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Dialog with no title bar for adding an item to a shopping list: a name with food suggestions,
 * a quantity and a unit.
 */
public class DialogInserimentoElementi extends Dialog{

    public DialogInserimentoElementi(Context context) {
        super(context);
        // The title feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects texts, adapters and listeners and builds the dialog in create().
     */
    public static class Builder {

        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener
                        positiveButtonClickListener,
                        negativeButtonClickListener;
        private SimpleCursorAdapter cursorAdapter;
        private ArrayAdapter<String> spinnerArrayAdapter;

        private AutoCompleteTextView autoCompleteTextViewNomeElemento;
        private EditText editTextQuantita;
        private Spinner spinnerTipologiaUnita;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Units offered by the spinner.
         */
        public void setSpinnerArrayAdapter(ArrayAdapter<String> spinnerArrayAdapter) {
            this.spinnerArrayAdapter = spinnerArrayAdapter;
        }

        /**
         * Suggestions for the name field.
         */
        public void setAdapter(SimpleCursorAdapter cursorAdapter) {
            this.cursorAdapter = cursorAdapter;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The getters read the views bound by the last create(), so they must follow create().
         * The name is trimmed, and null stands for an empty name.
         */
        public String getElementoInserito() {
            String elemento = autoCompleteTextViewNomeElemento.getText().toString().trim();
            return elemento.equals("") ? null : elemento;
        }

        /**
         * The quantity with a decimal comma turned into a point, e.g. "1,5" gives "1.5", or null
         * when it is not a number.
         */
        public String getQuantitaInserita() {
            String quantita = editTextQuantita.getText().toString().replace(",", ".");
            return StaticUtility.isParsableToDouble(quantita) ? quantita : null;
        }

        /**
         * The label of the unit chosen in the spinner.
         */
        public String getUdmScelta() {
            return spinnerTipologiaUnita.getSelectedItem().toString();
        }

        /**
         * Create the custom dialog. Either button closes it after its listener has run.
         */
        public DialogInserimentoElementi create() {
            LayoutInflater inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DialogInserimentoElementi dialog = new DialogInserimentoElementi(context);
            View layout = inflater.inflate(R.layout.dialog_inserimento_elementi_spesa, null);
            ((TextView)layout.findViewById(R.id.title)).setText(title);

            autoCompleteTextViewNomeElemento = (AutoCompleteTextView)layout.findViewById(R.id.autoCompleteTextViewNomeElemento);
            autoCompleteTextViewNomeElemento.setAdapter(cursorAdapter);
            editTextQuantita = (EditText)layout.findViewById(R.id.editTextQuantita);
            spinnerTipologiaUnita = (Spinner)layout.findViewById(R.id.spinnerTipologiaUnita);
            spinnerTipologiaUnita.setAdapter(spinnerArrayAdapter);

            if (positiveButtonText != null) {
                ((Button)layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                ((Button)layout.findViewById(R.id.positiveButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (positiveButtonClickListener != null)
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                ((Button)layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                ((Button)layout.findViewById(R.id.negativeButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (negativeButtonClickListener != null)
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
