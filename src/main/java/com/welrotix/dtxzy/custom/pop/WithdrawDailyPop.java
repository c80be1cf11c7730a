/*
 * Shows daily withdraw progress for two tasks, taken from the first two entries of the list passed
 * to the constructor. Each row shows progress against its goal and then, by task status, a
 * withdraw button (status 1), a draw button (status 4) or a greyed not-done state. For a status 1
 * row, getTime fetches withdraw permits, fills in the amount and runs a once-a-second countdown on
 * the shared handler until the permit's invalidTime, then marks the row done. applyWithdraw posts
 * the amount that getTime stored. Draw and close taps go to the OnBtnClickListener and close the
 * popup, and onDismiss clears the handler so countdowns stop.
 */
package com.welrotix.dtxzy.custom.pop;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.bean.GetDailyTaskListBean;
import com.welrotix.dtxzy.bean.GetUserWithdrawPermitBean;
import com.welrotix.dtxzy.bean.NormalBean;
import com.welrotix.dtxzy.util.ConstantDispose;
import com.welrotix.dtxzy.util.DataFormatUtil;
import com.welrotix.dtxzy.util.DeviceUuidFactory;
import com.welrotix.dtxzy.util.LogUtil;
import com.welrotix.dtxzy.util.PopularUtil;
import com.welrotix.dtxzy.util.ToastUtil;
import com.welrotix.dtxzy.util.net.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.FormBody;

import razerdp.basepopup.BasePopupWindow;

public class WithdrawDailyPop extends BasePopupWindow {

    /**
     * Runs the countdown runnables. It is set to null on dismiss, which stops every runnable from
     * reposting itself.
     */
    private Handler handler = new Handler();
    private TextView tv_wd_100_center;
    private TextView tv_wd_200_center;
    OnBtnClickListener onBtnClickListener;
    TextView tv_wd_100_right;
    TextView tv_wd_200_right;
    private TextView tv_wd_100_time;
    private TextView tv_wd_200_time;
    private LottieAnimationView lav_wd_100_guide_right;
    private LottieAnimationView lav_wd_200_guide_right;
    private Context mContext;
    private List<GetDailyTaskListBean.DataBean> mDataBeans;
    /**
     * The first task's withdraw amount in hundredths, filled by getTime and posted by
     * applyWithdraw. It stays 0 until a permit response matches the task; mAmount200 plays the
     * same role for the second task.
     */
    private int mAmount;
    private int mAmount200;
    /**
     * These hold permit invalidTime strings in "yyyy-MM-dd HH:mm:ss" form. The "default" sentinel
     * means no permit matched, which gives a countdown end of 0, so the row is marked done on the
     * first tick.
     */
    private String mRewardTime100 = "default";
    private String mRewardTime200 = "default";
    /**
     * Holds the most recent countdown. A second getTime call overwrites this field, but both
     * posted runnables keep running.
     */
    private Runnable runnable;

