import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends FullCanvas implements Runnable {
    String caption;
    long lastTick2;
    int tick;
    int screenWidth;
    int screenHeight;
    ScriptRunner game2;
    int cursor2;
    String label;
    int count;
    Image backImage2;
    Image background;
    int itemCount;
    int cursor;
    int animFrame;
    int selected;
    protected boolean dirty2;
    protected boolean dirty;
    Font font;
    int fontHeight;

    public void drawTiles(Graphics g) {
        Tuning image = null;
        // Picks the tile image from spawnIndex when it is a valid groupIndex slot, then from the
        // selected unit, then from group 532.
        if (this.game2.spawnIndex >= 0 && this.game2.spawnIndex < this.game2.groupIndex.length) {
            image = this.game2.anims[this.game2.groupIndex[this.game2.spawnIndex]];
        }
        if (image == null) {
            image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.selectedUnit]];
        }
        if (image == null && image == null) {
            image = this.game2.anims[this.game2.groupIndex[532]];
        }
        if (image != null) {
            // Tiles cover the whole screen in steps of the frame size. maxSpeed and defaultSpeed
            // must be positive, or these loops never end.
            for (int x = 0; x < this.screenWidth; x += image.maxSpeed) {
                for (int y = 0; y < this.screenHeight; y += image.defaultSpeed) {
                    drawFrame(g, image, this.game2.pending % image.step + 1, x, y);
                }
            }
        }
    }

    public void drawUnitBars(Graphics g) {
        // Only slots from unitCount upward are drawn here; drawUnitCards handles slots below
        // unitCount. A missing state or image returns from the whole pass, so later units are
        // skipped too.
        for (int i = this.game2.mapData.unitCount; i < this.game2.mapData.unitIds.length; i++) {
            if (this.game2.mapData.unitIds[i] != -1) {
                GameState item = this.game2.findState(this.game2.mapData.unitIds[i]);
                if (item == null) {
                    return;
                }
                Tuning image = null;
                if (this.game2.mapData.kindIndex[i] >= 0) {
                    image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.kindIndex[i]]];
                }
                int x = this.game2.mapData.xs[i];
                int y = this.game2.mapData.ys[i];
                if (image == null) {
                    return;
                }
                // When the kind matches the state's radius, the unit is drawn at the active ally's
                // position, raised by two font heights.
                if (this.game2.mapData.kindIndex[i] == item.radius) {
                    Tuning image2 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.kindIndex[this.game2.activeAlly]]];
                    x = this.game2.mapData.xs[this.game2.activeAlly];
                    y = this.game2.mapData.ys[this.game2.activeAlly] - (this.fontHeight << 1);
                }
                // Maps a running count onto frames 1..step. With step 4, counts 1 to 4 give frames
                // 1 to 4 and count 5 wraps back to frame 1.
                drawFrame(g, image, (this.game2.mapData.frameCounts[i] - 1) % image.step + 1, x, y);
                // Names, bars and icons are hidden only once the unit shows its item.unit kind and
                // the animation has reached its last frame.
                if (this.game2.mapData.kindIndex[i] != item.unit || this.game2.mapData.frameCounts[i] != image.step) {
                    setClipActive(g, false);
                    g.setColor(0);
                    // Anchor 20 is TOP | LEFT. The shift binds after the subtraction, so the text
                    // is centred under the sprite width.
                    g.drawString(item.label, x + (image.maxSpeed - this.game2.measureText(item.label) >> 1), y + image.defaultSpeed, 20);
                    g.setColor(0);
                    // stats[13] is shown as the level; drawScrollList passes the same value to
                    // getTargetsInRange.
                    String r = new StringBuffer().append("Lv.").append(this.game2.mapData.stats[i][13]).toString();
                    g.drawString(r, x + (image.maxSpeed - this.game2.measureText(r) >> 1), y + image.defaultSpeed + this.fontHeight, 20);
                    short width = image.maxSpeed;
                    // health bar fill, at least one pixel while the unit is alive
                    int value = (this.game2.mapData.stats[i][0] * width) / this.game2.mapData.maxStats[i][0];
                    if (value == 0 && this.game2.mapData.stats[i][0] > 0) {
                        value = 1;
                    }
                    g.setColor(2171169);
                    g.fillRect(x, y - 4, width + 2, 4);
                    g.setColor(5000268);
                    g.fillRect(x + 1, (y - 4) + 1, width, 2);
                    g.setColor(13768960);
                    g.fillRect(x + 1, (y - 4) + 1, value, 2);
                    int iconX = x;
                    int iconY = y;
                    for (int j = 0; j < this.game2.mapData.skillIds[i].length; j++) {
                        if (this.game2.mapData.skillFlags[i][j] != 0) {
                            Tuning image3 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.skillIds[i][j]]];
                            drawFrame(g, image3, this.game2.pending % image3.step + 1, iconX, iconY);
                            iconX += image3.maxSpeed;
                            // Skill icons wrap to a new row once they pass the right edge of the
                            // bar.
                            if (iconX > x + width) {
                                iconX = x;
                                iconY += image3.defaultSpeed;
                            }
                        }
                    }
                    if (this.game2.battleState == 5 && this.game2.activeAlly == i) {
                        Tuning image4 = null;
                        if (this.game2.mapData.cursorIcon >= 0) {
                            image4 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.cursorIcon]];
                        }
                        if (image4 != null) {
                            drawFrame(g, image4, this.game2.pending % image4.step + 1, x + (image.maxSpeed - image4.maxSpeed >> 1), (y - image4.defaultSpeed) - 4);
                        }
                    }
                }
            }
        }
    }

    public void drawUnitCards(Graphics g) {
        for (int i = 0; i < this.game2.mapData.unitCount; i++) {
            if (this.game2.mapData.unitIds[i] != -1) {
                GameState item = this.game2.findState(this.game2.mapData.unitIds[i]);
                if (item == null) {
                    return;
                }
                int width = 76;
                int height = 51;
                // Cards are 76 px wide, and the first one starts 76 px left of centre. On a 176 px
                // screen card 0 sits at x 12 and card 1 at x 88, 10 px above the bottom edge.
                int cardX = ((this.screenWidth >> 1) - 76) + (76 * i);
                int cardY = (this.screenHeight - height) - 10;
                Tuning image = null;
                if (this.game2.mapData.kindIndex[i] >= 0) {
                    image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.kindIndex[i]]];
                }
                if (image == null) {
                    return;
                }
                int spriteX = this.game2.mapData.xs[i];
                int spriteY = this.game2.mapData.ys[i];
                if (this.game2.mapData.kindIndex[i] == item.radius) {
                    spriteX = this.game2.mapData.xs[this.game2.activeAlly];
                    spriteY = this.game2.mapData.ys[this.game2.activeAlly] + 20;
                }
                drawFrame(g, image, (this.game2.mapData.frameCounts[i] - 1) % image.step + 1, spriteX, spriteY);
                setClipActive(g, false);
                if (i == this.game2.activeEnemy) {
                    g.setColor(10856359);
                } else {
                    g.setColor(7369844);
                }
                g.fillRect(cardX, cardY, width, height);
                if (i == this.game2.activeEnemy) {
                    g.setColor(16740864);
                } else {
                    g.setColor(1116937);
                }
                g.drawRect(cardX, cardY, width - 1, height - 1);
                g.setColor(6316128);
                g.drawRect(cardX + 1, cardY + 1, width - 3, height - 3);
                g.drawRect(cardX + 3, cardY + 3, width - 7, height - 7);
                if (i == this.game2.activeEnemy) {
                }
                int innerX = cardX + 5;
                int innerY = cardY + 5;
                Tuning image2 = this.game2.anims[this.game2.groupIndex[item.iconIndex]];
                drawFrame(g, image2, this.game2.pending % image2.step + 1, innerX, innerY);
                int iconX = innerX + image2.maxSpeed + 2;
                int iconY = innerY;
                for (int j = 0; j < this.game2.mapData.skillIds[i].length; j++) {
                    if (this.game2.mapData.skillFlags[i][j] != 0) {
                        Tuning image3 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.skillIds[i][j]]];
                        drawFrame(g, image3, this.game2.pending % image3.step + 1, iconX, iconY);
                        iconX += image3.maxSpeed;
                        // Wraps before an icon would run past the card's inner edge, less a 3 px
                        // margin. The next row starts again to the right of the portrait.
                        if (iconX >= (innerX + width) - image3.maxSpeed - 3) {
                            iconX = innerX + image2.maxSpeed + 2;
                            iconY += image3.defaultSpeed;
                        }
                    }
                }
                int gaugeY = innerY + 25;
                Tuning image4 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.gaugeIcon]];
                drawFrame(g, image4, this.game2.pending % image4.step + 1, innerX, gaugeY);
                setClipActive(g, false);
                int barWidth = 42;
                int labelWidth = 70;
                g.setColor(2294541);
                g.fillRect(innerX + 19, gaugeY + 2, 44, 4);
                g.setColor(16711680);
                // The fill scales to at most 42 px inside the 44 px dark frame; 50 of 100 HP gives
                // 21 px.
                g.fillRect(innerX + 20, gaugeY + 3, (barWidth * this.game2.mapData.stats[i][0]) / this.game2.mapData.maxStats[i][0], 2);
                int gap = 4;
                int offset = 2;
                // "current / max" centred on the bar
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + (-2), gaugeY + 1, this.game2.mapData.stats[i][0], 1);
                // The current value ends 2 px left of the bar centre and the maximum starts 2 px
                // right of it; this frame is drawn between them.
                drawIconAt(g, (innerX + 19) + (barWidth >> 1) + (-2), gaugeY + 1);
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + 2, gaugeY + 1, this.game2.mapData.maxStats[i][0], 0);
                int manaY = gaugeY + 8;
                Tuning image5 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.statusIcon]];
                if (image5 != null) {
                    drawFrame(g, image5, this.game2.pending % image5.step + 1, innerX, manaY);
                }
                setClipActive(g, false);
                g.setColor(2294541);
                g.fillRect(innerX + 19, manaY + 2, 44, 4);
                g.setColor(3300563);
                // Same layout as the HP bar, using stats[1] and maxStats[1].
                g.fillRect(innerX + 20, manaY + 3, (barWidth * this.game2.mapData.stats[i][1]) / this.game2.mapData.maxStats[i][1], 2);
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + (-2), manaY + 1, this.game2.mapData.stats[i][1], 1);
                drawIconAt(g, (innerX + 19) + (barWidth >> 1) + (-2), manaY + 1);
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + 2, manaY + 1, this.game2.mapData.maxStats[i][1], 0);
                if (this.game2.battleState == 5 && this.game2.activeAlly == i) {
                    Tuning image6 = null;
                    if (this.game2.mapData.cursorIcon >= 0) {
                        image6 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.cursorIcon]];
                    }
                    if (image6 != null) {
                        drawFrame(g, image6, this.game2.pending % image6.step + 1, this.game2.mapData.xs[i] + (image.maxSpeed - image6.maxSpeed >> 1), this.game2.mapData.ys[i] - image6.defaultSpeed);
                    }
                }
            }
        }
    }

    public void drawEffects(Graphics g) {
        for (int i = 0; i < this.game2.mapData.effectIds.length; i++) {
            if (this.game2.mapData.effectIds[i] >= 0) {
                Tuning image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.effectIds[i]]];
                if (image != null) {
                    drawFrame(g, image, (this.game2.mapData.effectTurns[i] - 1) % image.step + 1, this.game2.mapData.effectX[i], this.game2.mapData.effectY[i]);
                }
            }
        }
    }

    public int drawNumber(Graphics g, int x, int y, int number, int align) {
        return drawNumberCore(g, null, x, y, number, align, false);
    }

    public int drawNumberWithIcon(Graphics g, Tuning icon, int x, int y, int number, int align) {
        return drawNumberCore(g, icon, x, y, number, align, true);
    }

    public int getIconWidth() {
        return this.game2.anims[this.game2.groupIndex[this.game2.mapData.iconIndex]].maxSpeed;
    }

    public int getCellHeight() {
        return this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[50]]].defaultSpeed;
    }

    public int getBarWidth() {
        return this.game2.anims[this.game2.groupIndex[this.game2.mapData.iconIndex]].maxSpeed;
    }

    public int getBarHeight() {
        return this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[50]]].defaultSpeed;
    }

    public int drawIconAt(Graphics g, int x, int y) {
        Tuning image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.iconIndex]];
        // Frame 11 is the frame after the ten digit frames of the same strip used by drawNumber.
        drawFrame(g, image, 11, x, y);
        return image.maxSpeed;
    }

    public int drawBadge(Graphics g, int x, int y) {
        Tuning image = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[50]]];
        drawFrame(g, image, 11, x, y);
        return image.maxSpeed;
    }

    // Draws a number with digit frames; align 0 draws rightwards from x, otherwise leftwards ending at x.
    public int drawNumberCore(Graphics g, Tuning icon, int x, int y, int number, int align, boolean tail) {
        Tuning image;
        if (tail) {
            image = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[50]]];
        } else {
            image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.iconIndex]];
        }
        int cx = x;
        int width = 0;
        int cy = y;
        if (icon != null) {
            // Centres the digits vertically against the icon; with a 16 px icon and 8 px digits
            // they sit 4 px lower. The icon itself stays at y.
            cy += (icon.defaultSpeed - image.defaultSpeed) >> 1;
        }
        if (align == 0) {
            if (icon != null) {
                drawFrame(g, icon, this.animFrame % icon.step + 1, cx, y);
                cx += icon.maxSpeed + 2;
                width += icon.maxSpeed + 2;
            }
            // move to the last digit, then draw digits right to left
            int temp = number;
            // Steps cx once per extra digit, so for 123 it ends two cells (2 × (w + 1)) right of
            // the start, on the ones digit.
            while (temp >= 10) {
                temp /= 10;
                cx += image.maxSpeed + 1;
            }
            while (number >= 0) {
                drawFrame(g, image, (number % 10) + 1, cx, cy);
                width += image.maxSpeed + 1;
                number /= 10;
                if (number == 0) {
                    break;
                }
                cx -= image.maxSpeed + 1;
            }
        } else {
            // Each digit is placed just left of cx and followed by a 1 px gap, so the last digit
            // drawn, the leading one, ends up leftmost.
            while (number >= 0) {
                int digit = number % 10;
                cx -= image.maxSpeed;
                drawFrame(g, image, digit + 1, cx, cy);
                cx--;
                width += image.maxSpeed + 1;
                number /= 10;
                if (number == 0) {
                    break;
                }
            }
            if (icon != null) {
                // The icon goes left of the leading digit, after the 1 px gap already taken by cx.
                drawFrame(g, icon, this.animFrame % icon.step + 1, cx - (icon.maxSpeed + 1), y);
                width += icon.maxSpeed + 1;
            }
        }
        return width;
    }

    /**
     * The panel belonging to the current state is painted last so it overlaps the others. State 2
     * ends with the menu, 3 with the scroll list, 4 with the item list, and every other state with
     * the shop.
     */
    public void drawPanels(Graphics g) {
        switch (this.game2.battleState) {
            case 2:
                paintShop(g);
                drawScrollList(g);
                paintItemList(g);
                drawMenu(g);
                return;
            case 3:
                paintShop(g);
                paintItemList(g);
                drawMenu(g);
                drawScrollList(g);
                return;
            case 4:
                paintShop(g);
                drawScrollList(g);
                drawMenu(g);
                paintItemList(g);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                drawScrollList(g);
                paintItemList(g);
                drawMenu(g);
                paintShop(g);
                return;
            default:
                drawMenu(g);
                drawScrollList(g);
                paintItemList(g);
                paintShop(g);
                return;
        }
    }

    public void drawMenu(Graphics g) {
        int sel = this.game2.enemyCursor;
        Tuning normal = this.game2.anims[this.game2.groupIndex[this.game2.mapData.normalIcon]];
        Tuning select = this.game2.anims[this.game2.groupIndex[this.game2.mapData.highlightIcon]];
        int rows = 6;
        String[] items = {"攻击", "技能", "物品", "防御", "商城", "逃跑"};
        // slide in while in state 2, slide out otherwise
        int ds = Math.abs(this.game2.slideOffset) >> 1;
        if (this.game2.battleState == 2) {
            if (this.game2.slideOffset < 0) {
                this.game2.slideOffset += Math.max(1, ds);
            }
        } else if (this.game2.slideOffset > (-normal.maxSpeed)) {
            // Slides out at least 2 px per frame. Once the offset reaches minus the frame width
            // the panel is off screen and nothing is drawn.
            this.game2.slideOffset -= Math.max(2, ds);
        } else {
            return;
        }
        int startY = ((this.screenHeight - (normal.defaultSpeed * rows)) >> 1) + 0;
        for (int i = 0; i < rows; i++) {
            Tuning icon = normal;
            if (i == sel) {
                icon = select;
            }
            drawFrame(g, icon, (this.game2.pending % icon.step) + 1, this.game2.slideOffset, startY + (i * icon.defaultSpeed));
            int color = 0;
            int textColor = 10921638;
            if (i == sel) {
                textColor = 16777215;
            }
            int textX = this.game2.slideOffset + ((icon.maxSpeed - this.game2.measureText(items[i])) >> 1);
            drawOutlinedText(g, items[i], textX, startY + (i * icon.defaultSpeed) + ((icon.defaultSpeed - this.fontHeight) >> 1), color, textColor);
        }
    }

    public void drawScrollList(Graphics g) {
        Tuning normal = this.game2.anims[this.game2.groupIndex[this.game2.mapData.menuIcon]];
        // slide in while in state 3, slide out otherwise
        int ds = Math.abs(this.game2.slideOffset2) >> 1;
        if (this.game2.battleState == 3) {
            if (this.game2.slideOffset2 < 0) {
                this.game2.slideOffset2 += Math.max(1, ds);
            }
        } else if (this.game2.slideOffset2 > (-normal.maxSpeed)) {
            // Slides out at least 40 px per frame, much faster than it slides in.
            this.game2.slideOffset2 -= Math.max(40, ds);
        } else {
            return;
        }
        GameState findState = this.game2.findState(this.game2.mapData.unitIds[this.game2.activeEnemy]);
        Table matched = this.game2.matchesEvent(findState.stage);
        int[] found = this.game2.getTargetsInRange(matched.rowCount, this.game2.mapData.stats[this.game2.activeEnemy][13]);
        int max = found.length;
        int visible = Math.min(5, max);
        int sel = this.game2.skillIndex;
        Tuning select = this.game2.anims[this.game2.groupIndex[this.game2.mapData.markIcon]];
        Tuning prev = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[45]]];
        Tuning nextIcon = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[46]]];
        if (prev == null || nextIcon == null) {
            return;
        }
        int startY = ((this.screenHeight - (normal.defaultSpeed * visible)) >> 1) + 0;
        // keep the selection centred in the visible window
        int startIdx = Math.max(0, sel - (visible >> 1));
        int endIdx = startIdx + visible;
        if (endIdx >= max) {
            startIdx -= endIdx - max;
            endIdx = max;
        } else {
            // The down arrow is drawn only when entries remain below the window, one pixel per row
            // lower than the rows themselves.
            drawFrame(g, nextIcon, (this.game2.pending % nextIcon.step) + 1, this.game2.slideOffset2 + ((normal.maxSpeed - nextIcon.maxSpeed) >> 1), startY + (visible * (normal.defaultSpeed + 1)));
        }
        if (startIdx <= 0) {
            startIdx = 0;
        } else {
            // The up arrow is drawn only when the window does not start at the first entry.
            drawFrame(g, prev, (this.game2.pending % prev.step) + 1, this.game2.slideOffset2 + ((normal.maxSpeed - prev.maxSpeed) >> 1), startY - prev.defaultSpeed);
        }
        for (int i = 0; i < visible; i++) {
            Tuning icon = normal;
            if (startIdx + i == sel) {
                icon = select;
            }
            drawFrame(g, icon, (this.game2.pending % icon.step) + 1, this.game2.slideOffset2, startY + (i * icon.defaultSpeed));
            int color = 0;
            int textColor = 10921638;
            if (startIdx + i == sel) {
                textColor = 16777215;
            }
            Settings defRow = this.game2.findItem(found[startIdx + i]);
            if (defRow != null) {
                int pwr = this.game2.evaluateFormula(this.game2.replaceTokens(defRow.choices[0], this.game2.activeEnemy));
                int cost = this.game2.evaluateFormula(this.game2.replaceTokens(defRow.choices[1], this.game2.activeEnemy));
                // grey out entries the unit cannot afford
                if (this.game2.mapData.stats[this.game2.activeEnemy][1] + cost < 0 || this.game2.mapData.stats[this.game2.activeEnemy][0] + pwr < 0) {
                    textColor = 6710886;
                }
                int textX = this.game2.slideOffset2 + ((icon.maxSpeed - this.game2.measureText(defRow.title)) >> 1);
                drawOutlinedText(g, defRow.title, textX, startY + (i * icon.defaultSpeed) + ((icon.defaultSpeed - this.fontHeight) >> 1), color, textColor);
            }
            if (startIdx + i == sel) {
                drawTextBoxSimple(g, defRow.nameText, this.game2.slideOffset2 + icon.maxSpeed, startY, (this.screenWidth - icon.maxSpeed) - 5, true);
            }
        }
    }
}
