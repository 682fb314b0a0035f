/*
 * Exercises each kind of dummy ad: banners, interstitials, reward videos, native ads, native
 * scroll views and native banners built from asset configs. Each test calls a static AndroidSdk
 * method and idles the main looper so posted view work runs. It then finds the ad by its
 * decor-view tag and checks the recorded callbacks. Indexes into calls start at 4 because the four
 * start callbacks from onCreate come first.
 */
package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.view.GifView;
import com.android.view.RoundImageView;
import com.example.game.R;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.time.Duration;

public class AdsTest extends SdkTest {

    @Test
    public void bannerShowsClicksAndCloses() {
        // The banner is posted to the main thread, so idle must run before decor can find it by
        // its "banner" tag.
        showBanner("home", POS_CENTER_BOTTOM);
        idle();
        ViewGroup banner = (ViewGroup) decor("banner");
        TextView text = (TextView) banner.getChildAt(0);
        assertEquals("Banner AD: home", text.getText().toString());
        // POS_CENTER_BOTTOM is expected to become horizontal-centre plus bottom gravity on the
        // banner's FrameLayout params.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        click(text);
        // The trailing number in onAdShow and onAdClicked is the ad type the event listener
        // receives. These tests expect 3 for banners, 1 for interstitials, 2 for reward videos and
        // 5 for native banners.
        assertEquals("[onAdShow[home, our, 3], onAdClicked[home, our, 3]]", calls.subList(4, 6).toString());
        // A banner click is expected to open the store page for the game's package, the same
        // intent rateUs starts.
        assertEquals("market://details?id=com.example.game&referrer=utm_source%3Drate", started().getDataString());
        closeBanner("home");
        idle();
        assertNull(decor("banner"));

        // getBannerView returns a view the caller places itself, and destroyBannerView is expected
        // to detach it from that parent.
        View view = getBannerView("side");
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        assertEquals("Banner AD: side", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
        destroyBannerView("side", view);
        assertNull(view.getParent());
        // Two back-to-back hasBanner calls are expected to disagree, so the answer alternates from
        // call to call.
        assertNotEquals(hasBanner("home"), hasBanner("home"));
    }

    @Test
    public void interstitialLoadsShowsClicksAndCloses() {
        loadFullAd(FULL_TAG_START, recorder);
        showFullAd(FULL_TAG_PAUSE, recorder);
        // In the screen's view, child 0 is the close button and child 1 the text.
        ViewGroup screen = adScreen();
        assertEquals("pause\nInterstitail AD Test", ((TextView) screen.getChildAt(1)).getText().toString());
        // Clicking the screen body records the tagged onAdClicked from the event listener.
        // Clicking child 0 then records the untagged onAdClicked and onAdClosed and dismisses the
        // dialog.
        click(screen);
        click(screen.getChildAt(0));
        assertEquals("[onAdLoadSuccess[], onAdShow[pause, our, 1], onAdClicked[pause, our, 1], onAdClicked[], onAdClosed[]]",
            calls.subList(4, 9).toString());
        assertFalse(dialog().isShowing());
        assertNotEquals(hasFull("x"), hasFull("x"));

        // With the weak reference emptied there is no activity, and the load is expected to end in
        // onAdLoadFails.
        AndroidSdk.activityWeakReference = new WeakReference<>(null);
        loadFullAd(FULL_TAG_EXIT, recorder);
        assertEquals("onAdLoadFails[]", calls.get(9));
    }

    @Test
    public void rewardVideoRewardsOnClose() {
        // The first hasRewardAd check after a show is expected to answer false and the next true.
        assertTrue(hasRewardAd("coin"));
        showRewardAd("coin", recorder);
        ViewGroup screen = adScreen();
        assertEquals("Free Coin AD Test: coin", ((TextView) screen.getChildAt(1)).getText().toString());
        // Closing at once still rewards, with skipped false. idle lets the reward and close
        // callbacks run.
        click(screen.getChildAt(0));
        idle();
        assertEquals("[onAdShow[coin, our, 2], onAdReward[false], onAdClosed[]]", calls.subList(4, 7).toString());
        assertFalse(hasRewardAd("coin"));
        assertTrue(hasRewardAd("coin"));
    }

    @Test
    public void simpleNativeAndScrollView() {
        // showNativeAd returns the ad's data as JSON that begins with its icon field, and it adds
        // a view tagged "native_" plus the tag.
        assertTrue(showNativeAd("n").startsWith("{\"icon\":"));
        idle();
        assertEquals("NativeAD", ((TextView) decor("native_n")).getText().toString());
        closeNativeAd("n");
        idle();
        assertNull(decor("native_n"));
        // clickNativeAd is expected to open the ad's link even after the ad was closed.
        clickNativeAd("n");
        assertEquals("http://www.baidu.com", started().getDataString());
        assertNotEquals(hasNativeAd("n"), hasNativeAd("n"));

        showNativeAdScrollView("s", HIDE_BEHAVIOR_NO_HIDE, 50);
        idle();
        View scroll = decor("native_scroll_s");
        // With 50 as the last argument, the view's top margin is expected at half the screen
        // height, within one pixel.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2,
            ((FrameLayout.LayoutParams) scroll.getLayoutParams()).topMargin, 1);
        hideNativeAdScrollView("s");
        idle();
        assertNull(decor("native_scroll_s"));
    }

