/*
 * Dialog button handler that only closes the dialog it was clicked in; the stored activity is not
 * used.
 */
package com.pelroro.voicechanger;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{

	final MainActivity activity;
	DismissDialogListener(MainActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
	}
	
}
