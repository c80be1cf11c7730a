/*
 * Shows a modal agreement dialog over a dimmed backdrop that ignores outside touches and the back
 * key. One line of text carries two tappable spans that report "隐私政策" and "用户协议" to the listener
 * and leave the dialog open. The agree and disagree buttons report "同意" or "不同意" and then dismiss.
 * Every handler calls the listener directly, so setOnBtnClickListener must run before the user can
 * tap anything.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PopularUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * 同意弹窗
 */
public class AgreementPop extends BasePopupWindow {

    private Context mContext;
    OnBtnClickListener onBtnClickListener;


    public AgreementPop(Context context) {
        super(context);
        // The content view must be set before any findViewById below, since each lookup searches
        // this inflated layout.
        setContentView(onCreateContentView());
        mContext = context;
        setBackground(0);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        setPopupFadeEnable(false);
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);

        findViewById(R.id.ll_new).startAnimation(PopularUtil.buildAnimal());

        TextView tv_pv_bottom = findViewById(R.id.tv_pv_bottom);
        // The span offsets below match this exact text. 《隐私协议》 covers indices 10 to 15 and 《用户协议》
        // covers 19 to 24 of the 25 characters, so the exclusive ends are 16 and 25. Editing the
        // text means recounting both spans.
        SpannableString spanStr = new SpannableString("3.您可查看完整版 《隐私协议》 与 《用户协议》");

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#F46337"));
                //去除下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Reports the privacy key without dismissing, so the user comes back to the same
                // dialog.
                AgreementPop.this.onBtnClickListener.onBtnClick("隐私政策");
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//起始位置和结束位置

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#F46337"));
                //去除下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                AgreementPop.this.onBtnClickListener.onBtnClick("用户协议");
            }
        }, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//起始位置和结束位置

        //用这个方法使点击事件生效，这句很关键
        tv_pv_bottom.setMovementMethod(LinkMovementMethod.getInstance());
        tv_pv_bottom.setText(spanStr);

        // The listener runs before dismiss, so it is called while the dialog is still showing.
        findViewById(R.id.tv_pn_agree).setOnClickListener(v -> {
            onBtnClickListener.onBtnClick("同意");
            dismiss();
        });

        findViewById(R.id.tv_pn_unAgree).setOnClickListener(v -> {
            onBtnClickListener.onBtnClick("不同意");
            dismiss();
        });
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_agreement);
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(String type);
    }
}
