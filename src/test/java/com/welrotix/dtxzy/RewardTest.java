/*
 * Robolectric tests for the quiz tab's video-backed rewards and for the daily lottery and task
 * withdrawals. Tests seed the user or the backend fixture (streak, answered count, limits, task
 * goals, permits, ad fill), open the quiz, answer or tap a reward entry and follow the popups.
 * They check popup text, the shown balance and the user's stored cash, permits and video choices.
 * Amounts are kept in hundredths and shown divided by 100; for example, a prize of 30 appears as
 * +0.3元.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.fragment.MainFragment;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stub.backend.Backend;

public class RewardTest extends AppTest {

    @Test
    public void doublingVideoPaysTheLastRewardAgain() {
        MainActivity activity = openQuiz(false);
        // A streak of four adds 4 × STREAK_BONUS to BASE_REWARD. With +3.0元 in the popup and 6元
        // after doubling, the reward is 300, and the video pays those 300 again.
        user().consecutiveCorrectAnswer = 4;
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the reward popup", () -> Screens.find(R.id.lav_cr_video_success) != null);
        int reward = Backend.BASE_REWARD + 4 * Backend.STREAK_BONUS;
        assertEquals(reward, user().lastReward);

        Screens.find(R.id.lav_cr_video_success).performClick();
        Screens.waitFor("the video reward", () -> Screens.find(R.id.tv_reword) != null);
        assertEquals("获得奖励翻倍 +3.0元", shown(R.id.tv_reword));
        Screens.waitFor("the new balance", () -> text(activity, R.id.tv_vg_money).equals("6元"));
        assertEquals(2 * reward, user().cash);
    }

    @Test
    public void aClickedVideoShowsItsRewardOnce() {
        MainActivity activity = openQuiz(false);
        user().consecutiveCorrectAnswer = 4;
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the reward popup", () -> Screens.find(R.id.lav_cr_video_success) != null);
        MainFragment quiz = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The listener of the reward button's video ad is read before the video starts, so the
        // test can report an ad click itself.
        ATRewardVideoListener ad = ReflectionHelpers.getField(ReflectionHelpers.getField(quiz, "mRewardButton"), "listener");
        Screens.find(R.id.lav_cr_video_success).performClick();
        Screens.waitFor("the video choice", () -> !user().chosenVideos.isEmpty());
        // The click is reported only after the backend has recorded a chosen video.
        ad.onRewardedVideoAdPlayClicked(null);
        Screens.waitFor("the video reward", () -> Screens.find(R.id.tv_reword) != null);
        // Captured after the reward popup. If closing the clicked video opened another popup, the
        // field would hold a different object.
        Object shown = ReflectionHelpers.getField(quiz, "rewardReceivePop");
        Screens.waitFor("the new balance", () -> text(activity, R.id.tv_vg_money).equals("6元"));
        assertSame("closing the clicked video shows no second popup", shown, ReflectionHelpers.getField(quiz, "rewardReceivePop"));
    }

    @Test
    public void aReviveWhoseVideoCannotLoadMovesOnAfterThreeSeconds() {
        // A static flag on the video ad class makes the video fail to fill, so the revive ends in
        // a timed move to the next question.
        ATRewardVideoAd.filled = false;
        MainActivity activity = openQuiz(false);
        activity.findViewById(R.id.tv_vg_right).performClick();
        Screens.waitFor("the failure popup", () -> Screens.find(R.id.lav_cr_video_failed) != null);
        Screens.find(R.id.lav_cr_video_failed).performClick();
        // 3100 ms of main-looper time is just past three seconds. The question text is then read
        // at once, with no wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("moved on, on the main thread", "一年有多少个月？", text(activity, R.id.tv_main_video));
    }

    @Test
    public void forcedVideoPaysTheForcedReward() {
        MainActivity activity = openQuiz(false);
        // With nine answers already counted, this answer is the tenth. Its video pays
        // FORCED_VIDEO_REWARD (+2.0元, so 200), giving a balance of 100 + 200 = 300, shown as 3元.
        user().answeredCount = 9;
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the result popup", () -> Screens.find(R.id.lav_cro_video_success) != null);
        Screens.find(R.id.lav_cro_video_success).performClick();
        Screens.waitFor("the video reward", () -> Screens.find(R.id.tv_reword) != null);
        assertEquals("获得奖励翻倍 +2.0元", shown(R.id.tv_reword));
        Screens.waitFor("the new balance", () -> text(activity, R.id.tv_vg_money).equals("3元"));
        assertEquals(Backend.BASE_REWARD + Backend.FORCED_VIDEO_REWARD, user().cash);
    }

    @Test
    public void reviveVideoPaysTheMissedRewardAndKeepsTheQuestion() {
        MainActivity activity = openQuiz(false);
        activity.findViewById(R.id.tv_vg_right).performClick();
        Screens.waitFor("the failure popup", () -> Screens.find(R.id.lav_cr_video_failed) != null);
        // The revive video pays the base reward the wrong answer missed and keeps the first
        // question on screen.
        Screens.find(R.id.lav_cr_video_failed).performClick();
        Screens.waitFor("the video reward", () -> Screens.find(R.id.tv_reword) != null);
        assertEquals("获得复活机会 +1.0元", shown(R.id.tv_reword));
        Screens.waitFor("the new balance", () -> text(activity, R.id.tv_vg_money).equals("1元"));
        assertEquals(Backend.BASE_REWARD, user().cash);
        assertEquals("中国的首都是哪座城市？", text(activity, R.id.tv_main_video));
    }

    @Test
    public void dailyLotteryPlaysTheVideoThenDrawsAndCountsIt() {
        MainActivity activity = openQuiz(false);
        // 0/5 means no draws used out of five; the popup's remaining count starts at the same
        // five.
        Screens.waitFor("the lottery count", () -> text(activity, R.id.tv_main_lottery_num).equals("0/5"));
        MainFragment quiz = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Waits for the video ad tag to be filled before tapping the lottery.
        Screens.waitFor("the video ads", () -> !ReflectionHelpers.<String>getField(quiz, "mTagButton").isEmpty());
        activity.findViewById(R.id.iv_main_lottery).performClick();
        Screens.waitFor("the lottery popup", () -> Screens.find(R.id.tv_pdl_num) != null);
        assertEquals("剩余次数：5", shown(R.id.tv_pdl_num));

        Screens.find(R.id.iv_pdl_confirm).performClick();
        Screens.waitFor("the count after the draw", () -> text(activity, R.id.tv_main_lottery_num).equals("1/5"));
        // Cash started at zero, so the balance after one draw is the prize; a prize of 30 would
        // show as +0.3元.
        int prize = user().cash;
        assertTrue(prize > 0);
        assertEquals("+" + prize / 100.0 + "元", shown(R.id.tv_lr_num));
        assertEquals("剩余次数：4", shown(R.id.tv_pdl_num));
    }

    @Test
    public void noDailyLotteryLeftShowsAToast() {
        // With a limit of zero the toast shows right on the tap, so it is asserted without
        // waiting.
        backend.lotteryVideoLimit = 0;
        MainActivity activity = openQuiz(false);
        Screens.waitFor("the lottery count", () -> text(activity, R.id.tv_main_lottery_num).equals("0/0"));
        activity.findViewById(R.id.iv_main_lottery).performClick();
        assertEquals("暂无每日抽奖机会", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReachedTaskIsDrawnThenItsPermitWithdrawnOnce() throws InterruptedException {
        // Goals of one and two answers, so a single right answer reaches the first goal and opens
        // the chest.
        backend.taskGoals = new int[]{1, 2};
        MainActivity activity = openQuiz(false);
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the result popup", () -> Screens.find(R.id.lav_cro_video_success) != null);
        Screens.find(R.id.lav_cro_video_success).performClick();
        Screens.waitFor("the chest to open", () -> activity.findViewById(R.id.lav_main_daily).getVisibility() == View.VISIBLE);

        tapAgain(activity.findViewById(R.id.lav_main_daily));
        Screens.waitFor("the task popup", () -> Screens.find(R.id.tv_wd_100_right) != null);
        assertEquals("立即抽奖", shown(R.id.tv_wd_100_right));
        Screens.find(R.id.tv_wd_100_right).performClick();
        Screens.waitFor("the wheel", () -> Screens.find(R.id.lav_pr_bottom) != null);
        Screens.find(R.id.lav_pr_bottom).performClick();
        Screens.waitFor("the task popup again", () -> Screens.find(R.id.tv_wd_100_time) != null
                && Screens.find(R.id.tv_wd_100_time).getVisibility() == View.VISIBLE);
        assertEquals("立即提现", shown(R.id.tv_wd_100_right));
        // The countdown must read hour 23 or 24 with two-digit minutes and seconds.
        assertTrue(shown(R.id.tv_wd_100_time), shown(R.id.tv_wd_100_time).matches("2[34]:[0-5]\\d:[0-5]\\d"));
        assertEquals(1, user().permits.size());

        // The first withdrawal posts one success message to the backend; the second finds no
        // permit left and is refused.
        Screens.find(R.id.tv_wd_100_right).performClick();
        Screens.waitFor("the withdrawal", () -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.successMessages.size());
        Screens.find(R.id.tv_wd_100_right).performClick();
        Screens.waitFor("the refusal", () -> "暂无可提现的机会".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, Object> permit(int amount, int taskId) {
        Map<String, Object> permit = new HashMap<>();
        permit.put("amount", amount);
        permit.put("taskId", taskId);
        // The permit expires one hour ahead (3 600 000 ms), in the yyyy-MM-dd HH:mm:ss form.
        permit.put("invalidTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3_600_000)));
        permit.put("used", false);
        return permit;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachTaskRowShowsAndWithdrawsItsOwnPermit() {
        // launch returns the Intent that opened MainActivity. The user is seeded first, and then a
        // second MainActivity is built from that Intent so the task list reads the seeded state.
        Intent main = launch(new ActivityController[1]);
        user().todayCurrentLocation = 200;
        user().taskStatus[0] = user().taskStatus[1] = 1;
        // Permits of 30 and 500 for tasks 1 and 2 appear as 0.3元 and 5.0元 on the two rows.
        user().permits.add(permit(30, 1));
        user().permits.add(permit(500, 2));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Screens.waitFor("the task list", () -> activity.findViewById(R.id.ll_main_withdraw).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.iv_main_daily).performClick();
        Screens.waitFor("each row's amount", () -> Screens.find(R.id.tv_wd_200_center) != null
                && shown(R.id.tv_wd_100_center).equals("0.3元") && shown(R.id.tv_wd_200_center).equals("5.0元"));
        // Withdrawing from the second row marks only the second permit used.
        Screens.find(R.id.tv_wd_200_right).performClick();
        Screens.waitFor("the withdrawal", () -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, user().permits.get(1).get("used"));
        assertEquals(false, user().permits.get(0).get("used"));
    }
}
