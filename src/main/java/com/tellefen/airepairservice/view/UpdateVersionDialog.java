/*
 * Shows an update prompt with a version label, a description, an update button and a cancel
 * button. The nested Builder stores the two texts and two DialogInterface listeners. Its create()
 * inflates update_version_dialog into a new dialog with the exitDialog style and fills the views
 * from those values. The static helper sets all four values, and its cancel listener only
 * dismisses.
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

public class UpdateVersionDialog extends Dialog {

    public UpdateVersionDialog(Context context) {
        super(context);
    }

    public UpdateVersionDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Despite the prefix, these fields hold the strings to show, not views. Null leaves the
         * layout's text unchanged.
         */
        private String tv_version_code;
        private String tv_update_desc;
        private OnClickListener positiveClickListener;
        private OnClickListener negativeClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Values are read at this point. A setter called after create() does not affect a dialog
         * already built.
         */
        public UpdateVersionDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpdateVersionDialog dialog = new UpdateVersionDialog(context, R.style.exitDialog);
            View layout = inflater.inflate(R.layout.update_version_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // btn_update is wired only when a positive listener exists. It receives
            // BUTTON_POSITIVE and this dialog.
            if (positiveClickListener != null) {
            	layout.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            
            // btn_cancel gets BUTTON_NEGATIVE. Without a listener, it has no handler from this
            // code.
            if (negativeClickListener != null) {
            	layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			negativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            		}
            	});
            }

            // Both text views are filled independently, so one can be set while the other keeps
            // its default.
            if (tv_version_code != null) {
            	((TextView) layout.findViewById(R.id.tv_version_code)).setText(tv_version_code);
            }
            
            if (tv_update_desc != null) {
            	((TextView) layout.findViewById(R.id.tv_update_desc)).setText(tv_update_desc);
            }

            return dialog;
        }

        public Builder setVersionCode(String versionCode) {
            tv_version_code = versionCode;
            return this;
        }
        
        public Builder setUpdateDesc(String desc) {
        	tv_update_desc = desc;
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
     * The dialog stays open after update unless positiveClickListener dismisses it. Cancel always
     * dismisses, through the listener given below.
     */
    public static void showUpdateVersionDialog(Context context, String versionCode, String updateDesc, OnClickListener positiveClickListener) {
      Builder builder = new UpdateVersionDialog.Builder(context);
      builder.setVersionCode(versionCode);
      builder.setUpdateDesc(updateDesc);
      builder.setPositiveClickListener(positiveClickListener);
      builder.setNegativeClickListener(new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
      UpdateVersionDialog upDataDialog = builder.create();
      upDataDialog.show();
	}
}
