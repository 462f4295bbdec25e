import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.*;
import org.microemu.device.j2se.*;

/** Headless MicroEmulator (320x240 resizable device) in the test JVM. */
public final class Emu {
    private static Common common;
    private static MIDlet midlet;

    /** Sets up device, emulator context and a fresh temp record store folder; idempotent. */
    public static synchronized void start() throws Exception {
        if (common != null) return;
        System.setProperty("java.awt.headless", "true");
        final File rms = Files.createTempDirectory("emu-rms").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { // fresh per JVM run
            for (File f : rms.listFiles()) f.delete();
            rms.delete(); } });
        common = new Common(new EmulatorContext() { // as org.microemu.app.Headless
            private final DisplayComponent dc = new NoUiDisplayComponent();
            private final InputMethod im = new J2SEInputMethod();
            private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            private final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        });
        common.setRecordStoreManager(new FileRecordStoreManager() {
            protected File getSuiteFolder() { return rms; }
        });
        common.initParams(new ArrayList<String>(Arrays.asList("--resizableDevice", "320", "240")), null, J2SEDevice.class);
        MIDletBridge.setCurrentMIDlet(common.getLauncher()); // Image.createImage(String) loads via the current MIDlet's class
    }

    /** Constructs the MIDlet as Common.startMidlet does, calls startApp, lets its events (setCurrent) run. */
    public static synchronized MIDlet midlet(String className) throws Exception {
        start();
        MIDletContext ctx = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(ctx);
        try {
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            midlet = (MIDlet) Class.forName(className).newInstance();
            MIDletBridge.setCurrentMIDlet(midlet);
            common.getLauncher().setCurrentMIDlet(midlet);
            ctx.getMIDletAccess().startApp();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        onEvents(null);
        return midlet;
    }

    /** The Displayable current on the last started MIDlet's Display (after queued events ran). */
    public static Displayable current() throws Exception {
        onEvents(null);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Paints the canvas (its paint(Graphics), on the event thread) into a new 320x240 mutable Image. */
    public static Image paint(final Canvas c) throws Exception {
        start();
        final Image img = Image.createImage(320, 240);
        onEvents(new Runnable() { public void run() { call(c, "paint", Graphics.class, img.getGraphics()); } });
        return img;
    }

    /** keyPressed then keyReleased, each on the event thread as Display$KeyEvent delivers them. */
    public static void key(final Canvas c, final int keyCode) throws Exception {
        onEvents(new Runnable() { public void run() {
            call(c, "keyPressed", int.class, keyCode);
            call(c, "keyReleased", int.class, keyCode); } });
    }

    private static void call(Canvas c, String name, Class<?> type, Object arg) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name, type); // the emulator's own entry point
            m.setAccessible(true);
            m.invoke(c, arg);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw unchecked(e);
        }
    }

    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof Error) throw (Error) t;
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    /** Runs r (may be null) on the MIDlet's event thread after all queued events; directly if no MIDlet. */
    private static void onEvents(final Runnable r) throws Exception {
        if (midlet == null) { if (r != null) r.run(); return; }
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] err = new Throwable[1];
        Display.getDisplay(midlet).callSerially(new Runnable() { public void run() {
            try { if (r != null) r.run(); } catch (Throwable t) { err[0] = t; } finally { done.countDown(); }
        } });
        if (!done.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("event thread busy");
        if (err[0] != null) throw unchecked(err[0]);
    }
}
