/*
 * MIDlet entry point that creates one SolitaireGrid canvas and shows it each time the application
 * manager starts or resumes the MIDlet; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Solitaire extends MIDlet implements CommandListener {
    private Command exitCommand;
    private Display display;

    private Displayable grid = new SolitaireGrid(this);

    public Solitaire() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // Resuming shows the same grid object, so the game state survives a pause.
        display.setCurrent(grid);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
    }

}
