/*
 * Runs the MIDlet: the constructor loads the high-score store and picks a preset player name from
 * an application property, and startApp drives a loop over three states, loading resources and
 * showing a splash screen (0), showing queued SMS messages and the menu (1), and playing a game
 * followed by the score dialog (2). Canvases run through runCanvas on their own thread, game
 * canvases through runGameCanvas on the calling thread. Incoming SMS data arrives through
 * receiveData and waits in a 20-slot array until the menu state shows it.
 */
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Sound;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class StackAttack2 extends MIDlet implements ConnectionListener {

    static Random random = new Random();
       
    /**
     * Holds at most 20 messages, indexed by receivedCount; allocated in startApp.
     */
    String[] receivedMessages;
    public static int receivedCount = 0;
    private boolean waiting;
    
    static MIDlet instance;
    public static String versionInfo = "Developed by Example Games Ltd\nVersion: ";
    public static Form waitForm;
    public static LoadingBar loadingBar;
    public static Thread loadingThread;
    
    /**
     * -1 when the player enters a name, 0 to 5 for a preset name; HighscoreForm reads it to choose
     * its first screen.
     */
    public static int character;
    
    HighScoreStore store; 
    ConfigLoader texts;
    
    protected void destroyApp(boolean abort) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
        notifyPaused();
    }

    public StackAttack2() {
    	versionInfo += getAppProperty("MIDlet-Version");
    	
    	String charStr = getAppProperty("x-char");
    	waiting = false;
    
    	texts = new ConfigLoader();    	
    	waitForm = new Form(ConfigLoader.pleaseWait);
    	waitForm.append(new StringItem("",ConfigLoader.oneMoment));
    	store = new HighScoreStore();
    	store.load();
    	
    	// "99" selects free name entry; any value other than "0" to "4" falls to character 5.
    	if (charStr.compareTo("99") == 0)
        	character = -1;    		
    	else if (charStr.compareTo("0") == 0)
    	{
        	character = 0;    		
    		store.setName("Pete");
    	}
    	else if (charStr.compareTo("1") == 0)
    	{
        	character = 1;    		
    		store.setName("Lizzie");
    	}
    	else if (charStr.compareTo("2") == 0)
    	{
        	character = 2;    		
    		store.setName("Frank");
    	}
    	else if (charStr.compareTo("3") == 0)
    	{
        	character = 3;    		
    		store.setName("Will");
    	}
    	else if (charStr.compareTo("4") == 0)
    	{
        	character = 4;    		
    		store.setName("Cath");
    	}
    	else
    	{
        	character = 5;    		
    		store.setName("Sam");
    	}
    	
    	store.save();
    }

    /**
     * Shows the canvas, runs it on a new thread and busy-waits until that thread ends, then reads
     * the exit code before releasing the canvas's resources.
     */
    public int runCanvas(BaseCanvas canvas,String locmsg)
    {
        for (int i = 0; i < 6; i++)
            Runtime.getRuntime().gc();
        
        Display.getDisplay(this).setCurrent(canvas);
        // the emulator shows a screen later, an alert at once: let the canvas come first
        while (!canvas.isShown())
            Thread.yield();
        
        Thread thread = new Thread(canvas);
        thread.start();

        while (thread.isAlive())
            ;

        int ret = canvas.getExitCode();
        
        canvas.releaseResources();

        System.gc();
        
        return ret;
    }
    
    /**
     * Runs the game canvas on the calling thread, clears the display when run() returns, and reads
     * the result before update() is called.
     */
    public int runGameCanvas(BaseGameCanvas gcanvas,String locmsg)
    {   
        Display.getDisplay(this).setCurrent(gcanvas);

        gcanvas.run();
        
        Display.getDisplay(this).setCurrent(null);
        
        int ret = gcanvas.getResult();
        
        gcanvas.update();
        
        System.gc();
        
        return ret;
    }
    
    
    public static void openSmsConnection() {
        if (smsConnection == null) {
            smsConnection = new Connection("SMS:0815:598216305");
            smsConnection.setListener((ConnectionListener) (instance));
        }
    }
    
    /**
     * Each byte becomes one char of the same value; once 20 messages are stored, further ones are
     * dropped without a tone.
     */
    public void receiveData(byte[] data) {
		if( receivedCount > 19 ) {
			return;
		}
		
		Sound.playTone(250, 20);
    	
    	StringBuffer sb = new StringBuffer();
    	for (int dataPos = 0; dataPos < data.length; dataPos++)
    	{
    			sb.append( (char) data[dataPos] );
    	}

        receivedMessages[receivedCount] = sb.toString();
        receivedCount++;
	}   
    
    protected void startApp() {
        int state = 0;
        int newState = 0;
        boolean run = true;
        instance = this;
        
        System.gc();
        Light.setLightOn();
                
        ResourceBank bank = new ResourceBank();
        
        receivedCount = 0;
        receivedMessages = new String[20];
        
        openSmsConnection();
        
        try {
			Thread.sleep(100);
		} catch (Exception e) {}
        
        
        while (run) {
        	switch (state) {
        	case 0:
        		Display.getDisplay(this).setCurrent(waitForm);
        		startLoadingBar(10);
        		bank.loadResources("restit-head.bin", "restit.bin");
                runGameCanvas(new SplashScreen(this,bank),"");
        		newState = 1;
                bank.reset();
        		break;

        	case 1:
        		// Queued messages are shown newest first, each in its own HighscoreForm in state
        		// 4, before the menu.
        		while( receivedCount > 0 ) {
        			waiting = false;
        			receivedCount--;
        			runCanvas(new HighscoreForm(this, store, 4, receivedMessages[receivedCount]),"");
        		}        		        		
        		
        		// The menu's exit code 0 starts a game, 1 shows the menu again, and anything else
        		// ends the loop and the MIDlet.
        		switch( runCanvas( new MenuCanvas(this, store),"")) {
        		case 0:
        			newState = 2;
        			break;
        		case 1:
        			newState = 1;
        			break;
        		default:
        			run = false;
        			break;
        		}
        		break;

        	case 2:
        		System.gc();
        		
        		startLoadingBar(99);
        		bank.loadResources("res-head.bin", "res.bin");
        		runGameCanvas(new GameScreen(store, bank, this, Display.getDisplay(this)),"");
                bank.reset();
                
                System.gc();

        		// A new best or a completed game opens the dialog in state 0, after which the
        		// store is saved and newBest cleared; otherwise state 9 just shows the score.
        		if (store.newBest == true || GameScreen.finished == true)
        		{
        			runCanvas( new HighscoreForm(this, store, 0, null),"");
        			store.save();
        			store.newBest = false;
        		}
        		else
        		{
        			runCanvas( new HighscoreForm(this, store, 9, null),"");
        		}
                
                Display.getDisplay(this).setCurrent(waitForm);
        		newState = 1;
        		
        		break;

        	default:
    			break;
        	}
        	
        	state = newState;
        }
        
        Light.setLightOff();
        
        bank.reset();
        
        this.destroyApp(true);
    }
    
    /**
     * Signals the bar to stop and spins until its thread ends before releasing the font, so the
     * bar is no longer drawing when its font goes.
     */
    public static void stopLoadingBar( )
    {
    	loadingBar.running = false;
    	
    	while (loadingThread.isAlive());
    	loadingThread = null;
    	loadingBar.releaseFont();
    	loadingBar = null;
    }
    /**
     * Makes the bar current and starts its thread; the id is passed to LoadingBar as is.
     */
    private void startLoadingBar ( int id ) {
    	loadingBar = new LoadingBar( id );
    	Display.getDisplay(this).setCurrent(loadingBar);
        loadingThread = new Thread(loadingBar);
        loadingThread.start();
    }
    
    private static Connection smsConnection;
}
