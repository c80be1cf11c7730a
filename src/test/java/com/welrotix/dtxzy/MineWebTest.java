/*
 * Robolectric tests for two web screens: the second tab of MainActivity, whose fragment hosts a
 * WebView, and the standalone WebActivity. A test opens a screen through the AppTest helpers or
 * openWeb. It then drives the screen through the page bridge registered as "AndroidCallback" (via
 * callBridge), through the WebViewClient callbacks, or by clicking views. It checks the last
 * loaded URL, the started intents, toasts, the user's stored fields or the orders kept by the
 * backend fixture. Effects that land after a bridge call are awaited with Screens.waitFor rather
 * than asserted at once.
 */
package com.welrotix.dtxzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welrotix.dtxzy.activity.MainActivity;
import com.welrotix.dtxzy.activity.WebActivity;
import com.welrotix.dtxzy.util.ConstantDispose;
import com.welrotix.dtxzy.util.DeviceUuidFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Relies on AppTest for openQuiz, launch, user() and the backend fixture.
 */
public class MineWebTest extends AppTest {

    /** Calls a method of the page bridge "AndroidCallback" as the page's script would. */
    private static Object callBridge(WebView webView, String method, String... args) throws Exception {
        // Robolectric's ShadowWebView keeps each object passed to addJavascriptInterface under its
        // name. If nothing was registered under this name, the getClass call below throws
        // NullPointerException.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidCallback");
        // Each bridge method is looked up with one String parameter per argument. So
        // callBridge(view, "getBind") finds the no-argument method, and callBridge(view,
        // "getBind", "code") finds the one-String one.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // getMethod only sees public methods, inherited ones included, and throws
        // NoSuchMethodException when the name or arity does not match.
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        // Lets the call through even when the bridge's own class is not public; otherwise invoke
        // would raise IllegalAccessException.
        m.setAccessible(true);
        // The cast passes the array as the varargs list itself rather than as one argument. An
        // exception thrown inside the bridge arrives wrapped in InvocationTargetException.
        return m.invoke(bridge, (Object[]) args);
    }

