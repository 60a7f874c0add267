/*
 * Keeps a 12 by 7 grid of item sprites, addressed cells[x][y] with row 0 lowest on screen, and
 * changes cells in place: it shows tiles, swaps neighbours sideways, tests cells by kind and marks
 * a full bottom row for clearing. Methods here only set a sprite's state, kind, velocity and
 * active flag.
 */
import com.siemens.mp.color_game.LayerManager;

import javax.microedition.lcdui.Image;

class GameBoard {
   public ItemSprite [] []cells = new ItemSprite [12] [7];
   public LayerManager layers;
   /**
    * Static, so all boards share it, and each new board resets it.
    */
   public static int limit;
   Image tileImage;

   public GameBoard (LayerManager lm) {
      // Items whose kind is at or above this limit are excluded by isBelowLimit; character 5 lowers
      // it from 5 to 4.
      limit = 5;

      if (HighScoreStore.chosenCharacter == 5) {
         limit = 4;
      }
      this.layers = new LayerManager();
      this.tileImage = Image.createImage(GameScreen.resources.getResource("crates.png"), 0, GameScreen.resources.getResource("crates.png").length);

      try {
         // Runs 12 × 7 = 84 times, advancing the loading bar once per sprite.
         for (int i = 0; i < 7; i++)
            for (int j = 0; j < 12; j++) {
               StackAttack2.loadingBar.value++;
               this.cells[j] [i] = new ItemSprite(this.tileImage);
               this.layers.append(this.cells[j] [i]);
            }
      }
      catch (Exception exp) {}
   }

   public boolean showTile (int x, int y, byte state) {
      if (!this.cells[x] [y].isVisible()) {
         // Cell (2, 0) lands at pixel (20, 51), and the top row y = 6 sits at height 3.
         this.cells[x] [y].spawn((byte)0, (x << 3) + 4, 51 - (y << 3), state);
         this.cells[x] [y].active = true;

         return true;
      }
      else {
         return false;
      }
   } // showTile

   /**
    * A y of 7 or more counts as above the board and answers false before the grid is read.
    */
   public boolean isBelowLimit (int x, int y) {
      if (y >= 7) {
         return false;
      }
      else if (this.cells[x] [y].state == -1 || this.cells[x] [y].kind >= limit) {
         return false;
      }
      else {
         return true;
      }
   } // isBelowLimit

   /**
    * With bound 10, cells that the row clearers set to kind 10 test false.
    */
   public boolean isBelowTen (int x, int y) {
      if (y >= 7) {
         return false;
      }
      else if (this.cells[x] [y].state == -1 || this.cells[x] [y].kind >= 10) {
         return false;
      }
      else {
         return true;
      }
   } // isBelowTen

   /**
    * Needs x ≥ 1 and a cell in state 0 or 6. A neighbour of kind above 4 is put in state -1, the
    * two references swap, and the mover gets state 1 and velocity (8, 0).
    */
   public boolean moveLeft (int x, int y) {
      if (this.cells[x] [y].state != 0 && this.cells[x] [y].state != 6) {
         return false;
      }
      if (this.cells[x-1] [y].kind > 4) {
         this.cells[x-1] [y].state = -1;
      }
      ItemSprite temp = this.cells[x-1] [y];
      this.cells[x-1] [y] = this.cells[x] [y];
      this.cells[x] [y] = temp;
      this.cells[x-1] [y].velocityX = 8;
      this.cells[x-1] [y].velocityY = 0;
      this.cells[x-1] [y].state = 1;
      this.cells[x-1] [y].setVisible(true);
      this.cells[x-1] [y].active = true;
      this.cells[x] [y].active = true;
      return true;
   } // moveLeft

   /**
    * Mirror of moveLeft: needs x ≤ 10, and the mover gets state 2 and velocity (−8, 0).
    */
   public boolean moveRight (int x, int y) {
      if (this.cells[x] [y].state != 0 && this.cells[x] [y].state != 6) {
         return false;
      }
      if (this.cells[x+1] [y].kind > 4) {
         this.cells[x+1] [y].state = -1;
      }
      ItemSprite temp = this.cells[x+1] [y];
      this.cells[x+1] [y] = this.cells[x] [y];
      this.cells[x] [y] = temp;
      this.cells[x+1] [y].velocityX = -8;
      this.cells[x+1] [y].velocityY = 0;
      this.cells[x+1] [y].state = 2;
      this.cells[x+1] [y].setVisible(true);
      this.cells[x+1] [y].active = true;
      this.cells[x] [y].active = true;
      return true;
   } // moveRight

   /**
    * A nonzero state before any kind-9 cell gives false. A kind-9 cell in state 0 hands over to
    * clearSecondRow without checking the rest of row 0.
    */
   public boolean clearFirstRow () {
      for (int i = 0; i < 12; i++) {
         if (this.cells[i] [0].state != 0){
            return false;
         }
         else if (this.cells[i] [0].kind == 9) {
            return clearSecondRow();
         }
      }
      for (int i = 0; i < 12; i++) {
         this.cells[i] [0].kind = 10;
         this.cells[i] [0].state = 4;
         this.cells[i] [0].active = true;
      }
      return true;
   } // clearFirstRow

   public boolean clearSecondRow () {
      for (int i = 0; i < 12; i++) {
         if (this.cells[i] [1].state != 0) {
            return false;
         }
      }
      for (int i = 0; i < 12; i++) {
         this.cells[i] [1].kind = 10;
         this.cells[i] [1].state = 4;
         this.cells[i] [1].active = true;
      }
      return true;
   } // clearSecondRow

   public int getState (int x, int y) {
      return this.cells[x] [y].state;
   } // getState

   public void setState (int x, int y, byte state) {
      this.cells[x] [y].state = state;
   } // setState

   public void explodeCell (int x, int y) {
      this.cells[x] [y].explode();
   } // explodeCell

   /**
    * The board is unusable after this.
    */
   public void release () {
      this.cells = null;
      this.layers = null;
   } // release
} // class GameBoard
