/*
 * Opens the help and support screens and checks what each shows or starts. openFromHelp shows
 * HelpDialog over a plain activity, taps one of its buttons and returns the intent that was
 * started. start checks that the intent names the expected screen before building it, so one test
 * can walk from the dialog to each screen in turn. The other tests each work one screen: a hidden
 * tap series on the support image, the quick-start pager's scroll button, a teach-video link and
 * the web page's error handling.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.maginon.maginonairgps.R;
import com.sj.baselibrary.view.HelpDialog;
import com.valdelix.baselibrary.activity.LogListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    private static Intent openFromHelp(int buttonId) {
        // A fresh plain activity as host means the intent read back can only have come from the
        // dialog.
        Activity host = Robolectric.setupActivity(Activity.class);
        HelpDialog dialog = new HelpDialog(host);
        dialog.show(host.getWindow().getDecorView());
        dialog.getContentView().findViewById(buttonId).performClick();
        // Each button closes the dialog as it opens its screen.
        assertFalse(dialog.isShowing());
        return shadowOf(host).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Checking the class name first makes a wrong target fail here, before any screen is
        // built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void helpDialogOpensEachScreenOnItsPage() {
        SupportActivity support = start(SupportActivity.class, openFromHelp(R.id.help_manual_btn));
        ImageView manual = support.findViewById(R.id.image_iv);
        // The manual is set as the image's background, and the English image is expected.
        assertEquals(R.drawable.img_support_en, shadowOf(manual.getBackground()).getCreatedFromResId());

        SupportItemActivity items = start(SupportItemActivity.class, openFromHelp(R.id.help_items_btn));
        items.findViewById(R.id.problems_btn).performClick();
        AppProblemsActivity problems = start(AppProblemsActivity.class, shadowOf(items).getNextStartedActivity());
        // The problems screen's pager holds two pages.
        assertEquals(2, problems.contentVp.getAdapter().getCount());

        LearnFlyVideoPlayActivity learn = start(LearnFlyVideoPlayActivity.class, openFromHelp(R.id.help_learn_fly_btn));
        // The video is loaded from the app's raw resources by an android.resource URI made of the
        // package name and the resource id.
        assertEquals("android.resource://" + learn.getPackageName() + "/" + R.raw.learn_fly,
                shadowOf(learn.playVv).getVideoURIString());

        WebVideoActivity web = start(WebVideoActivity.class, openFromHelp(R.id.help_web_video_btn));
        assertEquals(web.getString(R.string.help_video_url), shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void nineQuickTapsOpenTheLogList() throws InterruptedException {
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        View image = activity.findViewById(R.id.image_iv);
        // Eight taps, one short of the nine that open the log list.
        for (int i = 0; i < 8; i++) image.performClick();
        // Too slow: the series starts again with the next tap.
        Thread.sleep(750);
        // Eight more taps after the pause begin a new series, so nothing opens yet; the ninth tap
        // below opens the log list.
        for (int i = 0; i < 8; i++) image.performClick();
        assertNull(shadow.getNextStartedActivity());
        image.performClick();
        assertEquals(LogListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A tenth tap opens nothing, so the count starts again after each opening.
        image.performClick();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void scrollButtonStepsToTheLastGuidePageThenBackToTheFirst() {
        QuickStartActivity activity = Robolectric.setupActivity(QuickStartActivity.class);
        View scroll = activity.findViewById(R.id.scroll_btn);
        ViewPager pager = activity.findViewById(R.id.image_vp);
        int pages = pager.getAdapter().getCount();
        // 24 guide pages; each tap of the button moves forward one page.
        assertEquals(24, pages);
        for (int i = 1; i < pages; i++) {
            scroll.performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // The tag turns to 1 at the last page; the next tap returns to page 0 and sets it back to
        // 0.
        assertEquals(1, scroll.getTag());
        scroll.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, scroll.getTag());
    }

    @Test
    public void teachVideoEntrySendsViewIntentForItsLink() {
        TeachVideoActivity activity = Robolectric.setupActivity(TeachVideoActivity.class);
        activity.findViewById(R.id.text3_tv).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The link is handed out as an ACTION_VIEW intent for another app to open.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/embed/JWCGVhCjCnw"), intent.getData());
    }

    @Test
    public void webVideoKeepsItsPageShowsErrorsAndReloadsOnTap() {
        String url = "https://video.test/page";
        WebVideoActivity activity = Robolectric.buildActivity(WebVideoActivity.class,
                new Intent().putExtra("VIDEO_URL", url)).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Returning true keeps the WebView from loading other addresses; the page's own URL
        // returns false and loads there.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.test/"));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, url));

        // An error for a sub-resource, not the page itself, leaves the error layout hidden.
        client.onReceivedError(activity.webView, -2, "offline", "https://video.test/ad.js");
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        client.onReceivedError(activity.webView, -2, "offline", url);
        // An error for the page itself takes effect when the page finishes: the error layout shows
        // and the WebView hides.
        client.onPageFinished(activity.webView, url);
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());

        activity.errorLayout.performClick();
        // A tap on the error layout reloads once, and the next finish without an error shows the
        // page again.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        client.onPageFinished(activity.webView, url);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }
}
