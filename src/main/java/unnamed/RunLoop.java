/*
 * Runs a singleton full-screen canvas whose own thread drives a state machine. State -1 plays the
 * GameEngine's intro frames, 0 fetches the first scene, 4 swaps in the next screen, 1 loads it and
 * pushes it to the engine, 2 updates and repaints it every frame, and 3 unloads the current screen
 * before a swap. setNextScreen chooses 3 or 4 depending on whether a screen is active, and key
 * presses reach the screen only in state 2. requestPaint lets loading code force an overlay
 * repaint with a progress value. init must run before getInstance, and setDriver before start.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RunLoop
  extends ScreenCanvas
  implements Runnable
{               
    /* Game framework */
    private GameEngine driver;
    /**
     * Set by requestPaint and cleared by the next paint, which then draws the driver's overlay
     * instead of the intro or the screen.
     */
    private boolean needsPaint = false;

    private static RunLoop instance = null;
    /**
     * Volatile so the loop thread sees stop() called from another thread.
     */
    private static volatile boolean stopped = false;
    
    /* Running game layer variables */
    private Playable currentScreen = null;     
    private Playable nextScreen = null;

    private int state = -1;  
    private int frameIndex = -1;        
    private long lastFrameTime;
    /**
     * True when the next intro step may begin, either at startup or once the current frame's time
     * has passed.
     */
    private boolean stepStarted = true;
    /**
     * Starts at 0, so the first frame of state 2 turns the backlight on right away.
     */
    private static long lastCheckTime = 0;
    private int paintProgress = 0;

    private volatile Thread thread = null;      

    /**
     * Each call replaces the existing instance.
     */
    public static void init(int w, int h)
    {            
                
         instance = new RunLoop(w, h);       
    }

    public static RunLoop getInstance()
    {
        if(instance == null)
        {
            System.out.println("Use RunLoop.init(<screen geometry>) before call this method!!!");
        }

        return instance;
    }

    private RunLoop(int width, int height)
    {
        super(width, height);

        //check on fullscrean
        setFullScreenMode(true);
    }

    private RunLoop()
    {
        int flag = 0;

        int oy = getHeight();

        setFullScreenMode(true);                

        if(oy == getHeight())
        {
            flag = 1;
        }

        if (flag != 0)
        {
            if (oy == 144)
            {
                setSize(getWidth(), 208 );
            }

            if (oy == 182)
            {                
                setSize(getWidth(), 204 );
            }
        }
        else
        {                
            setSize(getWidth(), getHeight());
        }
    }

    public final void setDriver(GameEngine theEngine)
    {
        driver = theEngine;
    }
    
    /**
     * The loop leaves only after its current pass; driver.exit is called here at once and again by
     * run when the loop ends.
     */
    public final void stop()
    {
        stopped = true;

        driver.exit();
    }
    
    /**
     * Each call starts a new thread running this object's run method.
     */
    public final void start()
    {
        stopped = false;

        thread = new Thread(this);
        thread.start();
    }

    
    protected final void keyRepeated(int keyCode) 
    {
        
    }
    
    public final void keyPressed(int keyCode)
    {
        /* If layer is not player then ignore input */
        if(state != 2)
        {            
            return;
        }                           

        if(currentScreen != null)
        {	
	    currentScreen.keyPressed(keyCode);
        }
    }
    
    public final void keyReleased(int keyCode) 
    {

    }
    
    public final void showNotify()
    {
        if(currentScreen != null)
        {
            currentScreen.showNotify();
        }
    }
    
    public final void hideNotify()
    {
        if(currentScreen != null)
        {
            currentScreen.hideNotify();            
        }
    }

    /**
     * Sets the screen which will be displayed next
     * with stop current screen
     * @param the next screen to be displayed
     */
    public final void setNextScreen(Playable screen)
    {        
        // With a screen already running, state 3 unloads it first; otherwise state 4 installs the
        // new one directly.
        if(currentScreen != null)
        {            
            nextScreen = screen;
            state = 3;
        }
        else 
        {            
            nextScreen = screen;
            state = 4;
        }
    }       

    /**
     * Thread run method
     */
    public final void run()
    {
        Thread.currentThread();        
        
        while(!stopped)
        {            
            switch(state)            
            {    
            case -1:
                // Each intro frame is shown once at the start of its step; later passes only poll
                // the clock. Example: if getFrameTime returns 2000, the loop polls until 2000 ms
                // have passed since lastFrameTime and then moves on to the next frame. Once
                // frameIndex reaches getIntroFrameCount the machine goes to state 0.
                if(stepStarted) 
                {   
                    /* Set step is not started flag */            
                    stepStarted = false;
                    
                    /* Store last frame time */
                    lastFrameTime = System.currentTimeMillis();

                    frameIndex++;

                    /* If there some frames to be played? */
                    if(frameIndex < driver.getIntroFrameCount())
                    {
                        driver.showIntroFrame(frameIndex);

                        repaint();
                        serviceRepaints();
                    }
                    else
                    {
                        state = 0;                            
                    }
                }                
                else
                {   
                    /* Delay until frame time is up */
                    stepStarted = (System.currentTimeMillis() - lastFrameTime 
                              >= driver.getFrameTime(frameIndex));
                    
                }
                break;
                
            case 0:
                // No screen is current yet, so setNextScreen picks state 4, and the driver is
                // reset afterwards.
                setNextScreen(driver.getScene());        

                driver.reset();
                break;
                
            case 1: 
                // The screen is loaded before it is pushed to the driver and before state 2 lets
                // it update, render or take keys.
                currentScreen.load();                
                
                driver.pushScene(currentScreen);

                state = 2; 
                break;

            case 2:
                /* Store start time for later fps calculation */
                long startTime = System.currentTimeMillis();

                long currentTime = startTime;
                    
                /* Refresh the backlight every 14 seconds */
                if (lastCheckTime + 14000 <= currentTime)
                {
                    setBacklight(true);

                    lastCheckTime = currentTime;
                }

                      
                
                currentScreen.update();                                
                    
                /* Repaint screen */
                repaint();
                serviceRepaints();
                
                /* Wait for next frame time */
                long dt = System.currentTimeMillis() - startTime;
                
                /* Sleep for the rest of the frame time */
                if(dt < currentScreen.getTime()) 
                {                      
                    try
                    {    
                        Thread.sleep(currentScreen.getTime() - dt);
                    } 
                    
                    catch (Exception e) 
                    { 
                    
                    }
                }
                else                     
                {
                    //Give other threads time to work 
                    Thread.yield();
                }
                break;
                
            case 3:
                // The outgoing screen is unloaded and handed to the driver through setScene before
                // state 4 replaces it.
                currentScreen.unload();
                
                driver.setScene(currentScreen);

                state = 4;
                break;
                
            case 4:
                currentScreen = nextScreen;
                
                nextScreen = null;        
                
                state = 1;

                // The garbage collection and 60 ms pause between screens run only while the driver
                // reports it is running.
                if(driver.isRunning())
                {
                    System.gc();
                    
                    try
                    {
                        Thread.sleep(60);
                    }
                    catch (Exception e) 
                    { 

                    }
                }
            }//endswitch
        }
    
        /* Resume active layer */
        if(currentScreen != null)
        {
            // Only a screen in state 2 has finished loading, so only then is it unloaded on exit.
            if(state == 2)
            {
                currentScreen.unload();
            }
        }
        
        /* Release composer */
        driver.exit();
    }
    
    /** 
     * Paints current game layer
     * @param Graphics object to paint on
     */
    public final void paint(Graphics g)
    {
        // The clip is reset to the whole canvas; the overlay takes priority over the intro frame,
        // which takes priority over the running screen.
        g.setClip(0, 0, width, height);        

        if(needsPaint)
        {      
            driver.paintOverlay(g, paintProgress);  

            needsPaint = false;      
        }
        else if(state == -1 && frameIndex >= 0)
        {
            driver.paintIntroFrame(g, frameIndex);
        }
        else if(state == 2)
        {
            currentScreen.render(g);
        }
    }
    
    /**
     * serviceRepaints makes the overlay paint with this progress value before the method returns.
     */
    public final void requestPaint(int progress)
    {
        this.paintProgress = progress;

        needsPaint = true;
        
        repaint();        
        serviceRepaints();        
    }

    /**
     * True when the stored width and height are swapped against the current getWidth and
     * getHeight, for example 240 by 320 stored and 320 by 240 reported.
     */
    public final boolean isFullSize()
    {
        if(height == getWidth() && width == getHeight())
        {
            return true;
        }

        return false;
    }  
      
}//endclass