    @Test
    public void nativeWithTheGamesLayout() {
        // peek fills the game's own layout through the views' tags; the rating only needs to fall
        // within 0.5 of 4.8.
        View ad = peekNativeAdViewWithLayout("n", R.layout.native_ad, recorder);
        assertEquals("This is demo title", ((TextView) ad.findViewWithTag("ad_title")).getText().toString());
        assertEquals("This is demo ad description", ((TextView) ad.findViewWithTag("ad_desc")).getText().toString());
        assertEquals(4.8f, ((RatingBar) ad.findViewWithTag("ad_rate")).getRating(), 0.5f);
        TextView action = (TextView) ad.findViewWithTag("ad_action");
        assertEquals("Install", action.getText().toString());
        click(action);
        assertEquals("onNativeAdClicked[]", calls.get(4));

        // Covers each load path. Layout id 0 fails. reLoad reports the class of the view passed
        // in. The two-listener forms also wire clicks, so the last click records
        // onNativeAdClicked.
        loadNativeAd("n", R.layout.native_ad, recorder);
        loadNativeAd("n", 0, recorder);
        reLoadNativeAd("n", ad, recorder);
        loadNativeAd("n", R.layout.native_ad, recorder, recorder);
        reLoadNativeAd("n", action, recorder, recorder);
        click(action);
        assertEquals("[onNativeAdLoadSuccess[LinearLayout], onNativeAdLoadFails[], onNativeAdLoadSuccess[FrameLayout], "
            + "onNativeAdLoadSuccess[LinearLayout], onNativeAdLoadSuccess[Button], onNativeAdClicked[]]",
            calls.subList(5, 11).toString());
    }

    @Test
    public void nativeBannerFromTheConfigFile() {
        // The banner is built from the named asset JSON. Its action background is expected to be a
        // NinePatchDrawable and its icon a RoundImageView.
        showNativeBanner("nb", 10, 20, "native/banner.json");
        idle();
        ViewGroup banner = (ViewGroup) decor("native_banner_nb");
        assertEquals("Title Here", ((TextView) banner.findViewWithTag("ad_title")).getText().toString());
        assertTrue(((TextView) banner.findViewWithTag("ad_desc")).getText().toString().startsWith("Detail is Here"));
        TextView action = (TextView) banner.findViewWithTag("ad_action");
        assertEquals("Install Go", action.getText().toString());
        assertTrue(action.getBackground() instanceof NinePatchDrawable);
        assertTrue(banner.findViewWithTag("ad_icon") instanceof RoundImageView);
        assertEquals("AdChoices", ((TextView) banner.findViewWithTag("ad_choices")).getText().toString());
        assertEquals("onAdShow[nb, our, 5]", calls.get(4));
        hideNativeBanner("nb");
        idle();
        assertNull(decor("native_banner_nb"));

        // This overload also sets the size; 300 must reach the layout width, and one child must be
        // a GifView.
        showNativeBanner("gif", 0, 0, 300, 100, "native/banner_gif.json");
        idle();
        banner = (ViewGroup) decor("native_banner_gif");
        assertEquals(300, banner.getLayoutParams().width);
        boolean gif = false;
        for (int i = 0; i < banner.getChildCount(); i++) {
            gif |= banner.getChildAt(i) instanceof GifView;
        }
        assertTrue(gif);
        // Runs any delayed main-thread work up to one second ahead. click already idles, so the
        // removal shows at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(banner.findViewWithTag("ad_close"));
        assertNull(decor("native_banner_gif"));
    }
}
