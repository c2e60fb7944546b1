/*
 * Shows a dialog listing R.array.share_ways and sends the text by the way chosen. Item 0 opens an
 * SMS composer with the text as "sms_body"; any other item starts an e-mail send with the text as
 * EXTRA_TEXT. The constructor replaces a null text with R.string.share_text.
 */
package com.sohu.newsclientcankaoxiaoxi.weibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sohu.newsclientcankaoxiaoxi.R;

/**
 * The ways to share (SMS, e-mail): the chosen one is sent the text, or the app's recommendation
 * when the text is null.
 */
public class ShareList {

	private Context context;
	private String text;

	public ShareList(Context context, String text) {
		this.context = context;
		this.text = text != null ? text : context.getString(R.string.share_text);
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.share_title)
				.setItems(R.array.share_ways, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (which == 0) {
							intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
							intent.putExtra("sms_body", text);
						} else {
							intent = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type lets mail apps answer the send.
							intent.setType("message/rfc822");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						context.startActivity(intent);
					}
				}).show();
	}
}
