package com.solvifen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Dialog with no title bar for changing the time and the blocks of a planned meal. The four
 * block buttons call the activity's arrotondaBlocchiInteroInferiore, decrementaBlocchi,
 * incrementaBlocchi and arrotondaBlocchiInteroSuperiore through android:onClick, so the activity
 * must have them and find editTextBlocchi in this dialog itself.
 */
public class DialogModificaPastoPianificazione extends Dialog{

    public DialogModificaPastoPianificazione(Context context) {
        super(context);
        // The title feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the title, the blocks and the button, and builds the dialog in create().
     */
    public static class Builder {

        private Context context;
        private String title;
        private String positiveButtonText;
        private OnClickListener positiveButtonClickListener;
        private double targetBlocchi;

        public Builder(Context context) {
            this.context = context;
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
         * Blocks written in editTextBlocchi by create(), e.g. 2.5 shows as "2.5" or "2,5" by
         * locale.
         */
        public void setTargetBlocchi(double targetBlocchi) {
            this.targetBlocchi = targetBlocchi;
        }

        /**
         * Create the custom dialog
         */
        public DialogModificaPastoPianificazione create() {
            LayoutInflater inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DialogModificaPastoPianificazione dialog = new DialogModificaPastoPianificazione(context);
            // Inflated with the activity's context, so android:onClick finds the handlers on it.
            View layout = inflater.inflate(R.layout.dialog_modifica_pasto_pianificazione, null);
            ((TextView)layout.findViewById(R.id.title)).setText(title);
            ((EditText)layout.findViewById(R.id.editTextBlocchi)).setText(new DecimalFormat("#.##").format(targetBlocchi));

            if (positiveButtonText != null) {
                ((Button)layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button)layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Nothing here dismisses the dialog, so the listener must
                                    // do it.
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
