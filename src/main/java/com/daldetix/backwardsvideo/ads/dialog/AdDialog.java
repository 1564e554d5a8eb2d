package com.daldetix.backwardsvideo.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.daldetix.backwardsvideo.R;
import com.daldetix.backwardsvideo.ads.callback.ActionListener;

/**
 * Offers to watch an ad or to try premium; either choice closes it and is reported to the
 * listener, if one is set.
 */
public class AdDialog extends Dialog implements View.OnClickListener {
    private ActionListener listener;

    public AdDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ads);
        findViewById(R.id.btnWatchAd).setOnClickListener(this);
        findViewById(R.id.btnTryPremium).setOnClickListener(this);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onDialogAction(view.getId() == R.id.btnWatchAd ? "dialog_ads_ads" : "dialog_ads_try");
        }
    }
}