    /**
     * Expects the first task at index 0 and the second at index 1; getTime reads mDataBeans by the
     * same indexes.
     */
    public WithdrawDailyPop(Context context, List<GetDailyTaskListBean.DataBean> dataBeans) {
        super(context);
        setContentView(onCreateContentView());
        mContext = context;

        setBackground(0);
        setBackPressEnable(false);
        setOutSideDismiss(true);
        setPopupFadeEnable(false);
        setBackgroundColor(Color.parseColor("#db000000"));
        setBlurBackgroundEnable(false);

        findViewById(R.id.rl_wd_daily).startAnimation(PopularUtil.buildAnimal());
        mDataBeans = dataBeans;
        TextView tvTitle = findViewById(R.id.tv_wd_title);
        TextView tv_wd_100_left = findViewById(R.id.tv_wd_100_left);
        tv_wd_100_center = findViewById(R.id.tv_wd_100_center);
        tv_wd_100_right = findViewById(R.id.tv_wd_100_right);
        tv_wd_100_time = findViewById(R.id.tv_wd_100_time);
        TextView tv_wd_200_left = findViewById(R.id.tv_wd_200_left);
        tv_wd_200_center = findViewById(R.id.tv_wd_200_center);
        tv_wd_200_right = findViewById(R.id.tv_wd_200_right);
        tv_wd_200_time = findViewById(R.id.tv_wd_200_time);
        ImageView iv_wd_close = findViewById(R.id.iv_wd_close);
        lav_wd_100_guide_right = findViewById(R.id.lav_wd_100_guide_right);
        lav_wd_200_guide_right = findViewById(R.id.lav_wd_200_guide_right);
        // With a null list or fewer than two tasks, the title and rows keep their layout values
        // and only the close button gets a listener.
        if (dataBeans != null && dataBeans.size() > 1) {
            // The title highlights both task goals. Each left cell shows current location over
            // goal, e.g. "3/10" with the 3 highlighted.
            tvTitle.setText(Html.fromHtml("*每日答对<font color='#F46337'>" + dataBeans.get(0).getTaskGoal() + "</font>、<font color='#F46337'>" + dataBeans.get(1).getTaskGoal() + "</font>道题即可获得一次提现机会"));
            tv_wd_100_left.setText(Html.fromHtml("<font color='#F46337'>" + dataBeans.get(0).getCurrentLocation() + "</font>/" + dataBeans.get(0).getTaskGoal()));
            tv_wd_200_left.setText(Html.fromHtml("<font color='#F46337'>" + dataBeans.get(1).getCurrentLocation() + "</font>/" + dataBeans.get(1).getTaskGoal()));
            LogUtil.jLog().d(dataBeans.get(0).getStatus());
            // Status 1 or 4 gives the done look. Status 1 also calls getTime(0), which may later
            // replace the center text with the amount and the button text with "已完成".
            if (dataBeans.get(0).getStatus() == 4 || dataBeans.get(0).getStatus() == 1) {
                //已完成
                tv_wd_100_center.setTextColor(context.getResources().getColor(R.color.colorF46337));
                tv_wd_100_right.setTextColor(context.getResources().getColor(R.color.colorWhite));
                tv_wd_100_right.setBackground(context.getResources().getDrawable(R.drawable.layer_ff_fe_10));
                tv_wd_100_center.setText("已完成");
                if (dataBeans.get(0).getStatus() == 1) {
                    getTime(0);
                    tv_wd_100_right.setText("立即提现");
                } else {
                    tv_wd_100_right.setText("立即抽奖");
                    lav_wd_100_guide_right.setVisibility(View.VISIBLE);
                }
                // The listener checks the button text rather than the status, because the
                // countdown can change the text after setup. "立即提现" posts a withdrawal and keeps
                // the popup open, "已完成" does nothing, and "立即抽奖" reports buttonId 0 with the task
                // id and then dismisses.
                tv_wd_100_right.setOnClickListener(v -> {
                    if (tv_wd_100_right.getText().equals("立即提现")) {
                        applyWithdraw(0);
                        return;
                    }
                    if (tv_wd_100_right.getText().equals("已完成")) {
                        return;
                    }
                    onBtnClickListener.onBtnClick(0, dataBeans.get(0).getId());
                    dismiss();
                });
            } else {
                //未完成
                tv_wd_100_center.setText("未完成");
                // No click listener is set in this branch, so tapping the first row's button does
                // nothing.
                tv_wd_100_center.setTextColor(context.getResources().getColor(R.color.colorBDBEC3));
                tv_wd_100_right.setTextColor(context.getResources().getColor(R.color.color837E7A));
                tv_wd_100_right.setBackground(context.getResources().getDrawable(R.drawable.layer_b6_10));
            }
            // The second row mirrors the first, passing type 1 to getTime and applyWithdraw.
            if (dataBeans.get(1).getStatus() == 4 || dataBeans.get(1).getStatus() == 1) {
                //已完成
                tv_wd_200_center.setTextColor(context.getResources().getColor(R.color.colorF46337));
                tv_wd_200_right.setTextColor(context.getResources().getColor(R.color.colorWhite));
                tv_wd_200_right.setBackground(context.getResources().getDrawable(R.drawable.layer_ff_fe_10));
                if (dataBeans.get(1).getStatus() == 1) {
                    getTime(1);
                    tv_wd_200_right.setText("立即提现");
                } else {
                    tv_wd_200_right.setText("立即抽奖");
                    lav_wd_200_guide_right.setVisibility(View.VISIBLE);
                }
                tv_wd_200_center.setText("已完成");
                tv_wd_200_right.setOnClickListener(v -> {
                    if (tv_wd_200_right.getText().equals("立即提现")) {
                        applyWithdraw(1);
                        return;
                    }
                    if (tv_wd_200_right.getText().equals("已完成")) {
                        return;
                    }
                    // The second row's draw tap also reports buttonId 0, so the caller tells the
                    // rows apart only by the task id.
                    onBtnClickListener.onBtnClick(0, dataBeans.get(1).getId());
                    dismiss();
                });
            } else {
                // Unlike the first row, the second row's not-done button is also disabled.
                tv_wd_200_right.setEnabled(false);
                //未完成
                tv_wd_200_center.setText("未完成");
                tv_wd_200_center.setTextColor(context.getResources().getColor(R.color.colorBDBEC3));
                tv_wd_200_right.setTextColor(context.getResources().getColor(R.color.color837E7A));
                tv_wd_200_right.setBackground(context.getResources().getDrawable(R.drawable.layer_b6_10));
            }

        }

        // Close reports buttonId 2 with id -1 before dismissing.
        iv_wd_close.setOnClickListener(v -> {
            onBtnClickListener.onBtnClick(2, -1);
            dismiss();
        });

    }

