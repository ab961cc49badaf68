/*
 * The constructor builds the whole view in code: a title, a WebView and a full-width button
 * stacked vertically. init fills in the texts and the button action, and loadUrl starts loading.
 * The WebViewClient sorts each load error into one of the two listener calls, using whichever
 * listener is set when the error arrives.
 */
package com.peltara.wx.common.component.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;

/**
 * Dialog showing a web page (the user agreement) under a title, with one button. Load failures
 * go to the OnWebDialogErrorListener: networkError for host, connection and timeout failures,
 * urlError for the others (a bad address or a missing file).
 */
public class WebDialog extends Dialog {

	Context _context;
	private TextView titleView;
	private WebView webView;
	private Button button;
	private OnWebDialogErrorListener onWebDialogErrorListener;

	public WebDialog(Context context) {
		// The dialog's look comes from the app's custom_dialog style.
		super(context, R.style.custom_dialog);
		_context = context;
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density + 0.5f);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(padding, padding, padding, padding);
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// With no listener set, load errors are ignored.
				if (onWebDialogErrorListener == null) {
					return;
				}
				// The error code alone picks the call; description and failingUrl are not passed
				// on.
				switch (errorCode) {
				case WebViewClient.ERROR_HOST_LOOKUP:
				case WebViewClient.ERROR_CONNECT:
				case WebViewClient.ERROR_TIMEOUT:
					onWebDialogErrorListener.networkError();
					break;
				default:
					onWebDialogErrorListener.urlError();
					break;
				}
			}
		});
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f)));

		button = new Button(context);
		root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * Sets the title, the button text and what the button does (the dialog does not close by
	 * itself).
	 */
	public void init(String title, String buttonText, final DialogInterface.OnClickListener listener) {
		titleView.setText(title);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener leaves the button doing nothing; the callback receives
				// BUTTON_POSITIVE as the button id.
				if (listener != null) {
					listener.onClick(WebDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
	}

	/**
	 * May be set before or after loadUrl, since it is read only when an error arrives.
	 */
	public void setOnWebDialogErrorListener(OnWebDialogErrorListener onWebDialogErrorListener) {
		this.onWebDialogErrorListener = onWebDialogErrorListener;
	}

	public void loadUrl(String url) {
		// Loading happens asynchronously; failures come back later through the WebViewClient.
		webView.loadUrl(url);
	}

	public interface OnWebDialogErrorListener {
		/**
		 * 网页地址错误
		 */
		public void urlError();

		/**
		 * 网络不可用
		 */
		public void networkError();
	}
}
