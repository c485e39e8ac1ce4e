/*
 * Abstract fragment whose onCreateView returns whatever replaceView gives, and replaceView returns
 * null here, so a subclass that does not override it shows no view.
 */
package com.zennonia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return replaceView();
	}
	public View replaceView() {
		return null;
	}
}