    private static ActivityController<WebActivity> openWeb(String url, String title) {
        Intent intent = new Intent().putExtra("url", url).putExtra("title", title);
        // setup() runs create, start, resume and visible. The controller is returned so callers
        // can still drive pause, stop and destroy.
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndBackTwiceExits() {
        MainActivity activity = openQuiz(false);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // The withdraw label is INVISIBLE rather than GONE, so it still takes its layout space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_main_withdraw).getVisibility());
        // Tapping the right tab moves the pager to page 1 and repaints that tab's icon and label.
        // The quiz fragment's title player field is then expected to be null.
        activity.findViewById(R.id.rl_main_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.ic_mine_check, shadowOf(((ImageView) activity.findViewById(R.id.iv_main_mine)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.color8B4002), ((TextView) activity.findViewById(R.id.tv_main_mine)).getCurrentTextColor());
        assertNull("the quiz audio stops", ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "mTitleMediaPlayer"));

        // Setting the page directly, as a swipe does, has to repaint the first tab through the
        // page-change path rather than a click.
        pager.setCurrentItem(0);
        assertEquals(R.mipmap.ic_home_check, shadowOf(((ImageView) activity.findViewById(R.id.iv_main_main)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.color8B4002), ((TextView) activity.findViewById(R.id.tv_main_main)).getCurrentTextColor());

        // The same event serves both presses. The first only raises the toast and leaves the
        // activity running; the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minePageBindsWeChatThenReloads() throws Exception {
        MainActivity activity = openQuiz(false);
        String deviceId = DeviceUuidFactory.getInstance().getDeviceUuid();
        // Fragment index 1 is the pager's mine page. Its WebView starts on takeCash followed by
        // the device id and the version query.
        WebView mine = activity.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.wv_web);
        String page = ConstantDispose.getInstance().takeCash + deviceId + "&version=1.0.3";
        assertEquals(page, shadowOf(mine).getLastLoadedUrl());

        // The no-argument getBind is awaited until the reload adds isNew=false and isBind=true.
        // The non-empty token afterwards shows the binding was stored for the user.
        callBridge(mine, "getBind");
        Screens.waitFor("the reload", () -> (page + "&isNew=false&isBind=true").equals(shadowOf(mine).getLastLoadedUrl()));
        assertTrue(user().wxAccessToken.length() > 0);
        // startRefresh is called from a separate thread, as a page script would call it. The URL
        // asserted right after join is still the bound one, and the reload back to the unbound
        // page is awaited only afterwards.
        Thread script = new Thread(() -> {
            try {
                callBridge(mine, "startRefresh");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        script.start();
        script.join();
        assertEquals("the page script's thread leaves the WebView alone", page + "&isNew=false&isBind=true", shadowOf(mine).getLastLoadedUrl());
        Screens.waitFor("the refresh", () -> page.equals(shadowOf(mine).getLastLoadedUrl()));
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        // Covers the String overload of shouldOverrideUrlLoading. Another yscc_ page stays in the
        // WebView (false), while a foreign host is handed off (true) and starts an ACTION_VIEW
        // intent with that URL.
        WebActivity web = openWeb(ConstantDispose.getInstance().yscc_yinsi, "隐私").get();
        WebView page = web.findViewById(R.id.wv_web);
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ConstantDispose.getInstance().yscc_user));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/pay.html"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/pay.html", browser.getDataString());

        MainActivity activity = openQuiz(false);
        WebView mine = activity.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.wv_web);
        // A minimal WebResourceRequest for the request overload; only getUrl matters, and the
        // other members just satisfy the interface.
        assertTrue(shadowOf(mine).getWebViewClient().shouldOverrideUrlLoading(mine, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://other.example/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
        // The browser intent comes from the hosting MainActivity, so it is read from that
        // activity's shadow.
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void minePageOpensTheRecordsAndGoesBackToTheQuiz() throws Exception {
        MainActivity activity = openQuiz(false);
        activity.findViewById(R.id.rl_main_right).performClick();
        Fragment mine = activity.getSupportFragmentManager().getFragments().get(1);
        WebView page = mine.requireView().findViewById(R.id.wv_web);
        // skipType "1" opens the records WebActivity for a result, carrying the title and the
        // lottlyIndex URL with version and device id.
        callBridge(page, "skipType", "1");
        Screens.waitFor("the records page", () -> true);
        Intent records = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("提现记录", records.getStringExtra("title"));
        assertTrue(records.getStringExtra("url").startsWith(ConstantDispose.getInstance().lottlyIndex + "?version=1.0.3&deviceId="));
        // Loading a blank page first means only a reload caused by the result can put takeCash
        // back as the last URL.
        page.loadUrl("about:blank");
        // Delivers the result straight to the fragment with request code 1 and backType "1", as
        // the records page would return it.
        mine.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("backType", "1"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ConstantDispose.getInstance().takeCash));

        // On the mine page, LottlySuccess "0" switches the pager back to the quiz tab. In
        // WebActivity, the same call finishes the activity instead (see below).
        callBridge(page, "LottlySuccess", "0");
        Screens.waitFor("the quiz tab", () -> ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem() == 0);
    }

    @Test
    public void webBridgeDialsReturnsResultsAndSkipsWithNoViewsLeft() throws Exception {
        // Opened with this title, WebActivity hides its top bar and shows only the back button
        // without a title.
        ActivityController<WebActivity> controller = openWeb(ConstantDispose.getInstance().yscc_yinsi, "提现记录");
        WebActivity web = controller.get();
        assertEquals(View.GONE, web.findViewById(R.id.ll_web_top).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_web_back_noTitle).getVisibility());
        WebView page = web.findViewById(R.id.wv_web);
        // The right-hand button loads the setting page with device id and version, the same URL
        // the mine tab uses in hidden mode.
        web.findViewById(R.id.iv_web_right).performClick();
        assertEquals(ConstantDispose.getInstance().setting + DeviceUuidFactory.getInstance().getDeviceUuid() + "&version=1.0.3", shadowOf(page).getLastLoadedUrl());

        // callPhone starts ACTION_DIAL with a tel: URI, which opens the dialer without placing the
        // call.
        callBridge(page, "callPhone", "10086");
        Screens.waitFor("the dialer", () -> true);
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // goldWithdraw "0" ends in a toast. With "1", as in
        // goldWithdrawPlaysTheVideoThenReloadsWithTheReward, the page reloads with a reward.
        callBridge(page, "goldWithdraw", "0");
        Screens.waitFor("the toast", () -> "暂无观看次数!".equals(ShadowToast.getTextOfLatestToast()));

        // LottlySuccess finishes WebActivity with RESULT_OK and returns its argument as backType,
        // the extra the mine fragment's onActivityResult receives.
        callBridge(page, "LottlySuccess", "0");
        Screens.waitFor("the result", web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("0", shadowOf(web).getResultIntent().getStringExtra("backType"));
        // Driving the lifecycle through destroy is what the cache-clearing check depends on.
        controller.pause().stop().destroy();
        assertTrue("cleared on close", shadowOf(page).wasClearCacheCalled());
    }

    @Test
    public void goldWithdrawPlaysTheVideoThenReloadsWithTheReward() throws Exception {
        launch(new ActivityController[1]);
        // The lottery page URL. goldWithdraw "1" reloads it with goldReward=100 appended, after
        // which the user's goldCoin reads 100.
        String url = ConstantDispose.getInstance().lottlyIndex + "?version=1.0.3&deviceId=" + DeviceUuidFactory.getInstance().getDeviceUuid();
        WebActivity web = openWeb(url, "抽奖界面").get();
        callBridge(web.findViewById(R.id.wv_web), "goldWithdraw", "1");
        Screens.waitFor("the reload", () -> (url + "&goldReward=100").equals(shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl()));
        assertEquals(100, user().goldCoin);
        // A freshly opened page has no history for the back arrow to return to.
        web.findViewById(R.id.iv_web_back).performClick();
        assertTrue("back with no page history closes", web.isFinishing());
    }

    @Test
    public void payCreatesAnUnpaidOrderAndSendsItToWeChat() throws Exception {
        launch(new ActivityController[1]);
        WebActivity web = openWeb(ConstantDispose.getInstance().cashcow, "摇钱树").get();
        // pay takes a name, an id card number and a phone. The order number then set on the
        // activity keys the order the backend fixture stored, which holds all three values and the
        // state NOTPAY.
        callBridge(web.findViewById(R.id.wv_web), "pay", "张三", "110101199003070000", "13800000000");
        Screens.waitFor("the order", () -> !web.getMOutTradeNo().isEmpty());
        Map<String, String> order = backend.orders.get(web.getMOutTradeNo());
        assertEquals("张三", order.get("name"));
        assertEquals("110101199003070000", order.get("idCard"));
        assertEquals("13800000000", order.get("phone"));
        assertEquals("NOTPAY", order.get("state"));
    }

    @Test
    public void webGetBindBindsWeChatThenReloads() throws Exception {
        launch(new ActivityController[1]);
        // Unlike the mine page, WebActivity's getBind takes a code, and its reload appends only
        // isBind=true to the URL it was opened with.
        String url = ConstantDispose.getInstance().takeCash + DeviceUuidFactory.getInstance().getDeviceUuid();
        WebView page = openWeb(url, "提现").get().findViewById(R.id.wv_web);
        callBridge(page, "getBind", "code");
        Screens.waitFor("the reload", () -> (url + "&isBind=true").equals(shadowOf(page).getLastLoadedUrl()));
        assertTrue(user().wxAccessToken.length() > 0);
    }

    /** A page as the WebView reports it once loaded. */
    private static void pageFinished(WebView view, String title) {
        // A throwaway WebView whose getTitle returns the given title. The client picks the title
        // art from the view it is handed, so the URL passed can stay about:blank.
        WebView loaded = new WebView(view.getContext()) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        shadowOf(view).getWebViewClient().onPageFinished(loaded, "about:blank");
    }

    private static int titleArt(View root) {
        // Robolectric records, for each drawable, the resource id it was created from; this
        // returns that id for the title image.
        return shadowOf(((ImageView) root.findViewById(R.id.iv_web_title)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pageTitlesPickTheTitleArt() {
        MainActivity activity = openQuiz(false);
        View mine = activity.getSupportFragmentManager().getFragments().get(1).requireView();
        WebView page = mine.findViewById(R.id.wv_web);
        // Each of the first three titles selects its own title image. The fourth switches to the
        // text title and hides the image.
        pageFinished(page, "设置");
        assertEquals(R.mipmap.ic_mine_title_setting, titleArt(mine));
        pageFinished(page, "抽奖记录");
        assertEquals(R.mipmap.ic_mine_withdraw, titleArt(mine));
        pageFinished(page, "百科答题，领千元红包");
        assertEquals(R.mipmap.ic_mine_red, titleArt(mine));
        // The third title also makes the left icon visible.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_web_left1).getVisibility());
        pageFinished(page, "隐私政策");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_web_title1).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.iv_web_title).getVisibility());

        // WebActivity starts with the text title shown. After a titled page finishes it uses the
        // same art, found through the window's decor view because those views belong to the
        // activity.
        WebActivity web = openWeb(ConstantDispose.getInstance().yscc_user, "隐私").get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_web_title1).getVisibility());
        pageFinished(web.findViewById(R.id.wv_web), "设置");
        assertEquals(R.mipmap.ic_mine_title_setting, titleArt(web.getWindow().getDecorView()));
    }
}
