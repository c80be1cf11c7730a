/*
 * Shows a modal loading dialog: a rotating image above a message. newInstance stores the message
 * in the fragment arguments under "str", so the text survives fragment recreation. onCreateView
 * inflates the layout, starts the rotation, and sets up the dialog window to have no title, a
 * transparent-shaped background and no cancel on outside touch.
 */
package com.welrotix.dtxzy.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welrotix.dtxzy.R;

/**
 * Create instances through newInstance; otherwise getArguments() is null in onCreateView.
 */
public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance(String tips) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("str", tips);
        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container);
        ImageView iv_loading = view.findViewById(R.id.iv_loading);
        TextView tv_loading = view.findViewById(R.id.tv_loading);
        tv_loading.setText(getArguments().getString("str"));
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        iv_loading.startAnimation(rotate);
        // Only outside taps are disabled; the back key still cancels unless setCancelable(false)
        // is called.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_solid_trans);
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;

    }
}