    public View onCreateContentView() {
        return createPopupById(R.layout.pop_withdraw_daily);
    }

    @Override
    public void onDismiss() {
        // Passing null removes every pending countdown post. Nulling the handler also stops a
        // runnable that is already running from reposting, because each runnable checks the
        // handler first.
        super.onDismiss();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Posts the amount of row type (mAmount for 0, mAmount200 for 1), which stays 0 until a
     * getTime response sets it. Code 1 toasts data, any other code toasts msg, and a failed
     * request toasts its error.
     */
    public void applyWithdraw(int type) {
        try {
            // The device uuid is sent as deviceId, the same way getTime sends it.
            String deviceUuid = DeviceUuidFactory.getInstance().getDeviceUuid();
            LogUtil.jLog().e(deviceUuid);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("deviceId", deviceUuid);
            // The amount goes out as the integer in hundredths, e.g. 250 posts "250".
            builder.add("amount", (type == 0 ? mAmount : mAmount200) + "");

            RetrofitManager.instance().postSubmit(ConstantDispose.getInstance().BaseUrl + "cash/withdrawal/applyWithdraw", builder, new RetrofitManager.OnDownDataListener() {
                @Override
                public void onResponse(String url, String json) {
                    try {
                        LogUtil.jLog().e("获取提现  ---- " + json);
                        NormalBean normalBean = new Gson().fromJson(json, NormalBean.class);
                        if (normalBean.getCode() == 1) {
                            ToastUtil.showToast(normalBean.getData());
                        } else {
                            ToastUtil.showToast(normalBean.getMsg());
                        }
                    } catch (Exception e) {
                        // A reply that Gson cannot parse is only printed, so the user sees no
                        // toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String url, String json) {
                    ToastUtil.showToast(json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads withdraw permits for scene "4" and fills in row type (0 = first task, 1 = second).
     * Each permit's taskId is matched to a task to find its invalidTime and the amount that the
     * row shows and applyWithdraw posts.
     */
    public void getTime(int type) {
        try {
            String deviceUuid = DeviceUuidFactory.getInstance().getDeviceUuid();
            LogUtil.jLog().e(deviceUuid);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("deviceId", deviceUuid);
            // Scene "4" is sent as a form field alongside deviceId.
            builder.add("prizeDrawlScene", "4");
            RetrofitManager.instance().postSubmit(ConstantDispose.getInstance().BaseUrl + "cash/withdrawalPermit/getUserWithdrawPermit", builder, new RetrofitManager.OnDownDataListener() {
                @Override
                public void onResponse(String url, String json) {
                    try {
                        LogUtil.jLog().e("获取时间  ---- " + json);
                        GetUserWithdrawPermitBean getUserWithdrawPermitBean = new Gson().fromJson(json, GetUserWithdrawPermitBean.class);
                        // A code other than 1 or an empty list takes the else branch, which marks
                        // the requested row done without any countdown.
                        if (getUserWithdrawPermitBean.getCode() == 1 && getUserWithdrawPermitBean.getData().size() > 0) {
                            List<GetUserWithdrawPermitBean.DataBean> dataBeans = getUserWithdrawPermitBean.getData();
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // The loop fills both rows' time and amount whatever the type is, so
                            // each of the two calls refreshes all four fields. If several permits
                            // share a task id, the last one wins.
                            for (int i = 0; i < getUserWithdrawPermitBean.getData().size(); i++) {
                                if (mDataBeans.get(0).getId() == dataBeans.get(i).getTaskId()) {
                                    mRewardTime100 = dataBeans.get(i).getInvalidTime();
                                    mAmount = dataBeans.get(i).getAmount();
                                }
                                if (mDataBeans.get(1).getId() == dataBeans.get(i).getTaskId()) {
                                    mRewardTime200 = dataBeans.get(i).getInvalidTime();
                                    mAmount200 = dataBeans.get(i).getAmount();
                                }
                            }
                            // The amount is in hundredths, so 250 shows "2.5元".
                            if (type == 0) {
                                tv_wd_100_center.setText((mAmount / 100.0) + "元");
                            } else {
                                tv_wd_200_center.setText((mAmount200 / 100.0) + "元");
                            }
                            LogUtil.jLog().e(mRewardTime100 + "   " + mRewardTime200);

                            // Both ends are parsed with the same pattern the runnable uses for the
                            // current time, so the differences are in milliseconds.
                            long startTime100 = mRewardTime100.equals("default") ? 0 : sf.parse(mRewardTime100).getTime();
                            long startTime200 = mRewardTime200.equals("default") ? 0 : sf.parse(mRewardTime200).getTime();
                            LogUtil.jLog().e(mRewardTime100 + "   " + mRewardTime200);
                            LogUtil.jLog().e(startTime100 + "   " + startTime200);
                            // On each tick, the runnable formats the current time with long2Data,
                            // parses it with sf and subtracts it from the end time. For example,
                            // an invalidTime 90 seconds ahead gives a difference of 90000, which
                            // is shown through cha5String and checked again after 1000 ms.
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String currentDate = DataFormatUtil.long2Data(System.currentTimeMillis());
                                        long d1Now = sf.parse(currentDate).getTime();
                                        long msDiff100 = startTime100 - d1Now;
                                        long msDiff200 = startTime200 - d1Now;
                                        LogUtil.jLog().e(type + "  " + (msDiff100));
                                        LogUtil.jLog().e(type + "  " + (msDiff200));
                                        // Only the branch for this call's type can show time or
                                        // repost; the other row's difference is only logged. Once
                                        // the difference reaches 0 or less, the else branch greys
                                        // the button and sets "已完成", after which taps on it do
                                        // nothing.
                                        if (msDiff100 > 0 && type == 0) {
                                            tv_wd_100_time.setVisibility(View.VISIBLE);
                                            tv_wd_100_time.setText(DataFormatUtil.cha5String(msDiff100));
                                            if (handler != null)
                                                handler.postDelayed(this, 1000L);
                                        } else if (msDiff200 > 0 && type == 1) {
                                            tv_wd_200_time.setVisibility(View.VISIBLE);
                                            tv_wd_200_time.setText(DataFormatUtil.cha5String(msDiff200));
                                            if (handler != null)
                                                handler.postDelayed(this, 1000L);
                                        } else {
                                            if (type == 0) {
                                                tv_wd_100_time.setVisibility(View.INVISIBLE);
                                                lav_wd_100_guide_right.setVisibility(View.GONE);
                                                tv_wd_100_right.setTextColor(mContext.getResources().getColor(R.color.color837E7A));
                                                tv_wd_100_right.setBackground(mContext.getResources().getDrawable(R.drawable.layer_b6_10));
                                                tv_wd_100_right.setText("已完成");
                                            } else {
                                                tv_wd_200_time.setVisibility(View.INVISIBLE);
                                                lav_wd_200_guide_right.setVisibility(View.GONE);
                                                tv_wd_200_right.setTextColor(mContext.getResources().getColor(R.color.color837E7A));
                                                tv_wd_200_right.setBackground(mContext.getResources().getDrawable(R.drawable.layer_b6_10));
                                                tv_wd_200_right.setText("已完成");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // The first tick runs at once instead of after a one-second delay.
                            handler.post(runnable);
                        } else {
                            // With no usable permit, the requested row shows as done at once, with
                            // no amount and no countdown.
                            if (type == 0) {
                                tv_wd_100_right.setText("已完成");
                                tv_wd_100_time.setVisibility(View.INVISIBLE);
                                tv_wd_100_right.setTextColor(mContext.getResources().getColor(R.color.color837E7A));
                                tv_wd_100_right.setBackground(mContext.getResources().getDrawable(R.drawable.layer_b6_10));
                            } else {
                                tv_wd_200_right.setText("已完成");
                                tv_wd_200_time.setVisibility(View.INVISIBLE);
                                tv_wd_200_right.setTextColor(mContext.getResources().getColor(R.color.color837E7A));
                                tv_wd_200_right.setBackground(mContext.getResources().getDrawable(R.drawable.layer_b6_10));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request changes nothing, so the row keeps "立即提现" and its amount stays 0
                // for applyWithdraw.
                @Override
                public void onFailure(String url, String json) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(int buttonId, int id);
    }
}
