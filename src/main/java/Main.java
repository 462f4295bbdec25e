/*
 * MIDlet entry point. The constructor creates the GameCanvas and makes it current, pausing or
 * destroying stops the canvas, and the static quit lets other code end the application through
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private static GameCanvas canvas;
    public static Main instance;

    protected void startApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    public Main() {
        instance = this;
        canvas=new GameCanvas(instance);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public static void quit() {
        try {
            instance.notifyDestroyed();
            instance.destroyApp(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
