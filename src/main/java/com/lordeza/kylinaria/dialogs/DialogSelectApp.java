/*
 * Shows a two-entry app picker with no title bar. Each tap dismisses the dialog, then starts the
 * chosen package's launcher activity. When the package has no launch intent, it opens the
 * package's store page through the market scheme instead, with the web store page as the fallback.
 */
package com.lordeza.kylinaria.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordeza.kylinaria.R;

/**
 * App switcher: a tap on an app opens it, or its store page when it is not installed. The
 * converter is this app itself.
 */
public class DialogSelectApp extends DialogFragment implements View.OnClickListener
{
	// Package of the currency converter
	static final String PACKAGE_CURRENCY = "com.lordeza.currency";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Window features must be requested before the dialog's content is set, which is why this
		// runs here in onCreateView rather than later.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.dialog_select_app, container, false);
		v.findViewById(R.id.konverter).setOnClickListener(this);
		v.findViewById(R.id.currency).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v)
	{
		Activity activity = getActivity();
		String pack = (v.getId() == R.id.konverter) ? activity.getPackageName() : PACKAGE_CURRENCY;
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pack);
		dismiss();
		if (intent != null) {
			activity.startActivity(intent);
			return;
		}
		try {
			// The web URL below is started only when no app handles the market scheme.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
		}
	}

}
