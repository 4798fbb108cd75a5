import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the game's panels, menus, sprites and outlined text. Throughout this class a
 * Tuning's maxSpeed is used as the frame width, defaultSpeed as its height, and step as its frame
 * count. animFrame % step + 1 cycles through frames 1..step, so step must be nonzero.
 */
public class GameContext extends FullCanvas implements Runnable {
   protected int mode;
   int screenHeight;
   int screenWidth;
   Font font;
   int fontHeight;
   ScriptRunner game2;
   Image background;
   int barHeight;
   int hoverIndex;
   int animFrame;
   protected boolean dirty;
   int tick;
   long lastTick2;
   String message;
   int state;
   int offsetX;
   int offsetY;
   int counter;
   int phase;

   public void paintItemList(Graphics g) {
      int[] itemIds = this.game2.listActiveIds(1);
      int rows = Math.min(5, itemIds.length);
      int cursorTick = this.game2.tick;
      Tuning leftArrowFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.leftIndex]];
      Tuning rightArrowFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.rightIndex]];
      Tuning moreTopFrame = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[45]]];
      Tuning moreBotFrame = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[46]]];
      if (moreTopFrame != null && moreBotFrame != null) {
         GameState actor = this.game2.findUnitState(this.game2.mapData.slotIds[this.game2.activeSlot]);
         this.game2.setStage(actor.stage);
         // Sliding in, the list moves half the remaining distance each frame, with at least 1 so
         // it reaches 0. Because step never exceeds |scrollX|, it cannot overshoot. For example,
         // -100 goes to -50, -25, -13 and so on.
         int step = Math.abs(this.game2.scrollX) >> 1;
         if (this.game2.battleState == 4) {
            if (this.game2.scrollX < 0) {
               this.game2.scrollX += Math.max(1, step);
            }
         } else {
            // Sliding out stops drawing once the list is a full frame width off screen.
            if (this.game2.scrollX <= -leftArrowFrame.maxSpeed) {
               return;
            }

            this.game2.scrollX -= Math.max(40, step);
         }

         int startY = (this.screenHeight - leftArrowFrame.defaultSpeed * rows) >> 1;
         // Keeps the cursor row in the middle of the window. Near the end the window is pulled
         // back so it ends on the last item. For example, with 8 items, cursor 6 and 5 rows, the
         // start is 4, the end 9, so 3..7 are shown.
         int startRow = Math.max(0, cursorTick - (rows >> 1));
         int endRow = startRow + rows;
         int topMoreY;
         if (endRow >= itemIds.length) {
            startRow -= endRow - itemIds.length;
            topMoreY = itemIds.length;
         } else {
            // The lower "more" frame appears only while items remain below the window.
            this.drawFrame(g, moreBotFrame, this.game2.animFrame % moreBotFrame.step + 1, this.game2.scrollX + ((leftArrowFrame.maxSpeed - moreBotFrame.maxSpeed) >> 1), startY + rows * (leftArrowFrame.defaultSpeed + 1));
         }

         if (startRow <= 0) {
            startRow = 0;
         } else {
            // The upper "more" frame appears only while items lie above the window.
            this.drawFrame(g, moreTopFrame, this.game2.animFrame % moreTopFrame.step + 1, this.game2.scrollX + ((leftArrowFrame.maxSpeed - moreTopFrame.maxSpeed) >> 1), startY - moreTopFrame.defaultSpeed);
         }

         for(int i = 0; i < rows; ++i) {
            Tuning frame = leftArrowFrame;
            if (startRow + i == cursorTick) {
               frame = rightArrowFrame;
            }

            this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, this.game2.scrollX, startY + i * frame.defaultSpeed);
            int colorA = 0;
            int colorB = 10921638;
            if (startRow + i == cursorTick) {
               colorB = 16777215;
            }

            Options item = this.game2.findUnitById(itemIds[startRow + i]);
            if (item != null) {
               String countText = item.second + "x" + this.game2.getItemCount(item.first);
               this.drawOutlinedText(g, countText, this.game2.scrollX + ((frame.maxSpeed - this.game2.measureText(countText)) >> 1), startY + i * frame.defaultSpeed + ((frame.defaultSpeed - this.fontHeight) >> 1), colorA, colorB);
               if (startRow + i == cursorTick) {
                  this.drawTextBoxSimple(g, item.name, this.game2.scrollX + frame.maxSpeed + 2, startY + i * frame.defaultSpeed, this.screenWidth - frame.maxSpeed - 2, true);
               }
            }
         }

      }
   }

   public void paintRewardPanel(Graphics g) {
      Tuning panelFrame = null;
      if (this.game2.battleWon) {
         panelFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.attackIndex]];
      } else {
         panelFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.guardIndex]];
      }

      if (panelFrame != null) {
         // The panel width is eight font heights. The height leaves room for the frame, one line
         // per party member plus three, and 30 pixels of margin.
         int width = this.fontHeight << 3;
         int height = panelFrame.defaultSpeed + (this.fontHeight + 2) * (this.game2.partySize() + 3) + 30;
         int step = this.screenWidth >> 2;
         if (this.game2.battleState == 8) {
            // Shift binds looser than minus, so this is (screenWidth - width) / 2. The panel
            // slides in by a quarter of the screen width per frame and snaps to the centre if it
            // overshoots.
            int targetX = this.screenWidth - width >> 1;
            if (this.game2.defenseBase < targetX) {
               this.game2.defenseBase += Math.max(1, step);
            } else if (this.game2.defenseBase > targetX) {
               this.game2.defenseBase = targetX;
            }
         } else {
            // Once the panel is fully off the left edge, nothing is drawn.
            if (this.game2.defenseBase <= -width) {
               return;
            }

            this.game2.defenseBase -= Math.max(2, step);
         }

         int x = this.game2.defenseBase;
         int y = this.screenHeight - height >> 1;
         String expText;
         String goldText;
         if (!this.game2.battleWon) {
            int frameBoxHeight = panelFrame.defaultSpeed << 1;
            this.setClipActive(g, false);
            g.setColor(12631212);
            g.fillRect(x, y, width, frameBoxHeight);
            g.setColor(1116937);
            g.drawRect(x, y, width - 1, frameBoxHeight - 1);
            g.setColor(9735296);
            g.drawRect(x + 2, y + 2, width - 5, frameBoxHeight - 5);
            this.drawFrame(g, panelFrame, this.animFrame % panelFrame.step + 1, x + ((width - panelFrame.maxSpeed) >> 1), y + ((frameBoxHeight - panelFrame.defaultSpeed) >> 1));
         } else {
            // The experience and gold summary shows only before any notice page or level-up stage
            // has begun.
            if (this.game2.noticeIndex == 0 && this.game2.rewardStage == 0) {
               this.setClipActive(g, false);
               g.setColor(12631212);
               g.fillRect(x, y, width, height);
               g.setColor(1116937);
               g.drawRect(x, y, width - 1, height - 1);
               g.setColor(9735296);
               g.drawRect(x + 2, y + 2, width - 5, height - 5);
               this.drawFrame(g, panelFrame, this.animFrame % panelFrame.step + 1, x + ((width - panelFrame.maxSpeed) >> 1), y + 10);
               int lineY = y + (panelFrame.defaultSpeed + 10);
               this.setClipActive(g, false);
               g.setColor(0);
               expText = "获得经验:";
               goldText = "获得金币";
               // Multipliers are appended only when they exceed 1.
               if (this.game2.extraTurns > 1) {
                  expText = expText + "(" + this.game2.extraTurns + "倍)";
               }

               if (this.game2.colCount > 1) {
                  goldText = goldText + "(" + this.game2.colCount + "倍)";
               }

               int textX = x + 8;
               lineY += 8;
               this.drawOutlinedText(g, expText, textX, lineY, 16777215, 10289416);
               int barX = textX + (this.fontHeight << 1);

               for(int i = 0; i < this.game2.mapData.slotCount; ++i) {
                  // Negative slot ids are empty slots and get no line.
                  if (this.game2.mapData.slotIds[i] >= 0) {
                     String name = this.game2.findUnitState(this.game2.mapData.slotIds[i]).label;
                     lineY += this.fontHeight + 2;
                     int expColor = 3300563;
                     if (i == 1) {
                        expColor = 15819285;
                     }

                     // very large values need extra room, so the line starts further left
                     int xOffset = 0;
                     if (this.game2.mapData.slotStats[i][14] > 999999) {
                        xOffset -= this.fontHeight;
                     }

                     this.drawOutlinedText(g, name, barX + xOffset, lineY, 16777215, expColor);
                     int numX = barX + xOffset + this.game2.measureText(name) + 2;
                     // Vertically centres the number bar on the text line.
                     int numYOffset = lineY + (this.fontHeight - this.getBarHeight() >> 1);
                     this.drawNumberWithIcon(g, (Tuning)null, numX, numYOffset, this.game2.mapData.slotStats[i][14], 0);
                  }
               }

               int goldX = x + 8;
               int goldY = lineY + (this.fontHeight + 10);
               this.drawOutlinedText(g, goldText, goldX, goldY, 16777215, 16559881);
               this.drawNumberWithIcon(g, this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[49]]], goldX + (this.fontHeight << 1), goldY + (this.fontHeight + 2), this.game2.totalDamage, 0);
            } else {
               int visibleLimit;
               if (this.game2.rewardStage == 0) {
                  this.setClipActive(g, false);
                  visibleLimit = 0;
                  int panelHeight = this.fontHeight + 16;
                  // Both passes use the same window of up to noticesPerPage entries ending at
                  // noticeIndex. The first pass sizes the box from the widest line, and the second
                  // draws the lines.
                  int start = Math.max(0, this.game2.noticeIndex - this.game2.noticesPerPage);
                  int count = 0;

                  while(count < this.game2.noticesPerPage && start < this.game2.notices.size()) {
                     String itemLine = (String)this.game2.notices.elementAt(start);
                     int lineWidth = this.game2.measureText(itemLine) + (this.fontHeight << 1);
                     if (visibleLimit < lineWidth) {
                        visibleLimit = lineWidth;
                     }

                     panelHeight += this.fontHeight + 2;
                     ++start;
                     ++count;
                  }

                  x = this.screenWidth - visibleLimit >> 1;
                  y = this.screenHeight - panelHeight >> 1;
                  this.setClipActive(g, false);
                  g.setColor(12631212);
                  g.fillRect(x, y, visibleLimit, panelHeight);
                  g.setColor(1116937);
                  g.drawRect(x, y, visibleLimit - 1, panelHeight - 1);
                  g.setColor(9735296);
                  g.drawRect(x + 2, y + 2, visibleLimit - 5, panelHeight - 5);
                  g.setColor(0);
                  expText = "获得道具:";
                  this.drawOutlinedText(g, expText, x + 8, y + 8, 16777215, 0);
                  int textX = x + 8 + this.fontHeight;
                  // From here visibleLimit holds the running text y rather than the box width.
                  visibleLimit = y + 8;
                  int k = Math.max(0, this.game2.noticeIndex - this.game2.noticesPerPage);

                  for(int shown = 0; shown < this.game2.noticesPerPage && k < this.game2.notices.size(); ++shown) {
                     this.drawOutlinedText(g, (String)this.game2.notices.elementAt(k), textX, visibleLimit += this.fontHeight + 2, 16777215, 38923);
                     ++k;
                  }

                  Tuning arrowFrame = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[67]]];
                  if (arrowFrame == null) {
                     return;
                  }

                  // The continuation arrow shows only while notices remain past the current page.
                  if (this.game2.noticeIndex + this.game2.noticesPerPage < this.game2.notices.size()) {
                     this.drawFrame(g, arrowFrame, this.animFrame % arrowFrame.step + 1, textX + width - arrowFrame.maxSpeed - 12, visibleLimit);
                  }
               } else {
                  int rows = 0;
                  visibleLimit = 0;

                  for(int i = 0; i < this.game2.mapData.slotCount; ++i) {
                     // A unit is listed only if its stat 13 differs from its base value. Each
                     // matching row overwrites visibleLimit, so the vertical centring uses the
                     // last such unit's banner height for every row.
                     if (this.game2.mapData.slotIds[i] >= 0 && this.game2.mapData.slotStats[i][13] != this.game2.mapData.baseStats[i][13]) {
                        ++rows;
                        visibleLimit = this.game2.anims[this.game2.groupIndex[this.game2.findUnitState(this.game2.mapData.slotIds[i]).unitId]].defaultSpeed + 5 + 5;
                     }
                  }

                  if (rows == 0) {
                     return;
                  }

                  int boxWidth = width + 40;
                  y = this.screenHeight - (visibleLimit + (this.fontHeight << 2)) * rows >> 1;

                  for(int i = 0; i < this.game2.mapData.slotCount; ++i) {
                     if (this.game2.mapData.slotIds[i] >= 0 && this.game2.mapData.slotStats[i][13] != this.game2.mapData.baseStats[i][13]) {
                        Tuning actorFrame = this.game2.anims[this.game2.groupIndex[this.game2.findUnitState(this.game2.mapData.slotIds[i]).unitId]];
                        // A missing frame ends drawing for this and every later banner.
                        if (actorFrame == null) {
                           return;
                        }

                        visibleLimit = actorFrame.defaultSpeed + 5 + 5;
                        int bannerX = x - 20;
                        this.setClipActive(g, false);
                        g.setColor(0x2D3030);
                        g.fillRect(bannerX, y, boxWidth, visibleLimit);
                        g.setColor(0x444848);
                        g.drawRect(bannerX, y, boxWidth - 1, visibleLimit - 1);
                        g.setColor(0x606060);
                        g.drawRect(bannerX + 1, y + 1, boxWidth - 3, visibleLimit - 3);
                        expText = "提升至" + this.game2.mapData.slotStats[i][13] + "级";
                        int iconX = bannerX + ((boxWidth - (actorFrame.maxSpeed + this.game2.measureText(expText))) >> 1);
                        this.drawFrame(g, actorFrame, this.game2.animFrame % actorFrame.step + 1, iconX, y + 5);
                        this.drawOutlinedText(g, expText, iconX + actorFrame.maxSpeed + 4, y + ((visibleLimit - this.fontHeight) >> 1), 0, 16777215);
                        y += visibleLimit;
                        if (this.game2.mapData.skillLists[i].size() > 0) {
                           int panelHeight = Math.min(4, this.game2.mapData.skillLists[i].size()) * this.fontHeight + 6;
                           int panelX = x + ((width - boxWidth) >> 1);
                           this.setClipActive(g, false);
                           g.setColor(12631212);
                           g.fillRect(panelX, y, boxWidth, panelHeight);
                           g.setColor(9735296);
                           g.drawRect(panelX, y, boxWidth - 1, panelHeight - 1);
                           g.drawRect(panelX + 2, y + 2, boxWidth - 5, panelHeight - 5);
                           y += 3;

                           // at most four lines; the fourth one sums up the rest
                           for(int k = 0; k < this.game2.mapData.skillLists[i].size(); ++k) {
                              int moveId = (Integer)this.game2.mapData.skillLists[i].elementAt(k);
                              String moveText = "习得技能:" + this.game2.findItem(moveId).countA;
                              if (k == 3) {
                                 moveText = "习得很多技能 ……";
                              }

                              this.drawOutlinedText(g, moveText, panelX + ((boxWidth - this.game2.measureText(moveText)) >> 1), y, 0, 16777215);
                              if (k == 3) {
                                 break;
                              }

                              y += this.fontHeight;
                           }

                           y += 3;
                        }

                        y += 5;
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Counts up to cooldownMax and stays there. The Graphics argument is not used.
    */
   public void tickCooldown(Graphics g) {
      if (this.game2.cooldown < this.game2.cooldownMax) {
         ++this.game2.cooldown;
      }
   }

   public void paintCommandBar(Graphics g) {
      Tuning frame;
      menuBar: {
         if (this.game2.menuOpen) {
            if (this.game2.menuState == 11) {
               int ready = 1;

               // The inclusive bound means cells must hold at least cellMax + 1 entries. Any
               // negative cell means the mix is incomplete, so the plain left frame is drawn
               // instead of the label.
               for(int i = 0; i <= this.game2.cellMax; ++i) {
                  if (this.game2.cells[i] < 0) {
                     ready = 0;
                     break;
                  }
               }

               if (ready != 0) {
                  this.drawIconLabel(g, 0, this.screenHeight - 24, "炼制");
               } else {
                  frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.mainIndex]];
                  this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, 0, this.screenHeight - frame.defaultSpeed);
               }

               // State 11 reaches the default case below, so its right-hand frame is drawn only
               // here.
               frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.sideIndex]];
               this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, this.screenWidth - frame.maxSpeed, this.screenHeight - frame.defaultSpeed);
            }

            switch(this.game2.menuState) {
            case 19:
               // On the first tab, state 19 draws no frames at all. Otherwise it falls through to
               // draw both.
               if (this.game2.cursor < this.game2.maxTab && this.game2.cursor == 0) {
                  break menuBar;
               }
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
               frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.mainIndex]];
               this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, 0, this.screenHeight - frame.defaultSpeed);
               break;
            // State 3 gets only the right-hand frame.
            case 3:
               break;
            default:
               // no right-hand frame for the remaining states
               break menuBar;
            }

            frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.sideIndex]];
            this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, this.screenWidth - frame.maxSpeed, this.screenHeight - frame.defaultSpeed);
         }
      }

      if (this.game2.battleActive) {
         switch(this.game2.battleState) {
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
            // States 9 to 13 fall through to draw both frames unless the cursor is on the first
            // tab.
            if (this.game2.cursor < this.game2.maxTab && this.game2.cursor == 0) {
               return;
            }
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.mainIndex]];
            this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, 0, this.screenHeight - frame.defaultSpeed);
            frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.sideIndex]];
            this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, this.screenWidth - frame.maxSpeed, this.screenHeight - frame.defaultSpeed);
         }
      }
   }

   /**
    * Triangle-wave tint. For a non-negative animFrame, base runs 102 down to 0 and back up over 51
    * frames. Adding base to each byte of 0x336699 cannot carry, because the largest result is
    * 0x99CCFF. For example, animFrame 0 gives base 102 and 0x99CCFF. A negative animFrame can push
    * base above 102 and break the per-byte sum.
    */
   public int pulseColor() {
      int base = Math.abs((this.animFrame << 4) % 204 - 102);
      int color = 3368601 + base;
      base <<= 8;
      color += base;
      base <<= 8;
      color += base;
      return color;
   }

   public void paintSprites(Graphics g, boolean limitSprites) {
      int i;
      if (this.game2.layoutEnabled) {
         if (this.game2.nodeFlags != null && this.game2.sprites != null) {
            // nodeFlags lists sprite indices in draw order, and only the first nodeCount entries
            // are used.
            i = this.game2.nodeCount;

            for(int count = 0; count < i; ++count) {
               // Dead sprites are skipped. Kind 3 is drawn only when limitSprites is true.
               if (this.game2.sprites[this.game2.nodeFlags[count]] != null && !this.game2.sprites[this.game2.nodeFlags[count]].dead && (limitSprites || this.game2.sprites[this.game2.nodeFlags[count]].kind != 3)) {
                  int[] hitBox = this.game2.computeHitBox(this.game2.sprites[this.game2.nodeFlags[count]]);
                  // hitBox holds left, top, right and bottom in world coordinates. Subtracting the
                  // camera centre gives screen space, and a sprite is drawn only if that box
                  // overlaps the screen.
                  int x1 = hitBox[0] - this.game2.centerX;
                  if (x1 < this.screenWidth) {
                     int y1 = hitBox[1] - this.game2.centerY;
                     if (y1 < this.screenHeight && hitBox[2] - this.game2.centerX > 0 && hitBox[3] - this.game2.centerY > 0) {
                        this.drawSprite(g, this.game2.sprites[this.game2.nodeFlags[count]], x1, y1);
                        if (this.game2.showBoxes) {
                           int[] bounds = this.game2.computeBounds(this.game2.sprites[this.game2.nodeFlags[count]]);
                           if (bounds[5] > 0) {
                              // Only the overlay is skipped here, since it is the last step for
                              // this sprite.
                              if (bounds[4] + bounds[5] <= 0) {
                                 continue;
                              }

                              this.setClipActive(g, false);
                              g.setColor(13056);
                              g.fillRect(bounds[0] - this.game2.centerX, bounds[1] - this.game2.centerY, bounds[2] - bounds[0], bounds[3] - bounds[1]);
                           }
                        }
                     }
                  }
               }
            }

         }
      } else {
         if (this.game2.sprites != null) {
            i = this.game2.sprites.length;

            for(int index = 0; index < i; ++index) {
               if (this.game2.sprites[index] != null) {
                  int[] hitBox = this.game2.computeHitBox(this.game2.sprites[index]);
                  int x = hitBox[0] - this.game2.centerX;
                  if (x <= this.screenWidth) {
                     int y = hitBox[1] - this.game2.centerY;
                     // This path uses inclusive edges, so boxes that only touch the screen border
                     // are also drawn.
                     if (y <= this.screenHeight && hitBox[2] - this.game2.centerX >= 0 && hitBox[3] - this.game2.centerY >= 0) {
                        this.drawSprite(g, this.game2.sprites[index], x, y);
                     }
                  }
               }
            }
         }

      }
   }

   public void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int textColor) {
      // 999 in either coordinate means centre on that axis, so a real position of 999 cannot be
      // requested. Vertical centring uses game2.textHeight, not fontHeight.
      if (y == 999) {
         y = this.screenHeight - this.game2.textHeight >> 1;
      }

      if (x == 999) {
         x = this.screenWidth - this.font.stringWidth(s) >> 1;
      }

      // Resets any clip left by earlier drawing so the outline is never cut off.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(outlineColor);
      // Anchor 20 is TOP | LEFT. The four one-pixel offsets build the outline, and the text itself
      // is drawn last so it sits on top.
      g.drawString(s, x - 1, y, 20);
      g.drawString(s, x + 1, y, 20);
      g.drawString(s, x, y - 1, 20);
      g.drawString(s, x, y + 1, 20);
      g.setColor(textColor);
      g.drawString(s, x, y, 20);
   }

   /**
    * Same as drawOutlinedText, but the outline adds the four diagonal neighbours for a heavier
    * edge.
    */
   public void drawBoldText(Graphics g, String s, int x, int y, int outlineColor, int textColor) {
      if (y == 999) {
         y = this.screenHeight - this.game2.textHeight >> 1;
      }

      if (x == 999) {
         x = this.screenWidth - this.font.stringWidth(s) >> 1;
      }

      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(outlineColor);
      g.drawString(s, x - 1, y, 20);
      g.drawString(s, x + 1, y, 20);
      g.drawString(s, x, y - 1, 20);
      g.drawString(s, x, y + 1, 20);
      g.drawString(s, x - 1, y - 1, 20);
      g.drawString(s, x + 1, y + 1, 20);
      g.drawString(s, x - 1, y + 1, 20);
      g.drawString(s, x + 1, y - 1, 20);
      g.setColor(textColor);
      g.drawString(s, x, y, 20);
   }
}
