/*
 * Moves and draws a player sprite whose behavior is a state code plus at most one pending event.
 * Each draw call first advances the sprite and then paints it: a pending event's motion is
 * stepped, or with no event (or event -2) the sprite moves by its state, and the frame for the
 * current state is cut from images fetched from ImageCache. New events enter only through
 * setEvent, which takes one only while none is pending. The motion helpers end an event by
 * clearing pendingEvent and calling setEvent(-1), which returns the sprite to a standing state.
 * Vertical targets come from the stage's rowAbove and rowBelow, and horizontal limits from the
 * game's mapWidth.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PlayerSprite implements Actor {
   /**
    * States form two families, 10 to 15 and 21 to 26, with matching members at the same offset (10
    * and 21 stand, 11 and 22 run). setEvent keeps the current family by testing state > 20.
    */
   public int state = 21;
   /**
    * Zero means no event. Of the codes setEvent handles, -1 and -8 are applied at once and never
    * stay pending.
    */
   public int pendingEvent = 0;
   public int animFrame = 0;
   public int offset = 0;
   public int phase = 0;
   /**
    * Hit countdown: event -8 sets it to 18, and moveByState lowers it once per call down to -1. A
    * new hit counts only once it is below zero.
    */
   public int timer = 0;
   /**
    * Downward step for settleUp; event -6 resets it to 3 and it grows by 10 each frame.
    */
   public int speed = 1;
   /**
    * Upward step for rise; event -5 resets it to 15.
    */
   public int dropSpeed = 10;
   public int stepX;
   public int stepY;
   public int posX;
   public int posY;
   public int lives = 3;
   public Image runImage;
   public Image standImage;
   public Image crouchImage;
   public Image shadowImage;
   public Image tailImage1;
   public Image tailImage2;
   public LevelBackground stage;
   /**
    * targetY and groundY hold a stage row minus the 22-px frame height, so the stop position puts
    * the feet on that row.
    */
   public int targetY = 0;
   public int groundY = 0;
   public GameCanvas game;

   /**
    * game may be null, in which case moveByState skips the map-edge checks. The six images taken
    * here are handed back by releaseImages.
    */
   public PlayerSprite(String name, GameCanvas game, LevelBackground stage) {
      this.game = game;
      this.stage = stage;
      this.runImage = ImageCache.getImage("r");
      this.standImage = ImageCache.getImage("s");
      this.crouchImage = ImageCache.getImage("c");
      this.shadowImage = ImageCache.getImage("sback");
      this.tailImage1 = ImageCache.getImage("tail_1");
      this.tailImage2 = ImageCache.getImage("tail_2");
   }

   public final int getState() {
      return this.state;
   }

   public final int getEvent() {
      return this.pendingEvent;
   }

   public final void setState(int value) {
      this.state = value;
   }

   /**
    * Only codes 8 and 2 act, and they change state even while an event is pending. Code 8 while in
    * state 22 stops to 10, and from any other state it starts 11. Code 2 while in 11 stops to 21,
    * and otherwise it starts 22. So pressing the opposite code while running stops the sprite
    * instead of turning it.
    */
   public final void setDirection(int direction) {
      if(direction == 8) {
         if(this.state == 22) {
            this.state = 10;
         } else {
            this.state = 11;
         }
      }

      if(direction == 2) {
         if(this.state == 11) {
            this.state = 21;
         } else {
            this.state = 22;
         }
      }

   }

   /**
    * Since -8 is cleared inside setEvent, this is in practice true only with no event or with -2
    * pending.
    */
   public final boolean isReady() {
      return this.pendingEvent != 0 && this.pendingEvent != -8 && this.pendingEvent != -2?false:true;
   }

   public final boolean isStanding() {
      return this.state != 10 && this.state != 21?false:true;
   }

   public final void setStep(int stepX, int stepY) {
      this.stepX = stepX;
      this.stepY = stepY;
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final int[] getRect() {
      return new int[]{this.posX + 8, this.posY + 8, 14, 12};
   }

   public final boolean isBlinking() {
      return this.timer > 0;
   }

   /**
    * Drawing doubles as the per-frame update, so calling draw twice in one frame moves and
    * animates the sprite twice.
    */
   public final void draw(ClippedGraphics graphics) {
      if(this.pendingEvent != 0) {
         this.updatePending();
      } else {
         this.moveByState();
      }

      this.drawState(graphics);
   }

   /**
    * -2 keeps the sprite moving by state while the event stays set. Codes with no case here do
    * nothing and stay pending.
    */
   private void updatePending() {
      switch(this.pendingEvent) {
      case -7:
         this.settleDown();
         return;
      case -6:
         this.settleUp();
         return;
      case -5:
         this.rise();
         return;
      case -3:
         // Ends once phase passes 5 and stands the sprite via setEvent(-1), which needs pendingEvent
         // cleared first.
         if(this.phase > 5) {
            this.phase = 0;
            this.pendingEvent = 0;
            this.setEvent(-1);
         }

         ++this.phase;
         return;
      case -2:
         this.moveByState();
         return;
      default:
      }
   }

   /**
    * Event 0 always clears. Any other code is ignored while an event is pending, which is why
    * every internal caller clears pendingEvent first.
    */
   public final void setEvent(int event) {
      if(event == 0) {
         this.pendingEvent = 0;
      } else if(this.pendingEvent == 0) {
         this.pendingEvent = event;
         if(event == -1) {
            // Each event picks its state from the current family: above 20 it stays in 21 to 26,
            // otherwise in 10 to 15.
            if(this.state > 20) {
               this.state = 21;
            } else {
               this.state = 10;
            }

            this.pendingEvent = 0;
         }

         if(event == -6) {
            if(this.state > 20) {
               this.state = 25;
            } else {
               this.state = 14;
            }

            this.speed = 3;
            int row;
            // posY + 22 is the foot line of a 22-px-tall frame. If the stage returns that same row
            // there is nowhere to move and the event is dropped; otherwise targetY puts the feet
            // on the returned row.
            if((row = this.stage.rowAbove(this.posY + 22)) != this.posY + 22) {
               this.targetY = row - 22;
            } else {
               this.pendingEvent = 0;
            }
         }

         if(event == -5) {
            if(this.state > 20) {
               this.state = 24;
            } else {
               this.state = 13;
            }

            this.dropSpeed = 15;
            int row;
            // Same foot-line test as for -6, against the row below. groundY is the height where
            // rise hands over to -6.
            if((row = this.stage.rowBelow(this.posY + 22)) != this.posY + 22) {
               this.groundY = row - 22;
            } else {
               this.pendingEvent = 0;
            }
         }

         if(event == -7) {
            if(this.state > 20) {
               this.state = 23;
            } else {
               this.state = 12;
            }

            int row;
            // For -7, groundY is where settleDown stops.
            if((row = this.stage.rowBelow(this.posY + 22)) != this.posY + 22) {
               this.groundY = row - 22;
            } else {
               this.pendingEvent = 0;
            }
         }

         if(event == -3) {
            if(this.state > 20) {
               this.state = 26;
            } else {
               this.state = 15;
            }

            // phase drives both the length of event -3 and the frame chosen in drawEffects.
            this.phase = 0;
         }

         if(event == -8) {
            // Lose a life only when not already blinking after a hit
            if(this.timer < 0) {
               this.timer = 18;
               --this.lives;
            }

            this.pendingEvent = 0;
         }

      }
   }

   private void moveByState() {
      switch(this.state) {
      case 11:
         // pendingEvent is cleared before setEvent(-1) because this method also runs while -2 is
         // pending. Stopping from 11 gives state 10, and stopping from 22 gives 21.
         if(this.game != null && this.posX < 1) {
            this.pendingEvent = 0;
            this.setEvent(-1);
         } else {
            this.posX -= this.stepX;
         }
         break;
      case 22:
         // 27 is the frame width, so the sprite stops at mapWidth. Without a game there is no
         // edge check.
         if(this.game != null && this.posX > this.game.mapWidth - 27) {
            this.pendingEvent = 0;
            this.setEvent(-1);
         } else {
            this.posX += this.stepX;
         }
      }

      // animFrame cycles 0, 1, 2 only while running, and drawState turns it into a sheet column.
      if(this.state == 11 || this.state == 22) {
         ++this.animFrame;
         this.animFrame %= 3;
      }

      // The hit countdown runs only here, so it pauses while events other than -2 are pending.
      if(this.timer > -1) {
         --this.timer;
      }

   }

   /**
    * stepY must be positive for this to end. If posY is already at or above groundY nothing moves
    * and -7 stays pending.
    */
   private void settleDown() {
      if(this.posY > this.groundY) {
         this.posY -= this.stepY;
         if(this.posY <= this.groundY) {
            this.posY = this.groundY;
            this.pendingEvent = 0;
            this.setEvent(-1);
         }
      }

   }

   /**
    * Example: posY 100, targetY 130. The steps are 3 and then 13, giving 103 and 116. The next
    * step of 23 reaches 139, which is clamped to 130, and the sprite stands.
    */
   private void settleUp() {
      if(this.posY < this.targetY) {
         this.posY += this.speed;
         if(this.posY >= this.targetY) {
            this.posY = this.targetY;
            this.pendingEvent = 0;
            this.setEvent(-1);
         }

         this.speed += 10;
      }

   }

   /**
    * Example: posY 100, groundY 40, dropSpeed 15. Frame 1 reaches 85 and, being above 60, the
    * speed grows to 22. Frame 2 reaches 63 and the speed grows to 29. Frame 3 reaches 34, which is
    * at most 35, so -6 takes over.
    */
   private void rise() {
      this.posY -= this.dropSpeed;
      // Goes 5 px past groundY, then hands over to -6. pendingEvent is cleared first or setEvent would
      // ignore -6.
      if(this.posY <= this.groundY - 5) {
         this.pendingEvent = 0;
         this.setEvent(-6);
      }

      // The speed tests run even on the frame that hands over. They only change dropSpeed, which
      // -6 does not use.
      if(this.posY > this.groundY + 20) {
         this.dropSpeed += 7;
      } else if(this.dropSpeed > 5) {
         this.dropSpeed -= 3;
      } else {
         this.dropSpeed = 5;
      }

   }

   /**
    * Draws shadowImage at the sprite position, then one tail image below it, starting at half the
    * shadow's width.
    */
   private void drawEffects(ClippedGraphics graphics) {
      graphics.setClip(this.posX, this.posY, this.shadowImage.getWidth(), this.shadowImage.getHeight());
      graphics.drawImage(this.shadowImage, this.posX, this.posY, 20);
      // Phase picks which tail image is drawn and whether it is clipped to half or full height.
      // Phases above 5 draw only the shadow.
      if(this.phase == 0 || this.phase == 5) {
         graphics.setClip(this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), this.tailImage1.getWidth(), this.tailImage1.getHeight() / 2);
         graphics.drawImage(this.tailImage1, this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight() - this.tailImage2.getHeight() / 2, 20);
      } else if(this.phase == 1) {
         graphics.setClip(this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), this.tailImage1.getWidth(), this.tailImage1.getHeight());
         graphics.drawImage(this.tailImage1, this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), 20);
      } else if(this.phase == 2) {
         graphics.setClip(this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), this.tailImage2.getWidth(), this.tailImage2.getHeight() / 2);
         graphics.drawImage(this.tailImage2, this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), 20);
      } else if(this.phase == 3) {
         graphics.setClip(this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), this.tailImage2.getWidth(), this.tailImage2.getHeight() / 2);
         graphics.drawImage(this.tailImage2, this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), 20);
         // This raise and the one in updatePending together mean that, during event -3, draw sees
         // phases 1, 2, 3, 5 and 6 and never phase 4.
         ++this.phase;
      } else if(this.phase == 4) {
         graphics.setClip(this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), this.tailImage1.getWidth(), this.tailImage1.getHeight());
         graphics.drawImage(this.tailImage1, this.posX + this.shadowImage.getWidth() / 2, this.posY + this.shadowImage.getHeight(), 20);
      }

   }

   /**
    * Each sheet is wider than the clip window, so drawX shifts the image left to show one column
    * through a window at posX.
    */
   private void drawState(ClippedGraphics graphics) {
      // While the hit timer runs, every third frame is skipped to make the sprite blink
      boolean blink;
      if(this.timer > 0) {
         // From 18 down, frames at timer 16, 13, 10, 7, 4 and 1 are hidden.
         blink = this.timer % 3 == 1;
      } else {
         blink = false;
      }

      int drawX;
      int column;
      switch(this.state) {
      case 10:
         drawX = this.posX - 0;
         graphics.clipRect(this.posX, this.posY, 27, 22);
         if(!blink) {
            graphics.drawImage(this.standImage, drawX, this.posY, 20);
         }
         break;
      case 11:
         // States 11 and 22 use run-sheet columns 2 to 0 and 3 to 5, each 27 px wide. Example:
         // state 22 with animFrame 1 gives column 4, so drawX is posX - 108.
         column = 2 - this.animFrame;
         drawX = this.posX - column * 27;
         graphics.clipRect(this.posX, this.posY, 27, 23);
         if(!blink) {
            graphics.drawImage(this.runImage, drawX, this.posY, 20);
         }
         break;
      case 12:
         // The crouch sheet has 25-px columns, and offset adds to the column index. Here the
         // window is shifted 3 px left of posX, and in state 23 it is shifted 5 px.
         drawX = this.posX - 25 * (0 + this.offset) - 3;
         graphics.clipRect(this.posX - 3, this.posY, 25, 24);
         if(!blink) {
            graphics.drawImage(this.crouchImage, drawX, this.posY, 20);
         }
         break;
      case 13:
         drawX = this.posX - 0;
         graphics.clipRect(this.posX, this.posY, 27, 22);
         if(!blink) {
            graphics.drawImage(this.standImage, drawX, this.posY, 20);
         }
         break;
      case 14:
         drawX = this.posX - 0;
         graphics.clipRect(this.posX, this.posY, 27, 22);
         if(!blink) {
            graphics.drawImage(this.standImage, drawX, this.posY, 20);
         }
         break;
      case 15:
         this.drawEffects(graphics);
         break;
      case 21:
         // States 21, 24 and 25 show the second 27-px column of standImage, while states 10, 13
         // and 14 show the first.
         drawX = this.posX - 27;
         graphics.clipRect(this.posX, this.posY, 27, 22);
         if(!blink) {
            graphics.drawImage(this.standImage, drawX, this.posY, 20);
         }
         break;
      case 22:
         column = 3 + this.animFrame;
         drawX = this.posX - column * 27;
         graphics.clipRect(this.posX, this.posY, 27, 23);
         if(!blink) {
            graphics.drawImage(this.runImage, drawX, this.posY, 20);
         }
         break;
      case 23:
         drawX = this.posX - 25 * (2 + this.offset) - 5;
         graphics.clipRect(this.posX - 5, this.posY, 25, 24);
         if(!blink) {
            graphics.drawImage(this.crouchImage, drawX, this.posY, 20);
         }
         break;
      case 24:
         drawX = this.posX - 27;
         graphics.clipRect(this.posX, this.posY, 27, 22);
         if(!blink) {
            graphics.drawImage(this.standImage, drawX, this.posY, 20);
         }
         break;
      case 25:
         drawX = this.posX - 27;
         graphics.clipRect(this.posX, this.posY, 27, 22);
         if(!blink) {
            graphics.drawImage(this.standImage, drawX, this.posY, 20);
         }
         break;
      case 26:
         // Unlike state 15, state 26 hides its effects on blink frames.
         if(!blink) {
            this.drawEffects(graphics);
         }
      }

   }

   public final int getX() {
      return this.posX;
   }

   public final int getY() {
      return this.posY;
   }

   public final void releaseImages() {
      ImageCache.releaseImage("r");
      ImageCache.releaseImage("s");
      ImageCache.releaseImage("c");
      ImageCache.releaseImage("sback");
      ImageCache.releaseImage("tail_1");
      ImageCache.releaseImage("tail_2");
      // Also releases "wound", a key this class does not load.
      ImageCache.releaseImage("wound");
   }

   public final int getStepX() {
      return this.stepX;
   }

   public final int getStepY() {
      return this.stepY;
   }
}
