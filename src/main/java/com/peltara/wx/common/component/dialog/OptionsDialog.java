/*
 * A dialog with copy and delete rows whose clicks both go to a single OnOperationListener, which
 * must be set before either row is tapped; show vibrates briefly first.
 */
package com.peltara.wx.common.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.peltara.wx.R;

public class OptionsDialog extends Dialog implements View.OnClickListener {

	OnOperationListener operationListener;
	Context context;

	public OptionsDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.custom_options_dialog);
		findViewById(R.id.copy).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		this.context = context;
		setCanceledOnTouchOutside(true);
	}

	public void setOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/**
	 * Hides only the row with the given id; the dialog itself stays open, unlike the inherited
	 * hide().
	 */
	public void hide(int id) {
		findViewById(id).setVisibility(View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/**
	 * The tag is kept on the title view, not on the dialog.
	 */
	public void setTag(Object tag) {
		findViewById(R.id.title).setTag(tag);
	}

	public Object getTag() {
		return findViewById(R.id.title).getTag();
	}

	public static interface OnOperationListener {
		public void onItemClick(View v);
	}

	@Override
	public void show() {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A 15 ms buzz marks each opening.
		vibrator.vibrate(15);
		super.show();
	}

	@Override
	public void onClick(View v) {
		operationListener.onItemClick(v);
	}
}
