/*
 * Calls helpers in the unnamed package directly from their callers' point of view, under
 * Robolectric with native graphics so bitmaps really get drawn. Each test builds its own input,
 * such as a Bundle, WindowInsets, attribute set or file, and checks the result or the exception.
 * parts() turns an iterator of IndexRange into the substrings it covers, for the split tests.
 * PixelView's static bitmap, canvas and height are set by the drawing test itself, and the
 * property test leaves "sup.n" set in the JVM's System properties.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.AllCapsTransformationMethod;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dalvavan.radiocom30.R;
import dalvavan.radiocom30.graphic.PixelView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

/** The support-library fragments, each through its own callers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * IndexRange bounds are inclusive at both ends, hence last + 1; an empty piece has last equal
     * to first - 1 and gives "".
     */
    private static List<String> parts(Iterator spans, String text) {
        List<String> out = new ArrayList<>();
        while (spans.hasNext()) {
            IndexRange r = (IndexRange) spans.next();
            out.add(text.substring(r.first, r.last + 1));
        }
        return out;
    }

    @Test
    public void mapsAndSplits() {
        // The expected values: 2 gives 3, and 12 gives 17, which equals 12 / 0.75 + 1. A count of
        // 1 << 30 gives Integer.MAX_VALUE.
        assertEquals(3, MapUtils.initialCapacity(2));
        assertEquals(17, MapUtils.initialCapacity(12));
        assertEquals(Integer.MAX_VALUE, MapUtils.initialCapacity(1 << 30));
        // An empty list does not allocate a map; it gives the shared EmptyMapping instance.
        assertSame(EmptyMapping.INSTANCE, MapUtils.listToMap(new ArrayList()));
        assertEquals(Map.of("k", 1), MapUtils.listToMap(new ArrayList(List.of(new ValuePair("k", 1)))));
        // The key "b" appears twice; the map keeps the order in which keys first appeared, so the
        // keys read "b" then "a".
        Map m = MapUtils.listToMap(new ArrayList(List.of(new ValuePair("b", 1), new ValuePair("a", 2), new ValuePair("b", 3))));
        assertEquals(List.of("b", "a"), new ArrayList(m.keySet()));
        assertEquals(m, MapUtils.copyMap(new LinkedHashMap(m)));
        assertSame(EmptyMapping.INSTANCE, MapUtils.copyMap(new LinkedHashMap()));

        String text = "ab, cd,,e";
        // At index 2 both ", " and "," match; the next piece is "cd" and not " cd", so the
        // two-character delimiter is taken there. The ",," after cd gives an empty piece between
        // them.
        SplitSequence seq = new SplitSequence(text, new DelimiterMatcher(List.of(", ", ",")));
        assertEquals(List.of("ab", "cd", "", "e"), parts(new RegexMatchIterator(seq), text));
        // An empty delimiter matches at every position including both ends, so "abc" splits into
        // an empty piece, each character, and another empty piece.
        RangeIterable chars = new RangeIterable(new DelimitedRanges("abc", new DelimiterMatcher(List.of("")), (byte) 0));
        assertEquals(List.of("", "a", "b", "c", ""), parts(chars.iterator(), "abc"));
    }

    /**
     * Scans rows top to bottom - 1 over the left 200 columns only, returning true at the first
     * pixel that is not fully transparent black.
     */
    private static boolean ink(int top, int bottom) {
        for (int i = top * 200; i < bottom * 200; i++) {
            if (PixelView.bitmap.getPixel(i % 200, i / 200) != 0) return true;
        }
        return false;
    }

    @Test
    public void drawMultilineTextDrawsOneLinePerBreak() {
        // drawMultilineText draws on PixelView's static bitmap and canvas, so they are set here
        // first.
        PixelView.bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        PixelView.canvas = new Canvas(PixelView.bitmap);
        PixelView.height = 300;
        UsbDriverSetup.drawMultilineText("A", 20, 100);
        // One line leaves ink in rows 60 to 100 and none in rows 110 to 150.
        assertTrue(ink(60, 101) && !ink(110, 151));
        UsbDriverSetup.drawMultilineText("A\nB", 20, 100);
        // The bitmap is not cleared; the new ink in rows 110 to 150 can only come from the second
        // line, "B", drawn below the first.
        assertTrue(ink(110, 151));
    }

    @Test
    public void parsesPathsRoutesAndState() {
        // In "30-40.5.5" a minus sign starts a new number, and so does a second decimal point,
        // giving 30, -40.5 and .5; the closing z takes no parameters.
        PathCommand[] cmds = RadioUsbUtils.parsePathData("M10,20L30-40.5.5z");
        assertEquals("MLz", "" + cmds[0].type + cmds[1].type + cmds[2].type);
        assertArrayEquals(new float[] {10, 20}, cmds[0].params, 0f);
        assertArrayEquals(new float[] {30, -40.5f, .5f}, cmds[1].params, 0f);
        assertEquals(0, cmds[2].params.length);

        RouteNode root = new RouteNode(1);
        Route abc = new Route(5, 7, 9), ab = new Route(5, 8);
        // The last two arguments span the route's segment indices, 0 to 2 for three segments and 0
        // to 1 for two. Both routes share the node for 5, and each entry sits on the node of its
        // last segment.
        root.insert(abc, 0, 2);
        root.insert(ab, 0, 1);
        RouteNode five = (RouteNode) root.children.get(5);
        assertSame(abc, ((RouteNode) ((RouteNode) five.children.get(7)).children.get(9)).entry);
        assertSame(ab, ((RouteNode) five.children.get(8)).entry);

        Bundle saved = new Bundle();
        saved.putInt("a", 1);
        saved.putString("b", "x");
        // With a null first argument, the saved Bundle's keys and values are copied into a map
        // that rejects both put and remove.
        StateStore store = RadioUsbUtils.restoreState(null, saved).store;
        assertEquals(Map.of("a", 1, "b", "x"), store.entries);
        assertThrows(UnsupportedOperationException.class, () -> store.entries.put("c", 2));
        assertThrows(UnsupportedOperationException.class, () -> store.entries.remove("a"));
        // A non-null first argument gives the shared empty map even though saved has entries; when
        // both are null the result is EmptyEntries.INSTANCE.
        assertSame(EntryMapBuilder.EMPTY, RadioUsbUtils.restoreState(new Bundle(), saved).store.entries);
        assertSame(EmptyEntries.INSTANCE, RadioUsbUtils.restoreState(null, null).store.entries);
    }

    @Test
    public void readsSystemProperties() {
        // A property that is not set returns the default, 7.
        assertEquals(7L, UsbDriverSetup.getLongProperty("sup.absent", 7, 0, 10));
        System.setProperty("sup.n", "-5");
        assertEquals(-5L, UsbDriverSetup.getLongProperty("sup.n", 0, -10, 10));
        // "12x" is not a whole number, so it throws IllegalStateException rather than returning
        // the default.
        System.setProperty("sup.n", "12x");
        assertThrows(IllegalStateException.class, () -> UsbDriverSetup.getLongProperty("sup.n", 0, 0, 100));
        System.setProperty("sup.n", "3000000");
        // The same value 3000000 throws when the last argument is 0 but is returned when it is 8.
        assertThrows(IllegalStateException.class, () -> UsbDriverSetup.getIntProperty("sup.n", 1, 0));
        assertEquals(3000000, UsbDriverSetup.getIntProperty("sup.n", 1, 8));
    }

    @Test
    public void closesEachKindOfResource() throws Exception {
        // A one-element array, so the lambda can record the close.
        boolean[] closed = {false};
        StringsAndResources.closeResource((AutoCloseable) () -> closed[0] = true);
        assertTrue(closed[0]);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // An ExecutorService is shut down and waited for, so it is terminated when closeResource
        // returns.
        StringsAndResources.closeResource(pool);
        assertTrue(pool.isTerminated());
        TypedArray array = app.obtainStyledAttributes(new int[] {android.R.attr.orientation});
        // A TypedArray is recycled, so any later read from it throws.
        StringsAndResources.closeResource(array);
        assertThrows(RuntimeException.class, () -> array.getInt(0, 0));
        // A type that is none of these is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> StringsAndResources.closeResource("text"));
    }

    @Test
    public void consumersFactoriesAndRunners() throws Exception {
        // full has one object in its store, and empty has none.
        ChildManager empty = new ChildManager(), full = new ChildManager();
        full.store.getAll().add(new Object());
        // The payload for each kind: 0 a Configuration, 1 an integer, 2 a MultiWindowModeInfo, and
        // 3 a PictureInPictureModeInfo.
        Object[] payloads = {new Configuration(), 80, new MultiWindowModeInfo(true), new PictureInPictureModeInfo(false)};
        for (int kind = 0; kind < 4; kind++) {
            new TypedConsumer(empty, (byte) kind).accept(payloads[kind]);
            TypedConsumer consumer = new TypedConsumer(full, (byte) kind);
            Object payload = payloads[kind];
            // Every kind is accepted by the empty manager and refused with IllegalStateException
            // by the full one.
            assertThrows(IllegalStateException.class, () -> consumer.accept(payload));
        }
        // With kind 1, the full manager accepts 10 although it refused 80, so the integer value
        // decides.
        new TypedConsumer(full, (byte) 1).accept(10);
        // Kind 2 casts its payload to its own type, so an Integer fails with ClassCastException.
        assertThrows(ClassCastException.class, () -> new TypedConsumer(empty, (byte) 2).accept(80));

        assertEquals(0, ((ArrayHolder) ObjectFactory.INSTANCE.createByClass(ArrayHolder.class)).items.size);

        // The argument is ignored; the supplier's value is returned.
        assertEquals(42, new SupplierFunction(() -> 42).apply("any"));

        List<Object> results = new ArrayList<>();
        // The first task returns a value, and the second throws.
        for (Task task : new Task[] {() -> "done", () -> { throw new Exception(); }}) {
            CallableRunner runner = new CallableRunner();
            runner.task = task;
            runner.callback = results::add;
            runner.handler = new Handler(Looper.getMainLooper());
            Thread worker = new Thread(runner);
            worker.start();
            // join only waits for the worker; the results are posted to the main looper and are
            // not delivered yet.
            worker.join();
        }
        assertTrue(results.isEmpty());
        // Running the main looper delivers both posts in order; the task that threw delivers null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("done", null), results);
    }

    @Test
    public void shapesAndAnimatedEdges() {
        CornerPath path = new CornerPath();
        // Adds a 90-degree arc starting at 180 degrees in an oval whose right edge is 20, with one
        // matching shadow operation.
        new ArcPathShape().addArc(path, 0.5f, 20f);
        ArcOperation arc = path.operations.get(0);
        assertTrue(arc.oval.right == 20f && arc.startAngle == 180f && arc.sweepAngle == 90f);
        assertEquals(1, path.shadowOperations.size());
        assertEquals(10f, path.endX + path.endY, 1e-4f);

        Indicator indicator = new Indicator(app);
        indicator.layout(0, 0, 100, 100);
        ArcDrawable drawable = new ArcDrawable();
        drawable.host = new Host(indicator);
        IndexedFloatProperty right = new IndexedFloatProperty(2);
        // drawable.values is still null here, so the value is not stored and reads back as 0.
        right.setValue(drawable, 70f);
        assertEquals(0f, right.getValue(drawable), 0f);
        drawable.values = new float[] {10, 10, 60, 60};
        // Once values exist, index 2 is written and read back. Writing it also updates the host
        // Indicator, giving an offset of 6 and an area 88 wide.
        right.setValue(drawable, 70f);
        assertEquals(70f, right.getValue(drawable), 0f);
        assertEquals(6, indicator.offset);
        assertEquals(88, indicator.area.width());
    }

    @Test
    public void insetsAreCachedFromThePlatform() {
        // Each inset type gets different numbers, so every sum identifies which getter read which
        // side: gesture bottom 4, mandatory left 5 and tappable right 11.
        WindowInsets platform = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemGestures(), Insets.of(1, 2, 3, 4))
                .setInsets(WindowInsets.Type.mandatorySystemGestures(), Insets.of(5, 6, 7, 8))
                .setInsets(WindowInsets.Type.tappableElement(), Insets.of(9, 10, 11, 12)).build();
        GestureInsetsImpl impl = new GestureInsetsImpl(null, platform);
        EdgeInsets gestures = impl.getSystemGestureInsets();
        // The first call converts the platform insets and caches them; later calls return the same
        // object.
        assertSame(gestures, impl.getSystemGestureInsets());
        assertEquals(4 + 5 + 11, gestures.bottom + impl.getMandatorySystemGestureInsets().left + impl.getTappableElementInsets().right);
        // inset(1, 1, 1, 1) gives a new wrapper whose gesture bottom is 4 - 1 = 3, and the
        // original's cached insets stay the same object.
        assertEquals(3, impl.inset(1, 1, 1, 1).impl.getSystemGestureInsets().bottom);
        assertSame(gestures, impl.getSystemGestureInsets());
    }

    @Test
    public void textHelpers() {
        TextView view = new TextView(app);
        AllCapsTransformationMethod caps = new AllCapsTransformationMethod(app);
        // Length changes must be allowed for the platform's all-caps method to return its
        // transformed text.
        caps.setLengthChangesAllowed(true);
        // The wrapper passes the text through the wrapped method, so "abc" comes back upper-cased.
        assertEquals("ABC", new EmojiTransformationMethod(caps).getTransformation("abc", view).toString());

        // With a null argument, getFontMetricsInt returns the font's own line spacing in pixels.
        int font = view.getPaint().getFontMetricsInt(null);
        RadioNetwork.setLineSpacingPx(view, font + 4);
        // The extra spacing is the requested spacing minus the font's own: font + 4 gives 4.
        assertEquals(4f, view.getLineSpacingExtra(), 0f);
        // A negative spacing is refused.
        assertThrows(IllegalArgumentException.class, () -> RadioNetwork.setLineSpacingPx(view, -1));
    }

    @Test
    public void menusReachTheirCallbacks() {
        Toolbar toolbar = new Toolbar(app);
        List<MenuItem> chosen = new ArrayList<>();
        ToolbarWidgetWrapper bar = new ToolbarWidgetWrapper();
        bar.toolbar = toolbar;
        bar.title = "Home";
        // The proxy stands in for the window callback and records the item that onMenuItemSelected
        // receives as its second argument.
        bar.windowCallback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Window.Callback.class},
                (proxy, method, args) -> method.getName().equals("onMenuItemSelected") && chosen.add((MenuItem) args[1]));
        MenuClickListener listener = new MenuClickListener(bar);
        // Before menuPrepared is set, a click reaches no callback.
        listener.onClick(toolbar);
        assertTrue(chosen.isEmpty());
        bar.menuPrepared = true;
        listener.onClick(toolbar);
        // After menuPrepared is set, the click sends an enabled item titled with the bar's title.
        assertEquals("Home", chosen.get(0).getTitle());
        assertTrue(chosen.get(0).isEnabled());

        ToolbarMenuCallback callback = new ToolbarMenuCallback(toolbar);
        // Laid out first, so isLayoutRequested starts false and any later request comes from
        // onMenuClosed.
        toolbar.layout(0, 0, 100, 50);
        toolbar.menuView.presenter = () -> true;
        callback.onMenuClosed(null);
        // While the overflow presenter returns true, closing the menu requests no layout.
        assertFalse(toolbar.isLayoutRequested());
        toolbar.menuView.presenter = () -> false;
        callback.onMenuClosed(null);
        // When the presenter returns false, closing the menu has the toolbar lay out again.
        assertTrue(toolbar.isLayoutRequested());
    }

    @Test
    public void permissionThemeAndLayoutHelpers() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The results follow PackageManager's values: -1 when denied and 0 when granted.
        assertEquals(-1, RadioNetwork.checkAppPermission(app, Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, RadioNetwork.checkAppPermission(app, Manifest.permission.RECORD_AUDIO));

        for (String value : new String[] {"#ff00ff00", "@android:color/primary_text_dark"}) {
            AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, value).build();
            TypedArray array = app.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
            ThemedColor color = RadioNetwork.resolveThemeValue(array, (XmlPullParser) attrs, app.getTheme(), "textColor", 0);
            // A literal color is returned as given. A resource reference resolves to a
            // ColorStateList, and its default color is the one returned.
            assertEquals(value.startsWith("#") ? 0xff00ff00 : color.colors.getDefaultColor(), color.color);
            // "textSize" is not among the requested attributes, so its color is 0.
            assertEquals(0, RadioNetwork.resolveThemeValue(array, (XmlPullParser) attrs, app.getTheme(), "textSize", 0).color);
        }

        AttributeSet list = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "horizontal")
                .addAttribute(R.attr.reverseLayout, "true")
                .addAttribute(R.attr.spanCount, "3")
                .addAttribute(R.attr.stackFromEnd, "true").build();
        LayoutProperties props = RadioNetwork.readLayoutProperties(app, list, 0, 0);
        // "horizontal" reads as orientation 0, and the span count and both flags come from the
        // attributes.
        assertTrue(props.orientation == 0 && props.spanCount == 3 && props.reverseLayout && props.stackFromEnd);
        LayoutProperties none = RadioNetwork.readLayoutProperties(app, null, 0, 0);
        // With no attributes: vertical (1), one span and both flags false.
        assertTrue(none.orientation == 1 && none.spanCount == 1 && !none.reverseLayout && !none.stackFromEnd);
    }

    @Test
    public void mapsAFileReadOnly() throws Exception {
        File file = new File(app.getFilesDir(), "settings.txt");
        Files.write(file.toPath(), "canal 7, squelch 3".getBytes(StandardCharsets.UTF_8));
        MappedByteBuffer buffer = UsbDriverSetup.mapFile(app, Uri.fromFile(file));
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        assertEquals("canal 7, squelch 3", new String(bytes, StandardCharsets.UTF_8));
        // A file that does not exist gives null rather than an exception.
        assertNull(UsbDriverSetup.mapFile(app, Uri.fromFile(new File(app.getFilesDir(), "absent.txt"))));
    }
}
