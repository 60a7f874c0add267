/*
 * Plays a timed intro: one picture for 3 seconds, a second until 6 seconds, then a logo that drops
 * and bounces over the title picture until 11 seconds, all timed from construction. The
 * constructor loads the four pictures from the resource bank, starts title music when sound is on
 * and shows the wait form. run then loops until timeout or a key and leaves a code for getResult,
 * after which update frees the images.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class SplashScreen extends BaseGameCanvas {
   /**
    * Phase deadlines in epoch milliseconds: t1 ends the first picture, t2 the second, and t3 the
    * bounce.
    */
   private static long t1;
   private static long t2;
   private static long t3;
   private boolean running;
   private boolean visible = false;
   private boolean skip;
   private MIDlet midlet;
   private LayerManager mainLayers;
   private LayerManager backLayers;
   private LayerManager logoLayers;
   int result;
   Sprite siemensLogo;
   Sprite logo;
   Sprite mos;
   Sprite fallingLogo;
   /**
    * Fixed point with 7 fraction bits, so 128 is one pixel: y starts at −100 pixels, and dy gains
    * one pixel per frame.
    */
   static int y;
   static int dy;
   static int acceleration;
   static int bounceSteps;
   public static Player music;

   public SplashScreen (MIDlet midlet, ResourceBank resources) {
      super(true);

      y = -100 << 7;
      dy = 0;
      acceleration = 1 << 7;
      bounceSteps = 0;
      BaseGameCanvas.lastAction = 0;

      this.midlet = midlet;

      // The bar advances up to six times: here, after each picture, and after the layers are
      // built.
      StackAttack2.loadingBar.value++;

      try {
         byte [] imageBytes = resources.getResource("title.png");
         Image image = Image.createImage(imageBytes, 0, imageBytes.length);

         this.logo = new Sprite(image);
         this.logo.setPosition(0, 0);
         this.logo.setVisible(true);


         StackAttack2.loadingBar.value++;

         imageBytes = resources.getResource("mos.png");
         image = Image.createImage(imageBytes, 0, imageBytes.length);

         this.mos = new Sprite(image);
         this.mos.setPosition(0, 0);
         this.mos.setVisible(true);


         StackAttack2.loadingBar.value++;

         imageBytes = resources.getResource("siemens.png");
         image = Image.createImage(imageBytes, 0, imageBytes.length);

         this.siemensLogo = new Sprite(image);
         this.siemensLogo.setPosition(0, 0);
         this.siemensLogo.setVisible(true);


         StackAttack2.loadingBar.value++;

         imageBytes = resources.getResource("logo2.png");
         image = Image.createImage(imageBytes, 0, imageBytes.length);

         this.fallingLogo = new Sprite(image);
         this.fallingLogo.setPosition(0, 0);
         this.fallingLogo.setVisible(true);


         StackAttack2.loadingBar.value++;

         this.backLayers = new LayerManager();
         this.backLayers.append(this.mos);

         this.logoLayers = new LayerManager();
         this.logoLayers.append(this.siemensLogo);

         // The falling logo is appended first, so it is drawn over the title picture.
         this.mainLayers = new LayerManager();
         this.mainLayers.append(this.fallingLogo);
         this.mainLayers.append(this.logo);

         StackAttack2.loadingBar.value++;
      }
      catch (Exception e) {}

      System.gc();

      this.skip = false;
      // Deadlines count from here, not from run, so any delay before run shortens the phases.
      t1 = System.currentTimeMillis() + 3000L;
      t2 = System.currentTimeMillis() + 3000L + 3000L;
      t3 = System.currentTimeMillis() + 6000L + 5000L;
      if (HighScoreStore.soundOff == 0) {
         try {
            // Any failure to create or start the player is ignored, and the intro runs silent.
            music = Manager.createPlayer("title.mid");
            music.realize();
            music.prefetch();
            music.start();
         }
         catch (Exception e) {}
      }

      Display.getDisplay(this.midlet).setCurrent(StackAttack2.waitForm);
      StackAttack2.stopLoadingBar();
   } // Constructor

   /**
    * Call only after run returns, because paint reads these fields while visible.
    */
   public void update () {
      this.mainLayers = null;
      this.backLayers = null;
      this.logoLayers = null;
      this.siemensLogo = null;
      this.fallingLogo = null;
      this.logo = null;
      this.mos = null;
      System.gc();
   }

   public void paint (Graphics g) {
      if (this.visible) {
         if (System.currentTimeMillis() < t1) {
            this.logoLayers.paint(g, 0, 0);
         }
         else if (System.currentTimeMillis() < t2) {
            this.backLayers.paint(g, 0, 0);
         }
         else if (System.currentTimeMillis() < t3) {
            // For 62 frames, dy grows by 128 and y by dy. Past 42 pixels, y is clamped and dy
            // becomes −3/4 of itself, e.g. 1280 → 320 → −960. The logo then stays still.
            if (bounceSteps < 62) {
               bounceSteps++;
               dy += acceleration;
               y += dy;
               if (y > 42 << 7) {
                  y = 42 << 7;
                  dy >>= 2;
                  dy *= -3;
               }
            }
            this.fallingLogo.setPosition(0, y >> 7);
            this.mainLayers.paint(g, 0, 0);
         }
         else {
            // Ending without a key leaves result at its default 0.
            this.running = false;
         }
      }
   }

   public int getResult () {
      return this.result;
   }

   public void run () {
      this.running = true;
      this.visible = true;

      // Each pass sleeps 60 ms, flushes the canvas and then checks keys.
      while (this.running) {
         try {
            Thread.sleep(60L);
         }
         catch (Exception e) {}

         this.flushGraphics();

         // Keys count only in key state 0 or 1 and only after t2, in the bounce phase.
         if (BaseGameCanvas.keyState == 1 || BaseGameCanvas.keyState == 0) {
            if (System.currentTimeMillis() > t2) {
               if (BaseGameCanvas.lastAction == Canvas.RIGHT) {
                  this.skip = true;
               }
               // The red key (-12) leaves with result 2, FIRE with result 1; RIGHT only sets the
               // skip flag.
               if (BaseGameCanvas.lastAction == -12) {
                  this.running = false;
                  this.result = 2;
               }
               if (BaseGameCanvas.lastAction == Canvas.FIRE) {
                  this.running = false;
                  this.result = 1;
               }
            }
         }
      }

      this.visible = false;
   }
}
