import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends FullCanvas implements Runnable {

    String caption;
    String statusText;
    long lastTick;

    int canvasWidth;
    int screenWidth;
    int screenHeight;

    public static final int KEY_RIGHT_SOFT = -2;
    public static final int KEY_EXIT = 229;

    protected int mode;
    protected int frameCount2;
    protected int blinkTimer;

    int colorDark, colorPanel, outlineColor;
    ScriptRunner game2;

    int selectedIndex;
    int frame;
    String[] menuItems;
    int cursor2;
    int messageRows;
    String label;
    int count;
    Image backImage2;
    Image bottomImage;
    Image imageSoundBorder;
    Image arrowImage;
    Image background;
    DataInputStream dataStream;
    int byteCount2;
    int hoverIndex;
    int hitCount;
    int charIndex;
    int barHeight;

    int cursorY;
    int itemCount;
    int key3Tapped;
    int delayCounter;
    int gotoTarget;
    int cursorStep;
    int cursor;
    int scrollSpeed;
    int animFrame;
    int selected;

    protected boolean bgmOn;
    protected boolean dirty2;
    protected boolean exitRequested;
    protected boolean dirty;

    Font font;
    Font boldFont;
    int fontHeight;

    boolean isHidden;

    // Fills a grid of rounded tiles whose size depends on blinkTimer; dir 0 starts at the top-left, dir 1 at the bottom-right
    public void drawShadow(Graphics g, int dir) {
        if (dir == 0) {
            for (int i = 0; i < blinkTimer; ++i) {
                for (int j = 0; j < blinkTimer; ++j) {
                    // Tiles sit on a 16 px grid, and tile (i, j) is blinkTimer - i - j wide,
                    // centred on its grid point by shifting half its size. Example: blinkTimer 4,
                    // i 1, j 0 gives a 3 px tile at x 15, y -1. Once i + j reaches blinkTimer the
                    // size is zero or less and MIDP draws nothing, so only a triangle of tiles
                    // appears.
                    g.fillRoundRect((i << 4) - (blinkTimer - i - j >> 1), (j << 4) - (blinkTimer - i - j >> 1),
                            (blinkTimer - i - j), (blinkTimer - i - j), 8, 8);
                }
            }
        } else if (dir == 1) {
            // Mirror of dir 0 measured from the bottom-right corner, with 33 - blinkTimer as the
            // size seed. So dir 1 shrinks as blinkTimer grows and draws nothing at 33.
            for (int i = 0; i < 33 - blinkTimer; ++i) {
                for (int j = 0; j < 33 - blinkTimer; ++j) {
                    g.fillRoundRect(screenWidth - (i << 4) - (33 - blinkTimer - i - j >> 1), screenHeight - (j << 4) - (33 - blinkTimer - i - j >> 1),
                            (33 - blinkTimer - i - j), (33 - blinkTimer - i - j), 8, 8);
                }
            }
        }
    }

    public void resetState() {
        bgmOn = false;
        dirty2 = false;
        dirty = true;
        exitRequested = false;
        // Throws ArithmeticException when cursorStep is 0. Example: cursorStep 8 gives scrollSpeed
        // 25.
        scrollSpeed = 200 / cursorStep;
        gotoTarget = 0;
    }

    protected void drawSplash(Graphics g) {
        setClipActive(g, false);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // 0x14 is TOP | LEFT, so the offsets centre the image. An image larger than the screen
        // gets negative offsets and is cropped evenly.
        g.drawImage(background, (screenWidth - background.getWidth()) >> 1,
                (screenHeight - background.getHeight()) >> 1, 0x14);
    }

    protected void drawTitle(Graphics g) {
        setClipActive(g, false);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Centred at 38% of the screen height. The bottom image ends 20 px above the bottom edge.
        g.drawImage(backImage2, (screenWidth - backImage2.getWidth()) >> 1, (screenHeight * 38 / 100) - (backImage2.getHeight() >> 1), 0x14);
        g.drawImage(bottomImage, (screenWidth - bottomImage.getWidth()) >> 1, (screenHeight - bottomImage.getHeight())-20, 0x14);
    }

    protected void drawSoundPrompt(Graphics g) {
        // When isHidden is set nothing is painted, leaving the previous frame visible.
        if (!isHidden) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xff0000);
            g.setClip(4, screenHeight - 4 - 26, 38, 26);
            g.drawImage(imageSoundBorder, 4, screenHeight - 4 - 26, 0);
            // The image is drawn 38 px left of this clip, so only its part from x 38 onward shows
            // in the right-hand corner cell.
            g.setClip(screenWidth - 38 - 4, screenHeight - 4 - 26, 38, 26);
            g.drawImage(imageSoundBorder, screenWidth - 38 - 4 - 38, screenHeight - 4 - 26, 0);
            String soundPrompt = "\u5f00\u542f\u58f0\u97f3?";
            // The clip is reset to the full screen so the centred text is not cut by the corner
            // clips.
            g.setClip(0, 0, screenWidth, screenHeight);
            drawOutlinedText2(g, soundPrompt, (screenWidth - (font.stringWidth(soundPrompt))) >> 1, screenHeight - 43, colorPanel, outlineColor);
        }
    }

    protected void drawFooter(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(bottomImage, (screenWidth - bottomImage.getWidth()) / 2,
                screenHeight - 13 - bottomImage.getHeight(), 0x14);
        g.drawImage(backImage2, (screenWidth - backImage2.getWidth()) / 2, 28, 0x14);
    }

    protected void drawStartPrompt(Graphics g) {
        setClipActive(g, false);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Tuning icon = game2.getNode(game2.infoPanel.heroState[0]);
        if (icon != null) {
            // animFrame % step + 1 yields frames 1..step. A step of 0 throws ArithmeticException.
            drawFrame(g, icon, animFrame % icon.step + 1,
                    game2.infoPanel.PAGE_STEP[0], game2.infoPanel.STATE_PLAY[0]);
        }
        // The text shows for 30 of every 40 frames.
        if ((animFrame % 40) < 30) {
            String str = "\u8bf7\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u83dc\u5355";
            drawOutlinedText(g, str,
                    (screenWidth - game2.measureText(str)) >> 1, screenHeight - (fontHeight << 1), 0, 0xffffff);
        }
    }

    protected void drawMenuPage(Graphics g) {
        int character = selectedIndex;
        short left;
        short top;
        Tuning icon = game2.getNode(game2.infoPanel.heroState[selectedIndex + 2]);
        if (selectedIndex == 0 && dirty) {
            icon = game2.getNode(game2.infoPanel.heroState[selectedIndex + 8]);
        } else if (selectedIndex == 5) {
            icon = game2.getNode(game2.infoPanel.heroState[25]);
        } else if (selectedIndex == 6) {
            icon = game2.getNode(game2.infoPanel.heroState[7]);
        }
        // The chosen node's maxSpeed and defaultSpeed are used as its width and height to centre
        // it horizontally, one eighth of the screen height above the bottom.
        left = icon.maxSpeed;
        top = icon.defaultSpeed;
        int x = (screenWidth - left) >> 1;
        int y = screenHeight - top - (screenHeight >> 3);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1, x, y);
        }
        icon = game2.getNode(game2.infoPanel.heroState[9]);
        // Side nodes 9 and 10 sit flush left and right of the main node and are centred vertically
        // against it using the height difference halved.
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    x - icon.maxSpeed, y + (top - icon.defaultSpeed >> 1));
        }
        icon = game2.getNode(game2.infoPanel.heroState[10]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    x + left, y + (top - icon.defaultSpeed >> 1));
        }
        if (dirty) {
            icon = game2.getNode(game2.infoPanel.heroState[24]);
            if (icon != null) {
                drawFrame(g, icon, animFrame % icon.step + 1,
                        screenWidth - icon.maxSpeed, screenHeight - icon.defaultSpeed);
            }
            // Only the switch below sees this change; the main node was already picked from
            // selectedIndex.
            if (selectedIndex == 0) {
                character = menuItems.length - 1;
            }
        }
        icon = game2.getNode(game2.infoPanel.heroState[23]);
        // Every case from 0 to 7 draws node 23 at the bottom-left. Any other value draws nothing.
        switch (character) {
            case 0:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;
            case 1:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;

            case 2:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;

            case 3:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;


            case 4:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;

            case 5:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;

            case 6:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;

            case 7:
                if (icon != null) {
                    drawFrame(g, icon, animFrame % icon.step + 1,
                            0, screenHeight - icon.defaultSpeed);
                }
                break;
        }
    }

    protected void drawGameMenu(Graphics g) {
        Tuning icon = game2.getNode(game2.infoPanel.heroState[1]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    game2.infoPanel.PAGE_STEP[1], game2.infoPanel.STATE_PLAY[1]);
        }
        // The node 1 background is drawn first so the page drawn by drawMenuPage lies over it.
        drawMenuPage(g);
    }

    protected void drawAboutBox(Graphics g) {
        Tuning face = game2.getNode(game2.infoPanel.heroState[22]);
        if (face != null) {
            drawFrame(g, face, animFrame % face.step + 1,
                    game2.infoPanel.PAGE_STEP[22], game2.infoPanel.STATE_PLAY[22]);
        }
        setClipActive(g, false);
        // Header box is 4 font heights plus 20 wide and 1.5 font heights tall. Example: fontHeight
        // 16 gives 84×24.
        int w = (fontHeight << 2) + 20;
        int h = fontHeight + (fontHeight >> 1);
        int x = (screenWidth - w) >> 1;
        int y = 30;
        g.setColor(0x444848);
        g.fillRect(x, y, w, h);
        g.setColor(0x110B09);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x606060);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        String aboutstr = "\u6e38\u620f\u5e2e\u52a9";
        // Mode 0x09 swaps in the alternate heading; every other mode keeps the first.
        if (mode == 0x09) {
            aboutstr = "\u5173\u4e8e\u6211\u4eec";
        }
        drawOutlinedText(g, aboutstr, x + ((w - game2.measureText(aboutstr)) >> 1), y + ((h - fontHeight) >> 1), 0, 0xffffff);
        w = 220;
        // Body height is 10 font heights (8 + 2). Example: fontHeight 16 gives 160.
        h = (fontHeight << 3) + (fontHeight << 1);
        x = (screenWidth - w) >> 1;
        y = ((screenHeight - h) >> 1) + 16;
        g.setColor(0x444848);
        g.fillRect(x, y, w, h);
        g.setColor(0x110B09);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x606060);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0xffffff);
        drawPageLines(g, 18, y + 13);
        Tuning icon = game2.getNode(game2.infoPanel.heroState[24]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    screenWidth - icon.maxSpeed, screenHeight - icon.defaultSpeed);
        }
        // The arrows blink on even animFrame values. Each is clipped to a 7×6 cell just outside
        // the body box. The clip is left narrowed on return.
        if (canScrollUp() && (animFrame & 0x01) == 0) {
            g.setClip((screenWidth - 7) >> 1, y - 6, 7, 6);
            g.drawImage(arrowImage, (screenWidth - 7) >> 1,
                    y - 6, 0x14);
        }
        if (canScrollDown() && (animFrame & 0x01) == 0) {
            // The image is drawn 5 px above this clip, so only its rows from 5 downward show.
            g.setClip((screenWidth - 7) >> 1, y + h, 7, 6);
            g.drawImage(arrowImage, (screenWidth - 7) >> 1,
                    y + h - 5, 0x14);
        }
    }

    protected void drawReadProgress(Graphics g) {
        Tuning icon = game2.getNode(game2.infoPanel.heroState[22]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    game2.infoPanel.PAGE_STEP[22], game2.infoPanel.STATE_PLAY[22]);
        }
        setClipActive(g, false);
        int w = (fontHeight << 2) + 20;
        int h = fontHeight + (fontHeight >> 1);
        int x = (screenWidth - w) >> 1;
        int y = 20;
        g.setColor(0x444848);
        g.fillRect(x, y, w, h);
        g.setColor(0x110B09);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x606060);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        String aboutstr = "\u8bfb\u53d6\u8fdb\u5ea6";
        drawOutlinedText(g, aboutstr, x + ((w - game2.measureText(aboutstr)) >> 1), y + ((h - fontHeight) >> 1), 0, 0xffffff);
        w = 210;
        h = ((fontHeight + 2) << 1) + 16;
        x = (screenWidth - w) >> 1;
        y = ((screenHeight - ((h * 3) + 12)) >> 1);
        // The loop is inclusive, so defaultCount + 1 slots are drawn, and saveSlots must hold at
        // least that many entries. Vertical centring above assumes three slots with two 2 px gaps
        // plus spacing. Example: fontHeight 16 gives h 52 and a block 168 tall.
        for (int i = 0; i <= game2.defaultCount; i++) {
            // Only chosenSlot gets the lighter fill.
            if (game2.chosenSlot == i) {
                g.setColor(0x707474);
            } else {
                g.setColor(0x444848);
            }
            g.fillRect(x, y, w, h);
            g.setColor(0x110B09);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(0x606060);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
            g.drawRect(x + 3, y + 3, w - 7, h - 7);
            int c = 0xA6A6A6;
            if (game2.chosenSlot == i) {
                c = 0xffffff;
            }
            // Text containing "[" is split into two lines at that bracket. The second part is
            // shifted left by half a font height.
            int splitPos = game2.saveSlots[i].indexOf("[");
            if (splitPos == -1) {
                g.drawString(game2.saveSlots[i], x + ((w - game2.measureText(game2.saveSlots[i])) >> 1), y + ((h - fontHeight) >> 1), 0x14);
            } else {
                String tmp1 = game2.saveSlots[i].substring(0, splitPos);
                String tmp2 = game2.saveSlots[i].substring(splitPos);
                g.setColor(0xffffff);
                g.drawString(tmp1, x + ((w - game2.measureText(tmp1)) >> 1), y + 8, 0x14);
                g.drawString(tmp2, x + ((w - game2.measureText(tmp2) - fontHeight) >> 1), y + fontHeight + 10, 0x14);
            }
            y += h + 2;
        }
        Tuning icon2 = game2.getNode(game2.infoPanel.heroState[23]);
        if (icon2 != null) {
            drawFrame(g, icon2, animFrame % icon2.step + 1,
                    0, screenHeight - icon2.defaultSpeed);
        }
        Tuning icon3 = game2.getNode(game2.infoPanel.heroState[24]);
        if (icon3 != null) {
            drawFrame(g, icon3, animFrame % icon3.step + 1,
                    screenWidth - icon3.maxSpeed, screenHeight - icon3.defaultSpeed);
        }
    }

    protected void drawSoundSettings(Graphics g) {
        Tuning face = game2.getNode(game2.infoPanel.heroState[22]);
        if (face != null) {
            drawFrame(g, face, animFrame % face.step + 1,
                    game2.infoPanel.PAGE_STEP[22], game2.infoPanel.STATE_PLAY[22]);
        }
        setClipActive(g, false);
        int w = (fontHeight << 2) + 20;
        int h = fontHeight << 1;
        int x = (screenWidth - w) >> 1;
        int y = 20;
        g.setColor(0x444848);
        g.fillRect(x, y, w, h);
        g.setColor(0x110B09);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x606060);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        String aboutstr = "\u58f0\u97f3\u8bbe\u7f6e";
        drawOutlinedText(g, aboutstr, x + ((w - game2.measureText(aboutstr)) >> 1), y + ((h - fontHeight) >> 1), 0, 0xffffff);
        w = 160;
        h = fontHeight << 1;
        x = (screenWidth - w) >> 1;
        y = ((screenHeight - ((h * 2) + 2)) >> 1);
        setClipActive(g, false);
        // Exactly two rows. messageRows selects which one is highlighted, 0 for the first and 1
        // for the second.
        for (int i = 0; i <= 1; i++) {
            if (messageRows == i) {
                g.setColor(0x707474);
            } else {
                g.setColor(0x444848);
            }
            g.fillRect(x, y, w, h);
            g.setColor(0x110B09);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(0x606060);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
            if (messageRows == i) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0xA6A6A6);
            }
            String showstr = "\u58f0\u97f3";
            if (i == 0) {
                showstr += "\u5f00\u542f";
            } else if (i == 1) {
                showstr += "\u5173\u95ed";
            }
            g.drawString(showstr, x + ((w - game2.measureText(showstr)) >> 1), y + ((h - fontHeight) >> 1), 0x14);
            y += h + 2;
        }
        Tuning icon = game2.getNode(game2.infoPanel.heroState[23]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    0, screenHeight - icon.defaultSpeed);
        }
        Tuning icon2 = game2.getNode(game2.infoPanel.heroState[24]);
        if (icon2 != null) {
            drawFrame(g, icon2, animFrame % icon2.step + 1,
                    screenWidth - icon2.maxSpeed, screenHeight - icon2.defaultSpeed);
        }
    }

    protected void drawScreen(Graphics g) {
        setClipActive(g, false);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (game2.busy) {
            if (game2.roundScore < game2.maxSteps) {
                drawExpBar(g);
            }
            // Fade bands are symmetric around roundTick 5. Ticks 0–1 and 9 or more get the darkest
            // pair, 2 and 8 the next, 3 and 7 the next, and 4–6 the brightest.
            if (game2.roundTick < 2 || game2.roundTick > 8) {
                drawBoldText(g, statusText, 999, 999, 0, 0x101010);
            } else if (game2.roundTick < 3 || game2.roundTick > 7) {
                drawBoldText(g, statusText, 999, 999, 0x111111, 0x636363);
            } else if (game2.roundTick < 4 || game2.roundTick > 6) {
                drawBoldText(g, statusText, 999, 999, 0x333333, 0xC5C5C5);
            } else {
                drawBoldText(g, statusText, 999, 999, 0x666666, 0xE7E7E7);
            }
        } else {
            // Any pending event, dialog, running cooldown or accumulated value holds currentStep
            // at 0. Only a fully idle state lets tickCooldown advance it.
            if (game2.eventsPending || game2.dialogActive
                    || game2.cooldown != game2.baseCooldown || game2.accumulated > 0) {
                game2.currentStep = 0;
            } else {
                tickCooldown(g);
            }
            if (game2.battleActive) {
                // Battle layers are drawn in this fixed order so later ones overlay earlier ones.
                // battleState values outside 1–13 leave just the cleared background.
                switch (game2.battleState) {
                    case 1:
                        drawHeader(g);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        drawTiles(g);
                        drawUnitBars(g);
                        drawUnitCards(g);
                        drawFrameBuffer(g);
                        drawTransition(g, -1);
                        drawEffects(g);
                        drawFloatMessages(g);
                        drawPanels(g);
                        paintRewardPanel(g);
                        paintCommandBar(g);
                        drawRevivePrompt(g);
                        break;
                }
            } else if (game2.rotating) {
                switch (game2.rotateState) {
                    case 2:
                        drawBackgroundTiles(g);
                        drawListMenu(g);
                        paintCommandBar(g);
                        break;
                }
            } else if (game2.paused) {
                switch (game2.menuState) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        drawBackgroundTiles(g);
                        drawMenuByState(g);
                        paintCommandBar(g);
                        break;
                }
            } else {
                paintSprites(g, true);
                // Inside this branch maxTicks - currentStep is always 0, so the gem count sits 2
                // px above the bar.
                if (game2.currentStep == game2.maxTicks) {
                    drawGemCount(g, screenWidth - 2,
                            (screenHeight - getBarHeight() - 2) + game2.maxTicks - game2.currentStep);
                    drawAnimatedIcon(g, 2, 2);
                }
                drawFloatTexts(g);
                drawTransition(g, -1);
            }

            drawProgressBar(g);

            // Prompts and dialogs come after the scene and progress bar so they are painted on
            // top. The later checks overlay the earlier ones when several flags are set.
            if (game2.attacking) {
                drawPaymentPrompt(g, "\u662f\u5426\u8d2d\u4e70\u9ec4\u91d1\u98de\u9f99\u98de\u8d8a\u773c\u524d\u7684\u969c\u788d?", 2);
            }
            if (game2.bound) {
                drawPaymentPrompt(g, "\u662f\u5426\u7ed9\u5c0f\u59b9\u59b9\u4e70\u4e2a\u9664\u8349\u7cbe\u7075?", 2);
            }
            if (game2.confirmPending) {
                // counter reaching actionMode picks the completion text with actionMode << 1.
                // Otherwise the text carries counter and actionMode - counter. Example: actionMode
                // 3, counter 1 gives 1 and 2.
                if (game2.counter == game2.actionMode) {
                    drawConfirmDialog(g, "\u4ed8\u8d39\u6210\u529f,\u5df2\u4ed8\u8d39" + (game2.actionMode << 1) + "\u5143.", false);
                } else {
                    drawMessage(g, "\u77ed\u4fe1\u53d1\u9001\u6210\u529f"
                            + game2.counter + "\u6761,\u8fd8\u9700\u53d1\u9001" + (game2.actionMode - game2.counter) + "\u6761.\u8d44\u8d392\u5143/\u6761(\u4e0d\u542b\u901a\u8baf\u8d39).\u8bf7\u6309\u5de6\u8f6f\u952e\u7ee7\u7eed.");
                }
            }
            if (game2.dirty) {
                // counter + 1 is the 1-based number of the step in progress, shown out of
                // actionMode.
                drawConfirmDialog(g, "\u8bf7\u7a0d\u5019,\u6b63\u5728\u53d1\u9001\u7b2c" + (game2.counter + 1) + "\u6761\u77ed\u4fe1,\u5171\u9700\u53d1\u9001" + game2.actionMode + "\u6761.", false);
            }
        }
    }

    public void drawPaymentPrompt(Graphics g, String header, int mode) {
        // This parameter shadows the mode field. mode >> 1 is placed in the text as the count.
        // Example: mode 2 gives 1.
        final String story = header + ",\u9700\u652f\u4ed8\u4fe1\u606f\u8d39" + mode + "\u5143,\u9700\u53d1\u9001" +
                (mode >> 1)
                + "\u6761\u77ed\u4fe1,\u8d44\u8d392\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u652f\u4ed8?\u5ba2\u670d\uff1a0000-0000000";
        String msg = story;
        // When actionMode is above 1, the text is rebuilt from counter. Example: mode 4, counter 1
        // gives 2, 2 and 1 for the three numbers. story is still built first and then discarded.
        if (game2.actionMode > 1) {
            msg = header + "\u5df2\u7ecf\u652f\u4ed8" + (game2.counter << 1) + "\u5143,\u8fd8\u9700\u8981\u652f\u4ed8" + (mode - (game2.counter << 1)) +
                    "\u5143,\u9700\u53d1\u9001" + ((mode >> 1) - (game2.counter)) +
                    "\u6761\u77ed\u4fe1,\u8d44\u8d392\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u652f\u4ed8?\u5ba2\u670d\uff1a0000-0000000";
        }
        drawConfirmDialog(g, msg, true);
    }

    public void drawMessage(Graphics g, String msg) {
        drawConfirmDialog(g, msg, true);
    }
}
