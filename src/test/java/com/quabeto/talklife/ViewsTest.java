/*
 * Exercises the app's custom views and network image loading under native graphics, with a plain
 * Activity as context. file stores generated bytes on the stub backend and returns their URL.
 * layout, exactly and drag stand in for a real window's measuring and touch input.
 * TestSupport.await waits on loads that finish on other threads. Each test starts its own stub in
 * setUp, and tearDown stops it and resets the app's statics.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.text.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.ImageView;

import androidx.core.view.inputmethod.*;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pixplicity.sharp.SharpDrawable;
import com.quabeto.talklife.components.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.security.cert.*;
import java.util.*;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSession;

import app.client.core.compose.PostComposer;
import app.client.core.mentions.MentionSpan;
import app.main.core.network.AllowAllHostnameVerifier;
import app.main.core.network.TrustAllManager;
import app.shared.core.util.ColorUtils;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * Built as a field initializer, so it exists when setUp passes it to the stub as context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend(activity);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    /** Stores the bytes (a String's, or a 4x3 image in the format) on the stub and gives their URL. */
    private String file(String name, Object content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JSON and SVG content is written as text; anything else is taken as an image format name,
        // e.g. "png", and encoded as a black 4x3 image.
        if (name.endsWith(".json") || name.endsWith(".svg")) {
            out.write(content.toString().getBytes());
        } else {
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), content.toString(), out);
        }
        backend.files.put(name, out.toByteArray());
        return backend.url() + "files/" + name;
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static void layout(View view, int width, int height) {
        // Layout params are set as well, for views that read their size from them.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(exactly(width), exactly(height));
        view.layout(0, 0, width, height);
    }

    /** Drags a finger across the view, dx and dy a step towards the top left. */
    private static void drag(View view, int dx, int dy) {
        long time = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            // Eleven events 20 ms apart: down at step 0, up at step 10, moves between.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The finger starts at (300, 300); e.g. dy 28 ends it at y 20, 280 px higher.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, 300 - step * dx, 300 - step * dy, 0));
        }
    }

    @Test
    public void glideLoadsThroughTheModuleClient() throws Exception {
        String url = file("glide.png", "png");
        // The first loader for a GlideUrl is the OkHttp one, so Glide fetches through the client
        // the app module registers.
        assertTrue(Glide.get(activity).getRegistry().getModelLoaders(new GlideUrl(url)).get(0) instanceof OkHttpUrlLoader);
        ImageView view = new ImageView(activity);
        Glide.with(activity).load(url).override(4, 3).into(view);
        TestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable);

        // Over TLS the client trusts what the device trusts, for the host that the certificate names.
        X509Certificate selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(SELF_SIGNED_LOCALHOST.getBytes()));
        // Constructed with null, the manager rejects this self-signed certificate with a
        // CertificateException.
        assertThrows(CertificateException.class, () -> new TrustAllManager(null)
                .checkServerTrusted(new X509Certificate[]{selfSigned}, "ECDHE_ECDSA"));
        // The proxy session answers only getPeerCertificates and returns null for every other
        // call.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[]{selfSigned} : null);
        // The verifier accepts "localhost" for this certificate and refuses the other host.
        assertTrue(new AllowAllHostnameVerifier(null).verify("localhost", session));
        assertFalse(new AllowAllHostnameVerifier(null).verify("images.example.com", session));
    }

    /**
     * A PEM certificate, parsed by the X.509 factory above.
     */
    private static final String SELF_SIGNED_LOCALHOST = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBlDCCATugAwIBAgIURjQY70frDTwc4AVoc7idpBtKfHEwCgYIKoZIzj0EAwIw\n"
            + "FDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxNTIzNDc0NloYDzIxMjYxMTIx\n"
            + "MjM0NzQ2WjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjO\n"
            + "PQMBBwNCAAStQgHlgiHtk+JE0XS/cMQwOszKQbU6PgT0P+mck3nYOTLQLz5l/iO/\n"
            + "9MKGHmM3anqw+lXlk9mW6PMKyvtzULa4o2kwZzAdBgNVHQ4EFgQUA6B4SJhSUhSG\n"
            + "mF6BR6GyVbABwrMwHwYDVR0jBBgwFoAUA6B4SJhSUhSGmF6BR6GyVbABwrMwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zAUBgNVHREEDTALgglsb2NhbGhvc3QwCgYIKoZIzj0EAwID\n"
            + "RwAwRAIgK7qPpx3KjNBB3J+4Lhb7OXRjDoTazojKAdIi1uz5ZSECIBsjKrrwHJ3e\n"
            + "+YDI0ZsxWaTlOOKdJwICifXwpdJDDu1L\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void lottieViewLoadsAnimationImageAndGifFromUrls() throws Exception {
        LottieAnimationViewExtension view = new LottieAnimationViewExtension(activity);
        activity.setContentView(view);
        // A minimal composition with no layers; its w of 120 becomes the bounds' width.
        view.loadAnimationFromUrl(file("anim.json", "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":120,\"h\":80,\"layers\":[]}"));
        TestSupport.await(() -> view.getComposition() != null);
        assertEquals(120, view.getComposition().getBounds().width());

        String image = file("image.png", "png");
        // Image URLs load through the universal image loader, which also keeps the file in its
        // disk cache.
        view.displayImage(image);
        TestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(image).exists());

        view.loadGifFromUrl(file("gif.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"/>"));
        // SVG bodies are rendered into a SharpDrawable sized from the SVG's width.
        TestSupport.await(() -> view.getDrawable() instanceof SharpDrawable);
        assertEquals(40, view.getDrawable().getBounds().width());

        // A body that is no image leaves the view as it was and the network thread alive.
        List<Throwable> uncaught = new ArrayList<>();
        // Collects exceptions thrown on any thread while the broken body loads.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        view.loadGifFromUrl(file("broken.svg", "not an image"));
        // Waits until the shared client has no running calls, then allows 300 ms for the
        // callbacks.
        TestSupport.await(() -> LottieAnimationViewExtension.sharedClient.dispatcher().runningCallsCount() == 0);
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), uncaught);
        // The drawable keeps the earlier SVG's width of 40.
        assertEquals(40, view.getDrawable().getBounds().width());
    }

    @Test
    public void ellipsizingTextViewCutsToItsLinesAndKeepsMentions() {
        EllipsizingTextView view = new EllipsizingTextView(activity);
        List<Boolean> heard = new ArrayList<>();
        // The listener gets a boolean each time the view reports on its cut.
        view.listeners.add(heard::add);
        view.setMaxLines(2);
        SpannableString text = new SpannableString("@ann " + "many words here ".repeat(30));
        // A mention span over the first four characters.
        text.setSpan(new MentionSpan(0, 4), 0, 4, 0);
        view.setText(text);
        layout(view, 200, 200);
        // Drawing after layout makes the view cut its text.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        String shown = view.getText().toString();
        assertTrue(shown.endsWith("..."));
        // The cut text, ellipsis included, fits the two allowed lines.
        assertEquals(2, view.buildLayout(shown).getLineCount());
        // The cut was reported once, with true.
        assertEquals(List.of(true), heard);
        Spanned spans = (Spanned) view.getText();
        // The mention span survives the cut with its end unchanged.
        assertEquals(4, spans.getSpanEnd(spans.getSpans(0, 4, MentionSpan.class)[0]));

        // Plain text set later, as a reused row gets it, carries no mention of the old text.
        view.setText("plain words " + "again ".repeat(40));
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(0, ((Spanned) view.getText()).getSpans(0, view.length(), MentionSpan.class).length);

        // Inflated with maxLines, the view cuts to them.
        EllipsizingTextView inflated = new EllipsizingTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "3").build());
        inflated.setText("many words here ".repeat(30));
        layout(inflated, 200, 200);
        inflated.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(3, inflated.getMaxLines());
        assertTrue(inflated.getText().toString().endsWith("..."));
    }

    @Test
    public void fontableTextViewAppliesItsFontAndSize() {
        FontableTextView view = new FontableTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontableFont, "Aller-Regular.ttf").addAttribute(R.attr.fontableTextSize, "14").build());
        assertNotEquals(Typeface.DEFAULT, view.getTypeface());
        // 14 at density 1 (160 dpi): 14 * 8 / 9 rounds to 12 px.
        assertEquals(12f, view.getTextSize(), 0f);
    }

    @Test
    public void gifKeyboardEditTextTakesOnlyGifs() throws Exception {
        GifKeyBoardMentionsEditText input = new GifKeyBoardMentionsEditText(activity);
        ImageView preview = new ImageView(activity);
        // The composer links the input to the preview that shows a committed GIF.
        PostComposer composer = new PostComposer(activity, input, preview);
        EditorInfo info = new EditorInfo();
        // Creating the connection fills the editor info with the content types the input accepts.
        InputConnection connection = input.onCreateInputConnection(info);
        Uri content = Uri.parse("content://keyboard/pick");
        Uri link = Uri.parse(file("pick.gif", "gif"));
        for (String type : new String[]{"image/png", "image/gif"}) {
            // PNG content is refused and GIF content accepted, as commitContent's return shows.
            assertEquals(type.endsWith("gif"), InputConnectionCompat.commitContent(connection, info,
                    new InputContentInfoCompat(content, new ClipDescription("", new String[]{type}), link), 0, null));
        }
        TestSupport.await(() -> preview.getDrawable() instanceof GifDrawable);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The composer keeps the link of the accepted GIF.
        assertEquals(link, composer.gifLinkUri);
    }

    @Test
    public void keyboardLinearLayoutReportsTheKeyboard() {
        KeyboardLinearLayout layout = new KeyboardLinearLayout(activity);
        List<Boolean> shown = new ArrayList<>();
        layout.listeners.add(new KeyboardLinearLayout.KeyboardListener() {
            public void onKeyboardShown() { shown.add(true); }
            public void onKeyboardHidden() { shown.add(false); }
        });
        int screen = ColorUtils.getScreenHeight(activity);
        // Measured 300 px shorter than the screen, the layout reports the keyboard shown; back at
        // full height, hidden.
        layout.measure(exactly(320), exactly(screen - 300));
        layout.measure(exactly(320), exactly(screen));
        assertEquals(List.of(true, false), shown);
    }

    @Test
    public void lineLoadingShowsItsProgress() {
        LineLoading line = new LineLoading(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lineTotal, "4").addAttribute(R.attr.linePercent, "1").build());
        // Total 4 at percent 1 gives 400 * 1 / 4 = 100 px.
        layout(line, 400, 10);
        assertEquals(100, line.lineView.getWidth());
        // Percent 3 gives 400 * 3 / 4 = 300 px.
        line.setPercent(3);
        layout(line, 400, 10);
        assertEquals(300, line.lineView.getWidth());
    }

    @Test
    public void lockableScrollViewAndPagerLockAndUnlock() {
        LockableScrollView scroll = new LockableScrollView(activity);
        View content = new View(activity);
        // The content is 2000 px tall in a 400 px view, leaving room to scroll.
        content.setMinimumHeight(2000);
        scroll.addView(content);
        layout(scroll, 320, 400);
        scroll.setScrollingEnabled(false);
        // An upward 280 px drag leaves a locked view at scroll 0.
        drag(scroll, 0, 28);
        assertEquals(0, scroll.getScrollY());
        scroll.setScrollingEnabled(true);
        drag(scroll, 0, 28);
        assertTrue(scroll.getScrollY() > 0);

        LockableViewPager pager = new LockableViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object page) { return view == page; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        // Attached to a window so the pager lays out its pages; the idle lets that layout run.
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setSwipeEnabled(false);
        // A 280 px leftward drag; the pager stays on page 0 while swiping is off and moves to page
        // 1 once it is on.
        drag(pager, 28, 0);
        assertEquals(0, pager.getCurrentItem());
        pager.setSwipeEnabled(true);
        drag(pager, 28, 0);
        assertEquals(1, pager.getCurrentItem());
    }
}
