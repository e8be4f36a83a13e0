/*
 * Runs the game as a MIDlet. startApp creates the GameScreen canvas on its first call only, then
 * starts it and shows it. pauseApp stops the canvas, and destroyApp ends the app through
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet20100906122806109
        extends MIDlet {
	
	public Display display = null;	
    private GameScreen canvas = null;
        
    public GameMIDlet20100906122806109() {
    }
    
    public void exitApp() {
        this.notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) {
        exitApp();
    }

    protected void pauseApp() {
    	canvas.stop();
    }

    protected void startApp() {
    	display = Display.getDisplay(this);
        try {
            // Reusing the canvas on later startApp calls keeps the game state across a pause and
            // resume.
            if (canvas == null)
                canvas = new GameScreen(this);
            canvas.start();            
            display.setCurrent(canvas);
            
        } catch (Exception ioe) {
        }
    }    
}
