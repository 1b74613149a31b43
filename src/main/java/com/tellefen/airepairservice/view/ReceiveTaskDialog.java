/*
 * Shows a one-button dialog with a message. The nested Builder stores a message and a
 * DialogInterface listener. Its create() inflates receive_task_dialog into a new dialog with the
 * exitDialog style, connects the listener to positive_button and sets the message text. The static
 * helper shows the dialog with the caller's listener. Nothing here dismisses the dialog, so that
 * listener has to close it.
 */
package com.tellefen.airepairservice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.airepairservice.R;

public class ReceiveTaskDialog extends Dialog {

    public ReceiveTaskDialog(Context context) {
        super(context);
    }

    public ReceiveTaskDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters only record values. They take effect when create() builds a new dialog, so call
     * them first.
     */
    public static class Builder {
        private Context context;
        private String message;
        private OnClickListener positiveClickListener;
        
        public Builder(Context context) {
            this.context = context;
        }

        public ReceiveTaskDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ReceiveTaskDialog dialog = new ReceiveTaskDialog(context, R.style.exitDialog);
            View layout = inflater.inflate(R.layout.receive_task_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // With a null listener, positive_button gets no handler from this code.
            if (positiveClickListener != null) {
            	layout.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is passed to the listener so it can dismiss it. The button
                        // code is always BUTTON_POSITIVE.
                        positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // A null message keeps the layout's default text.
            if (message != null) {
            	((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            return dialog;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveClickListener(DialogInterface.OnClickListener listener) {
        	positiveClickListener = listener;
            return this;
        }
    }
    
    public static void showReceiveTaskDialog(Context context, String message, OnClickListener positiveClickListener) {
      Builder builder = new ReceiveTaskDialog.Builder(context);
      builder.setMessage(message);
      builder.setPositiveClickListener(positiveClickListener);
      ReceiveTaskDialog upDataDialog = builder.create();
      upDataDialog.show();
	}
}
