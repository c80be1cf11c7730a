/*
 * Robolectric tests for the quiz tab, driven through MainActivity and the MainFragment at fragment
 * index 0. Tests seed the backend fixture (marquee messages, hidden mode, calendar events, canned
 * replies), open the quiz, tap an answer and follow the popups that appear. They check the shown
 * question, counters and balance, the user's stored figures, and private fragment fields read by
 * reflection. On the first stub question the left option is right and the right option wrong.
 * Question audio is expected to play through a local caching proxy that also fetches later
 * questions ahead.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.activity.WebActivity;
import com.welrotix.dtxzy.base.AppTtcg;
import com.welrotix.dtxzy.bean.getQuestionBean;
import com.welrotix.dtxzy.fragment.MainFragment;
import com.welrotix.dtxzy.util.ConstantDispose;
import com.welrotix.dtxzy.util.DataFormatUtil;
import com.welrotix.dtxzy.util.DeviceUuidFactory;
import com.welrotix.dtxzy.util.SPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.Backend;

public class QuizTest extends AppTest {

    /**
     * Depends on the quiz fragment being first in the fragment manager's list; the cast fails if
     * that order changes.
     */
    private static MainFragment fragment(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aRightAnswerShowsItsRewardThenTheNextQuestionAndTheNewBalance() {
        // One marquee entry; its city, nickName and withdrawalMount are combined into the first
        // marquee line, with "0.3" shown as given.
        Map<String, Object> success = new HashMap<>();
        success.put("city", "杭州");
        success.put("nickName", "小王");
        success.put("withdrawalMount", "0.3");
        backend.successMessages.add(success);
        MainActivity activity = openQuiz(false);
        Screens.waitFor("the success marquee", () -> activity.findViewById(R.id.ll_main_talk).getVisibility() == View.VISIBLE);
        ViewGroup marquee = activity.findViewById(R.id.mv_main);
        assertEquals("恭喜来自杭州的小王提现0.3元", ((TextView) marquee.getChildAt(0)).getText().toString());

        // The right answer shows +1.0元, marks the option with the right-answer image and stores
        // cash equal to Backend.BASE_REWARD, which the balance later shows as 1元.
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the result popup", () -> Screens.find(R.id.tv_cro_money) != null);
        // The answer sound player is captured now, before the quiz moves on, so its END state can
        // be checked once it has been released.
        MediaPlayer sound = ReflectionHelpers.getField(fragment(activity), "mMediaPlayer");
        assertEquals("+1.0元", ((TextView) Screens.find(R.id.tv_cro_money)).getText().toString());
        assertEquals(R.mipmap.ic_main_answer_ok, shadowOf(activity.findViewById(R.id.tv_vg_left).getBackground()).getCreatedFromResId());
        assertEquals(1, user().rightCount);
        assertEquals(Backend.BASE_REWARD, user().cash);

        // The continue button loads the next question, while the balance label refreshes on its
        // own path, so each is awaited separately.
        Screens.find(R.id.lav_cro_video_success).performClick();
        Screens.waitFor("the next question", () -> text(activity, R.id.tv_main_video).equals("一年有多少个月？"));
        Screens.waitFor("the new balance", () -> text(activity, R.id.tv_vg_money).equals("1元"));
        assertEquals("第1题", text(activity, R.id.tv_main_answeredCount));
        assertEquals("答对数：1", text(activity, R.id.tv_main_rightCount));
        assertEquals("the answer sound is released once played", ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void aNextQuestionWithoutAudioIsPassedOver() {
        MainActivity activity = openQuiz(false);
        // The fragment's fetched question queue. Waiting for three entries makes sure index 2
        // exists. Clearing the audio URL of the next entry (index 1) should make the quiz skip
        // straight to index 2's text.
        List<getQuestionBean.DataBean> queue = ReflectionHelpers.getField(fragment(activity), "mQuestionList");
        Screens.waitFor("the queue", () -> queue.size() >= 3);
        ReflectionHelpers.setField(queue.get(1).getQuestion(), "resourceUrl", null);
        activity.findViewById(R.id.tv_vg_right).performClick();
        Screens.waitFor("the failure popup", () -> Screens.find(R.id.tv_wr_next) != null);
        Screens.find(R.id.tv_wr_next).performClick();
        Screens.waitFor("the question after it", () -> text(activity, R.id.tv_main_video).equals("水在标准大气压下多少度沸腾？"));
    }

    @Test
    public void aWrongAnswerShowsTheFailurePopupAndCountsNothingRight() {
        MainActivity activity = openQuiz(false);
        // Two taps in a row; answeredCount stays at 1 because only one of them is answered.
        activity.findViewById(R.id.tv_vg_right).performClick();
        activity.findViewById(R.id.tv_vg_right).performClick();
        Screens.waitFor("the failure popup", () -> Screens.find(R.id.tv_wr_next) != null);
        assertEquals(R.mipmap.ic_main_answer_error, shadowOf(activity.findViewById(R.id.tv_vg_right).getBackground()).getCreatedFromResId());
        assertEquals("继续答对100道题，可以提现哦", ((TextView) Screens.find(R.id.tv_wr_failed)).getText().toString());
        assertEquals("a fast second tap is ignored", 1, user().answeredCount);
        assertEquals(0, user().rightCount);

        Screens.find(R.id.tv_wr_next).performClick();
        Screens.waitFor("the next question", () -> text(activity, R.id.tv_main_video).equals("一年有多少个月？"));
        Screens.waitFor("the figures", () -> text(activity, R.id.tv_main_answeredCount).equals("第1题"));
        // A wrong answer adds nothing, so the balance still reads 0元 once the figures refresh.
        assertEquals("0元", text(activity, R.id.tv_vg_money));
    }

    @Test
    public void hiddenModeHidesWithdrawingAndRewardsInCoins() {
        // With hidden mode on, the withdraw area becomes invisible, its label changes and isHide
        // is stored in SPManager.
        backend.hiddenMode = true;
        MainActivity activity = openQuiz(false);
        Screens.waitFor("hidden mode", () -> text(activity, R.id.tv_main_wd).equals("设置"));
        assertTrue(SPManager.instance().getBoolean("isHide"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_main_withdraw).getVisibility());

        // In hidden mode the reward is a coin popup, and the next question is already on screen
        // without any tap on that popup.
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the coin popup", () -> Screens.find(R.id.tv_reword) != null);
        assertEquals("获得奖励 +1金币", ((TextView) Screens.find(R.id.tv_reword)).getText().toString());
        assertEquals("一年有多少个月？", text(activity, R.id.tv_main_video));

        // The mine tab then loads the setting page instead of takeCash.
        activity.findViewById(R.id.rl_main_right).performClick();
        WebView mine = activity.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.wv_web);
        assertEquals(ConstantDispose.getInstance().setting + DeviceUuidFactory.getInstance().getDeviceUuid() + "&version=1.0.3",
                shadowOf(mine).getLastLoadedUrl());
    }

    @Test
    public void aNewUserIsWelcomedAndGetsTheCalendarReminders() {
        // FakeCalendar serves the calendar authority, so the app's inserts land in its lists. A
        // same-titled event is put in before launch, so the app meets an existing reminder when it
        // adds its own.
        Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        ContentValues old = new ContentValues();
        old.put(CalendarContract.Events.TITLE, "答题提醒");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, old);
        // timeConfig "08:00-08:30" gives a start at 08:00 and a 30-minute length; dayConfigs "1"
        // and "2" are offsets in days from today.
        Map<String, Object> event = new HashMap<>();
        event.put("title", "答题提醒");
        event.put("content", "来答题领红包");
        event.put("timeConfig", "08:00-08:30");
        event.put("dayConfigs", Arrays.asList("1", "2"));
        backend.calendarEvents = Arrays.asList(event);

        MainActivity activity = openQuiz(true);
        Screens.waitFor("the reminders", () -> FakeCalendar.events.size() == 2);
        // today8 is today's date text from long3String plus " 08:00", parsed back to milliseconds.
        // Day 1 must start at today8 + 86 400 000 and day 2 at today8 + 172 800 000, each lasting
        // 30 × 60 000 = 1 800 000 ms.
        long today8 = DataFormatUtil.string2Data(DataFormatUtil.long3String(System.currentTimeMillis()) + " 08:00");
        for (int day = 1; day <= 2; day++) {
            ContentValues added = FakeCalendar.events.get(day - 1);
            assertEquals("来答题领红包", added.getAsString(CalendarContract.Events.DESCRIPTION));
            assertEquals(today8 + day * 86_400_000L, (long) added.getAsLong(CalendarContract.Events.DTSTART));
            assertEquals(30 * 60_000L, added.getAsLong(CalendarContract.Events.DTEND) - added.getAsLong(CalendarContract.Events.DTSTART));
        }
        assertEquals(2, FakeCalendar.reminders.size());

        // The question player exists but stays silent while the new-user popup is open. After the
        // tap, the field is read again inside the wait because playback may run on a new player.
        MediaPlayer waiting = ReflectionHelpers.getField(fragment(activity), "mTitleMediaPlayer");
        assertFalse("silent until welcomed", shadowOf(waiting).isReallyPlaying());
        Screens.find(R.id.tv_nuf_agree).performClick();
        Screens.waitFor("the question audio", () -> {
            MediaPlayer player = ReflectionHelpers.getField(fragment(activity), "mTitleMediaPlayer");
            return player != null && shadowOf(player).isReallyPlaying();
        });
    }

    @Test
    public void questionAudioPlaysThroughTheCachingProxy() throws Exception {
        MainActivity activity = openQuiz(false);
        MainFragment fragment = fragment(activity);
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mTitleMediaPlayer");
        // Robolectric keeps the URL string in the DataSource's private dataSource field. It points
        // at the loopback proxy rather than the backend.
        String source = ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
        assertTrue(source, source.startsWith("http://127.0.0.1:"));
        assertTrue(shadowOf(player).isReallyPlaying());

        byte[] played;
        // Bytes read through the proxy must equal those fetched straight from the backend.
        try (InputStream in = new URL(source).openStream()) {
            played = in.readAllBytes();
        }
        String url = backend.baseUrl() + "audio/q101.mp3";
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(in.readAllBytes(), played));
        }
        // After a full read, the proxy answers with a file: URL; substring(5) strips those five
        // characters to give the cached file's path.
        String cached = AppTtcg.getProxy(activity).getProxyUrl(url);
        assertTrue(cached, cached.startsWith("file:"));
        assertTrue(Arrays.equals(played, Files.readAllBytes(new File(cached.substring(5)).toPath())));

        File cacheDir = new File(activity.getCacheDir(), "video-cache");
        // Partial fetches of later questions end in .download. Each is expected to stop at 5 % of
        // the first file's length, by integer division, so a 1000-byte file would leave 50 bytes.
        Screens.waitFor("later questions cached ahead", () -> cacheDir.listFiles((dir, name) -> name.endsWith(".download")).length > 0);
        File ahead = cacheDir.listFiles((dir, name) -> name.endsWith(".download"))[0];
        Screens.waitFor("5 % of the file", () -> ahead.length() == played.length * 5 / 100);
    }

    @Test
    public void resultPopupsCarryTheNativeAdOrTheMallImage() throws InterruptedException {
        MainActivity activity = openQuiz(false);
        // Waits until mAds is set, so the first result popup can carry the native ad.
        Screens.waitFor("the ads", () -> ReflectionHelpers.getField(fragment(activity), "mAds") != null);
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the result popup", () -> Screens.find(R.id.ll_cro_add) != null);
        ViewGroup ad = Screens.find(R.id.ll_cro_add);
        assertEquals("adType 2 shows the native ad", View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        Screens.find(R.id.lav_cro_video_success).performClick();
        Screens.waitFor("the next question", () -> text(activity, R.id.tv_main_video).equals("一年有多少个月？"));

        Screens.waitFor("the balance", () -> text(activity, R.id.tv_vg_money).equals("1元"));
        // On the second question the right option is the correct one, so the result popup appears
        // again, now showing the mall image.
        tapAgain(activity.findViewById(R.id.tv_vg_right));
        Screens.waitFor("the result popup", () -> Screens.find(R.id.tv_cro_money) != null);
        View mall = Screens.find(R.id.iv_cro_reward);
        assertEquals("adType 3 shows the mall image", View.VISIBLE, mall.getVisibility());
        mall.performClick();
        // The mall page is started from the application context, so its intent is read from the
        // application's shadow.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/dist/index.html"));
    }

    @Test
    public void theLevelPopupOpensAndCloses() {
        MainActivity activity = openQuiz(false);
        activity.findViewById(R.id.lav_main_through).performClick();
        Screens.waitFor("the level popup", () -> Screens.find(R.id.iv_mt_close) != null);
        Screens.find(R.id.iv_mt_close).performClick();
        Screens.waitFor("the popup to close", () -> Screens.find(R.id.iv_mt_close) == null);
    }

    @Test
    public void theResultPopupShowsTheStreakBonusAndHoldsTheNextButtonForThreeSeconds() {
        // needCountDown leads the fragment to set isNeedTime. The canned checkAnswer reply gives
        // totalReward 110 against baseReward 100, so the detail line shows 100/100 = 1.0 as the
        // level reward and (110 − 100)/100 = 0.1 as the streak bonus.
        backend.needCountDown = true;
        backend.replies.put("question/hgAnswer/checkAnswer", "{\"code\":1,\"data\":{\"right\":true,\"totalReward\":110,\"baseReward\":100,"
                + "\"correctResultsPageType\":0,\"correctAnswerCount\":1,\"adType\":1,\"force\":false}}");
        MainActivity activity = openQuiz(false);
        Screens.waitFor("the countdown setting", () -> ReflectionHelpers.<Boolean>getField(fragment(activity), "isNeedTime"));
        activity.findViewById(R.id.tv_vg_left).performClick();
        Screens.waitFor("the result popup", () -> Screens.find(R.id.tv_cro_video_success) != null);
        assertEquals("闯关奖励1.0金币 连对加成0.1元", shown(R.id.tv_cro_money_detail));
        // During the countdown the popup shows 3s in place of the next button, which stays GONE.
        assertEquals("3s", shown(R.id.tv_cro_video_success));
        assertEquals(View.GONE, Screens.find(R.id.lav_cro_video_success).getVisibility());
        View countdown = Screens.find(R.id.tv_cro_video_success);
        // Raw down and up events go through the view's touch handling, unlike performClick, which
        // only calls the click listener. The test then waits for the next button to replace the
        // countdown.
        long now = SystemClock.uptimeMillis();
        countdown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        countdown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.waitFor("the next button", () -> Screens.find(R.id.lav_cro_video_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Screens.find(R.id.tv_cro_video_success).getVisibility());
        Screens.find(R.id.lav_cro_video_success).performClick();
        Screens.waitFor("the next question", () -> text(activity, R.id.tv_main_video).equals("一年有多少个月？"));
    }
}
