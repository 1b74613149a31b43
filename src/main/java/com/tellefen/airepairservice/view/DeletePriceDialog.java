/*
 * Shows a confirm-or-cancel dialog. The nested Builder stores a message and two DialogInterface
 * listeners. Its create() inflates delete_price_dialog into a new dialog with the exitDialog
 * style, connects the positive listener to but_ok and the negative listener to but_cancel, and
 * sets the message text. The static helper always makes cancel only dismiss, and hands ok to the
 * caller's listener.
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

public class DeletePriceDialog extends Dialog {

    public DeletePriceDialog(Context context) {
        super(context);
    }

    public DeletePriceDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder values are read only when create() runs. Each call returns a new dialog, and a
     * button is wired only if its listener was set beforehand.
     */
    public static class Builder {
        private Context context;
        private String message;
        private OnClickListener positiveClickListener;
        private OnClickListener negativeClickListener;
        
        public Builder(Context context) {
            this.context = context;
        }

        public DeletePriceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DeletePriceDialog dialog = new DeletePriceDialog(context, R.style.exitDialog);
            View layout = inflater.inflate(R.layout.delete_price_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only a non-null listener is attached, so a button with no listener has no handler
            // from this code.
            if (positiveClickListener != null) {
            	layout.findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same final dialog is passed to the listener so it can dismiss it.
                        // The button code tells which of the two buttons was tapped.
                        positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            
            if (negativeClickListener != null) {
            	layout.findViewById(R.id.but_cancel).setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			// The negative listener receives BUTTON_NEGATIVE, so one listener object
            			// set for both buttons could tell them apart.
            			negativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            		}
            	});
            }

            if (message != null) {
            	((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            return dialog;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveClickListener(OnClickListener listener) {
        	positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeClickListener(OnClickListener listener) {
        	negativeClickListener = listener;
        	return this;
        }
    }
    
    /**
     * The dialog does not close after ok unless positiveClickListener calls dismiss() on the
     * DialogInterface it receives.
     */
    public static void showDeletePriceDialog(Context context, String message, OnClickListener positiveClickListener) {
      Builder builder = new DeletePriceDialog.Builder(context);
      builder.setMessage(message);
      builder.setNegativeClickListener(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
          }
      });
      builder.setPositiveClickListener(positiveClickListener);
      DeletePriceDialog upDataDialog = builder.create();
      upDataDialog.show();
	}
}
