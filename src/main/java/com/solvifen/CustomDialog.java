package com.solvifen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * Dialog with no title bar for choosing a date range, used to generate a shopping list.
 */
public class CustomDialog extends Dialog{

    public CustomDialog(Context context) {
        super(context);
        // The title feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the title and the button, and builds the dialog in create().
     */
    public static class Builder {

        private Context context;
        private String title;
        private String positiveButtonText;
        private OnClickListener positiveButtonClickListener;

        private DatePicker datePickerDalGiorno;
        private DatePicker datePickerAlGiorno;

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
         * Start date as "year-month-day", with the month as DatePicker gives it (0 is January),
         * e.g. "2024-0-31". Reads the picker bound by the last create(), so it must follow create().
         */
        public String getDallaData() {
            return datePickerDalGiorno.getYear() + "-" + datePickerDalGiorno.getMonth() + "-"
                    + datePickerDalGiorno.getDayOfMonth();
        }

        /**
         * End date, in the same form as getDallaData().
         */
        public String getAllaData() {
            return datePickerAlGiorno.getYear() + "-" + datePickerAlGiorno.getMonth() + "-"
                    + datePickerAlGiorno.getDayOfMonth();
        }

        /**
         * Create the custom dialog. Both pickers start at today.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context);
            View layout = inflater.inflate(R.layout.dialog, null);
            ((TextView)layout.findViewById(R.id.title)).setText(title);
            datePickerDalGiorno = (DatePicker)layout.findViewById(R.id.datePickerDalGiorno);
            datePickerAlGiorno = (DatePicker)layout.findViewById(R.id.datePickerAlGiorno);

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
