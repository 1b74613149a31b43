/*
 * Shows a one-button hint dialog. The nested Builder stores a message and a DialogInterface
 * listener. Its create() inflates custom_hint_dialog into a new dialog with the exitDialog style,
 * connects the listener to but_ok and puts the message into the message view. The two static
 * helpers build the dialog and show it in one call. The first helper supplies a listener that only
 * dismisses. The second passes the caller's listener through unchanged.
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

public class CustomHintDialog extends Dialog {

    public CustomHintDialog(Context context) {
        super(context);
    }

    public CustomHintDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters return the builder so calls can be chained. Their values are read only inside
     * create(), so set them first. Each create() call makes a new dialog from the current values.
     */
    public static class Builder {
        private Context context;
        private String message;
        private OnClickListener positiveClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomHintDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomHintDialog dialog = new CustomHintDialog(context, R.style.exitDialog);
            View layout = inflater.inflate(R.layout.custom_hint_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // When no listener is set, this code gives but_ok no handler, so tapping it does
            // nothing from here.
            if (positiveClickListener != null) {
            	layout.findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog itself is passed as the DialogInterface so the listener can
                        // dismiss it. The button code is always BUTTON_POSITIVE.
                        positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // A null message leaves the text from the layout.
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

    }
    
    public static void showCustomHintDialog(Context context, String message) {
      Builder builder = new CustomHintDialog.Builder(context);
      builder.setMessage(message);
      builder.setPositiveClickListener(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
          }
      });
      CustomHintDialog upDataDialog = builder.create();
      upDataDialog.show();
	}
    
    /**
     * The caller's listener has to dismiss the dialog itself if the dialog should close. A null
     * listener leaves the button without a handler.
     */
    public static void showCustomHintDialog(Context context, String message, OnClickListener positiveClickListener) {
        Builder builder = new CustomHintDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveClickListener(positiveClickListener);
        CustomHintDialog upDataDialog = builder.create();
        upDataDialog.show();
  	}
}
