/*
 * Draws every screen of the game on a full-screen canvas and keeps its key state, its save records
 * and its encrypted start-up data. paint picks a screen from appState, and drawScreen splits the
 * game screen by the battle, rotate, menu or world state held in game2. The panel methods read
 * game2 and also move values in it, such as their slide positions, cooldown, effectType and
 * currentStep. keyPressed and keyReleased set one-shot Pressed flags and Held flags, which
 * pressedKeys copies and the resetInput methods clear. The start-up constructor decrypts the
 * embedded data, and run shows it for 32 frames before it loads the game; the second constructor
 * sets up fonts, menu text and images. saveGame, loadRecords and loadSaveNames share one record of
 * length-prefixed save slots.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * FullCanvas is the Nokia canvas that covers the whole display; Runnable supplies run, which
 * startThread hands to a new thread for the start-up loop.
 */
public class GameContext extends FullCanvas implements Runnable {

    String caption;
    /**
     * prepareSave sets statusText to game2.sceneName(); saveGame writes it as the slot's name and
     * copies it into saveSlots, and drawScreen draws it centred while game2.busy is set.
     */
    String statusText;

    /**
     * Set once in the second constructor from getWidth and getHeight; the layouts below centre and
     * size themselves with these two values and fontHeight, not with the Graphics clip.
     */
    int screenWidth;
    int screenHeight;

    public static final int KEY_RIGHT_SOFT = -2;
    public static final int KEY_EXIT = 229;

    /**
     * The value 9 selects the second heading literal in drawAboutBox and infoPanel.dataText in
     * pageLines; any other value gives the first heading and infoPanel.text.
     */
    protected int mode;
    protected int frameCount2;
    /**
     * Progress of the tile wipe in drawShadow: with dir 0 the tiles grow as it rises, with dir 1
     * they are sized from 33 - blinkTimer and shrink as it rises.
     */
    protected int blinkTimer;

    /**
     * drawSoundPrompt passes colorPanel as the outline and outlineColor as the fill, so with the
     * constructor's values (0xffffff and 0) the prompt is black text ringed in white.
     */
    int colorDark, colorPanel, outlineColor;
    /**
     * Shared state that nearly every method here reads and that the panels also write; it has to
     * be set before paint leaves the start-up branch, since few methods test it for null.
     */
    ScriptRunner game2;

    /**
     * Highlighted main-menu entry; drawMenuPage takes its centre picture from
     * screenAnims[selectedIndex + 2], except for entry 0 when dirty, entry 5 and entry 6.
     */
    int selectedIndex;
    int frame;
    /**
     * Seven entries set by the second constructor; drawMenuPage uses menuItems.length - 1, that is
     * 6, as the footer case when dirty is set and entry 0 is highlighted.
     */
    String[] menuItems;
    int cursor2;
    /**
     * Highlighted row of drawSoundSettings: 0 is the upper row and 1 the lower one.
     */
    int messageRows;
    String label;
    int count;
    /**
     * Loaded by the second constructor through loadImage, which falls back to a 1x1 image:
     * backImage2 and bottomImage serve drawTitle and drawFooter, imageSoundBorder and arrowImage
     * the clipped sheets of drawSoundPrompt and drawAboutBox, background the splash.
     */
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
    /**
     * Divisor in resetState: the constructor sets 8, giving scrollSpeed 200 / 8 = 25; a value of 0
     * would make resetState throw ArithmeticException.
     */
    int cursor;
    int scrollSpeed;
    /**
     * Frame counter for menu animations; callers turn it into a frame with animFrame % step + 1,
     * which is 1..step as drawFrame requires while the counter is not negative, and pulseColor and
     * the blinking prompts take their timing from it too.
     */
    int animFrame;
    int selected;

    /**
     * resetState puts these back to their start values, dirty being the only one that starts true;
     * drawMenuPage reads dirty to swap the first entry's picture and to add the extra footer
     * pictures.
     */
    protected boolean bgmOn;
    protected boolean dirty2;
    protected boolean exitRequested;
    protected boolean dirty;

    Font font;
    Font boldFont;
    int fontHeight;

    /**
     * While true, drawSoundPrompt draws nothing at all, not even its white background.
     */
    boolean isHidden;

    // Fills a grid of rounded tiles whose size depends on blinkTimer; dir 0 starts at the top-left, dir 1 at the bottom-right
    public void drawShadow(Graphics g, int dir) {
        // Tile (i, j) is blinkTimer - i - j pixels square and centred near (16i, 16j), so only
        // tiles with i + j < blinkTimer have a positive size; with blinkTimer 10, tile (0, 0) is
        // 10 wide at (-5, -5) and tile (2, 3) is 5 wide at (30, 46). Near 33 the corner tiles are
        // wider than the 16-pixel spacing and overlap.
        if (dir == 0) {
            for (int i = 0; i < blinkTimer; ++i) {
                for (int j = 0; j < blinkTimer; ++j) {
                    g.fillRoundRect((i << 4) - (blinkTimer - i - j >> 1), (j << 4) - (blinkTimer - i - j >> 1),
                            (blinkTimer - i - j), (blinkTimer - i - j), 8, 8);
                }
            }
        } else if (dir == 1) {
            // The mirror case grows from the bottom-right corner using 33 - blinkTimer, so as
            // blinkTimer rises from 0 to 33 the tiles shrink until none is left.
            for (int i = 0; i < 33 - blinkTimer; ++i) {
                for (int j = 0; j < 33 - blinkTimer; ++j) {
                    g.fillRoundRect(screenWidth - (i << 4) - (33 - blinkTimer - i - j >> 1), screenHeight - (j << 4) - (33 - blinkTimer - i - j >> 1),
                            (33 - blinkTimer - i - j), (33 - blinkTimer - i - j), 8, 8);
                }
            }
        }
    }

    /**
     * Restores the menu flags and clears gotoTarget; it reads cursorStep, so the constructor must
     * have set that first.
     */
    public void resetState() {
        bgmOn = false;
        dirty2 = false;
        dirty = true;
        exitRequested = false;
        scrollSpeed = 200 / cursorStep;
        gotoTarget = 0;
    }

    /**
     * Clears to white and centres the logo; 0x14 is Graphics.TOP | Graphics.LEFT, so the computed
     * values are the image's top-left corner: a 100-pixel-wide image on a 176 screen gets x = (176
     * - 100) >> 1 = 38.
     */
    protected void drawSplash(Graphics g) {
        setClipActive(g, false);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(background, (screenWidth - background.getWidth()) >> 1,
                (screenHeight - background.getHeight()) >> 1, 0x14);
    }

    protected void drawTitle(Graphics g) {
        setClipActive(g, false);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The title's vertical centre sits at 38 percent of the height: on a 208 screen, 208 * 38
        // / 100 = 79, so a 60-pixel image starts at 49; the second image ends 20 pixels above the
        // bottom edge.
        g.drawImage(backImage2, (screenWidth - backImage2.getWidth()) >> 1, (screenHeight * 38 / 100) - (backImage2.getHeight() >> 1), 0x14);
        g.drawImage(bottomImage, (screenWidth - bottomImage.getWidth()) >> 1, (screenHeight - bottomImage.getHeight())-20, 0x14);
    }

    protected void drawSoundPrompt(Graphics g) {
        if (!isHidden) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xff0000);
            // Each 38 by 26 box in the bottom corners is set as the clip before the image is
            // drawn, so only one cell of imageSoundBorder shows in it.
            g.setClip(4, screenHeight - 4 - 26, 38, 26);
            g.drawImage(imageSoundBorder, 4, screenHeight - 4 - 26, 0);
            // The right box draws the same image 38 pixels further left, so its clip shows image
            // columns 38 to 75, while the left box shows columns 0 to 37.
            g.setClip(screenWidth - 38 - 4, screenHeight - 4 - 26, 38, 26);
            g.drawImage(imageSoundBorder, screenWidth - 38 - 4 - 38, screenHeight - 4 - 26, 0);
            String soundPrompt = "\u5f00\u542f\u58f0\u97f3?";
            g.setClip(0, 0, screenWidth, screenHeight);
            // The clip is reset before the text, though drawOutlinedText sets the full-screen clip
            // itself; the text's top is 43 pixels above the bottom, clear of the 26-pixel boxes
            // and their 4-pixel margin.
            drawOutlinedText(g, soundPrompt, (screenWidth - (font.stringWidth(soundPrompt))) >> 1, screenHeight - 43, colorPanel, outlineColor);
        }
    }

    /**
     * Like drawTitle, but the title image is fixed 28 pixels from the top and the lower image ends
     * 13 pixels above the bottom; / 2 equals >> 1 here while the images are narrower than the
     * screen.
     */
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
        // getNode can return null, and the picture is then left out; screenX[0] and screenY[0]
        // give its top-left corner.
        Tuning icon = game2.getNode(game2.infoPanel.screenAnims[0]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    game2.infoPanel.screenX[0], game2.infoPanel.screenY[0]);
        }
        // The prompt blinks: it shows while animFrame % 40 is 0 to 29 and hides for 30 to 39,
        // three quarters of each 40-frame cycle, with its top two text lines above the bottom.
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
        // Chooses the centre picture: screenAnims[selectedIndex + 2] by default, [8] for entry 0
        // once dirty is set, [25] for entry 5 and [7] for entry 6; entry 3, for example, uses [5].
        Tuning icon = game2.getNode(game2.infoPanel.screenAnims[selectedIndex + 2]);
        if (selectedIndex == 0 && dirty) {
            icon = game2.getNode(game2.infoPanel.screenAnims[selectedIndex + 8]);
        } else if (selectedIndex == 5) {
            icon = game2.getNode(game2.infoPanel.screenAnims[25]);
        } else if (selectedIndex == 6) {
            icon = game2.getNode(game2.infoPanel.screenAnims[7]);
        }
        // maxSpeed and defaultSpeed serve as the frame's width and height here and in the layouts
        // below; with no picture both are 0 and the side pictures are still placed around the
        // point x, y.
        left = icon != null ? icon.maxSpeed : 0;
        top = icon != null ? icon.defaultSpeed : 0;
        int x = (screenWidth - left) >> 1;
        // The bottom edge sits an eighth of the screen above the bottom: on a 208 screen a
        // 40-pixel picture gets y = 208 - 40 - 26 = 142.
        int y = screenHeight - top - (screenHeight >> 3);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1, x, y);
        }
        // Pictures [9] and [10] flank the centre one, the first ending at x and the second
        // starting at x + left, each centred vertically on it by half the height difference.
        icon = game2.getNode(game2.infoPanel.screenAnims[9]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    x - icon.maxSpeed, y + (top - icon.defaultSpeed >> 1));
        }
        icon = game2.getNode(game2.infoPanel.screenAnims[10]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    x + left, y + (top - icon.defaultSpeed >> 1));
        }
        // dirty adds picture [24] in the bottom-right corner and, for entry 0, switches the footer
        // case to 6.
        if (dirty) {
            icon = game2.getNode(game2.infoPanel.screenAnims[24]);
            if (icon != null) {
                drawFrame(g, icon, animFrame % icon.step + 1,
                        screenWidth - icon.maxSpeed, screenHeight - icon.defaultSpeed);
            }
            if (selectedIndex == 0) {
                character = menuItems.length - 1;
            }
        }
        icon = game2.getNode(game2.infoPanel.screenAnims[23]);
        // Each case from 0 to 7 draws picture [23] at the bottom-left in the same way; a value
        // outside 0..7 draws no footer.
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
        // The background picture [1] goes first at its configured place, so the page drawn next
        // lies on top of it.
        Tuning icon = game2.getNode(game2.infoPanel.screenAnims[1]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    game2.infoPanel.screenX[1], game2.infoPanel.screenY[1]);
        }
        drawMenuPage(g);
    }

    protected void drawAboutBox(Graphics g) {
        Tuning face = game2.getNode(game2.infoPanel.screenAnims[22]);
        if (face != null) {
            drawFrame(g, face, animFrame % face.step + 1,
                    game2.infoPanel.screenX[22], game2.infoPanel.screenY[22]);
        }
        setClipActive(g, false);
        // The heading box is 4 text heights plus 20 wide and 1.5 heights tall: with fontHeight 16
        // it is 84 by 24, centred and 30 pixels from the top, with a dark fill and two border
        // rectangles.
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
        // mode 9 switches the heading to the second literal; pageLines makes the same choice for
        // the body text.
        if (mode == 0x09) {
            aboutstr = "\u5173\u4e8e\u6211\u4eec";
        }
        drawOutlinedText(g, aboutstr, x + ((w - game2.measureText(aboutstr)) >> 1), y + ((h - fontHeight) >> 1), 0, 0xffffff);
        // The body is 220 wide and 10 text heights tall (160 for height 16), centred and then
        // moved 16 pixels down to clear the heading; drawPageLines draws from screen x 18 and 13
        // pixels below the body's top.
        w = 220;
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
        Tuning icon = game2.getNode(game2.infoPanel.screenAnims[24]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    screenWidth - icon.maxSpeed, screenHeight - icon.defaultSpeed);
        }
        // Each arrow blinks, drawn on even animFrame values, and appears only when text lies above
        // or below the page. One arrowImage serves both: the up clip, 6 rows above the body, shows
        // its rows 0 to 5, while the down clip starts at the body's bottom and the image is drawn
        // 5 rows higher, showing rows 5 to 10.
        if (canScrollUp() && (animFrame & 0x01) == 0) {
            g.setClip((screenWidth - 7) >> 1, y - 6, 7, 6);
            g.drawImage(arrowImage, (screenWidth - 7) >> 1,
                    y - 6, 0x14);
        }
        if (canScrollDown() && (animFrame & 0x01) == 0) {
            g.setClip((screenWidth - 7) >> 1, y + h, 7, 6);
            g.drawImage(arrowImage, (screenWidth - 7) >> 1,
                    y + h - 5, 0x14);
        }
    }

    /**
     * Slot screen for appState 7: a heading, one box per save slot with chosenSlot lit, and the
     * two corner pictures.
     */
    protected void drawReadProgress(Graphics g) {
        Tuning icon = game2.getNode(game2.infoPanel.screenAnims[22]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    game2.infoPanel.screenX[22], game2.infoPanel.screenY[22]);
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
        // Each slot box is 210 wide and 2 * (fontHeight + 2) + 16 tall, 52 for height 16; the
        // first y centres three boxes plus 12 pixels whatever defaultCount is, and each box is
        // followed by a 2-pixel gap.
        w = 210;
        h = ((fontHeight + 2) << 1) + 16;
        x = (screenWidth - w) >> 1;
        y = ((screenHeight - ((h * 3) + 12)) >> 1);
        // Loops over slots 0 to defaultCount inclusive, so saveSlots needs defaultCount + 1
        // entries; the slot at chosenSlot gets the lighter fill.
        for (int i = 0; i <= game2.defaultCount; i++) {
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
            // A name built by saveGame or loadSaveNames ends in a bracketed date, so the text from
            // the first '[' on goes on a second line, shifted half a text height left; a name
            // without '[' is one centred line.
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
        // The bottom corner pictures, [23] on the left and [24] on the right, are drawn last so
        // they overlap the boxes.
        Tuning icon2 = game2.getNode(game2.infoPanel.screenAnims[23]);
        if (icon2 != null) {
            drawFrame(g, icon2, animFrame % icon2.step + 1,
                    0, screenHeight - icon2.defaultSpeed);
        }
        Tuning icon3 = game2.getNode(game2.infoPanel.screenAnims[24]);
        if (icon3 != null) {
            drawFrame(g, icon3, animFrame % icon3.step + 1,
                    screenWidth - icon3.maxSpeed, screenHeight - icon3.defaultSpeed);
        }
    }

    /**
     * Sound settings for appState 10: heading, two option rows with messageRows lit, and the
     * corner pictures.
     */
    protected void drawSoundSettings(Graphics g) {
        Tuning face = game2.getNode(game2.infoPanel.screenAnims[22]);
        if (face != null) {
            drawFrame(g, face, animFrame % face.step + 1,
                    game2.infoPanel.screenX[22], game2.infoPanel.screenY[22]);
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
        // Two rows, 160 wide and two text heights tall, are centred as a pair with their 2-pixel
        // gap; messageRows picks the lighter fill and white text, the other row stays dark with
        // grey text.
        w = 160;
        h = fontHeight << 1;
        x = (screenWidth - w) >> 1;
        y = ((screenHeight - ((h * 2) + 2)) >> 1);
        setClipActive(g, false);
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
        Tuning icon = game2.getNode(game2.infoPanel.screenAnims[23]);
        if (icon != null) {
            drawFrame(g, icon, animFrame % icon.step + 1,
                    0, screenHeight - icon.defaultSpeed);
        }
        Tuning icon2 = game2.getNode(game2.infoPanel.screenAnims[24]);
        if (icon2 != null) {
            drawFrame(g, icon2, animFrame % icon2.step + 1,
                    screenWidth - icon2.maxSpeed, screenHeight - icon2.defaultSpeed);
        }
    }

    /**
     * Game screen for appState 1: black background, then one of the busy, battle, rotating, paused
     * or world views, then the dialogue window and any prompts on top.
     */
    protected void drawScreen(Graphics g) {
        setClipActive(g, false);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // While game2.busy only the progress bar and the centred statusText appear; 999 for both
        // coordinates asks drawBoldText to centre the text.
        if (game2.busy) {
            if (game2.roundScore < game2.maxSteps) {
                drawExpBar(g);
            }
            // The text fades in and out with roundTick: 0 to 1 and 9 upwards use the darkest
            // colours, 2 and 8 the next, 3 and 7 brighter ones and 4 to 6 the brightest, so a
            // count from 0 to 10 rises and falls.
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
            // A script, a dialogue, a running fade (cooldown away from baseCooldown) or a positive
            // accumulated value restarts the idle count at 0; otherwise tickCooldown raises
            // currentStep by one per frame up to maxTicks.
            if (game2.script != null || game2.dialogActive
                    || game2.cooldown != game2.baseCooldown || game2.accumulated > 0) {
                game2.currentStep = 0;
            } else {
                tickCooldown(g);
            }
            // Only one of the battle, rotating, paused and world branches runs, tested in that
            // order, so a battle hides the pause menu even when paused is also set.
            if (game2.battleActive) {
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
                        // The battle layers go from back to front: tiles, the other units, party
                        // cards, the colour buffer, the fade, effects, floating messages, side
                        // panels, the reward panel, soft keys and the revive prompt on top.
                        drawTiles(g);
                        drawUnitBars(g);
                        drawUnitCards(g);
                        drawColorBuffer(g);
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
                // The world view: sprites in their draw order, then, after maxTicks idle frames,
                // the item counts at the bottom-right and the icon at the top-left; the term
                // maxTicks - currentStep is 0 whenever that branch runs.
                paintSprites(g, true);
                if (game2.currentStep == game2.maxTicks) {
                    drawGemCount(g, screenWidth - 2,
                            (screenHeight - getBarHeight() - 2) + game2.maxTicks - game2.currentStep);
                    drawAnimatedIcon(g, 2, 2);
                }
                drawFloatTexts(g);
                drawTransition(g, -1);
            }

            // Drawn after each branch, so the dialogue window lies over the battle, menu or world
            // view.
            drawProgressBar(g);

            // The prompts come after the dialogue so they cover everything; both pass 2, which
            // drawPaymentPrompt inserts as 2 and halved as 1.
            if (game2.attacking) {
                drawPaymentPrompt(g, "\u662f\u5426\u8d2d\u4e70\u9ec4\u91d1\u98de\u9f99\u98de\u8d8a\u773c\u524d\u7684\u969c\u788d?", 2);
            }
            if (game2.bound) {
                drawPaymentPrompt(g, "\u662f\u5426\u7ed9\u5c0f\u59b9\u59b9\u4e70\u4e2a\u9664\u8349\u7cbe\u7075?", 2);
            }
            // With confirmPending, counter equal to actionMode picks the first dialog, which
            // inserts actionMode << 1 (6 for 3); otherwise the message inserts counter and
            // actionMode - counter, for example 1 and 2.
            if (game2.confirmPending) {
                if (game2.counter == game2.actionMode) {
                    drawConfirmDialog(g, "\u4ed8\u8d39\u6210\u529f,\u5df2\u4ed8\u8d39" + (game2.actionMode << 1) + "\u5143.", false);
                } else {
                    drawMessage(g, "\u77ed\u4fe1\u53d1\u9001\u6210\u529f"
                            + game2.counter + "\u6761,\u8fd8\u9700\u53d1\u9001" + (game2.actionMode - game2.counter) + "\u6761.\u8d44\u8d392\u5143/\u6761(\u4e0d\u542b\u901a\u8baf\u8d39).\u8bf7\u6309\u5de6\u8f6f\u952e\u7ee7\u7eed.");
                }
            }
            // While game2.dirty the dialog inserts counter + 1 and actionMode, for example 2 and 3
            // after one step.
            if (game2.dirty) {
                drawConfirmDialog(g, "\u8bf7\u7a0d\u5019,\u6b63\u5728\u53d1\u9001\u7b2c" + (game2.counter + 1) + "\u6761\u77ed\u4fe1,\u5171\u9700\u53d1\u9001" + game2.actionMode + "\u6761.", false);
            }
        }
    }

    public void drawPaymentPrompt(Graphics g, String header, int mode) {
        // The parameter mode hides the field of the same name; the text inserts it as given and
        // halved: mode 4 inserts 4 and 2.
        final String story = header + ",\u9700\u652f\u4ed8\u4fe1\u606f\u8d39" + mode + "\u5143,\u9700\u53d1\u9001" +
                (mode >> 1)
                + "\u6761\u77ed\u4fe1,\u8d44\u8d392\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u652f\u4ed8?\u5ba2\u670d\uff1a0000-0000000";
        String msg = story;
        // Once actionMode is above 1 the text reports progress instead: with mode 4 and counter 1
        // it inserts counter << 1 = 2, 4 - 2 = 2 and (4 >> 1) - 1 = 1.
        if (game2.actionMode > 1) {
            msg = header + "\u5df2\u7ecf\u652f\u4ed8" + (game2.counter << 1) + "\u5143,\u8fd8\u9700\u8981\u652f\u4ed8" + (mode - (game2.counter << 1)) +
                    "\u5143,\u9700\u53d1\u9001" + ((mode >> 1) - (game2.counter)) +
                    "\u6761\u77ed\u4fe1,\u8d44\u8d392\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u652f\u4ed8?\u5ba2\u670d\uff1a0000-0000000";
        }
        // drawOK true adds the two one-character answer labels at the bottom corners.
        drawConfirmDialog(g, msg, true);
    }

    /**
     * The same full-screen dialog with both answer labels; drawScreen uses it for the text shown
     * while counter is below actionMode.
     */
    public void drawMessage(Graphics g, String msg) {
        drawConfirmDialog(g, msg, true);
    }

	String messageText;
	int frames;
	public static final int MAX_TEXT_ROWS = 9;
	protected int tick;
	int selectIndex;
	Display display;
	String titleText;
	int rocker;
	int key3cnt;
	int key2cnt;
	int key8cnt;
	int lastrocker;
	int tipcm;
	int kpCode;
	int shopPage;
	protected boolean plbool_keyRepeated;
	protected boolean plbool_keyPressed;
	Font nFont;

	public void drawConfirmDialog(Graphics g, String texted, boolean drawOK) {
		// w and h are the whole screen, so x and y start at 0 and the dialog is a full-screen
		// panel with three border rectangles.
		int w = screenWidth, h = screenHeight;
		int x = (screenWidth - w) >> 1, y = (screenHeight - h) >> 1;
		setClipActive(g, false);
		g.setColor(0xA4884C);
		g.fillRect(x, y, w, h);
		g.setColor(0x946532);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.drawRect(x + 3, y + 3, w - 7, h - 7);
		g.setColor(0x000000);
		Vector tx = new Vector();
		String s = texted;
		int l;
		// Lines are wrapped to the width less two margins of 2 * fontHeight each, 176 - 64 = 112
		// pixels on a 176 screen with font 16; findFitIndex must return at least 1 for non-empty
		// text, or the loop does not advance.
		int margin = fontHeight << 1;
		while (s.length() > 0) {
			l = game2.findFitIndex(s, w - (margin << 1));
			tx.addElement(s.substring(0, l));
			s = s.substring(l);
		}
		setClipActive(g, false);
		g.setColor(0x000000);
		x = margin;
		// The block of lines is centred vertically, fontHeight + 2 apart: 4 lines of height 16
		// take 72 pixels and start at (208 - 72) >> 1 = 68.
		y = (h - tx.size() * (fontHeight + 2)) >> 1;
		for (int i = 0; i < tx.size(); i++) {
			g.drawString((String) tx.elementAt(i), x, y, 0x14);
			y += fontHeight + 2;
		}
		// x and y are set back to 0 for the labels; the left one sits 4 pixels in from the corner,
		// the right one fontHeight + 4 from the right edge, on one row a text height above the
		// bottom.
		if (drawOK) {
			x = (screenWidth - w) >> 1;
			y = (screenHeight - h) >> 1;
			g.drawString("是", x + 4, y + h - fontHeight - 4, 0x14);
			g.drawString("否", x + w - 4 - fontHeight, y + h - fontHeight - 4,
					0x14);
		}
	}

	/**
	 * Shown only while pendingFlag is 1; drawScreen calls it last among the battle layers, so it
	 * covers them, and it passes 2 as the amount.
	 */
	public void drawRevivePrompt(Graphics g) {
		if (game2.pendingFlag == 1) {// 复活功能价格
			drawPaymentPrompt(
					g,
					"是否花费2元全体复活?赠送1个宝石(用于换取神器),请记得存档.",
					2);
		}
	}

	public void drawFloatTexts(Graphics g) {
		Frame tx;
		Tuning t;
		// 还在滚动的飘浮信息
		for (int i = 0; i < game2.messages.size(); i++) {
			tx = (Frame) game2.messages.elementAt(i);
			// Each call ages every message by one: h counts down and x0 drifts one pixel to the
			// right.
			tx.h--;
			tx.x0++;
			// A message is removed once h reaches -2, and i is stepped back so the element that
			// slides into slot i is not skipped.
			if (tx.h <= -2) {
				game2.messages.removeElementAt(i);
				i--;
			} else {
				// q is a quarter of the starting height w; nothing is drawn until h drops below w.
				final int q = tx.w >> 2;
				if (tx.h < tx.w) {
					// o = (w - h) * 2 darkens both colours as the message ages, each channel
					// clamped at 0: with w 20 and h 10, o is 20 and white becomes 0xEBEBEB.
					int o = tx.w - tx.h << 1;
					int c1 = Math.max(((tx.color >> 16) & 0xFF) - o, 0) << 16
							| Math.max(((tx.color >> 8) & 0xFF) - o, 0) << 8
							| Math.max((tx.color & 0xFF) - o, 0);
					int c2 = 0xffffff;
					c2 = Math.max(((c2 >> 16) & 0xFF) - o, 0) << 16
							| Math.max(((c2 >> 8) & 0xFF) - o, 0) << 8
							| Math.max((c2 & 0xFF) - o, 0);
					// The four bands make a bounce. Above 3q, y0 rises by h - 3q; from 2q to 3q
					// that term is zero or negative, so it sinks; the lower two bands repeat this
					// at half strength around q. With w 20 (q 5): h 18 moves up 3, h 12 down 3, h
					// 8 up 1, h 3 down 1.
					if (tx.h > 3 * q) {// 爆炸
						tx.y0 -= tx.h - q * 3;
					} else if (tx.h > 2 * q) {// 抖动2
						tx.y0 -= tx.h - q * 3;
					} else if (tx.h > q) {// 抖动1
						tx.y0 -= tx.h - q >> 1;
					} else if (tx.h > 0) {// 抖动
						tx.y0 -= tx.h - q >> 1;
					}
					// x0 and y0 are world positions; subtracting centerX and centerY gives screen
					// positions, and the text goes 10 pixels lower.
					int w = (tx.x0 - game2.centerX);
					String s = tx.caption;
					// A caption with this two-character prefix gets the heads[49] icon in front,
					// centred on the text height, and the prefix is cut off so the rest starts
					// right after the icon.
					if (s.startsWith("金币")) {// 显示硬币动画
						t = game2.anims[game2.groupIndex[game2.infoPanel.heads[49]]];
						drawFrame(g, t, animFrame % t.step + 1, w, tx.y0
								- game2.centerY + 10 + (fontHeight - t.defaultSpeed >> 1));
						w += t.maxSpeed;
						s = s.substring(2);
					}
					// The faded white c2 is passed as the outline and the faded message colour c1
					// as the text colour.
					drawOutlinedText(g, s, w,
							tx.y0 - game2.centerY + 10, c2, c1);
				}
				game2.messages.setElementAt(tx, i);
			}
		}
	}

	public void drawFloatMessages(Graphics g) {
		Tuning t;
		Config m;
		// 飘浮信息
		for (int i = 0; i < game2.messageQueue.size(); i++) {
			m = (Config) game2.messageQueue.elementAt(i);
			// A message waits while initialSize is at or above bufferSize and shows once it drops
			// below; o = (bufferSize - initialSize) * 4 then fades it by 4 per frame, 20 after
			// five frames.
			if (m.initialSize < m.bufferSize) {// 显示
				int o = m.bufferSize - m.initialSize << 2;
				int c1 = Math.max(((m.mask >> 16) & 0xFF) - o, 0) << 16
						| Math.max(((m.mask >> 8) & 0xFF) - o, 0) << 8
						| Math.max((m.mask & 0xFF) - o, 0);
				int c2 = 0xffffff;
				c2 = Math.max(((c2 >> 16) & 0xFF) - o, 0) << 16
						| Math.max(((c2 >> 8) & 0xFF) - o, 0) << 8
						| Math.max((c2 & 0xFF) - o, 0);
				String s = m.title;
				int w = m.low;
				// If the text holds game2.criticalText, that part becomes the heads[69] icon,
				// centred in the width the text would take, and the rest, both sides joined, is
				// drawn after the icon in the bold nFont; font is set back afterwards.
				int l = s.indexOf(game2.criticalText);
				if (l >= 0) {
					t = game2.anims[game2.groupIndex[game2.infoPanel.heads[69]]];
					w += (game2.measureText(game2.criticalText) - t.maxSpeed) >> 1;
					drawFrame(g, t, game2.pending%t.step+1, w,
							m.high + ((fontHeight - t.defaultSpeed) >> 1));
					s = s.substring(0, l) + s.substring(l+game2.criticalText.length());
					w += t.maxSpeed;
					g.setFont(nFont);
					drawOutlinedText(g, s, w, m.high, c2, c1);
					g.setFont(font);
				}else{
					drawOutlinedText(g, s, w, m.high, c2, c1);
				}
			}
			// Messages with zero equal to 0 rise one pixel per frame; the others keep their
			// height.
			if (m.zero == 0) {// 上升
				m.high--;
			}
			// 总长度
			m.initialSize--;
			// initialSize counts the whole life down; at 0 the message goes and i is stepped back
			// so the next one is not skipped.
			if (m.initialSize <= 0) {
				game2.messageQueue.removeElementAt(i);
				i--;
			} else {
				game2.messageQueue.setElementAt(m, i);
			}
		}
	}

	public void drawHeader(Graphics g) {
		// Below 10 on pending the fade is type 1, which darkens as cooldown grows; from 10 on it
		// is type 0, which lightens; both raise cooldown towards baseCooldown as they draw.
		if (game2.pending < 10) {
			drawTransition(g, 1);
		} else {
			drawTransition(g, 0);
		}
		// 经验条
		drawExpBar(g);
	}

	public void drawExpBar(Graphics g) {
		int w, h, x, y;
		Tuning t = game2.anims[game2.groupIndex[game2.infoPanel.heads[68]]];
		// A 180 by 22 bar centred on 62 percent of the height: on a 208 screen 208 * 62 / 100 =
		// 128, so its top is 117.
		w = 180;
		h = 22;
		x = (screenWidth - w) >> 1;
		y = (screenHeight * 62 / 100) - (h >> 1);
		setClipActive(g, false);
		g.setColor(0x444848);
		g.fillRect(x, y, w, h);
		g.setColor(0x606060);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(0x606060);
		// The fill is roundScore / maxSteps of the 178 inner pixels, 89 for 45 of 90; maxSteps
		// must not be 0. drawScreen calls this only while roundScore is below maxSteps.
		g.fillRect(x + 1, y + 1, (game2.roundScore * (w - 2)) / game2.maxSteps, h - 2);
		// The heads[68] icon goes at the screen's top-left corner, not on the bar; the name is
		// centred 4 pixels below the bar.
		drawFrame(g, t, animFrame % t.step + 1, 0, 0);
		drawOutlinedText(g, game2.infoPanel.name, (screenWidth - game2.measureText(game2.infoPanel.name)) >> 1, y
				+ h + 4, 0, 0xFFFFFF);
	}

	public void drawListMenu(Graphics g) {
		int st = game2.entry;
		Tuning t = game2.anims[game2.groupIndex[game2.infoPanel.heads[3]]],
				t2 = game2.anims[game2.groupIndex[game2.infoPanel.heads[2]]],
				t3 = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]],
				t4 = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
		// Both scroll arrow frames are required; without either, the list is not drawn.
		if (t3 == null || t4 == null)
			return;
		String[] sts = game2.descriptions;
		int len = sts.length;
		// The column is centred on the width of the normal entry frame and starts 50 pixels from
		// the top; wt, the screen width less 20, places the arrows.
		int w = screenWidth - t.maxSpeed >> 1, wt;
		int h = 50, ht;
		// 禁选区域
		wt = screenWidth - 20;
		ht = screenHeight - 20;
		// 选项数目,1~8
		int avaliable = 8, ii = 0;
		// Up to 8 entries show. The window starts half a page above the selection and is pulled
		// back to end at the last entry: with 12 entries and entry 10, ii = 6 and tt = 14, so ii
		// becomes 4 and rows 4 to 11 show. The down arrow appears when entries follow the window,
		// the up arrow when ii is above 0.
		avaliable = Math.min(avaliable, len);
		ii = Math.max(0, game2.entry - (avaliable >> 1));
		int tt = ii + avaliable;
		if (tt >= len) {// 按钮可用性判断
			ii -= (tt - len);
		} else {// 下禁选区域
			drawFrame(g, t4, game2.idleTicks % t4.step + 1, w + wt
					- t4.maxSpeed, h + avaliable * (t.defaultSpeed + 1));
		}
		if (ii <= 0) {
			ii = 0;
		} else {// 上禁选区域
			drawFrame(g, t3, game2.idleTicks % t3.step + 1, w + wt
					- t4.maxSpeed, h - t3.defaultSpeed);
		}
		int i;
		// The selected entry uses the highlighted frame and white text, the others the normal
		// frame and grey text; each row steps down by the height of the frame drawn for it.
		for (i = 0; i < avaliable; i++) {
			Tuning tt2 = t;
			if (ii + i == st) {
				tt2 = t2;
			}
			drawFrame(g, tt2, game2.idleTicks%tt2.step+1, w, h + i
					* tt2.defaultSpeed);
			int color = 0xA6A6A6, colorO = 0;
			if (ii + i == st) {
				color = 0xFFFFFF;
			}
			drawOutlinedText(g, sts[ii + i], w
					+ (t.maxSpeed - game2.measureText(sts[ii + i]) >> 1), h + i
					* tt2.defaultSpeed + (t.defaultSpeed - fontHeight >> 1), colorO, color);
		}
	}

	/**
	 * Tiles heads[1] across the screen from the top-left; the frame needs a positive width and
	 * height, or the loops do not advance.
	 */
	public void drawBackgroundTiles(Graphics g) {
		Tuning t = game2.anims[game2.groupIndex[game2.infoPanel.heads[1]]];
		if (t != null) {
			for (int x = 0; x < screenWidth; x += t.maxSpeed) {
				for (int y = 0; y < screenHeight; y += t.defaultSpeed) {
					drawFrame(g, t, game2.idleTicks % t.step + 1, x, y);
				}
			}
		}
	}

	/**
	 * All eight panels run for every menu state from 2 to 29. Each one slides in while its own
	 * states are active, slides out otherwise and returns early once fully off screen, so a panel
	 * keeps drawing for a few frames after its state ends.
	 */
	public void drawMenuByState(Graphics g) {
		switch (game2.menuState) {
		case 2:// 标签菜单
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
			drawTabMenu(g);// 绘画标签菜单
			drawCharacterPanel(g);
			drawEquipPanel(g);
			drawItemPanel(g);
			drawArchiveMenu(g);
			paintShop(g);
			drawJobPanel(g);
			drawRefinePanel(g);
			break;
		default:
			break;
		}
	}

	public void drawTabMenu(Graphics g) {
		int sel = game2.optionCursor;
		int w, h;
		Tuning t = game2.anims[game2.groupIndex[game2.infoPanel.heads[3]]],
				t2 = game2.anims[game2.groupIndex[game2.infoPanel.heads[2]]];
		// nop = maxOption + 1 rows, each labelled from names, so maxOption has to stay below 7.
		final int nop = game2.maxOption + 1;
		String[] names = { "商城", "装备", "物品", "存档", "状态", "转职", "炼制" };
		// Panels move a quarter of the screen width per frame, at least 1: 44 on a 176 screen.
		final int delta = Math.max(1, screenWidth >> 2);

		// In state 2 the column slides in from the left to its centred x and is clamped there:
		// with width 176 and an 80-wide frame the target is 48, so -80 becomes -36, then 8, then
		// 52, which is clamped to 48 in that call. In other states it slides left and stops
		// drawing at minus its width.
		if (game2.menuState == 2) {
			if ((w = screenWidth - t.maxSpeed >> 1) > game2.tabMenuX) {// 从左端出现
				game2.tabMenuX += delta;
			}
			if (game2.tabMenuX > w) {
				game2.tabMenuX = w;
			}
		} else {
			if (game2.tabMenuX <= -t.maxSpeed) {
				return;
			}
			// 从中央消失
			game2.tabMenuX -= delta;
		}
		// uh is the gap between rows, a quarter of the height beyond 208 shared by the rows and at
		// least 1: height 320 with 7 rows gives (112 >> 2) / 7 = 4; the stack is then centred
		// vertically.
		final int uh = Math.max(1, (screenHeight - 208 >> 2) / nop);
		w = game2.tabMenuX;
		h = screenHeight - (t.defaultSpeed + uh) * nop >> 1;
		// 画相应位置

		for (int i = 0; i < nop; i++) {
			Tuning tt2 = t;
			if (i == sel) {
				tt2 = t2;
			}
			drawFrame(g, tt2, game2.idleTicks % tt2.step + 1, w, h + i
					* (tt2.defaultSpeed + uh));
			int color = 0xA6A6A6, colorO = 0;
			if (i == sel) {
				color = 0xFFFFFF;
			}
			drawOutlinedText(g, names[i], w
					+ (t.maxSpeed - game2.measureText(names[i]) >> 1), h + i
					* (tt2.defaultSpeed + uh) + (t.defaultSpeed - fontHeight >> 1), colorO, color);
		}
	}

	public void drawCharacterPanel(Graphics g) {
		int w = 176, h = 208;
		// The layout is made for a 176 by 208 screen; w2 and h2 are the margins a larger screen
		// leaves on each side, and the panel is 170 wide and 190 tall plus one margin.
		int w2 = Math.max(0, screenWidth - w >> 1), h2 = Math.max(0, screenHeight - h >> 1);
		w = w2 + 170;
		h = h2 + 190;
		final int delta = Math.max(1, screenWidth >> 2);
		// State 3 slides the panel in as drawTabMenu does; any other state slides it out until it
		// is off screen by its full width.
		if (game2.menuState == 3) {
			// w2 is reused as the slide-in target x, and statusPanelX approaches it by delta.
			if (game2.statusPanelX < (w2 = screenWidth - w >> 1)) {// 从左端出现
				game2.statusPanelX += delta;
			}
			if (game2.statusPanelX > w2) {
				game2.statusPanelX = w2;
			}
		} else {
			if (game2.statusPanelX <= -w) {
				return;
			}
			// 从中央消失
			game2.statusPanelX -= delta;
		}
		w2 = game2.statusPanelX;
		int h22 = screenHeight - h >> 1, tx, ty;
		// The member shown is the unit at cursorIndex; a missing unit, profession or portrait id
		// returns before anything is drawn.
		int id = game2.getValueAt(game2.cursorIndex);
		GameState ab = game2.findUnit(id);
		if (id < 0 || ab == null)
			return;
		id = ab.stage;
		Table ca = game2.findProfession(id);
		if (id < 0 || ca == null)
			return;
		if (ab.width2 < 0)
			return;
		Tuning t = game2.anims[game2.groupIndex[ab.width2]];
		final int tw = t != null ? t.defaultSpeed : 0;
		// The top box is as tall as the portrait plus half the vertical margin; on a 208 screen h2
		// is 0 and the box matches the portrait.
		final int ph = tw + (h2 >> 1);
		setClipActive(g, false);
		g.setColor(0xC0BCAC);
		g.fillRect(w2, h22, w, ph);
		g.setColor(0x110B09);
		g.drawRect(w2, h22, w - 1, ph - 1);
		g.setColor(0x948C80);
		g.drawRect(w2 + 1, h22 + 1, w - 3, ph - 3);
		g.drawRect(w2 + 3, h22 + 3, w - 7, ph - 7);
		// 角色图标
		if (t != null) {
			drawFrame(g, t, game2.idleTicks % t.step + 1, w2 + 3, h22 + 3);
		}
		// 名字背景
		tx = w2 + 3;
		// The name strip is the box's last text line, 3 pixels above its bottom edge, with the
		// name 15 pixels in from the panel's left.
		ty = h22 - 3 + ph - fontHeight;
		g.setColor(0x948C80);
		setClipActive(g, false);
		g.fillRect(tx, ty, w - 7, fontHeight);
		// 显示名字
		tx += 12;
		drawOutlinedText(g, ab.label, tx, ty, 0, 0xFFFFFF);
		// 星级
		Tuning t2 = game2.anims[game2.groupIndex[game2.infoPanel.heads[34]]];
		// The level icon starts at 38 percent of the width; tx moves past the level number so the
		// profession name follows it, and stays at the name's x when the icon is missing.
		if (t2 != null) {
			int sx = w2 + w * 38 / 100;
			drawFrame(g, t2, game2.idleTicks % t2.step + 1, sx,
					ty + (fontHeight - t2.defaultSpeed >> 1));
			sx += 2 + t2.maxSpeed;
			tx = sx + drawNumberWithIcon(g, null, sx,
					ty + (fontHeight - getBarHeight() >> 1),
					game2.mapData.stats[game2.cursorIndex][13], 0);
		}
		// 显示职业
		setClipActive(g, false);
		g.setColor(0x000000);
		g.drawString(ca.name, tx + 4, ty, 20);
		// 显示经验加成
		g.setColor(0x606060);
		// The extraTurns line is centred in the space right of the portrait, one text line above
		// the name strip.
		String s = "经验倍数x" + game2.extraTurns;
		g.drawString(s, w2 + 3 + tw
				+ (w - tw - game2.measureText(s) >> 1),
				ty - fontHeight - 2, 20);
		Tuning t3 = game2.anims[game2.groupIndex[game2.infoPanel.heads[47]]];
		if (t3 == null)
			return;
		Tuning t4 = game2.anims[game2.groupIndex[game2.infoPanel.heads[48]]];
		if (t4 == null)
			return;
		// 左右翻箭头
		if (game2.cursorIndex > 0) {
			// The arrow frames, halfway down the box, appear only when a member exists before or
			// after cursorIndex.
			drawFrame(g, t3, game2.idleTicks % t3.step + 1, w2, h22
					+ (ph >> 1));
		}
		if (game2.cursorIndex < (game2.partySize() - 1)) {
			drawFrame(g, t4, game2.idleTicks % t4.step + 1, w2 + w - t4.maxSpeed, h22
					+ (ph >> 1));
		}
		Tuning t5 = game2.anims[game2.groupIndex[game2.infoPanel.heads[31]]];
		if (t5 == null)
			return;
		Tuning t6 = game2.anims[game2.groupIndex[game2.infoPanel.heads[32]]];
		if (t6 == null)
			return;
		// The stats box is two digit rows plus 14 tall; oo3, the width of the second icon, is the
		// column where numbers start, so the first icon is right-aligned to that column.
		final int oo2 = (getBarHeight() << 1) + 14, oo3 = t6.maxSpeed;
		// 属性框位于角色框下方
		h22 += ph;
		setClipActive(g, false);
		g.setColor(0xC0BCAC);
		g.fillRect(w2, h22, w, oo2);
		g.setColor(0x110B09);
		g.drawRect(w2, h22, w - 1, oo2 - 1);
		g.setColor(0x948C80);
		g.drawRect(w2 + 1, h22 + 1, w - 3, oo2 - 3);
		g.drawRect(w2 + 3, h22 + 3, w - 7, oo2 - 7);
		// Each row is the taller of the digit height and the first icon, plus 2; row one shows
		// stats[..][0], drawBadge's separator and maxStats[..][0], row two the same for index 1.
		int rh = Math.max(getBarHeight(), t5.defaultSpeed) + 2;
		drawFrame(g, t5, game2.idleTicks % t5.step + 1, w2 + 5 + oo3
				- t5.maxSpeed, h22 + 5 + rh - t5.defaultSpeed);
		tx = w2 + 5 + oo3;
		int n = drawNumberWithIcon(g, null, tx, h22 + 5 + rh - getBarHeight(),
				game2.mapData.stats[game2.cursorIndex][0], 0);
		n += drawBadge(g, tx + n, h22 + 5 + rh - getBarHeight());
		drawNumberWithIcon(g, null, tx + n, h22 + 5 + rh - getBarHeight(),
				game2.mapData.maxStats[game2.cursorIndex][0], 0);

		rh += rh;
		drawFrame(g, t6, game2.idleTicks % t6.step + 1, w2 + 5, h22 + 5 + rh
				- t6.defaultSpeed);
		n = drawNumberWithIcon(g, null, tx, h22 + 5 + rh - getBarHeight(),
				game2.mapData.stats[game2.cursorIndex][1], 0);
		n += drawBadge(g, tx + n, h22 + 5 + rh - getBarHeight());
		drawNumberWithIcon(g, null, tx + n, h22 + 5 + rh - getBarHeight(),
				game2.mapData.maxStats[game2.cursorIndex][1], 0);
		// 等级经验
		t2 = game2.anims[game2.groupIndex[game2.infoPanel.heads[33]]];
		if (t2 != null) {
			// The level block sits at the box's right edge, six digit heights plus the icon width
			// wide. The bar beneath fills k * (lw - 2) / expTable[level - 1]: with lw 60, k 150
			// and 300 needed that is 29 pixels. The level in stats[..][13] must be at least 1.
			int lw = getCellHeight() * 6 + t2.maxSpeed + 1;
			int lx = w2 + w - lw - 5;
			int lh = Math.max(getBarHeight(), t2.defaultSpeed);
			drawFrame(g, t2, game2.idleTicks % t2.step + 1, lx, h22 + 5 + lh
					- t2.defaultSpeed);
			int k = game2.mapData.maxStats[game2.cursorIndex][14];
			drawNumberWithIcon(g, null, lx + t2.maxSpeed + 2,
					h22 + 7 + lh - getBarHeight(), k, 0);
			// 等级经验条
			setClipActive(g, false);
			g.setColor(0x000000);
			g.fillRect(lx, h22 + 9 + lh, lw, 6);
			g.setColor(0x00980B);
			g.fillRect(lx + 1, h22 + 10 + lh,
					k * (lw - 2) / game2.mapData.expTable[game2.mapData.stats[game2.cursorIndex][13] - 1],
					4);
		}
		// drawItemRow fills the rest of the panel height with the ten stat values, without a
		// comparison item; the title label goes at the top.
		drawItemRow(g, w2, h22 + oo2, w, h - ph - oo2, null);
		drawCenteredIconLabel(g, w2, 5, w, "状态");
	}

	int colorLight;


	/**
	 * Draws five row bars with ten stat icons and values, two per row; when item is given, each
	 * value is followed by the signed change that equipping it would make.
	 */
	public void drawItemRow(Graphics g, int x, int y, int w, int h,
			Options item) {
		// shrink the height to a multiple of 16
		int dy = (h >> 4);
		// Cuts h down to a multiple of 16: 90 becomes 80, so dy = 5. The 16 parts make one dy of
		// top margin and five rows of 3 dy, each a 2 dy bar and a dy gap.
		while (h - (dy << 4) != 0) {
			h--;
			dy = h >> 4;
		}
		int dy2 = (dy << 1);

		this.setClipActive(g, false);

		g.setColor(0x444848);
		g.fillRect(x, y, w, h);

		// draw rows
		g.setColor(0x606060);
		for (int i = 0; i < 5; i++) {
			g.fillRect(x + 4, y + dy + i * dy * 3, w - 8, dy2);
		}

		// draw the stats, two per row
		for (int i = 0; i < 10; i++) {
			Tuning item2 = game2.anims[game2.groupIndex[game2.infoPanel.heads[35 + i]]];
			int itemX = x + 4;
			// itemY is the bottom of bar i / 2, so the icon sits on its lower edge; odd i goes in
			// the right half. Stat indexes run 2 to 9, then 11 and 12, skipping 10.
			int itemY = y + dy * 3 * (i >> 1) + dy + (dy << 1);
			if (i % 2 == 1) {
				itemX = x + (w >> 1);
			}
			this.drawFrame(g, item2, game2.idleTicks % item2.step + 1, itemX,
					itemY - item2.defaultSpeed);

			int j;
			if (i < 8) {
				j = 2 + i;
			} else {// skip stat 10
				j = 2 + i + 1;
			}
			int value = game2.mapData.maxStats[game2.cursorIndex][j];
			this.setClipActive(g, false);
			g.setColor(0xFFFFFF);
			String sVal = "" + value;
			// Stats 11 and 12 are kept in tenths: 257 shows as 25.7%, and values over 1000 are
			// capped at 100.0%.
			if (j == 11 || j == 12) {// to display .1%
				if (value > 1000)
					value = 1000;
				sVal = (value / 10) + "." + (value % 10) + "%";
			}
			int textY = itemY - item2.defaultSpeed
					+ ((item2.defaultSpeed - fontHeight) >> 1);
			g.drawString(sVal, itemX + item2.maxSpeed, textY, 0x14);

			// The comparison evaluates the item's formula for stat j and subtracts what the
			// member's current slots give; setStage is called with the member's stage before the
			// formulas run.
			if (item != null) {// show the difference the compared item makes
				GameState m = game2.findUnit(game2.mapData.unitIds[game2.cursorIndex]);
				game2.setStage(m.stage);
				int lvl = game2.cursorIndex;
				int oldVal = game2.mapData.stats[lvl][13];

				String val = game2.expandStatText(item.first, j);
				val = game2.replaceTokens(val, game2.cursorIndex);
				int newVal = game2.evaluateFormula(val);
				// subtract what is equipped in the slots the item replaces
				String sDiff = "";
				int diff = 0;
				Options weap = null;
				// Sums what the item would replace. A level 1 item first counts lane 0 when that
				// holds a level 7 item, then falls through to count its own lane 1; levels 0 and 2
				// to 6 count lanes[level]; a level 7 item counts lanes 0 and 1.
				switch (item.level) {
				case 1:
					weap = game2.findItemById(m.lanes[0]);
					if (weap != null && weap.level == 7) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokens(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					} // fall through
				case 4:
				case 5:
				case 6:
				case 0:
				case 2:
				case 3:
					weap = game2.findItemById(m.lanes[item.level]);
					if (weap != null) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokens(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					}
					break;
				case 7:// both slots 0 and 1 are summed
					weap = game2.findItemById(m.lanes[0]);
					if (weap != null) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokens(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					}
					weap = game2.findItemById(m.lanes[1]);
					if (weap != null) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokens(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					}
					break;
				}

				// diff becomes the net change: 12 against 9 equipped shows +3 in green; a loss
				// shows red with its own minus sign; no change leaves sDiff empty. Stats 11 and 12
				// again show tenths, so -15 becomes -1.5%.
				diff = newVal - diff;
				if (diff != 0) {
					sDiff = "" + diff;
					if (j == 11 || j == 12) {// to display .1%
						int absDiff = Math.abs(diff);
						sDiff = (diff < 0 ? "-" : "") + (absDiff / 10) + "."
								+ (absDiff % 10) + "%";
					}
				}
				if (sDiff.length() > 0 && sDiff.charAt(0) != '-') {
					sDiff = "+" + sDiff;
				}
				// set color
				if (diff > 0)
					g.setColor(0x00FF00);
				else if (diff < 0) {
					g.setColor(0xFF0000);
				}
				g.drawString(sDiff,
						itemX + item2.maxSpeed + game2.measureText(sVal),
						textY, 0x14);
			}
		}
	}

	public void drawItemPage(Graphics g, int optType, int loSel, int x, int y,
			int w, int h) {
		// The list column is 6 text heights wide and each row fontHeight + 8 tall; without
		// overflow h / lineHeight rows fit.
		int w2 = (fontHeight << 2) + (fontHeight << 1);
		int lineHeight = fontHeight + 8;
		int itemsPerPage = h / lineHeight - 0;

		Tuning up = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
		Tuning dn = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
		if (up == null || dn == null)
			return;
		// find only owned equip.
		int ownedIds[] = game2.findIdsByKind(optType);

		// When the list overflows, the arrows take space from the rows. For example, h = 100,
		// lineHeight = 20 and arrows 10 high give 80 / 20 = 4 rows.
		if (ownedIds.length > itemsPerPage) {
			itemsPerPage = (h - up.defaultSpeed - dn.defaultSpeed) / lineHeight;
		}

		// decides start of the visible items.
		int i = Math.max(0, loSel - (itemsPerPage >> 1));
		// The window runs from i to j, centred on loSel and pulled back to end at the last id: 10
		// ids, 4 rows and loSel 8 give i = 6, j = 10. The down arrow goes below the last row, the
		// up arrow at the top y, and the rows move down by the arrow height when the list
		// overflows.
		int j = i + itemsPerPage;

		// check bounds
		if (j >= ownedIds.length) {
			i -= j - ownedIds.length;
			j = ownedIds.length;
		} else {// not the last, draw down arrow
			drawFrame(g, dn, (game2.idleTicks % dn.step) + 1, x + 10, y
					+ itemsPerPage * lineHeight + up.defaultSpeed);
		}
		if (i <= 0) {
			i = 0;
		} else {
			drawFrame(g, up, (game2.idleTicks % up.step) + 1, x + 10, y);
		}

		if (ownedIds.length > itemsPerPage) {
			y += up.defaultSpeed;
		}// adjust y if draw up arrow

		// draw frame
		setClipActive(g, false);
		g.setColor(0x848078);
		// The background covers only the rows shown; the selected row gets the pulsing colour
		// under its frame.
		g.fillRect(x, y, w2, (j - i) * lineHeight);
		for (int k = i, n = 0; k < j; ++k, ++n) {
			if (k == loSel) {// draw the selectbar
				g.setColor(pulseColor());
				g.fillRect(x, y + n * lineHeight, w2, lineHeight);
			}
			// draw the item frame
			g.setColor(0x110B09);
			g.drawRect(x, y + n * lineHeight, w2 - 1, lineHeight - 1);
			g.setColor(0x686058);
			g.drawRect(x + 1, y + n * lineHeight + 1, w2 - 3, lineHeight - 3);
			g.drawRect(x + 3, y + n * lineHeight + 3, w2 - 7, lineHeight - 7);
			g.setColor(0x000000);
			g.drawString(game2.findItemById(ownedIds[k]).second, x + 5, y + n
					* lineHeight + 5, 20);
		}
		// The right-hand box shows the selected item's name field; loSel must index ownedIds
		// whenever the list is not empty.
		if (ownedIds.length > 0) {
			// display name of the selected equip on the right
			drawTextBoxSimple(g, game2.findItemById(ownedIds[loSel]).name, x
					+ w2 + 2, y, w - 4 - w2, true);
		}

	}

	/**
	 * Centred lines in a box whose height follows the text.
	 */
	public int drawTextBox(Graphics g, String text, int x, int y, int w) {
		return drawTextBoxFull(g, text, x, y, w, 0, 0);
	}

	/**
	 * Display the text left aligned in a box of dynamic height.
	 */
	public int drawTextBoxSimple(Graphics g, String text, int x, int y, int w,
			boolean dynH) {
		// Passes h 0, so the height follows the text, and talk 1 for left-aligned lines.
		return drawTextBoxFull(g, text, x, y, w, 0, 1);
	}

	/**
	 * Generic draw a text box with the given text.
	 * 
	 * @param h
	 *            0 if want use dynamic height.
	 * @param talk
	 *            0 to center each line, else lines are left aligned.
	 * @return the height of the box, 0 if nothing was drawn.
	 */
	public int drawTextBoxFull(Graphics g, String text, int x, int y, int w,
			int h, int talk) {

		if (text == null || text.length() == 0)
			return 0;

		Vector vLines = new Vector();
		int boxColor = 0x9098AC;
		while (text.length() > 0) {
			// Lines are cut to fit w - 20, 8 pixels tighter than the 12 pixels of padding the
			// drawing uses; findFitIndex must return at least 1 here too.
			int adv = game2.findFitIndex(text, w - 20);
			vLines.addElement(text.substring(0, adv));
			text = text.substring(adv);
		}
		int textHeight = h;
		if (textHeight == 0) {
			// Dynamic height is the lines at fontHeight + 1 each plus 6 above and 6 below: three
			// lines of height 16 give 63. A fixed h is used as given and does not clip the text.
			textHeight = vLines.size() * (fontHeight + 1) + 6 + 6;
		}

		// draw the box frame
		setClipActive(g, false);
		g.setColor(boxColor);
		g.fillRect(x, y, w, textHeight);
		g.setColor(0x110B09);
		g.drawRect(x, y, w - 1, textHeight - 1);
		g.setColor(0x707C90);
		g.drawRect(x + 1, y + 1, w - 3, textHeight - 3);
		g.drawRect(x + 3, y + 3, w - 7, textHeight - 7);

		g.setColor(0x000000);
		x += 6;
		y += 6;
		for (int i7 = 0; i7 < vLines.size(); i7++) {
			String ln = (String) vLines.elementAt(i7);
			int xx = x;
			if (talk == 0) {
				// talk 0 centres each line in the inner width w - 12; any other value keeps it at
				// the left padding.
				xx = x + ((w - 12 - game2.measureText(ln)) >> 1);
			}
			g.drawString(ln, xx, y, 0x14);
			y += fontHeight + 1;
		}
		// Returns the box height, which callers add to their y to place the next item below it.
		return textHeight;
	}

	public void drawWrappedText(Graphics g, String s, int x, int y, int w) {
		// Counts characters, not pixels: CPL = w / fontHeight fits glyphs about as wide as they
		// are tall, 10 per line for w 160 and font 16. A newline within reach ends the line early
		// and is skipped; w must be at least fontHeight, since with CPL 0 the position does not
		// move.
		int CPL = w / fontHeight, sp = 0;// Chars Per Line.
		while (sp < s.length()) {
			int ep = 0;
			boolean cr = true;
			if ((ep = s.indexOf("\n", sp)) == -1 || ep > sp + CPL) {
				ep = sp + CPL;
				cr = false;
			}
			ep = Math.min(ep, s.length());
			g.drawString(s.substring(sp, ep), x, y, 0x14);
			sp = ep + (cr ? 1 : 0);
			y += fontHeight;
		}
	}

	// draws the equipment panel of the selected party member.
	public void drawEquipPanel(Graphics g) {
		// number of the equipments
		int rows = game2.maxSub + 1;
		// px and py are the margins beyond the 176 by 208 layout; the panel spans bx2 = px + 170,
		// and its rows are fontHeight + 6 tall when heads[8] exists, else fontHeight.
		int px = Math.max(0, screenWidth - 176 >> 1);
		int py = Math.max(0, screenHeight - 208 >> 1);
		int pw = 170;
		int ph = fontHeight * rows;
		int hhh = fontHeight + 6; // each equip item cell's height

		Tuning bar = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];
		if (bar != null) {
			ph = hhh * rows;
		}

		int bx2 = px + pw;
		int by2 = py + ph;

		int cc = screenWidth >> 2;

		// slide the panel in while one of these menus is open, else out.
		if (game2.menuState == 4
				|| game2.menuState == 14
				|| game2.menuState == 15
				|| game2.menuState == 9
				|| game2.menuState == 22
				|| game2.menuState == 24) {
			// The target x centres the panel; it moves a quarter screen width per frame and is
			// clamped on arrival, then slides out the same way once the state changes.
			int targetX = (screenWidth - bx2) >> 1;
			if (game2.equipPanelX < targetX) {
				game2.equipPanelX += Math.max(1, cc);
			}
			if (game2.equipPanelX > targetX)
				game2.equipPanelX = targetX;
		} else {
			if (game2.equipPanelX <= -bx2)
				return;
			game2.equipPanelX -= Math.max(1, cc);
		}

		// the top slot of the equip panel.
		int SLOTW = (bx2 >> 1) - 2;
		int SLOTH = 28;
		int xx2 = game2.equipPanelX; // left position of the panel.
		// The member box, half the panel width less 2, is centred at the top, 33 pixels down; the
		// equipment rows start just under it at yy + 4 = 62.
		int yy = 30 + SLOTH;
		drawSlotBox(g, xx2 + ((bx2 - SLOTW) >> 1), yy - SLOTH + 3, SLOTW, SLOTH);
		// draw arrows beside the panel's top slot
		Tuning leftArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[47]]];
		if (leftArrow == null)
			return;
		Tuning rightArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[48]]];
		if (rightArrow == null)
			return;
		// The arrow frames sit left and right of the member box, only where a member exists before
		// or after cursorIndex.
		if (game2.cursorIndex > 0)// not leftmost
			drawFrame(g, leftArrow, (game2.idleTicks % leftArrow.step) + 1, xx2
					+ ((bx2 - SLOTW) >> 1) - leftArrow.maxSpeed, yy - SLOTH + 3
					+ ((SLOTH - leftArrow.defaultSpeed) >> 1));
		if (game2.cursorIndex < (game2.partySize() - 1))// not the last one
			drawFrame(
					g,
					rightArrow,
					(game2.idleTicks % rightArrow.step) + 1,
					xx2 + ((bx2 - SLOTW) >> 1) + SLOTW,
					yy - SLOTH + 3 + ((SLOTH - rightArrow.defaultSpeed) >> 1));

		setClipActive(g, false);
		// draw cells
		for (int i = 0; i < rows; i++) {
			int cx = xx2;
			int cy = yy + 4 + hhh * i;
			// The row under subCursor pulses while the rows have focus (state 4) and is a steady
			// lighter grey while a sub-menu or item list is open.
			if (game2.subCursor == i) {
				if (game2.menuState == 4) {
					g.setColor(pulseColor());
				} else {
					g.setColor(0x707474);
				}
			} else {
				g.setColor(0x444848);
			}
			g.fillRect(cx, cy, bx2, hhh);
			// draw cell frames
			g.setColor(0x110B09);
			g.drawRect(cx, cy, bx2 - 1, hhh - 1);

			g.setColor(0x606060);
			g.drawRect(cx + 2, cy + 2, bx2 - 5, hhh - 5);
		}

		// names of the equipped items
		int stateId = game2.getValueAt(game2.cursorIndex);
		// Names come from the member at cursorIndex: lanes[i] holds the item id for row i, and an
		// empty lane shows the literal instead.
		GameState m = game2.findUnit(stateId);
		for (int i = 0; i < rows; i++) {
			int model = m.lanes[i];
			Options itemRec = game2.findItemById(model);
			int itemX = xx2 + (bar != null ? bar.maxSpeed : 0) + 30;
			int itemY = yy + 4 + hhh * i + ((hhh - fontHeight) >> 1);
			if (game2.subCursor == i) {
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0xA6A6A6);
			}
			if (itemRec != null) {
				g.drawString(itemRec.second, itemX, itemY, 0x14);
			} else {
				g.drawString("\u65e0", itemX, itemY, 0x14);
			}
		}
		// draw the icons of the equip slots
		for (int i = 0; i < rows; i++) {
			// Row icons come from heads[8] for row 0 and heads[10 + i] for the others: row 1 uses
			// 11 and row 2 uses 12, so 9 and 10 are not row icons.
			Tuning itemIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[8
					+ i
					+ (i > 0 ? 2 : 0)]]];
			if (itemIcon != null)
				drawFrame(g, itemIcon, (game2.idleTicks % itemIcon.step) + 1, xx2
					+ 10, yy + 4 + hhh * i
					+ ((hhh - itemIcon.defaultSpeed) >> 1));
		}

		// State 14 opens the action menu for the slot, 8 text heights wide with maxSubSub + 1
		// entries spaced fontHeight + 2, centred over the panel; the entry at highlightRow pulses.
		if (game2.menuState == 14) {
			// option menu for the selected slot.
			int w1 = (fontHeight << 3);
			int h1 = fontHeight * (game2.maxSubSub + 1) + (game2.maxSubSub << 1)
					+ 8;
			int x1 = xx2 + ((bx2 - w1) >> 1);
			int y1 = yy + ((by2 - h1) >> 1);
			setClipActive(g, false);
			g.setColor(0x707C90);
			g.fillRect(x1, y1, w1, h1);
			// draw bound of the box
			g.setColor(0x140E0D);
			g.drawRect(x1, y1, w1 - 1, h1 - 1);
			g.setColor(0x8F97AB);
			g.drawRect(x1 + 1, y1 + 1, w1 - 3, h1 - 3);
			g.drawRect(x1 + 3, y1 + 3, w1 - 7, h1 - 7);

			for (int co = 0; co <= game2.maxSubSub; co++) {
				if (game2.highlightRow == co) {
					g.setColor(pulseColor());
					g.fillRect(x1 + 3, y1 + 4 + co * (fontHeight + 2), w1 - 6,
							fontHeight + 1);
				}
				String menuName = game2.menuLabels[co];
				drawOutlinedText(g, menuName, x1
						+ ((w1 - game2.measureText(menuName)) >> 1), y1 + 5
						+ (fontHeight + 2) * co, 0x110B09, 0xFFFFFF);
			}
		}

		// show the description of the item in the selected slot.
		if (game2.menuState == 15) {
			// State 15 shows the equipped item's text; h1 only serves to centre the box, whose
			// real height follows the text (h 0). The slot must hold an item here.
			int lane = m.lanes[game2.subCursor];
			Options item = game2.findItemById(lane);
			int w1 = bx2 - 20;
			int stringsWidth = w1 - 10;
			int sperline = stringsWidth / fontHeight;
			int h1 = ((item.name.length() / sperline) + 2) * fontHeight + 10;
			int x1 = xx2 + ((bx2 - w1) >> 1);
			int y1 = yy + ((by2 - h1) >> 1);
			drawTextBoxFull(g, item.name, x1, y1, w1, 0, 1);
		}

		// The stat row needs 100 free pixels below the rows. In the item-choice states 9, 22 and
		// 24 it compares the item at targetCursor among the owned items of the slot's kind.
		if (screenHeight - ph >= 100) {
			// stats row, with differences when an item is being chosen
			Options compareOpt = null;
			if (game2.menuState == 9
					|| game2.menuState == 22
					|| game2.menuState == 24) {
				int[] ownedIds = game2.findIdsByKind(game2.subCursor);
				if (ownedIds.length > 0) {
					compareOpt = game2.findItemById(ownedIds[game2.targetCursor]);
				}
			}
			drawItemRow(g, xx2, yy + ph + 5, bx2, 90, compareOpt);
		}

		if (game2.menuState == 9 || game2.menuState == 22
				|| game2.menuState == 24) {
			// The item list for the slot's kind (subCursor) opens at the left, x at most 5, over
			// the rows, with targetCursor selected.
			int w2 = (fontHeight << 2) + (fontHeight << 1);
			// draw item pages
			drawItemPage(g, game2.subCursor, game2.targetCursor, Math.min(
					5, xx2), yy, screenWidth - 10, ph);
		}

		// States 22 and 24 add one-line notices; (screenHeight - 2 * fontHeight) >> 1 puts their
		// top one text line above the vertical centre.
		if (game2.menuState == 22)
			drawTextBox(g, "\u7b49\u7ea7\u4e0d\u8db3",
					screenWidth >> 2, screenHeight - fontHeight - fontHeight >> 1,
					screenWidth >> 1);

		if (game2.menuState == 24)
			drawTextBox(g, "\u8be5\u804c\u4e1a\u65e0\u6cd5\u88c5\u5907",
					screenWidth >> 2, screenHeight - fontHeight - fontHeight >> 1,
					screenWidth >> 1);

		String menuName = "\u88c5\u5907";
		drawCenteredIconLabel(g, xx2, 5, bx2, menuName);
	}

	/**
	 * Draw the slot box of the currently selected party member.
	 */
	public void drawSlotBox(Graphics g, int x, int y, int w, int h) {
		drawSlotList(g, x, y, w, h, true);
	}

	// draw the slot boxes of the whole party.
	public void drawSlotBoxPlain(Graphics g, int x, int y, int w, int h) {
		drawSlotList(g, x, y, w, h, false);
	}

	public void drawSlotList(Graphics g, int x, int y, int w, int h, boolean currentOnly) {
		// With currentOnly only slot cursorIndex is drawn; otherwise slots 0 to minSlots - 1.
		int i0 = 0, i1 = game2.mapData.minSlots;
		if (currentOnly) {
			i0 = this.game2.cursorIndex;
			i1 = i0 + 1;
		}
		int idx = 0; // slot position; every second one goes to the right half.
		for (int i8 = i0; i8 < i1; i8++, idx++) {
			// An empty slot (-1) is skipped but still advances idx, so the left or right half
			// follows the slot's own index; a unit id with no unit ends the whole list.
			if (game2.mapData.unitIds[i8] == -1)
				continue;
			GameState m = game2.findUnit(game2.mapData.unitIds[i8]);
			if (m == null)
				return;
			int xx = x, yy = y;
			if (idx % 2 == 1) {
				// Odd positions move to the screen's middle: any x of 0 or more gives x plus half
				// the width, capped at screenWidth >> 1, which is 88 on a 176 screen.
				xx = Math.min(screenWidth >> 1, xx + (screenWidth >> 1));
			}
			this.setClipActive(g, false);

			// draw char base:
			g.setColor(0x707474);

			g.fillRect(xx, yy, w, h);

			// draw cell frame
			g.setColor(0x110B09);
			g.drawRect(xx, yy, w - 1, h - 1);
			g.setColor(0x606060);
			g.drawRect(xx + 1, yy + 1, w - 3, h - 3);
			g.drawRect(xx + 3, yy + 3, w - 7, h - 7);

			Tuning head = game2.anims[game2.groupIndex[m.width2]];
			// The portrait is centred vertically in the box, and the level number sits at its
			// lower left.
			int headY = yy + ((h - head.defaultSpeed) >> 1);
			drawFrame(g, head, (game2.idleTicks % head.step) + 1, xx + 5, headY);
			// draw level on the left wing.
			Tuning level = game2.anims[game2.groupIndex[game2.infoPanel.heads[34]]];
			if (level != null) {
				drawNumberWithIcon(g, level, xx + 5, headY + head.defaultSpeed
						- level.defaultSpeed, game2.mapData.stats[i8][13],
						0x0);
			}

			// HP icon
			Tuning apic = game2.anims[game2.groupIndex[game2.mapData.hpIcon]];
			drawFrame(g, apic, (game2.idleTicks % apic.step) + 1, xx
					+ head.maxSpeed + 6, yy + h - 21);

			// MP icon
			apic = game2.anims[game2.groupIndex[game2.mapData.mpIcon]];
			drawFrame(g, apic, (game2.idleTicks % apic.step) + 1, xx
					+ head.maxSpeed + 6, yy + h - 13);

			// draw HP MP bars
			int bw = w - head.maxSpeed - apic.maxSpeed - 12;// bar width
			int bh = 3;
			int bx = xx + (head.maxSpeed + apic.maxSpeed + 6);
			int by = yy + h - 19;
			setClipActive(g, false);
			g.setColor(0x23030D);
			g.fillRect(bx, by, bw + 2, bh + 2);
			g.fillRect(bx, by + 8, bw + 2, bh + 2);
			g.setColor(0xFF0000);
			g.fillRect(bx + 1, by + 1, (game2.mapData.stats[i8][0] * bw)
					/ game2.mapData.maxStats[i8][0], bh);
			g.setColor(0x325CD3);
			g.fillRect(bx + 1, by + 9, (game2.mapData.stats[i8][1] * bw)
					/ game2.mapData.maxStats[i8][1], bh);

		}
	}


   String message;
   long timestamp;
    Image  bg;

    int downPressed;
   
    int snap_flag;
    int phase;
    protected boolean repaint;

 /**
  * Right-aligns the leader's amount with the heads[49] icon so it ends at cx, then, a text height
  * further left, the count of the item found by its name literal with the heads[72] icon; align 1
  * makes drawNumberWithIcon return the width used, which places the second number.
  */
 public void drawGemCount(Graphics g,int cx,int cy){
        Tuning font[] = this.game2.anims;
        int groupIndex[] = this.game2.groupIndex;
        int fontArray1[] = this.game2.infoPanel.heads;
        Encoder panel = this.game2.infoPanel;
        Tuning gemIcon = font[groupIndex[fontArray1[49]]];
        
        int i=drawNumberWithIcon(g,gemIcon,cx,cy,this.game2.getLeaderAmount(),1);
        
        Tuning gemIcon2= font[groupIndex[fontArray1[72]]];
        drawNumberWithIcon(g,gemIcon2,cx-i-this.fontHeight,cy,this.game2.getItemCount(this.game2.findItemByName("宝石").first),1);

 }
 /**
  * Animates from this.tick instead of animFrame, so it moves only as fast as tick changes.
  */
 public void drawAnimatedIcon(Graphics g,int cx,int cy){
        Tuning font[] = this.game2.anims;
        int groupIndex[] = this.game2.groupIndex;
        int fontArray1[] = this.game2.infoPanel.heads;
        Encoder panel = this.game2.infoPanel;
        Tuning fontClass = font[groupIndex[fontArray1[73]]];
        int i=fontClass.step;
        drawFrame(g, fontClass, this.tick % i + 1, cx, cy);

 }
 /**
  * Item panel for menu states 5, 10, 13, 23 and 25: member boxes, four category tabs, a scrolling
  * list for the category at rowCursor, the selected item's text, the item counts and the pop-ups
  * of states 10, 13, 23 and 25.
  */
 public void drawItemPanel(Graphics g){
    // The width is 170 plus the side margin; i, half of it less 2, is the width of each member
    // box.
    int w=170+Math.max(0,(this.screenWidth-176)>>1);
    int i=w>>1;
    i=i-2;
    int slotW=this.screenWidth>>2;
    if(this.game2.menuState==5||this.game2.menuState==10||this.game2.menuState==13||this.game2.menuState==23 ||this.game2.menuState==25)
    {

        // Slides in by a quarter screen per frame to its centred x and snaps there; outside its
        // states it slides left until fully off screen.
        int i1=this.screenWidth-w>>1;
      
       if (this.game2.itemPanelX < i1) 
       {
         this.game2.itemPanelX += Math.max(1,slotW);
       } 
       else
      if (this.game2.itemPanelX > i1) 
       {
        this.game2.itemPanelX = i1;
       }
       
    }
    else 
    {
      if (this.game2.itemPanelX <= -w) 
         {
            return;
         }
        this.game2.itemPanelX -= Math.max(1,slotW);
    }
    int[] activeIds=this.game2.listActiveIds(this.game2.rowCursor);
    // One more row per 64 pixels of height beyond 208: 4 rows at 208, 5 at 272; panelTopOffset is
    // seven eighths of that extra height.
    int slotRows=4+(this.screenHeight-208>>6);//表示行数
    int panelTopOffset=Math.max(0,(this.screenHeight-208)-((this.screenHeight-208)>>3));
    int slotHeight=6;
    slotHeight=slotHeight+this.fontHeight;
    Tuning font[] = this.game2.anims;
    int groupIndex[] = this.game2.groupIndex;
    int fontArray1[] = this.game2.infoPanel.heads;
    Encoder panel = this.game2.infoPanel;
    // Only the width of heads[8] is used here, as the text inset of the rows; without it, or
    // without either arrow, nothing is drawn.
    Tuning cornerFrame = font[groupIndex[fontArray1[8]]];//角
    if (cornerFrame == null) 
      {
            return;
      }
    font = this.game2.anims;
    groupIndex = this.game2.groupIndex;
    fontArray1 = this.game2.infoPanel.heads;
    panel = this.game2.infoPanel;
    Tuning scrollUp = font[groupIndex[fontArray1[45]]];//上翻
    font = this.game2.anims;
    groupIndex = this.game2.groupIndex;
    fontArray1 = this.game2.infoPanel.heads;
    panel = this.game2.infoPanel;
    Tuning scrollDown = font[groupIndex[fontArray1[46]]];//下翻
    if (scrollUp == null || scrollDown == null) {
            return;
    }
    int centerOffset=slotHeight-this.fontHeight>>1;
    // The total height is the member boxes (28), slotRows + 1 rows with 1-pixel gaps, and the down
    // arrow; the panel top is centred with the extra offset but kept at least 30 from the top.
    int panelHeight=28+slotHeight*(1+slotRows)+1+slotRows+scrollDown.defaultSpeed;
    int Hgap=panelHeight+panelTopOffset;
    int panelX=this.game2.itemPanelX;
    int panelY=Math.max(30,this.screenHeight-Hgap>>1);
    drawSlotBoxPlain(g,panelX,panelY,i,28);
    int slot=25;
    int slot2=27;
    int slot3=26;
    int slot4=28;
    switch(this.game2.rowCursor)
    {
    
     case 0:
    slot=8;

    break;
    case 1:
    slot2=18;

    break;
    case 2:
    slot3=24;

    break;
    case 3:
    slot4=23;

    break;
    default:
    break;
}
    Tuning[] slotFrames={
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot]]],
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot2]]],
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot3]]],
    this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[slot4]]],
    };
    int j=panelX;
     int frameTop=panelY+28+1;
     int tempK1=slotFrames[0].maxSpeed;
     drawFrame(g,slotFrames[0],this.game2.idleTicks%slotFrames[0].step+1,j,frameTop);
    j+=tempK1;
  
    tempK1=slotFrames[1].maxSpeed;
    drawFrame(g,slotFrames[1],this.game2.idleTicks%slotFrames[1].step+1,j,frameTop);
    j+=tempK1;

    tempK1=slotFrames[2].maxSpeed;
    drawFrame(g,slotFrames[2],this.game2.idleTicks%slotFrames[2].step+1,j,frameTop);
    j+=tempK1;

    tempK1=slotFrames[3].maxSpeed;
    drawFrame(g,slotFrames[3],this.game2.idleTicks%slotFrames[3].step+1,j,frameTop);

    panelY+=28+slotFrames[3].defaultSpeed+2;
       
    int listBottom=panelY+slotRows*(1+slotHeight);

    if(this.screenHeight-panelHeight>=100)//画物品详情
    {           
      Options itemId=this.game2.colCursor<0 || this.game2.colCursor>=activeIds.length?null:this.game2.findItemById(activeIds[this.game2.colCursor]);
      if(itemId!=null)
      {

        int h=(this.screenHeight-15)-listBottom;
        int usedH=drawTextBoxFull(g,itemId.name,panelX,listBottom,w,h,1);
        listBottom+=usedH;
      } 
    } 

      drawGemCount(g,panelX+w-1,listBottom+1);

    j=Math.max(0,this.game2.colCursor-(slotRows>>1));
    if(j+slotRows>=activeIds.length)
    {
     j-=j+slotRows-activeIds.length;
    } 
    else
    {
      drawFrame(g,scrollDown,this.game2.idleTicks%scrollDown.step+1,panelX+w-scrollDown.maxSpeed,panelY+slotRows*slotHeight);
    }
    int firstRow=j;
    if(firstRow<=0)
    { 
        firstRow = 0;
    } 
    else
    {
        drawFrame(g,scrollUp,this.game2.idleTicks%scrollUp.step+1,panelX+w-scrollDown.maxSpeed,panelY-scrollUp.defaultSpeed);
    }
      //物品具体数据
    for(j=0;j<slotRows;j++)
    {
       Options unit=null;
         if(j+firstRow<activeIds.length)
         {
          tempK1=activeIds[j+firstRow];
          unit=this.game2.findItemById(tempK1);
         } 
      
         setClipActive(g,false);
         int rectX=panelX;
         int rectY=panelY+slotHeight*j;
         if(this.game2.colCursor==j+firstRow)
         {
            if(this.game2.menuState==5)
            {
               g.setColor(pulseColor());

            } 
            else
            {
                g.setColor(7369844);
            }

         } 
         else
         {
              g.setColor(4474952);
         }
            g.fillRect(rectX,rectY,w,slotHeight);
            g.setColor(1116937);
            g.drawRect(rectX,rectY,w-1,slotHeight-1);
            g.setColor(6316128);
            g.drawRect(rectX+2,rectY+2,w-5,slotHeight-5);
            if(this.game2.colCursor==j+firstRow)
          {
            g.setColor(16777215);
          } 
          else
          {
              g.setColor(10921638);
          }
        if(unit == null)
        {
            g.drawString("（无）",rectX+cornerFrame.maxSpeed+10,rectY+centerOffset,20);
        } 
        else
        {
             g.drawString(unit.second,rectX+cornerFrame.maxSpeed+10,rectY+centerOffset,20);

             drawNumberWithIcon(g,null,rectX+w-this.fontHeight,rectY+(slotHeight-getBarHeight()>>1),this.game2.getItemCount(unit.first),1);
               
            Tuning worldFrame2=this.game2.findNode(unit);
            if(worldFrame2!=null)
            {
              int a=worldFrame2.step;
              drawFrame(g,worldFrame2,this.game2.idleTicks%a+1,rectX+3,rectY+(slotHeight-worldFrame2.defaultSpeed>>1));
           }
      }
         

   }
       if(this.game2.menuState==10||this.game2.menuState==13)
       {    
        if(this.game2.menuState==10||this.game2.maxChoice >= 0) //动作选择菜单
        {
            int boxW = (this.fontHeight<<3);
            int boxH = (this.fontHeight*(this.game2.maxChoice+1)) + (this.game2.maxChoice << 1) + 8;
            int boxX = panelX+(w-boxW>>1);
         
            int boxY = panelY+(slotHeight * (this.game2.colCursor - firstRow) );
           
            setClipActive(g,false);
            g.setColor(7371920);
            g.fillRect(boxX,boxY,boxW,boxH);
            g.setColor(1314317);
            g.drawRect(boxX, boxY,boxW-1,boxH-1);
            g.setColor(9410475);
            g.drawRect(boxX + 1, boxY + 1,boxW-3, boxH-3);
            g.drawRect(boxX + 3, boxY + 3, boxW-7, boxH-7);

            for(j = 0; j <= this.game2.maxChoice; j++, boxY += this.fontHeight + 2)
            {
                  if(this.game2.choiceCursor == j)
                  {
                     if(this.game2.menuState == 10) {
                        g.setColor(pulseColor());
                     } else {
                        g.setColor(11385557);
                     }

                     g.fillRect(boxX + 3,boxY +4,boxW-6,this.fontHeight + 1);
                  }
                  String choiceName = ScriptRunner.choiceNames[this.game2.choiceList[j]];
                  drawOutlinedText(g,choiceName,boxX + (boxW - this.game2.measureText(choiceName) >> 1),boxY+5, 1116937, 16777215);
            }
           
          }

       }
       if(this.game2.menuState == 13)
       {
            int skillBoxW = (this.fontHeight<<3);
            int skillBoxH = this.fontHeight*(this.game2.maxSkill+1) + (this.game2.maxSkill << 1) + 8;
            int skillBoxX = panelX+(w-skillBoxW>>1);
            int skillBoxY = panelY+(Hgap-skillBoxH>>1);

            setClipActive(g,false);
            g.setColor(7371920);
            g.fillRect(skillBoxX,skillBoxY,skillBoxW,skillBoxH);
            g.setColor(1314317);
            g.drawRect(skillBoxX, skillBoxY,skillBoxW-1,skillBoxH-1);
            g.setColor(9410475);
            g.drawRect(skillBoxX + 1, skillBoxY + 1,skillBoxW-3, skillBoxH-3);
            g.drawRect(skillBoxX + 3, skillBoxY + 3, skillBoxW-7, skillBoxH-7);
            String label = "";
            for(int row = 0; row <= this.game2.maxSkill; row++, skillBoxY += this.fontHeight + 2)
            {
                  int stateId = this.game2.getValueAt(row);            
                  GameState state = this.game2.findUnit(stateId);
                  if(state == null) continue;
                  if(this.game2.skillCursor == row)
                  {
        		     g.setColor(this.pulseColor());           
                     g.fillRect(skillBoxX + 3,skillBoxY +4,skillBoxW-6,this.fontHeight + 1);
                  }
                   label =state.label ;
                  drawOutlinedText(g,label,skillBoxX + (skillBoxW - this.game2.measureText(label) >> 1),skillBoxY+5, 1116937, 16777215);

            }
       }
        if(this.game2.menuState == 23)
       {
            String msg = "等级不足";
            drawTextBox(g,msg,this.screenWidth >> 2,this.screenHeight - this.fontHeight - this.fontHeight >> 1,this.screenWidth >> 1);
       }
         if(this.game2.menuState == 25)
       {
            String msg = "该职业无法装备";
            drawTextBox(g,msg,this.screenWidth >> 2,this.screenHeight - this.fontHeight - this.fontHeight >> 1,this.screenWidth >> 1);
       }

        drawCenteredIconLabel(g,panelX,5,w,"物品");

}
 public void drawArchiveMenu(Graphics g)
{
 
    int w=170;
    int i=Math.max(0,this.screenWidth-176>>1);
    int slotH=(2*(this.fontHeight+2))+6;
    int slotCount=game2.defaultCount+1;
    int slotGap=2;
    int totalHgap=(slotH+slotGap)*slotCount;
    int panelW=w+i;
    int slotW=this.screenWidth>>2;
    if(game2.menuState!=6&&game2.menuState!=12&&game2.menuState!=27)
    {
      if(game2.savePanelX<=-panelW)
      {
        return;
      }
      game2.savePanelX-=Math.max(1,slotW);
    }   
    else           
    {
      int j=this.screenWidth-panelW>>1;
      if(game2.savePanelX<j)
      {
      game2.savePanelX+=Math.max(1,slotW);
      } 
    else if(game2.savePanelX>j)
    {
      game2.savePanelX=j;
    }
      
    }
    int panelX=game2.savePanelX;
    int panelTop=this.screenHeight-totalHgap>>1;
    for(int n=0;n<slotCount;n++)
    {
      setClipActive(g,false);
      int rectX=panelX;
      int rectY=panelTop+(slotH+slotGap)*n;

      if(game2.slotCursor==n)
       {
        g.setColor(7369844);      
       }
      else
      {
        g.setColor(4474952);
      }    
        g.fillRect(rectX,rectY,panelW,slotH);
        g.setColor(1116937);
        g.drawRect(rectX,rectY,panelW-1,slotH-1);
        g.setColor(6316128);
        g.drawRect(rectX+2,rectY+2,panelW-5,slotH-5);
      if(this.game2.slotCursor==n) 
     { 
      g.setColor(16777215);
      } 
      else
      {        
         g.setColor(10921638); 
      }   
       int bracketPos=game2.saveSlots[n].indexOf("[");
       if(bracketPos==-1)    
       {                   
          g.drawString(game2.saveSlots[n], rectX+(panelW- game2.measureText(game2.saveSlots[n])>>1),rectY+(slotH-this.fontHeight>>1),20);
       }
       else 
       { 
            String head=game2.saveSlots[n].substring(0,bracketPos);
            String tail=game2.saveSlots[n].substring(bracketPos);
            g.drawString(head, rectX+(panelW- game2.measureText(head)>>1),rectY+6,20);
            g.drawString(tail, rectX+((panelW- game2.measureText(tail)-this.fontHeight)>>1),rectY+fontHeight+8,20);     
       } 
          
      
    } 

    if(game2.menuState==12 )
    {
        String msg ="保存到存档";
        if(game2.slotCursor==0)
          msg=msg+"一";
        else if(game2.slotCursor==1)
          msg=msg+"二";
         else if(game2.slotCursor==2)
          msg=msg+"三";
        
     msg=msg+"吗？";
     int slewW=game2.measureText(msg)+25;
     drawTextBox(g,msg,this.screenWidth-slewW >>1,this.screenHeight-(fontHeight<<1)>> 1,slewW);     
    }
     if(game2.menuState==27 )
    {
        String msg ="成功保存到存档";
        if(game2.slotCursor==0)
          msg=msg+"一";
        else if(game2.slotCursor==1)
          msg=msg+"二";
         else if(game2.slotCursor==2)
          msg=msg+"三";
        
     msg=msg+"！";
     int slewW=game2.measureText(msg)+25;
     drawTextBox(g,msg,this.screenWidth-slewW >>1,this.screenHeight-(fontHeight<<1)>> 1,slewW);     
    }

    drawCenteredIconLabel(g,panelX,5,panelW,"存档");

}


    Image tmpImg;
    int cx;
    int cy;
    int menuCount;

    public void paintShop(Graphics g) {
        int bw = Math.max(0, screenWidth - 176 >> 1);
        int j = Math.max(0, screenHeight - 208 - (screenHeight - 208 >> 3));
        int k = 4 + (j >> 6);
        int kk = fontHeight + 6;
        int y1 = (fontHeight << 1) + 6 + fontHeight * (j / 80);
        int l = fontHeight + 6;
        Tuning list_head = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];

        if (list_head == null) {
            return;
        }
        Tuning upArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
        Tuning downArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];

        if (upArrow == null || downArrow == null) {
            return;
        }

        Tuning costIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[47]]];
        Tuning costIconON = game2.anims[game2.groupIndex[game2.infoPanel.heads[48]]];
        if (costIcon == null || costIconON == null) {
            return;
        }

        int j1 = bw + 170;
        int k1 = 280;
        int i2 = j1;

        int msgW = screenWidth >> 2;

        // slide the panel in while the shop is open, out otherwise
        if (game2.menuState == 7 || game2.menuState == 28 ||
                game2.menuState == 19 || game2.menuState == 20 ||
                game2.menuState == 29 || game2.battleState == 9
                || game2.battleState == 12 || game2.battleState == 10
                || game2.battleState == 11 || game2.battleState == 13) {
            int k2 = screenWidth - j1 >> 1;
            if (game2.shopPanelX < k2) {
                game2.shopPanelX += Math.max(1, msgW);
            } else if (game2.shopPanelX > k2) {
                game2.shopPanelX = k2;
            }
        } else if (game2.shopPanelX > -i2) {
            game2.shopPanelX -= Math.max(1, msgW);
        } else {
            return;
        }

        int p = game2.shopPanelX;
        int q = Math.max(25, screenHeight - k1 >> 1);
        int s = p;
        int t = q;
        Tuning menuIcon;
        if (game2.cursor == 0 && game2.maxTab > 0) {
            menuIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[70]]];
        } else {
            menuIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[71]]];
        }
        if (game2.maxTab > 0) {
            drawFrame(g, menuIcon, (animFrame % menuIcon.step) + 1, s, t);
            s += menuIcon.maxSpeed;
        }

        if (game2.cursor == 1) {
            menuIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];
        } else {
            menuIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[25]]];
        }
        if (game2.maxTab > 0) {
            drawFrame(g, menuIcon, (animFrame % menuIcon.step) + 1, s, t);
            s += menuIcon.maxSpeed;
        }

        if (game2.cursor == game2.maxTab) {
            menuIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[18]]];
        } else {
            menuIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[27]]];
        }
        drawFrame(g, menuIcon, (animFrame % menuIcon.step) + 1, s, t);

        t += menuIcon.defaultSpeed + 1;
        setClipActive(g, false);
        // "名称"
        g.setColor(4474952);
        g.fillRect(p, t, j1, kk);
        g.setColor(1116937);
        g.drawRect(p, t, j1 - 1, kk - 1);
        g.setColor(6316128);
        g.drawRect(p + 2, t + 2, j1 - 5, kk - 5);
        g.setColor(10921638);
        g.drawString("\u540d\u79f0", p + list_head.maxSpeed, t + (kk - fontHeight >> 1), 20);
        //"单价"
        g.drawString("\u5355\u4ef7", p + j1 - (fontHeight << 1), t + (kk - fontHeight >> 1), 20);

        t += kk + 1;
        int icon = 0;
        int[] array = null;
        if (game2.maxTab == 0 || game2.cursor == 2) {
            array = game2.getEquipSlots();
        } else if (game2.cursor == 0) {
            array = game2.getSkillIds();
        } else if (game2.cursor == 1) {
            array = game2.getItemIds();
        }
        int u = Math.max(0, game2.currentSlot - (k >> 1));
        int v = u + k;
        if (v >= array.length) {

            u -= v - array.length;
            v = array.length;
        } else {
            icon = 1;
        }


        if (u <= 0) {
            u = 0;
        } else {
            drawFrame(g, upArrow, (game2.idleTicks % upArrow.step) + 1, p + j1 - upArrow.maxSpeed, t - upArrow.defaultSpeed);
        }

        Tuning moneyIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[49]]];

        for (int w = 0; w < k; w++) {
            Options barbers = null;
            if (u + w < array.length) {

                barbers = game2.findItemById(array[u + w]);
            }
            setClipActive(g, false);
            int x = p;
            if (game2.currentSlot == u + w) {
                if (game2.menuState != 7 && game2.battleState != 9) {
                    g.setColor(7369844);
                } else {
                    g.setColor(pulseColor());
                }
            } else {
                g.setColor(4474952);
            }
            g.fillRect(x, t, j1, kk);
            g.setColor(1116937);
            g.drawRect(x, t, j1 - 1, kk - 1);
            g.setColor(6316128);
            g.drawRect(x + 2, t + 2, j1 - 5, kk - 5);

            if (barbers != null) {

                Tuning icon2 = game2.findNode(barbers);
                if (icon2 != null) {
                    drawFrame(g, icon2, (game2.idleTicks % icon2.step) + 1, x, t + (kk - icon2.defaultSpeed >> 1));
                }
                setClipActive(g, false);
                if (game2.currentSlot == u + w) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(10921638);
                }
                g.drawString(barbers.second, x + list_head.maxSpeed + 1, t + (kk - fontHeight >> 1), 20);
                x = x + (j1 - 6);

                if (game2.cursor == 0 && game2.maxTab > 0) {

                    x = x - fontHeight;

                    g.drawString("\u5143", x, t + (kk - fontHeight >> 1), 20);
                    drawNumberWithIcon(g, null, x, t + (kk - getBarHeight() >> 1), barbers.countA, 1);
                }
                if (game2.cursor == 1) {

                    Tuning eqIconD = game2.anims[game2.groupIndex[game2.infoPanel.heads[72]]];
                    x -= drawNumberWithIcon(g,
                            eqIconD,
                            x,
                            t + (kk - getBarHeight() >> 1),
                            barbers.countA,
                            1) + (fontHeight << 1);

                    drawOutlinedText(g, "\u5b9d\u77f3", x, t + (kk - fontHeight >> 1), 0, 0xffffff);
                }
                //花费
                if (game2.cursor == game2.maxTab) {
                    x = x - drawNumberWithIcon(g, moneyIcon, x, t + (kk - getBarHeight() >> 1), barbers.countA, 1);
                }
            }

            t += kk;
        }

        Options itemObj = game2.currentSlot >= 0 && game2.currentSlot < array.length
                ? game2.findItemById(array[game2.currentSlot]) : null;

        t += 2;
        s = p;
        int descY = t;

        if (game2.currentSlot >= 0 && game2.currentSlot < array.length) {
            t += drawTextBoxFull(g, itemObj.name, s, t, j1, 105, 1);
        }
        if (icon != 0) {
            drawFrame(g, downArrow, (game2.idleTicks % downArrow.step) + 1, p + j1 - downArrow.maxSpeed, descY);
        }

        drawGemCount(g, p + j1 - 1, t + 1);

        if (game2.menuState == 28 || game2.battleState == 12) {
            int msgBoxW = j1 - fontHeight;
            int msgBoxH = (fontHeight << 2) + (fontHeight << 1);
            int msgBoxX = screenWidth - msgBoxW >> 1;
            int msgBoxY = screenHeight - msgBoxH >> 1;
            setClipActive(g, false);
            g.setColor(9476268);
            g.fillRect(msgBoxX, msgBoxY, msgBoxW, msgBoxH);
            g.setColor(1116937);
            g.drawRect(msgBoxX, msgBoxY, msgBoxW - 1, msgBoxH - 1);
            g.setColor(7371920);
            g.drawRect(msgBoxX + 1, msgBoxY + 1, msgBoxW - 3, msgBoxH - 3);
            g.drawRect(msgBoxX + 3, msgBoxY + 3, msgBoxW - 7, msgBoxH - 7);
            String str1 = "\u8d2d\u4e70\u6570\u91cf";//购买数量
            g.setColor(0);
            int rowY;
            g.drawString(str1, s = msgBoxX + fontHeight, rowY = msgBoxY + fontHeight, 20);
            s += game2.measureText(str1) + 2;
            if (game2.multiplier > 1) {
                drawFrame(g, costIcon, (animFrame % costIcon.step) + 1, s, rowY + (fontHeight - costIcon.defaultSpeed >> 1));
            }
            s = s + costIcon.maxSpeed + 1;
            s = s + drawNumberWithIcon(g, null, s, rowY + (fontHeight - getBarHeight() >> 1), game2.multiplier, 0);
            s++;
            if (game2.multiplier < game2.maxMultiplier) {
                drawFrame(g, costIconON, (animFrame % costIconON.step) + 1, s, rowY + (fontHeight - costIconON.defaultSpeed >> 1));
            }
            msgBoxX = screenWidth - msgBoxW >> 1;
            msgBoxY = msgBoxY + fontHeight + (fontHeight >> 1) + fontHeight;
            str1 = "\u5c0f\u8ba1\u91d1\u989d";
            g.setColor(0);
            setClipActive(g, false);
            g.drawString(str1, s = msgBoxX + fontHeight, msgBoxY, 20);
            s += game2.measureText(str1);
            s = s + drawNumberWithIcon(g, moneyIcon, s, msgBoxY + (fontHeight - getBarHeight() >> 1), game2.index, 0);
            msgBoxX = screenWidth - msgBoxW >> 1;
            msgBoxY += fontHeight;
            str1 = "\u91d1\u94b1\u4f59\u989d";//金钱余额
            setClipActive(g, false);
            g.setColor(0);
            g.drawString(str1, s = msgBoxX + fontHeight, msgBoxY, 20);
            s += game2.measureText(str1);

            s = s + drawNumberWithIcon(g, moneyIcon, s, msgBoxY + (fontHeight - getBarHeight() >> 1), game2.getLeaderAmount() - game2.index, 0);
        }

        drawCenteredIconLabel(g, p, 5, j1, "\u5546\u57ce");//商城

        if (game2.menuState == 19 || game2.battleState == 10) {
            if (game2.cursor < game2.maxTab && game2.cursor == 0) {

                array = game2.getSkillIds();
                Options skillItem = game2.findItemById(array[game2.currentSlot]);
                drawPaymentPrompt(g, new StringBuffer().append("\u8d2d\u4e70:").append(itemObj.second).toString(), skillItem.countA);
            } else {

                int msgBoxW = j1 - fontHeight;
                int msgBoxH = (fontHeight) + (fontHeight << 2);
                int msgBoxX = screenWidth - msgBoxW >> 1;
                int msgBoxY = screenHeight - msgBoxH >> 1;
                setClipActive(g, false);
                g.setColor(9476268);
                g.fillRect(msgBoxX, msgBoxY, msgBoxW, msgBoxH);
                g.setColor(1116937);
                g.drawRect(msgBoxX, msgBoxY, msgBoxW - 1, msgBoxH - 1);
                g.setColor(7371920);
                g.drawRect(msgBoxX + 1, msgBoxY + 1, msgBoxW - 3, msgBoxH - 3);
                g.drawRect(msgBoxX + 3, msgBoxY + 3, msgBoxW - 7, msgBoxH - 7);

                String str1 = new StringBuffer().append("\u540d\u79f0:").append(itemObj.second).toString();
                g.setColor(0);
                g.drawString(str1, s = msgBoxX + ((msgBoxW - game2.measureText(str1)) >> 1), t = msgBoxY + fontHeight, 20);
                g.drawString(new StringBuffer().append("\u6570\u91cf:").append(game2.multiplier).toString(), s, t += fontHeight + 2, 20);
                g.drawString(str1 = "\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f", (screenWidth - game2.measureText(str1)) >> 1, (t += fontHeight + 4), 20);
            }
        }

        if (game2.menuState == 20 || game2.battleState == 11) {
            String apStr[] = {"\u91d1\u5e01\u4e0d\u8db3", ""}; //金币不足
            msgW = j1;
            int msgH = (fontHeight + 2) << 2;
            int msgBoxX = screenWidth - msgW >> 1;
            int msgBoxY = screenHeight - msgH >> 1;

            if (game2.cursor == 0 && game2.cursor < game2.maxTab) {
                apStr = new String[3];
                apStr[0] = "\u8d2d\u4e70\u6210\u529f\uff01\u8bf7\u53ca\u65f6\u5b58\u6863";
                apStr[1] = "\u8d60\u9001\u4e00\u4e2a\u5b9d\u77f3";
                apStr[2] = "\uff08\u7528\u4e8e\u6362\u53d6\u795e\u5668\uff09";
                msgH += fontHeight + 2;
            } else if (game2.cursor == 1) { // gems
                apStr[0] = "\u5b9d\u77f3\u4e0d\u8db3";
                apStr[1] = "(\u9996\u9875\u53ef\u8d2d\u4e70\u5b9d\u77f3)";
            }

            setClipActive(g, false);
            g.setColor(9476268);
            g.fillRect(msgBoxX, msgBoxY, msgW, msgH);
            g.setColor(1116937);
            g.drawRect(msgBoxX, msgBoxY, msgW - 1, msgH - 1);
            g.setColor(7371920);
            g.drawRect(msgBoxX + 1, msgBoxY + 1, msgW - 3, msgH - 3);
            g.drawRect(msgBoxX + 3, msgBoxY + 3, msgW - 7, msgH - 7);
            g.setColor(0);
            for (int ib = 0; ib < apStr.length; ib++) {
                g.drawString(apStr[ib], msgBoxX + ((msgW - game2.measureText(apStr[ib])) >> 1), msgBoxY += fontHeight + 2, 20);
            }
        }

        if (game2.menuState == 29 || game2.battleState == 13) {
            String[] BbStr =
                    {"\u60a8\u5df2\u7ecf\u62e5\u6709\u8be5\u7269\u54c1", // 您已经拥有该物品
                            //请到物品栏查看
                            "\u8bf7\u5230\u7269\u54c1\u680f\u67e5\u770b"};
            if (game2.currentSlot == 6) {

                BbStr[0] = "\u60a8\u7684\u7b49\u7ea7\u5df2\u7ecf\u5230\u8fbe";//您的等级已经到达
                //该职业的上限！
                BbStr[1] = "\u8be5\u804c\u4e1a\u7684\u4e0a\u9650\uff01";
            }
            int msgBoxW = j1 - fontHeight;
            int msgBoxH = 4 + (fontHeight << 2);
            int msgBoxX = screenWidth - msgBoxW >> 1;
            int msgBoxY = screenHeight - msgBoxH >> 1;

            setClipActive(g, false);
            g.setColor(9476268);
            g.fillRect(msgBoxX, msgBoxY, msgBoxW, msgBoxH);
            g.setColor(1116937);
            g.drawRect(msgBoxX, msgBoxY, msgBoxW - 1, msgBoxH - 1);
            g.setColor(7371920);
            g.drawRect(msgBoxX + 1, msgBoxY + 1, msgBoxW - 3, msgBoxH - 3);
            g.drawRect(msgBoxX + 3, msgBoxY + 3, msgBoxW - 7, msgBoxH - 7);
            g.setColor(0);
            for (int l2 = 0; l2 < BbStr.length; l2++) {
                g.drawString(BbStr[l2], msgBoxX + ((msgBoxW - game2.measureText(BbStr[l2])) >> 1), (msgBoxY += fontHeight + 2), 20);
            }

        }

    }



    int state;
    int tickCount;
    int counter;
    int value;
	
    // =====================================================================
    // 转职界面绘制
    // =====================================================================
    public void drawJobPanel(Graphics g)
    {
        int extraHeight = screenHeight - 208;
        int visible_rows = 5 + (extraHeight >> 6);
        int xBase = Math.max(0, (screenWidth - 176) >> 1);
        int yBase = Math.max(0, extraHeight - (extraHeight >> 3));
        int wSlot = 28;
        int hSlot = fontHeight + 6; // 列表项高度

        Tuning choiceBg = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];
        if (choiceBg == null) return;

        Tuning upMarker = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
        Tuning downMarker = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
        if (upMarker == null || downMarker == null) return;

        int contentW = 170 + xBase;
        int contentH = 28 + hSlot * (visible_rows + 1) + 1 + visible_rows + downMarker.defaultSpeed + yBase;

        int centerW = contentW >> 1;

        int listHalfW = centerW - 2;

        int scrollSpeed = screenWidth >> 2;
        if (game2.menuState != 8 && game2.menuState != 21 && game2.menuState != 26) {
            if (game2.jobPanelX > -contentW) {
                game2.jobPanelX -= Math.max(1, scrollSpeed);
            } else return;
        } else {
            int targetX = (screenWidth - contentW) >> 1;
            if (game2.jobPanelX < targetX) game2.jobPanelX += Math.max(1, scrollSpeed);
            else if (game2.jobPanelX > targetX) game2.jobPanelX = targetX;
        }

        int cEAI = game2.jobPanelX;
        int topy = Math.max(30, (screenHeight - contentH) >> 1);

        Tuning leftArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[47]]];
        if (leftArrow == null) return;
        Tuning rightArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[48]]];
        if (rightArrow == null) return;

        drawSlotBox(g, cEAI + (contentW - listHalfW >> 1), topy, listHalfW, wSlot);

        if (game2.cursorIndex > 0) {
            drawFrame(g, leftArrow, (game2.idleTicks % leftArrow.step) + 1, (cEAI + (contentW - listHalfW >> 1)) - leftArrow.maxSpeed, (topy + (wSlot - leftArrow.defaultSpeed >> 1)));
        }
        int lastMember = -1;
        for (int i = 0; i < game2.mapData.minSlots; i++) {
            if (game2.mapData.unitIds[i] >= 0) lastMember++;
        }
        if (game2.cursorIndex < lastMember) {
            drawFrame(g, rightArrow, (game2.idleTicks % rightArrow.step) + 1, (cEAI + (contentW - listHalfW >> 1)) + listHalfW, (topy + (wSlot - rightArrow.defaultSpeed >> 1)));
        }

        topy += wSlot + 1;

        GameState unit = game2.findUnit(game2.mapData.unitIds[game2.cursorIndex]);
        if (unit == null) return;

        Table table = game2.findProfession(unit.stage);
        String jobText = new StringBuffer().append("当前职业:").append(table.name).toString();
        int jobTextW = game2.measureText(jobText);

        // 职阶面板高度：基于字体动态调整
        int choiceButtonH = fontHeight + 16;
        setClipActive(g, false);
        g.setColor(0x707474);
        g.fillRect(cEAI + (contentW - (jobTextW + 16) >> 1), topy, jobTextW + 16, choiceButtonH);
        g.setColor(0x110b09);
        g.drawRect(cEAI + (contentW - (jobTextW + 16) >> 1), topy, jobTextW + 16 - 1, choiceButtonH - 1);
        g.setColor(0x606060);
        g.drawRect(cEAI + (contentW - (jobTextW + 16) >> 1) + 1, topy + 1, jobTextW + 16 - 3, choiceButtonH - 3);
        g.drawRect(cEAI + (contentW - (jobTextW + 16) >> 1) + 3, topy + 3, jobTextW + 16 - 7, choiceButtonH - 7);
        g.setColor(0xffffff);
        g.drawString(jobText, cEAI + (contentW - (jobTextW + 16) >> 1) + 8, topy + (wSlot - fontHeight >> 1), 20);
        topy += choiceButtonH + 3;

        int[] jobIds = table.ids;
        int fromIndex = Math.max(0, game2.listCursor - (visible_rows >> 1));
        int windowEnd = fromIndex + visible_rows;

        if (windowEnd >= jobIds.length) {
            int dscount = windowEnd - jobIds.length;
            fromIndex -= dscount;
        } else {
            drawFrame(g, downMarker, (game2.idleTicks % downMarker.step) + 1, cEAI + (contentW >> 3) * 6, topy + visible_rows * (hSlot + 1));
        }
        if (fromIndex <= 0) {
            fromIndex = 0;
        } else {
            drawFrame(g, upMarker, (game2.idleTicks % upMarker.step) + 1, cEAI + (contentW >> 3) * 6, topy - upMarker.defaultSpeed);
        }

        Options jobPass = game2.findItemByName("开启转职");
        boolean hasJobPass = game2.getItemCount(jobPass.first) > 0;

        for (int i = 0; i < visible_rows; i++) {
            Table t = null;
            if (fromIndex + i < jobIds.length) t = game2.findProfession(jobIds[fromIndex + i]);
            if (t == null) break;

            setClipActive(g, false);

            if (game2.listCursor == fromIndex + i) {
                if (game2.menuState == 8) {
                    g.setColor(pulseColor());
                } else g.setColor(0x707474);
            } else g.setColor(0x444848);

            // 列表高度：自适应 hSlot
            g.fillRect(cEAI + 0, topy + i * (hSlot + 1), contentW, hSlot);
            g.setColor(0x110b09);

            g.drawRect(cEAI + 0, topy + i * (hSlot + 1), contentW - 1, hSlot - 1);
            g.setColor(0x606060);

            g.drawRect(cEAI + 0 + 2, topy + i * (hSlot + 1) + 2, contentW - 5, hSlot - 5);

            if (!hasJobPass) g.setColor(0x666666);
            else if (game2.listCursor == fromIndex + i) g.setColor(0xffffff);
            else g.setColor(0xa6a6a6);

            if (t == null) {
                g.drawString("（无）", cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
            } else g.drawString(t.name, cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
        }

        if (game2.menuState == 21) {
            Table cls = game2.findProfession(jobIds[game2.listCursor]);
            String s1 = new StringBuffer().append("确定转职为“").append(cls.name).append("”吗？").toString();
            int mbW = (screenWidth / 2 + 20);
            drawTextBox(g, s1, screenWidth - mbW >> 1, screenHeight - 3 * fontHeight >> 1, mbW);
        }
        if (game2.menuState == 26) {
            game2.findProfession(jobIds[game2.listCursor]);
            String s1 = new StringBuffer().append("转职成功！").append(unit.label).append("的装备已经卸下！").toString();
            if (!hasJobPass) s1 = "转职失败。需要先完成转职任务。";
            int mbW = screenWidth / 2 + 20;
            drawTextBox(g, s1, screenWidth - mbW >> 1, screenHeight - 3 * fontHeight >> 1, mbW);
        }
        drawCenteredIconLabel(g, cEAI, 5, contentW, "转职");
    }

    // =====================================================================
    // 炼制界面绘制
    // =====================================================================
    public void drawRefinePanel(Graphics g)
    {
        int extraHeight = screenHeight - 208;
        int visible_rows = 3 + (extraHeight >> 6);
        int xBase = Math.max(0, (screenWidth - 176) >> 1);
        int yBase = Math.max(0, extraHeight - (extraHeight >> 3));

        Tuning choiceBg = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];
        if (choiceBg == null) return;

        Tuning upMarker = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
        Tuning downMarker = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
        if (upMarker == null || downMarker == null) return;

        // 动态列表项高度和间距
        int hSlot = fontHeight + 6;
        int wSlot = hSlot;
        int headerH = (wSlot << 1) + 3;

        int contentW = 170 + xBase;
        int contentH = headerH + hSlot * (visible_rows + 1) + 2 + visible_rows + downMarker.defaultSpeed + yBase;

        int centerW = contentW >> 1;

        int listHalfW = centerW - 2;

        int scrollSpeed = screenWidth >> 2;
        // Same slide-in and slide-out as the job panel, kept in refinePanelX and open for states 11,
        // 16, 17 and 18.
        if (game2.menuState != 11 && game2.menuState != 16 && game2.menuState != 17 && game2.menuState != 18) {
            if (game2.refinePanelX > -contentW) {
                game2.refinePanelX -= Math.max(1, scrollSpeed);
            } else return;
        } else {
            int targetX = (screenWidth - contentW) >> 1;
            if (game2.refinePanelX < targetX) game2.refinePanelX += Math.max(1, scrollSpeed);
            else if (game2.refinePanelX > targetX) game2.refinePanelX = targetX;
        }

        int cEAI = game2.refinePanelX;
        int topy = Math.max(30, (screenHeight - contentH) >> 1);

        for (int i = 0; i <= game2.cellMax; i++) {
            Options node = game2.findItemById(game2.cells[i]);
            
            setClipActive(g, false);
            if (game2.cellCursor == i) {
                if (game2.menuState == 11) {
                    g.setColor(pulseColor());
                } else g.setColor(0x707474);
            } else g.setColor(0x444848);

            // 物品列表高度：自适应 hSlot
            g.fillRect(cEAI + 0, topy + i * (hSlot + 1), contentW, hSlot);
            g.setColor(0x110b09);
            g.drawRect(cEAI + 0, topy + i * (hSlot + 1), contentW - 1, hSlot - 1);
            g.setColor(0x606060);
            g.drawRect(cEAI + 0 + 2, topy + i * (hSlot + 1) + 2, contentW - 5, hSlot - 5);

            if (node != null) {
                if (game2.cellCursor == i) g.setColor(0xffffff);
                else g.setColor(0xa6a6a6);
                g.drawString(node.second, cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
                Tuning iconFrame = game2.findNode(node);
                if (iconFrame != null)
                    drawFrame(g, iconFrame, (game2.idleTicks % iconFrame.step) + 1, cEAI + 0, topy + i * (hSlot + 1));
            } else {
                if (game2.cellCursor == i) g.setColor(0xffffff);
                else g.setColor(0xa6a6a6);
                g.drawString(new StringBuffer().append("炼制物品").append(i + 1).toString(), cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
            }
        }

        if (game2.menuState == 11) {
            setClipActive(g, false);
            int boxY = topy + headerH + 2;
            int boxH = topy + contentH - boxY;
            g.setColor(0x9098ac);
            g.fillRect(cEAI + 0, boxY, contentW, boxH);
            g.setColor(0x110b09);
            g.drawRect(cEAI + 0, boxY, contentW - 1, boxH - 1);
            g.setColor(0x707c90);
            g.drawRect(cEAI + 0 + 1, boxY + 1, contentW - 3, boxH - 3);
            g.drawRect(cEAI + 0 + 3, boxY + 3, contentW - 7, boxH - 7);

            Options cureentItem = null;
            cureentItem = game2.findItemById(game2.cells[game2.cellCursor]);
            if (cureentItem == null) {
                g.setColor(0x000000);
                String s1 = "请选择炼制物品";
                drawWrappedText(g, s1, cEAI + 0 + (contentW - game2.measureText(s1) >> 1), boxY + 5, contentW - 10);
                String tips = "炼制提示：\n1.炼制分为装备精炼和药水炼制。\n2.用装备和精炼石合成高级装备，两颗药草合成一瓶药水。\n3.炼制可能失败。使用神之金属精炼装备100%成功。";
                drawWrappedText(g, tips, cEAI + 0 + 5, boxY + 10 + fontHeight, contentW - 10);
            } else {
                g.setColor(0x000000);
                drawWrappedText(g, cureentItem.name, cEAI + 0 + 5, boxY + 5, contentW - 10);
            }
        } else if (game2.menuState == 16) {
            int begin = cEAI + 0;
            int vBaseY = topy + headerH + 2;
            Tuning item = null;
            for (int i = 0; i < game2.spellIdsA.length; i++) {
                item = game2.anims[game2.groupIndex[game2.infoPanel.heads[game2.spellIdsA[i]]]];
                if (i == game2.spellCol) item = game2.anims[game2.groupIndex[game2.infoPanel.heads[game2.spellIdsB[i]]]];
                drawFrame(g, item, (game2.idleTicks % item.step) + 1, begin, vBaseY);
                begin += item.maxSpeed;
            }
            topy = topy + headerH + item.defaultSpeed + 4;
            int[] recipeIds = game2.spellTable[game2.spellCol];

            int fromIndex = Math.max(0, game2.spellRow - (visible_rows >> 1));
            int windowEnd = fromIndex + visible_rows;
            if (windowEnd >= recipeIds.length) {
                int dscount = windowEnd - recipeIds.length;
                fromIndex -= dscount;
            } else {
                drawFrame(g, downMarker, (game2.idleTicks % downMarker.step) + 1, cEAI + (contentW >> 3) * 6, topy + visible_rows * (wSlot + 1));
            }
            if (fromIndex <= 0) {
                fromIndex = 0;
            } else {
                drawFrame(g, upMarker, (game2.idleTicks % upMarker.step) + 1, cEAI + (contentW >> 3) * 6, topy - upMarker.defaultSpeed);
            }
            for (int i = 0; i < visible_rows; i++) {
                Options t = null;
                if (fromIndex + i < recipeIds.length) t = game2.findItemById(recipeIds[fromIndex + i]);
                setClipActive(g, false);
                if (game2.spellRow == fromIndex + i) {
                    if (game2.menuState == 16) {
                        g.setColor(pulseColor());
                    } else g.setColor(0x707474);
                } else g.setColor(0x444848);

                // 列表高度：自适应 wSlot
                g.fillRect(cEAI + 0, topy + i * (wSlot + 1), contentW, wSlot);
                g.setColor(0x110b09);
                g.drawRect(cEAI + 0, topy + i * (wSlot + 1), contentW - 1, wSlot - 1);
                g.setColor(0x606060);
                g.drawRect(cEAI + 0 + 2, topy + i * (wSlot + 1) + 2, contentW - 5, wSlot - 5);

                if (game2.spellRow == fromIndex + i) g.setColor(0xffffff);
                else g.setColor(0xa6a6a6);
                if (t == null) {
                    g.drawString("（无）", cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (wSlot + 1) + (wSlot - fontHeight) / 2, 20);
                } else {
                    g.drawString(t.second, cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (wSlot + 1) + (wSlot - fontHeight) / 2, 20);
                    int num = game2.getItemCount(t.first);
                    g.drawString(num + "", cEAI + contentW - 2 * fontHeight, topy + i * (wSlot + 1) + (wSlot - fontHeight) / 2, 20);

                    Tuning t_im_name = game2.findNode(t);
                    if (t_im_name != null)
                        drawFrame(g, t_im_name, (game2.idleTicks % t_im_name.step) + 1, cEAI + 0, topy + i * (wSlot + 1));
                }
            }

            if (screenHeight - (contentH - yBase) >= 100) {
                if (game2.spellRow >= 0 && game2.spellRow < game2.spellTable[game2.spellCol].length){
                    Options t = game2.findItemById(recipeIds[game2.spellRow]);
                    drawTextBoxSimple(g, t.name, cEAI, topy + visible_rows * (wSlot + 1) + 1, contentW, true);
                }
            }
        } else if (game2.menuState == 17) {
            String str[] = new String[]{"合成具有一定风险！", "是否继续合成物品？"};
            drawMessageBox(g, str);
        } else if (game2.menuState == 18) {
            setClipActive(g, false);
            Options createItem = null;
            createItem = game2.findItemById(game2.resultId);

            int cw = contentW - (contentW >> 3);
            int ch = 12 + 3 * (fontHeight + 2);

            int cx = screenWidth - cw >> 1;
            int cy = screenHeight - ch >> 1;
            g.setColor(0x9098ac);
            g.fillRect(cx, cy, cw, ch);
            g.setColor(0x110b09);
            g.drawRect(cx, cy, cw - 1, ch - 1);
            g.setColor(0x707c90);
            g.drawRect(cx + 2, cy + 2, cw - 5, ch - 5);

            g.setColor(0xffffff);

            String s = "";
            String str = "";
            if (game2.resultFlag == false) {
                s = "炼制失败！";
                drawOutlinedText(g, s, cx + (cw - game2.measureText(s) >> 1), cy + (6 + (fontHeight + 2)), 0, 0xffffff);
            } else {
                s = "恭喜！炼制成功！";
                str = "你获得了";
                String Str1 = createItem.second;
                g.drawString(s, cx + (cw - game2.measureText(s) >> 1), cy + 6, 20);
                g.drawString(str, cx + (cw - game2.measureText(str) >> 1), cy + 6 + (fontHeight + 2), 20);
                drawOutlinedText(g, Str1, cx + (cw - game2.measureText(Str1) >> 1), cy + 6 + (fontHeight + 2) + (fontHeight + 2), 0, 0xffffff);
            }
        }
        drawCenteredIconLabel(g, cEAI, 5, contentW, "炼制");
    }

    // =====================================================================
    // 消息框绘制
    // =====================================================================
    public void drawMessageBox(Graphics g, String[] lines) {
        setClipActive(g, false);
        int border = 10;
        int margin = 8;
        int lineH = fontHeight + 2;
        
        int maxWidth = 0;
        int boxH = lines.length * lineH + border * 2;
        
        for (int i = 0; i < lines.length; i++) {
            int lw = game2.measureText(lines[i]);
            if (lw > maxWidth) maxWidth = lw;
        }
        
        int boxWidth = maxWidth + margin * 2;
        
        int cx = (screenWidth - boxWidth) >> 1;
        int cy = (screenHeight - boxH) >> 1;
        
        g.setColor(0xd0c8c0);
        g.fillRect(cx, cy, boxWidth, boxH);
        g.setColor(0x110b09);
        g.drawRect(cx, cy, boxWidth - 1, boxH - 1);
        g.setColor(0x9c9488);
        g.drawRect(cx + 1, cy + 1, boxWidth - 3, boxH - 3);
        g.drawRect(cx + 3, cy + 3, boxWidth - 7, boxH - 7);
        g.setColor(0);
        
        for (int i = 0; i < lines.length; i++) {
            drawWrappedText(g, lines[i], cx + margin, cy + border + i * lineH, boxWidth - margin * 2);
        }
    }
    
    public void drawIconLabel(Graphics g, int x, int y, String label) {
        Tuning icon = game2.anims[game2.groupIndex[game2.infoPanel.heads[3]]];
        drawFrame(g, icon, animFrame % icon.step + 1, x, y);
        int cx = x + (icon.maxSpeed - game2.measureText(label) >> 1);
        drawOutlinedText(g, label, cx, y + (icon.defaultSpeed - fontHeight >> 1), 0, 0xFFFFFF);
    }

    public void drawCenteredIconLabel(Graphics g, int rx, int ry, int rw, String label) {
        Tuning icon = game2.anims[game2.groupIndex[game2.infoPanel.heads[3]]];
        int x = rx + (rw - icon.maxSpeed >> 1);
        drawFrame(g, icon, animFrame % icon.step + 1, x, ry);
        int cx = x + (icon.maxSpeed - game2.measureText(label) >> 1);
        drawOutlinedText(g, label, cx, ry + (icon.defaultSpeed - fontHeight >> 1), 0, 0xFFFFFF);
    }

    long lastTick2;

    public void drawTiles(Graphics g) {
        Tuning image = null;
        if (this.game2.spawnIndex >= 0 && this.game2.spawnIndex < this.game2.groupIndex.length) {
            image = this.game2.anims[this.game2.groupIndex[this.game2.spawnIndex]];
        }
        if (image == null) {
            image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.backgroundTiles]];
        }
        if (image == null && image == null) {
            image = this.game2.anims[this.game2.groupIndex[532]];
        }
        if (image != null) {
            for (int x = 0; x < this.screenWidth; x += image.maxSpeed) {
                for (int y = 0; y < this.screenHeight; y += image.defaultSpeed) {
                    drawFrame(g, image, this.game2.pending % image.step + 1, x, y);
                }
            }
        }
    }

    public void drawUnitBars(Graphics g) {
        for (int i = this.game2.mapData.minSlots; i < this.game2.mapData.unitIds.length; i++) {
            if (this.game2.mapData.unitIds[i] != -1) {
                GameState item = this.game2.findUnit(this.game2.mapData.unitIds[i]);
                if (item == null) {
                    return;
                }
                Tuning image = null;
                if (this.game2.mapData.animIds[i] >= 0) {
                    image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.animIds[i]]];
                }
                int x = this.game2.mapData.posX[i];
                int y = this.game2.mapData.posY[i];
                if (image == null) {
                    return;
                }
                if (this.game2.mapData.animIds[i] == item.radius) {
                    Tuning image2 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.animIds[this.game2.activeAlly]]];
                    x = this.game2.mapData.posX[this.game2.activeAlly];
                    y = this.game2.mapData.posY[this.game2.activeAlly] - (this.fontHeight << 1);
                }
                drawFrame(g, image, (this.game2.mapData.animFrames[i] - 1) % image.step + 1, x, y);
                if (this.game2.mapData.animIds[i] != item.unit || this.game2.mapData.animFrames[i] != image.step) {
                    setClipActive(g, false);
                    g.setColor(0);
                    g.drawString(item.label, x + (image.maxSpeed - this.game2.measureText(item.label) >> 1), y + image.defaultSpeed, 20);
                    g.setColor(0);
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
                    for (int j = 0; j < this.game2.mapData.statusAnims[i].length; j++) {
                        if (this.game2.mapData.statusOn[i][j] != 0) {
                            Tuning image3 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.statusAnims[i][j]]];
                            drawFrame(g, image3, this.game2.pending % image3.step + 1, iconX, iconY);
                            iconX += image3.maxSpeed;
                            if (iconX > x + width) {
                                iconX = x;
                                iconY += image3.defaultSpeed;
                            }
                        }
                    }
                    if (this.game2.battleState == 5 && this.game2.activeAlly == i) {
                        Tuning image4 = null;
                        if (this.game2.mapData.cursorMark >= 0) {
                            image4 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.cursorMark]];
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
        for (int i = 0; i < this.game2.mapData.minSlots; i++) {
            if (this.game2.mapData.unitIds[i] != -1) {
                GameState item = this.game2.findUnit(this.game2.mapData.unitIds[i]);
                if (item == null) {
                    return;
                }
                int width = 76;
                int height = 51;
                int cardX = ((this.screenWidth >> 1) - 76) + (76 * i);
                int cardY = (this.screenHeight - height) - 10;
                Tuning image = null;
                if (this.game2.mapData.animIds[i] >= 0) {
                    image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.animIds[i]]];
                }
                if (image == null) {
                    return;
                }
                int spriteX = this.game2.mapData.posX[i];
                int spriteY = this.game2.mapData.posY[i];
                if (this.game2.mapData.animIds[i] == item.radius) {
                    spriteX = this.game2.mapData.posX[this.game2.activeAlly];
                    spriteY = this.game2.mapData.posY[this.game2.activeAlly] + 20;
                }
                drawFrame(g, image, (this.game2.mapData.animFrames[i] - 1) % image.step + 1, spriteX, spriteY);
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
                Tuning image2 = this.game2.anims[this.game2.groupIndex[item.width2]];
                drawFrame(g, image2, this.game2.pending % image2.step + 1, innerX, innerY);
                int iconX = innerX + image2.maxSpeed + 2;
                int iconY = innerY;
                for (int j = 0; j < this.game2.mapData.statusAnims[i].length; j++) {
                    if (this.game2.mapData.statusOn[i][j] != 0) {
                        Tuning image3 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.statusAnims[i][j]]];
                        drawFrame(g, image3, this.game2.pending % image3.step + 1, iconX, iconY);
                        iconX += image3.maxSpeed;
                        if (iconX >= (cardX + width - 5) - image3.maxSpeed - 3) {
                            iconX = innerX + image2.maxSpeed + 2;
                            iconY += image3.defaultSpeed;
                        }
                    }
                }
                int gaugeY = innerY + 25;
                Tuning image4 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.hpIcon]];
                drawFrame(g, image4, this.game2.pending % image4.step + 1, innerX, gaugeY);
                setClipActive(g, false);
                int barWidth = 42;
                int labelWidth = 70;
                g.setColor(2294541);
                g.fillRect(innerX + 19, gaugeY + 2, 44, 4);
                g.setColor(16711680);
                g.fillRect(innerX + 20, gaugeY + 3, (barWidth * this.game2.mapData.stats[i][0]) / this.game2.mapData.maxStats[i][0], 2);
                int gap = 4;
                int offset = 2;
                // "current / max" centred on the bar
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + (-2), gaugeY + 1, this.game2.mapData.stats[i][0], 1);
                drawIconAt(g, (innerX + 19) + (barWidth >> 1) + (-2), gaugeY + 1);
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + 2, gaugeY + 1, this.game2.mapData.maxStats[i][0], 0);
                int manaY = gaugeY + 8;
                Tuning image5 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.mpIcon]];
                if (image5 != null) {
                    drawFrame(g, image5, this.game2.pending % image5.step + 1, innerX, manaY);
                }
                setClipActive(g, false);
                g.setColor(2294541);
                g.fillRect(innerX + 19, manaY + 2, 44, 4);
                g.setColor(3300563);
                g.fillRect(innerX + 20, manaY + 3, (barWidth * this.game2.mapData.stats[i][1]) / this.game2.mapData.maxStats[i][1], 2);
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + (-2), manaY + 1, this.game2.mapData.stats[i][1], 1);
                drawIconAt(g, (innerX + 19) + (barWidth >> 1) + (-2), manaY + 1);
                drawNumber(g, (innerX + 19) + (barWidth >> 1) + 2, manaY + 1, this.game2.mapData.maxStats[i][1], 0);
                if (this.game2.battleState == 5 && this.game2.activeAlly == i) {
                    Tuning image6 = null;
                    if (this.game2.mapData.cursorMark >= 0) {
                        image6 = this.game2.anims[this.game2.groupIndex[this.game2.mapData.cursorMark]];
                    }
                    if (image6 != null) {
                        drawFrame(g, image6, this.game2.pending % image6.step + 1, this.game2.mapData.posX[i] + (image.maxSpeed - image6.maxSpeed >> 1), this.game2.mapData.posY[i] - image6.defaultSpeed);
                    }
                }
            }
        }
    }

    public void drawEffects(Graphics g) {
        for (int i = 0; i < this.game2.mapData.effectAnims.length; i++) {
            if (this.game2.mapData.effectAnims[i] >= 0) {
                Tuning image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.effectAnims[i]]];
                if (image != null) {
                    drawFrame(g, image, (this.game2.mapData.effectFrames[i] - 1) % image.step + 1, this.game2.mapData.effectX[i], this.game2.mapData.effectY[i]);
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
        return this.game2.anims[this.game2.groupIndex[this.game2.mapData.digits]].maxSpeed;
    }

    public int getCellHeight() {
        return this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[50]]].defaultSpeed;
    }

    public int getBarWidth() {
        return this.game2.anims[this.game2.groupIndex[this.game2.mapData.digits]].maxSpeed;
    }

    public int getBarHeight() {
        return this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[50]]].defaultSpeed;
    }

    public int drawIconAt(Graphics g, int x, int y) {
        Tuning image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.digits]];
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
            image = this.game2.anims[this.game2.groupIndex[this.game2.mapData.digits]];
        }
        int cx = x;
        int width = 0;
        int cy = y;
        if (icon != null) {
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
                drawFrame(g, icon, this.animFrame % icon.step + 1, cx - (icon.maxSpeed + 1), y);
                width += icon.maxSpeed + 1;
            }
        }
        return width;
    }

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
        Tuning normal = this.game2.anims[this.game2.groupIndex[this.game2.mapData.commandRow]];
        Tuning select = this.game2.anims[this.game2.groupIndex[this.game2.mapData.commandRowSelected]];
        int rows = 6;
        String[] items = {"攻击", "技能", "物品", "防御", "商城", "逃跑"};
        // slide in while in state 2, slide out otherwise
        int ds = Math.abs(this.game2.slideOffset) >> 1;
        if (this.game2.battleState == 2) {
            if (this.game2.slideOffset < 0) {
                this.game2.slideOffset += Math.max(1, ds);
            }
        } else if (this.game2.slideOffset > (-normal.maxSpeed)) {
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
        Tuning normal = this.game2.anims[this.game2.groupIndex[this.game2.mapData.skillRow]];
        // slide in while in state 3, slide out otherwise
        int ds = Math.abs(this.game2.slideOffset2) >> 1;
        if (this.game2.battleState == 3) {
            if (this.game2.slideOffset2 < 0) {
                this.game2.slideOffset2 += Math.max(1, ds);
            }
        } else if (this.game2.slideOffset2 > (-normal.maxSpeed)) {
            this.game2.slideOffset2 -= Math.max(40, ds);
        } else {
            return;
        }
        GameState caster = this.game2.findUnit(this.game2.mapData.unitIds[this.game2.activeEnemy]);
        Table matched = this.game2.findProfession(caster.stage);
        int[] found = this.game2.getTargetsInRange(matched.rowCount, this.game2.mapData.stats[this.game2.activeEnemy][13]);
        int max = found.length;
        int visible = Math.min(5, max);
        int sel = this.game2.skillIndex;
        Tuning select = this.game2.anims[this.game2.groupIndex[this.game2.mapData.skillRowSelected]];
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
            drawFrame(g, nextIcon, (this.game2.pending % nextIcon.step) + 1, this.game2.slideOffset2 + ((normal.maxSpeed - nextIcon.maxSpeed) >> 1), startY + (visible * (normal.defaultSpeed + 1)));
        }
        if (startIdx <= 0) {
            startIdx = 0;
        } else {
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
            Settings defRow = this.game2.findSkill(found[startIdx + i]);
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
            if (startIdx + i == sel && defRow != null) {
                drawTextBoxSimple(g, defRow.nameText, this.game2.slideOffset2 + icon.maxSpeed, startY, (this.screenWidth - icon.maxSpeed) - 5, true);
            }
        }
    }

   int offsetX;
   int offsetY;

   public void paintItemList(Graphics g) {
      int[] itemIds = this.game2.listActiveIds(1);
      int rows = Math.min(5, itemIds.length);
      int cursorTick = this.game2.tick;
      Tuning leftArrowFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.leftArrow]];
      Tuning rightArrowFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.rightArrow]];
      Tuning moreTopFrame = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[45]]];
      Tuning moreBotFrame = this.game2.anims[this.game2.groupIndex[this.game2.infoPanel.heads[46]]];
      if (moreTopFrame != null && moreBotFrame != null) {
         GameState actor = this.game2.findUnit(this.game2.mapData.unitIds[this.game2.activeEnemy]);
         this.game2.setStage(actor.stage);
         int step = Math.abs(this.game2.scrollX) >> 1;
         if (this.game2.battleState == 4) {
            if (this.game2.scrollX < 0) {
               this.game2.scrollX += Math.max(1, step);
            }
         } else {
            if (this.game2.scrollX <= -leftArrowFrame.maxSpeed) {
               return;
            }

            this.game2.scrollX -= Math.max(40, step);
         }

         int startY = (this.screenHeight - leftArrowFrame.defaultSpeed * rows) >> 1;
         int startRow = Math.max(0, cursorTick - (rows >> 1));
         int endRow = startRow + rows;
         int topMoreY;
         if (endRow >= itemIds.length) {
            startRow -= endRow - itemIds.length;
            topMoreY = itemIds.length;
         } else {
            this.drawFrame(g, moreBotFrame, this.game2.animFrame % moreBotFrame.step + 1, this.game2.scrollX + ((leftArrowFrame.maxSpeed - moreBotFrame.maxSpeed) >> 1), startY + rows * (leftArrowFrame.defaultSpeed + 1));
         }

         if (startRow <= 0) {
            startRow = 0;
         } else {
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

            Options item = this.game2.findItemById(itemIds[startRow + i]);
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
         panelFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.wonBanner]];
      } else {
         panelFrame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.lostBanner]];
      }

      if (panelFrame != null) {
         int width = this.fontHeight << 3;
         int height = panelFrame.defaultSpeed + (this.fontHeight + 2) * (this.game2.partySize() + 3) + 30;
         int step = this.screenWidth >> 2;
         if (this.game2.battleState == 8) {
            int targetX = this.screenWidth - width >> 1;
            if (this.game2.defenseBase < targetX) {
               this.game2.defenseBase += Math.max(1, step);
            } else if (this.game2.defenseBase > targetX) {
               this.game2.defenseBase = targetX;
            }
         } else {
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

               for(int i = 0; i < this.game2.mapData.minSlots; ++i) {
                  if (this.game2.mapData.unitIds[i] >= 0) {
                     String name = this.game2.findUnit(this.game2.mapData.unitIds[i]).label;
                     lineY += this.fontHeight + 2;
                     int expColor = 3300563;
                     if (i == 1) {
                        expColor = 15819285;
                     }

                     // very large values need extra room, so the line starts further left
                     int xOffset = 0;
                     if (this.game2.mapData.stats[i][14] > 999999) {
                        xOffset -= this.fontHeight;
                     }

                     this.drawOutlinedText(g, name, barX + xOffset, lineY, 16777215, expColor);
                     int numX = barX + xOffset + this.game2.measureText(name) + 2;
                     int numYOffset = lineY + (this.fontHeight - this.getBarHeight() >> 1);
                     this.drawNumberWithIcon(g, (Tuning)null, numX, numYOffset, this.game2.mapData.stats[i][14], 0);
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

                  if (this.game2.noticeIndex < this.game2.notices.size()) {
                     this.drawFrame(g, arrowFrame, this.animFrame % arrowFrame.step + 1, textX + width - arrowFrame.maxSpeed - 12, visibleLimit);
                  }
               } else {
                  int rows = 0;
                  visibleLimit = 0;

                  for(int i = 0; i < this.game2.mapData.minSlots; ++i) {
                     if (this.game2.mapData.unitIds[i] >= 0 && this.game2.mapData.stats[i][13] != this.game2.statsAtStart[i][13]) {
                        ++rows;
                        visibleLimit = this.game2.anims[this.game2.groupIndex[this.game2.findUnit(this.game2.mapData.unitIds[i]).width2]].defaultSpeed + 5 + 5;
                     }
                  }

                  if (rows == 0) {
                     return;
                  }

                  int boxWidth = width + 40;
                  y = this.screenHeight - (visibleLimit + (this.fontHeight << 2)) * rows >> 1;

                  for(int i = 0; i < this.game2.mapData.minSlots; ++i) {
                     if (this.game2.mapData.unitIds[i] >= 0 && this.game2.mapData.stats[i][13] != this.game2.statsAtStart[i][13]) {
                        Tuning actorFrame = this.game2.anims[this.game2.groupIndex[this.game2.findUnit(this.game2.mapData.unitIds[i]).width2]];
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
                        expText = "提升至" + this.game2.mapData.stats[i][13] + "级";
                        int iconX = bannerX + ((boxWidth - (actorFrame.maxSpeed + this.game2.measureText(expText))) >> 1);
                        this.drawFrame(g, actorFrame, this.game2.animFrame % actorFrame.step + 1, iconX, y + 5);
                        this.drawOutlinedText(g, expText, iconX + actorFrame.maxSpeed + 4, y + ((visibleLimit - this.fontHeight) >> 1), 0, 16777215);
                        y += visibleLimit;
                        if (this.game2.mapData.newSkills[i].size() > 0) {
                           int panelHeight = Math.min(4, this.game2.mapData.newSkills[i].size()) * this.fontHeight + 6;
                           int panelX = x + ((width - boxWidth) >> 1);
                           this.setClipActive(g, false);
                           g.setColor(12631212);
                           g.fillRect(panelX, y, boxWidth, panelHeight);
                           g.setColor(9735296);
                           g.drawRect(panelX, y, boxWidth - 1, panelHeight - 1);
                           g.drawRect(panelX + 2, y + 2, boxWidth - 5, panelHeight - 5);
                           y += 3;

                           // at most four lines; the fourth one sums up the rest
                           for(int k = 0; k < this.game2.mapData.newSkills[i].size(); ++k) {
                              int moveId = (Integer)this.game2.mapData.newSkills[i].elementAt(k);
                              String moveText = "习得技能:" + this.game2.findSkill(moveId).title;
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
    * Counts currentStep up to maxTicks and stays there. The Graphics argument is not used.
    */
   public void tickCooldown(Graphics g) {
      if (this.game2.currentStep < this.game2.maxTicks) {
         ++this.game2.currentStep;
      }
   }

   public void paintCommandBar(Graphics g) {
      Tuning frame;
      menuBar: {
         if (this.game2.paused) {
            if (this.game2.menuState == 11) {
               int ready = 1;

               for(int i = 0; i <= this.game2.cellMax; ++i) {
                  if (this.game2.cells[i] < 0) {
                     ready = 0;
                     break;
                  }
               }

               if (ready != 0) {
                  this.drawIconLabel(g, 0, this.screenHeight - 24, "炼制");
               } else {
                  frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.leftSoftKey]];
                  this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, 0, this.screenHeight - frame.defaultSpeed);
               }

               frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.rightSoftKey]];
               this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, this.screenWidth - frame.maxSpeed, this.screenHeight - frame.defaultSpeed);
            }

            switch(this.game2.menuState) {
            case 19:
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
               frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.leftSoftKey]];
               this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, 0, this.screenHeight - frame.defaultSpeed);
               break;
            case 3:
               break;
            default:
               // no right-hand frame for the remaining states
               break menuBar;
            }

            frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.rightSoftKey]];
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
            frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.leftSoftKey]];
            this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, 0, this.screenHeight - frame.defaultSpeed);
            frame = this.game2.anims[this.game2.groupIndex[this.game2.mapData.rightSoftKey]];
            this.drawFrame(g, frame, this.game2.animFrame % frame.step + 1, this.screenWidth - frame.maxSpeed, this.screenHeight - frame.defaultSpeed);
         }
      }
   }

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
            i = this.game2.nodeCount;

            for(int count = 0; count < i; ++count) {
               if (this.game2.sprites[this.game2.nodeFlags[count]] != null && !this.game2.sprites[this.game2.nodeFlags[count]].dead && (limitSprites || this.game2.sprites[this.game2.nodeFlags[count]].kind != 3)) {
                  int[] hitBox = this.game2.computeHitBox(this.game2.sprites[this.game2.nodeFlags[count]]);
                  int x1 = hitBox[0] - this.game2.centerX;
                  if (x1 < this.screenWidth) {
                     int y1 = hitBox[1] - this.game2.centerY;
                     if (y1 < this.screenHeight && hitBox[2] - this.game2.centerX > 0 && hitBox[3] - this.game2.centerY > 0) {
                        this.drawSprite(g, this.game2.sprites[this.game2.nodeFlags[count]], x1, y1);
                        if (this.game2.debugMode) {
                           int[] bounds = this.game2.computeBounds(this.game2.sprites[this.game2.nodeFlags[count]]);
                           if (bounds[5] > 0) {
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
      // requested. Vertical centring uses game2.glyphWidth, not fontHeight.
      if (y == 999) {
         y = this.screenHeight - this.game2.glyphWidth >> 1;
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
      g.setColor(textColor);
      g.drawString(s, x, y, 20);
   }

   public void drawBoldText(Graphics g, String s, int x, int y, int outlineColor, int textColor) {
      if (y == 999) {
         y = this.screenHeight - this.game2.glyphWidth >> 1;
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


  String text;
  int step;
  int level;
  public static final int STATE_START = 229;
  protected int appState;
  protected int appStateSub;
  int y;
  int x;
  Image image;
  DataInputStream input;
  int anyKeyPressed;
  // keys held down, cleared when the key is released
  int leftHeld;
  int rightHeld;
  int upHeld;
  int downHeld;
  int fireHeld;
  int leftSoftHeld;
  int rightSoftHeld;
  int num0Held;
  int num7Held;
  int num9Held;
  int num1Held;
  int num3Held;
  int num2Held;
  int num4Held;
  int num6Held;
  int num8Held;
  int num5Held;
  int poundHeld;
  int starHeld;
  // keys pressed since the last resetInput()
  int upPressed;
  int leftPressed;
  int rightPressed;
  int firePressed;
  int leftSoftPressed;
  int rightSoftPressed;
  int num0Pressed;
  int num7Pressed;
  int num9Pressed;
  int num1Pressed;
  int num3Pressed;
  int num2Pressed;
  int num4Pressed;
  int num6Pressed;
  int num8Pressed;
  int num5Pressed;
  int poundPressed;
  int starPressed;
  protected boolean canPause;
  protected boolean qiuting;
  private int xx = 0;
  private long addedSize;

  public void paint(Graphics g2d) {
    if (loadStep < 1)
    {
      // decode one entry of the string table per frame while the startup screen is shown
      if (xx < 20)
      {
        stringTable[xx] = decodeString(stringTable[xx]);

        xx += 1;
      }
      g2d.setColor(0);
      g2d.fillRect(0, 0, getWidth(), getHeight());
      g2d.setColor(16777215);

      if (backImage != null)
        g2d.drawImage(backImage, getWidth() / 2, getHeight() / 2, 3);
    }
    else {
      setClipActive(g2d, false);
      g2d.setFont(this.font);

      if (appStateSub != 3) {
        setClipActive(g2d, false);
        g2d.setColor(16777215);
        g2d.fillRect(0, 0, this.screenWidth, this.screenHeight);
      }

      if (appState == 1)
        drawScreen(g2d);
      else if (appState == -3)
        drawSplash(g2d);
      else if (appState == -1)
        drawTitle(g2d);
      else if (appState == -2)
        drawSoundPrompt(g2d);
      else if (appState == 0)
      {
      }
      else if (appState == 229)
        drawStartPrompt(g2d);
      else if (appState == 3)
        drawGameMenu(g2d);
      else if ((appState == 8) || (appState == 9))
        drawAboutBox(g2d);
      else if (appState == 6);
      else if (appState == 7)
      {
        drawReadProgress(g2d);
      }
      else if (appState == 10)
      {
        drawSoundSettings(g2d);
      }
      else if (appState == 11)
      {
      }
      
      if (this.appStateSub != 0)
        paintScreen(g2d);

      if (this.qiuting) {
        g2d.setClip(0, 0, this.screenWidth, this.screenHeight);
        g2d.setColor(0);
        for (int i2 = 0; i2 < this.screenHeight; i2 += 2)
          g2d.drawLine(0, i2, this.screenWidth, i2);
        int string_xp = this.fontHeight;
        int string_yp = (this.screenHeight - (this.fontHeight << 2) >> 1) + 0;
        int string_wpth = this.screenWidth - this.fontHeight - this.fontHeight;
        int string_hpth = this.fontHeight << 2;

        setClipActive(g2d, false);

        g2d.setColor(6840408);
        g2d.fillRect(string_xp, string_yp, string_wpth, string_hpth);

        g2d.setColor(9274480);
        g2d.drawRect(string_xp + 1, string_yp + 1, string_wpth - 3, string_hpth - 3);
        g2d.drawRect(string_xp + 3, string_yp + 3, string_wpth - 7, string_hpth - 7);
        // Centres a line nine glyphs wide, which assumes every glyph is fontHeight pixels
        // wide; with width 176 and font 16, x = (176 - 144) / 2 = 16.
        drawOutlinedText(g2d, "请按右软键继续游戏", this.screenWidth - this.fontHeight * 9 >> 1, this.screenHeight >> 1, 0, 16777215);

        drawOutlinedText(g2d, "游戏暂停", this.screenWidth - (this.fontHeight << 2) >> 1, (this.screenHeight >> 1) - this.fontHeight - 2, 0, 16757760);
      }
    }
  }

  public void drawTransition(Graphics g2d, int type)
  {
    if (this.game2.effectMode == 1)
    {
      setClipActive(g2d, false);
      int noiseRgb = 16777215;
      int startx = 0 - 10;
      int starty = 0 - 10;
      int xOffset = this.screenWidth >> 2;
      int yOffset = this.screenHeight >> 1;
      int dx = 1;
      int dy = 4;
      g2d.setColor(noiseRgb);
      for (int y = 0; y <= this.screenHeight + yOffset; y += yOffset)
        for (int x = 0; x <= this.screenWidth + xOffset; x += xOffset)
        {
          int leftTopX = this.game2.randomBelow(xOffset) + startx + x;
          int leftTopY = this.game2.randomBelow(yOffset) + starty + y;
          g2d.drawLine(leftTopX, leftTopY, leftTopX + dx, leftTopY + dy);
        }
    }
    else if (this.game2.effectMode == 2)
    {
      setClipActive(g2d, false);
      int noiseRgb = 16777215;
      int startx = 0 - 10;
      int starty = 0 - 10;
      int xOffset = this.screenWidth >> 3;
      int yOffset = this.screenHeight >> 3;
      int dx = Math.max(2, xOffset >> 3);
      int dy = Math.max(3, yOffset >> 2);
      g2d.setColor(noiseRgb);
      for (int y = 0; y <= this.screenHeight + yOffset; y += yOffset)
        for (int x = 0; x <= this.screenWidth + xOffset; x += xOffset)
        {
          int leftTopX = this.game2.randomBelow(xOffset) + startx + x;
          int leftTopY = this.game2.randomBelow(yOffset) + starty + y;
          g2d.drawLine(leftTopX, leftTopY, leftTopX + dx, leftTopY + dy);
        }
      if (this.game2.rollOutOf(1, 100))
        g2d.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }
    if (type < 0) {
      type = this.game2.effectType;
    }
    if (type >= 0) {
      switch (type) {
      case 3:
        this.game2.effectType = -1;
        break;
      case 2:
        this.game2.effectType = -1;
        break;
      case 7:
        this.game2.effectType = -1;
        break;
      case 4:
      case 8:
        break;
      case 1:
        int alpha = Math.min(255, this.game2.cooldown << 5) << 24 & 0xFF000000;

        setClipActive(g2d, false);

        int[] rgbData = new int[this.screenWidth * screenHeight];
        for (int i = 0; i < rgbData.length; i++) {
          rgbData[i] = alpha;
        }

        g2d.drawRGB(rgbData, 0, this.screenWidth, 0, 0, this.screenWidth, screenHeight, true);
        if (this.game2.cooldown < this.game2.baseCooldown)
          this.game2.cooldown += 1;

        break;
      case 0:
        alpha = Math.max(0, 255 - (this.game2.cooldown << 5)) << 24 & 0xFF000000;

        setClipActive(g2d, false);

        int[] rgbData2 = new int[this.screenWidth * screenHeight];
        for (int i = 0; i < rgbData2.length; i++) {
          rgbData2[i] = alpha;
        }

        g2d.drawRGB(rgbData2, 0, this.screenWidth, 0, 0, this.screenWidth, screenHeight, true);
        if (this.game2.cooldown < this.game2.baseCooldown)
          this.game2.cooldown += 1;
        else {
          this.game2.effectType = -1;
        }

        break;
      case 5:
        setClipActive(g2d, false);
        g2d.setColor(16777215);
        g2d.fillRect(0, 0, this.screenWidth, screenHeight);
        this.game2.cooldown = this.game2.baseCooldown;
        this.game2.effectType = -1;
        break;
      default:
        this.game2.effectType = -1;
        break;
      case 6:
        drawOutlinedText(g2d, "返回", 2, screenHeight - fontHeight - 2, 16777215, 0);
      }
    }
  }

  public void drawColorBuffer(Graphics g2d)
  {
    if (this.game2.colorBuffer == null) {
      return;
    }

    setClipActive(g2d, false);

    // colorBuffer must hold at least screenWidth * screenHeight ints, laid out in rows of
    // screenWidth.
    g2d.drawRGB(this.game2.colorBuffer, 0, this.screenWidth, 0, 0, this.screenWidth, screenHeight, true);
  }

  public void keyPressed(int keyCode)
  {
    this.anyKeyPressed = 1;

    if (keyCode == -6)
      this.leftSoftPressed = 1;
    else if (keyCode == -5)
    {
      this.firePressed = 1;
      this.fireHeld = 1;
    }
    else if (keyCode == -7) {
      // right soft key toggles the in-game pause while nothing else is going on
      if ((this.game2.cooldown == this.game2.baseCooldown) && (!this.qiuting) && (this.appState == 1) && (this.game2.checkState(0)))
      {
        this.game2.paused = (!this.game2.paused);
        this.game2.needFullClip = 1;
      }
      else
      {
        this.rightSoftPressed = 1;
      }
    }
    else {
      switch (getGameAction(keyCode))
      {
      case 1:
        this.upHeld = 1;
        this.upPressed = 1;
        break;
      case 2:
        this.leftHeld = 1;
        this.leftPressed = 1;
        break;
      case 5:
        this.rightHeld = 1;
        this.rightPressed = 1;
        break;
      case 6:
        this.downHeld = 1;
        this.downPressed = 1;
        break;
      case 8:
        this.fireHeld = 1;
        this.firePressed = 1;
        break;
      default:
        break;
      }

      if (keyCode > 0)
        switch (keyCode) {
        case 35:
          this.poundPressed = 1;
          this.poundHeld = 1;
          break;
        case 42:
          this.starPressed = 1;
          this.starHeld = 1;
          break;
        case 48:
          this.num0Pressed = 1;
          this.num0Held = 1;
          break;
        case 49:
          this.num1Pressed = 1;
          this.num1Held = 1;
          break;
        case 50:
          this.num2Pressed = 1;
          this.num2Held = 1;
          break;
        case 51:
          this.num3Pressed = 1;
          this.num3Held = 1;
          break;
        case 52:
          this.num4Pressed = 1;
          this.num4Held = 1;
          break;
        case 53:
          this.num5Pressed = 1;
          this.num5Held = 1;
          break;
        case 54:
          this.num6Pressed = 1;
          this.num6Held = 1;
          break;
        case 55:
          this.num7Pressed = 1;
          this.num7Held = 1;
          break;
        case 56:
          this.num8Pressed = 1;
          this.num8Held = 1;
          break;
        case 57:
          this.num9Pressed = 1;
          this.num9Held = 1;
          break;
        default:
          break;
        }
    }
  }

  public void keyReleased(int keyCode)
  {
    if (keyCode == -5)
      this.fireHeld = 0;
    else if (keyCode == -6)
      this.leftSoftHeld = 0;
    else if (keyCode == -7)
      this.rightSoftHeld = 0;
    else {
      switch (getGameAction(keyCode))
      {
      case 1:
        this.upHeld = 0;
        break;
      case 2:
        this.leftHeld = 0;
        break;
      case 5:
        this.rightHeld = 0;
        break;
      case 6:
        this.downHeld = 0;
        break;
      case 8:
        this.fireHeld = 0;
        break;
      default:
        break;
      }
    }

    if (keyCode > 0)
      switch (keyCode) {
      case 35:
        this.poundHeld = 0;
        break;
      case 42:
        this.starHeld = 0;
        break;
      case 48:
        this.num0Held = 0;
        break;
      case 49:
        this.num1Held = 0;
        break;
      case 50:
        this.num2Held = 0;
        break;
      case 51:
        this.num3Held = 0;
        break;
      case 52:
        this.num4Held = 0;
        break;
      case 53:
        this.num5Held = 0;
        break;
      case 54:
        this.num6Held = 0;
        break;
      case 55:
        this.num7Held = 0;
        break;
      case 56:
        this.num8Held = 0;
        break;
      case 57:
        this.num9Held = 0;
        break;
      default:
        break;
      }
  }

  public void resetInput()
  {
    this.anyKeyPressed = 0;
    this.upPressed = 0;
    this.downPressed = 0;
    this.leftPressed = 0;
    this.rightPressed = 0;
    this.leftSoftPressed = 0;
    this.firePressed = 0;
    this.rightSoftPressed = 0;
    this.num1Pressed = 0;
    this.num2Pressed = 0;
    this.num3Pressed = 0;
    this.num4Pressed = 0;
    this.num5Pressed = 0;
    this.num6Pressed = 0;
    this.num8Pressed = 0;
    this.num0Pressed = 0;
    this.num7Pressed = 0;
    this.num9Pressed = 0;
    this.poundPressed = 0;
    this.starPressed = 0;
  }

  public void showNotify() {
    this.canPause = true;

    resetInput();

    this.upHeld = 0;
    this.downHeld = 0;
    this.leftHeld = 0;
    this.rightHeld = 0;
    this.fireHeld = 0;
    this.num1Held = 0;
    this.num3Held = 0;
    this.num0Held = 0;
    this.num7Held = 0;
    this.num9Held = 0;
    this.num2Held = 0;
    this.num4Held = 0;
    this.num5Held = 0;
    this.num6Held = 0;
    this.num8Held = 0;
    this.poundHeld = 0;
    this.starHeld = 0;
  }

  public void hideNotify() {
    if (loadStep == 1)
    {
      loadStep += 1;
      return; }
    if (!this.game2.confirmPending)
      if (!this.game2.dirty)
        if ((this.appState != 0) && (this.canPause))

          pauseApp();
  }

  public void pauseApp() {
    this.game2.sound.stopAll();

    this.qiuting = true;

    resetInput();

    this.upHeld = 0;
    this.downHeld = 0;
    this.leftHeld = 0;
    this.rightHeld = 0;
    this.fireHeld = 0;
    this.num1Held = 0;
    this.num3Held = 0;
    this.num0Held = 0;
    this.num7Held = 0;
    this.num9Held = 0;
    this.num2Held = 0;
    this.num4Held = 0;
    this.num5Held = 0;
    this.num6Held = 0;
    this.num8Held = 0;
    this.poundHeld = 0;
    this.starHeld = 0;
  }

  public void loadRecords()
  {
    try {
      RecordStore recordStore = RecordStore.openRecordStore("savedbyxyz", true);

      RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
      try {
        // Only one record is read, the first one, which saveGame writes; an empty store leaves the
        // pages untouched.
        if (re.hasNextElement())
        {
          int recordId = re.nextRecordId();

          ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(recordId));

          DataInputStream dis = new DataInputStream(bis);

          // The loop runs defaultCount + 1 times, so slotSizes, slotData and the record must all
          // cover index defaultCount.
          for (int i = 0; i <= this.game2.defaultCount; i++) {
            int funLength = dis.readInt();

            this.game2.slotSizes[i] = funLength;
            this.game2.slotData[i] = new byte[funLength];

            // the length prefix is kept as the first four bytes of the page
            this.game2.slotData[i][0] = (byte)(funLength >> 24);
            this.game2.slotData[i][1] = (byte)(funLength >> 16);
            this.game2.slotData[i][2] = (byte)(funLength >> 8);
            this.game2.slotData[i][3] = (byte)funLength;

            dis.read(this.game2.slotData[i], 4, funLength - 4);
          }
        }
      } finally {
        re.destroy();
        recordStore.closeRecordStore();
      }
    }
    catch (Exception ex)
    {
      this.game2.logMessage(new StringBuffer().append("error in loadRmsData--").append(ex.toString()).toString());
    }
  }

  public void loadSaveNames()
  {
    int i;
    for (i = 0; i < this.game2.saveSlots.length; i++) {
      this.game2.saveSlots[i] = "\u7A7A\u5B58\u6863";
    }
    try {
      RecordStore recordStore = RecordStore.openRecordStore("savedbyxyz", true);

      RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
      try {
        if (re.hasNextElement())
        {
          int recordId = re.nextRecordId();

          ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(recordId));

          DataInputStream dis = new DataInputStream(bis);

          for (i = 0; i <= this.game2.defaultCount; i++) {
            int funLength = dis.readInt();

            if (funLength > 4)
            {
              long date = dis.readLong();
              int nameStringLength = dis.readInt();

              String name = "";
              for (int j = 0; j < nameStringLength; j++) {
                name = new StringBuffer().append(name).append(dis.readChar()).toString();
              }
              Date d = new Date(date);
              Calendar c = Calendar.getInstance();
              c.setTime(d);

              this.game2.saveSlots[i] = new StringBuffer().append(name).append("[").append(c.get(2) + 1).append("/").append(c.get(5)).append(" ").append(c.get(11)).append(":").append(c.get(12)).append(":").append(c.get(13)).append("]").toString();

              // skip the rest of this slot: length, date, name length and name are already read
              dis.skip(funLength - 4 - 8 - 4 - (nameStringLength << 1));
            }
          }
        }
      } finally {
        re.destroy();
        recordStore.closeRecordStore();
      }
    }
    catch (Exception ex)
    {
      this.game2.logMessage(new StringBuffer().append("error in loadRmsData--").append(ex.toString()).toString());
    }
  }

	private static String[] stringTable;
	private static byte[] data;
	private int fadeLevel = 64;
	private long lastTick = 2048L;

	public GameContext(MIDlet midletArg, int width, int height) {
	      baseTime = 0L;
	      midlet = midletArg;
	      this.loadResources();
	      this.setFullScreenMode(true);
	      Display.getDisplay(midlet).setCurrent(this);
	   }
	   
	   private void update() {
	   }
	
	   public void run() {
	      while(baseTime < this.lastTick) {
	         if (this.isShown()) {
	            long start = System.currentTimeMillis();
	            this.update();
	            this.repaint();
	            this.serviceRepaints();
	            int elapsed = (int)(System.currentTimeMillis() - start);
	            if (elapsed < this.fadeLevel) {
	               try {
	                  Thread.sleep((long)(this.fadeLevel - elapsed));
	               } catch (Exception e) {
	               }
	            }
	            baseTime += (long)this.fadeLevel;
	         }
	      }
	      this.markStarted();
	      try {
	         // Exceptions from loading or starting the game are reported, and the thread then
	         // ends.
	         this.initGame();
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	   }

	   public void startThread() {
	      new Thread(this).start();
	   }

	
	private static long baseTime;
	private byte keyMode = 2;
	private final byte[] keyBuffer = new byte[256];
	private int keyIndex;
	private int keyCount;

   private static MIDlet midlet;
   private Image backImage;

   // Writes the current game into the given slot and stores all slots as one record.
   public void saveGame(int slot) {
      prepareSave();
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         int otherSlotsSize = 0;
         int unusedCount = 0;
         for (int index = 0; index <= game2.defaultCount; index++) {
            if (index == slot) {
               // size header, filled in once the slot is complete
               out.writeInt(0);
               int written = 4;
               Object reserved = null;
               long reservedTime = 0L;
               Object reservedData = null;
               long time = getTimeMillis();
               out.writeLong(time);
               written += 8;
               out.writeInt(statusText.length());
               out.writeChars(statusText);
               written += 4 + (statusText.length() << 1);
               Date date = new Date(time);
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(date);
               game2.saveSlots[slot] = new StringBuffer().append(statusText).append("[").append(calendar.get(2) + 1).append("/")
                     .append(calendar.get(5)).append(" ").append(calendar.get(11)).append(":")
                     .append(calendar.get(12)).append(":").append(calendar.get(13)).append("]").toString();
               out.writeInt(game2.itemCount);
               for (int i = 0; i < game2.itemCount; i++) {
                  out.writeInt(game2.itemIds[i]);
                  out.writeInt(game2.itemAmounts[i]);
               }
               written += 4 + (game2.itemCount << 3);
               out.writeInt(game2.actors.size());
               for (int i = 0; i < game2.actors.size(); i++) {
                  ActorState actor = (ActorState) game2.actors.elementAt(i);
                  out.writeInt(actor.id);
                  out.writeInt(actor.type);
                  out.writeByte(actor.facing);
                  out.writeInt(actor.x);
                  out.writeBoolean(actor.active);
                  out.writeInt(actor.y);
                  out.writeInt(actor.state);
                  out.writeInt(actor.frame);
                  out.writeInt(actor.timer);
               }
               written += 4 + game2.actors.size() * 30;
               out.writeInt(game2.flagCount);
               for (int i = 0; i < game2.flagCount; i++) {
                  out.writeInt(game2.flags[i]);
               }
               written += 4 + (game2.flagCount << 2);
               out.writeInt(game2.currentMap);
               out.writeInt(game2.money);
               out.writeInt(game2.getPlayer().x);
               out.writeInt(game2.getPlayer().y);
               out.writeInt(game2.getPlayer().direction);
               written += 20;
               out.writeInt(game2.switchStates.length);
               for (int i = 0; i < game2.switchStates.length; i++) {
                  out.writeBoolean(game2.switchStates[i]);
               }
               for (int i = 0; i < game2.mapData.unitIds.length; i++) {
                  out.writeInt(game2.mapData.unitIds[i]);
                  for (int k = 0; k < game2.mapData.skillIds[i].length; k++) {
                     out.writeInt(game2.mapData.skillIds[i][k]);
                     out.writeInt(game2.mapData.skillLevels[i][k]);
                  }
               }
               for (int i = 0; i < game2.mapData.unitIds.length; i++) {
                  if (game2.mapData.unitIds[i] >= 0) {
                     game2.refreshMember(game2.mapData.unitIds[i]);
                  }
               }
               out.writeInt(game2.quests.size());
               for (int i = 0; i < game2.quests.size(); i++) {
                  QuestState quest = (QuestState) game2.quests.elementAt(i);
                  out.writeInt(quest.id);
                  out.writeInt(quest.state);
                  out.writeInt(quest.progress);
                  out.writeInt(quest.target);
                  out.writeBoolean(quest.done);
                  for (int k = 0; quest.params != null && k < quest.params.length; k++) {
                     out.writeInt(quest.params[k]);
                  }
                  for (int k = 0; quest.values != null && k < quest.values.length; k++) {
                     out.writeInt(quest.values[k]);
                  }
               }
               // only entries that differ from their defaults are stored
               int changedCount = 0;
               for (int i = 0; i < game2.npcs.length; i++) {
                  if (game2.npcs[i].state != 1 || game2.npcs[i].value != 0 || game2.npcs[i].changed) {
                     changedCount++;
                  }
               }
               out.writeInt(changedCount);
               for (int i = 0; i < game2.npcs.length; i++) {
                  if (game2.npcs[i].state != 1 || game2.npcs[i].value != 0 || game2.npcs[i].changed) {
                     out.writeInt(game2.npcs[i].id);
                     out.writeInt(game2.npcs[i].state);
                     out.writeInt(game2.npcs[i].value);
                     out.writeBoolean(game2.npcs[i].changed);
                     written += 13;
                  }
               }
               out.writeInt(game2.playTime);
               out.writeInt(game2.chapter);
               out.writeInt(game2.records.length);
               written += 12;
               for (int i = 0; i < game2.records.length; i++) {
                  written += game2.records[i].length << 2;
                  for (int k = 0; k < game2.records[i].length; k++) {
                     out.writeInt(game2.records[i][k]);
                  }
               }
               // end marker
               out.writeInt(-229);
               written += 4;
            } else {
               if (game2.slotSizes[index] == 0) {
                  // empty slot: just a header holding its own size
                  game2.slotSizes[index] = 4;
                  game2.slotData[index] = new byte[4];
                  game2.slotData[index][0] = 0;
                  game2.slotData[index][1] = 0;
                  game2.slotData[index][2] = 0;
                  game2.slotData[index][3] = 4;
               }
               otherSlotsSize += game2.slotSizes[index];
               out.write(game2.slotData[index], 0, game2.slotSizes[index]);
            }
         }
         byte[] bytes = stream.toByteArray();
         int slotSize = bytes.length - otherSlotsSize;
         game2.slotSizes[slot] = slotSize;
         int offset = 0;
         int index = 0;
         while (index <= game2.defaultCount) {
            if (index != slot) {
               offset += game2.slotSizes[index];
               index++;
               continue;
            }
            bytes[offset] = (byte) (slotSize >> 24);
            bytes[offset + 1] = (byte) (slotSize >> 16);
            bytes[offset + 2] = (byte) (slotSize >> 8);
            bytes[offset + 3] = (byte) slotSize;
            game2.slotSizes[index] = slotSize;
            game2.slotData[index] = new byte[slotSize];
            int source = offset;
            // Copies the whole slot, its size header included, so that a later save to another
            // slot writes it back intact.
            for (int k = 0; k < slotSize; k++) {
               game2.slotData[index][k] = bytes[source];
               source++;
            }
            break;
         }
         RecordStore store = RecordStore.openRecordStore("savedbyxyz", true);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
         try {
            enumeration.reset();
            if (enumeration.hasNextElement()) {
               store.setRecord(enumeration.nextRecordId(), bytes, 0, bytes.length);
            } else {
               store.addRecord(bytes, 0, bytes.length);
            }
         } finally {
            enumeration.destroy();
            store.closeRecordStore();
         }
         return;
      } catch (Exception e) {
         // Any failure, including a null statusText, is only logged. In that case nothing reaches
         // the record store, but saveSlots and slotSizes may already be changed.
         game2.logMessage(new StringBuffer().append("error in storeData--").append(e.toString()).toString());
      }
   }

   public int loadSmsFlag() {
      byte value = 0;
      try {
         RecordStore store = RecordStore.openRecordStore("smsbyxyz", true);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
         if (enumeration.hasNextElement()) {
            int recordId = enumeration.nextRecordId();
            ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(recordId));
            value = new DataInputStream(stream).readByte();
         }
         enumeration.destroy();
         store.closeRecordStore();
      } catch (Exception e) {
         game2.logMessage(new StringBuffer().append("error in loadRmsData--").append(e.toString()).toString());
      }
      return value;
   }

   public void saveSmsFlag(int value) {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         new DataOutputStream(stream);
         byte[] bytes = new byte[1];
         bytes[0] = (byte) value;
         RecordStore store = RecordStore.openRecordStore("smsbyxyz", true);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
         enumeration.reset();
         if (enumeration.hasNextElement()) {
            store.setRecord(enumeration.nextRecordId(), bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }
         enumeration.destroy();
         store.closeRecordStore();
      } catch (Exception e) {
         game2.logMessage(new StringBuffer().append("error in storeData--").append(e.toString()).toString());
      }
   }

	   public static long getTimeMillis() {
	      return loadStep >= 1?System.currentTimeMillis():0L;
	   }

	   public static boolean verifyCheckValue19() {
	      return checkValue19 != (long)hashString(stringTable[19]) - baseTime;
	   }

   // RC4 key schedule
   private void initRc4Key(byte[] key) {
      for(int i = 0; i < 256; ++i) {
         this.keyBuffer[i] = (byte)i;
      }

      int j = 0;

      for(int i = 0; i < 256; ++i) {
         j = j + this.keyBuffer[i] + key[i % key.length] & 255;
         byte swap = this.keyBuffer[i];
         this.keyBuffer[i] = this.keyBuffer[j];
         this.keyBuffer[j] = swap;
      }

      this.keyIndex = 0;
      this.keyCount = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int i = bytes.length;

         while(i > 0) {
            --i;
            hash = hash * 147 ^ bytes[i];
         }
         return hash;
      } catch (Exception e) {
         return hash;
      }
   }

   private void markStarted() {
      ++loadStep;
   }

   public static InputStream getResourceStream(Class type, String name) {
      if(loadStep < 1) {
         return null;
      } else {
         if(type != null) {
            return type.getResourceAsStream(name);
         } else {
            if(!name.startsWith("/")) {
               name = "/" + name;
            }

            return "".getClass().getResourceAsStream(name);
         }
      }
   }

   private String decodeString(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      char mask = 0;

      for(int i = 0; i < chars.length; i++) {
         chars[i] = (char)(chars[i] - 1 ^ mask++);
      }

      return new String(chars);
   }

   // RC4 stream cipher
   private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      int i = this.keyIndex;
      int j = this.keyCount;

      for(int n = 0; n < length; ++n) {
         i = i + 1 & 255;
         j = j + this.keyBuffer[i] & 255;
         byte swap = this.keyBuffer[i];
         this.keyBuffer[i] = this.keyBuffer[j];
         this.keyBuffer[j] = swap;
         output[outputOffset + n] = (byte)(input[inputOffset + n] ^ this.keyBuffer[this.keyBuffer[i] + this.keyBuffer[j] & 255]);
      }

      this.keyIndex = i;
      this.keyCount = j;
   }

   private int shaH0;
   private int shaH1;
   private int dragStart;
   private int dragEnd;
   private int frameDelay;
   private long byteCount;
   private int animPhase;
   private byte[] buffer;
   private int[] rawIndices;

   // SHA-1 initial state
   private final void initSha1State() {
      this.shaH0 = 1732584193;
      this.shaH1 = -271733879;
      this.dragStart = -1732584194;
      this.dragEnd = 271733878;
      this.frameDelay = 0;
      this.byteCount = 0L;
      this.animPhase = 0;
      this.frameDelay = -1009589776;
      this.buffer = new byte[64];
      this.rawIndices = new int[80];
   }

private static void writeBigEndianInt(byte[] target, int offset, int value) {
      target[offset] = (byte)(value >>> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   private void processSha1Block(byte[] block, int offset) {
      int[] words = this.rawIndices;

      int i = 0;
      while(i < 16) {
         words[i] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         ++i;
         offset += 4;
      }

      for(int t = 16; t < 80; ++t) {
         int mixed = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
         words[t] = mixed << 1 | mixed >>> 31;
      }

      int a = this.shaH0;
      int b = this.shaH1;
      int c = this.dragStart;
      int d = this.dragEnd;
      int e = this.frameDelay;
      int t;

      for(t = 0; t < 20; ++t) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; t < 40; ++t) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; t < 60; ++t) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; t < 80; ++t) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.shaH0 += a;
      this.shaH1 += b;
      this.dragStart += c;
      this.dragEnd += d;
      this.frameDelay += e;
      this.byteCount += 512L;
   }

   private final void finishDigest(byte[] target, int offset) {
      byte[] block = this.buffer;
      if(block != null) {
         int position = this.animPhase;
         long bitCount = this.byteCount + (position << 3);
         block[position++] = -128;
         if(position > 56) {
            while(position < 64) {
               block[position++] = 0;
            }

            this.processSha1Block(block, 0);
            position = 0;
         }

         while(position < 56) {
            block[position++] = 0;
         }

         writeBigEndianInt(block, 56, (int)(bitCount >> 32));
         writeBigEndianInt(block, 60, (int)bitCount);
         this.processSha1Block(block, 0);
         this.buffer = null;
         this.rawIndices = null;
      }

      writeBigEndianInt(target, offset, this.shaH0);
      writeBigEndianInt(target, offset + 4, this.shaH1);
      writeBigEndianInt(target, offset + 8, this.dragStart);
      writeBigEndianInt(target, offset + 12, this.dragEnd);
      writeBigEndianInt(target, offset + 16, this.frameDelay);
   }

   private final byte[] digest() {
      byte[] result = new byte[20];
      this.finishDigest(result, 0);
      return result;
   }

   private final void updateDigest(byte[] input, int offset, int length) {
      if(this.animPhase > 0) {
         int free = 64 - this.animPhase;
         if(length >= free) {
            System.arraycopy(input, offset, this.buffer, this.animPhase, free);
            this.processSha1Block(this.buffer, 0);
            this.animPhase = 0;
            offset += free;
            length -= free;
         }
      }

      while(length >= 64) {
         this.processSha1Block(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.buffer, this.animPhase, length);
      this.animPhase += length;
   }

   public static boolean verifyCheckValue1() {
      return checkValue1 != (long)hashString(stringTable[1]) - baseTime;
   }

   public static Displayable getCurrentDisplayable() {
      return Display.getDisplay(midlet).getCurrent() == null?null:(loadStep < 1?null:Display.getDisplay(midlet).getCurrent());
   }

   private static int readBigEndianInt(byte[] source, int offset) {
      return (source[offset] & 255) << 24 | (source[offset + 1] & 255) << 16 | (source[offset + 2] & 255) << 8 | source[offset + 3] & 255;
   }

   // Decrypts and verifies a payload: version byte, 7 salt bytes, then RC4 data ending in a SHA-1 check
   private byte[] decryptData(byte[] key, byte[] input) {
      int length = input.length;
      if(length >= 36 && input[0] == this.keyMode) {
         this.initSha1State();
         this.updateDigest(input, 1, 7);
         this.updateDigest(key, 0, key.length);
         this.initRc4Key(this.digest());
         byte[] plain = new byte[length - 8];
         this.rc4Crypt(input, 8, plain, 0, length - 8);
         this.initSha1State();
         this.updateDigest(input, 0, 8);
         this.updateDigest(plain, 0, length - 28);
         byte[] hash = this.digest();

         for(int i = 0; i < 20; ++i) {
            if(hash[i] != plain[length - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readBigEndianInt(plain, 0);
         int marker = readBigEndianInt(plain, 4);
         byte[] result = new byte[size];

         if(marker == -1) {
            System.arraycopy(plain, 8, result, 0, length - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   public static boolean verifyCheckValue16() {
      return checkValue16 != (long)hashString(stringTable[16]) - baseTime;
   }

   private byte[] readEncryptedData() {
      try {
         byte[] key = new byte[16];
         System.arraycopy(this.decodeString("9a738ehg").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.decodeString("ecb487@g").getBytes(), 0, key, 8, 8);
         return this.decryptData(key, data);
      } catch (Exception e) {
         return null;
      }
   }

   private void loadResources() {
      try {
         data = this.readEncryptedData();
         int offset = 0;

         for(int i = 0; i < stringTable.length; i++) {
            stringTable[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
            offset += 4;
         }

         this.backImage = Image.createImage(data, 80, data.length - 80);
         data = null;
         if(this.backImage == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         midlet.notifyDestroyed();
      }

   }

   private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
      graphics.setColor(0);
      graphics.drawString(text, x, y - 1, 20);
      graphics.drawString(text, x - 1, y, 20);
      graphics.drawString(text, x + 1, y, 20);
      graphics.drawString(text, x, y + 1, 20);
      graphics.setColor(16777215);
      graphics.drawString(text, x, y, 20);
   }

   private static int loadStep;
   private static long checkValue1 = 1424942031L;
   private static int checkValue16 = 285066275;
   private static long checkValue19 = 636897915L;

   public void initGame() throws Exception {
	      ((Game)midlet).loadGame();
	      ((Game)midlet).startGame();
	}

    int cachedCharWidth;
    boolean started;
    boolean finished;

    /**
     * The first line of the help or about text that the page shows.
     */
    int pageTop;

    /**
     * The real canvas of the game, made once the start-up check has passed.
     */
    public GameContext(Game game, Display display) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        nFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        colorPanel = 0xffffff;
        outlineColor = 0x000000;
        cursorStep = 8;
        menuItems = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3\u8bbe\u7f6e",
                "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6211\u4eec", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f" };
        background = loadImage("/logo.png");
        backImage2 = loadImage("/title.png");
        bottomImage = loadImage("/press.png");
        imageSoundBorder = loadImage("/sound.png");
        arrowImage = loadImage("/arrow.png");
        display.setCurrent(this);
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(getResourceStream(GameContext.class, name));
        } catch (Exception e) {
            return Image.createImage(1, 1);
        }
    }

    public void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        repaint();
    }

    /**
     * The one-shot keys as a frame reads them, in the order that resetInput clears them.
     */
    int[] pressedKeys() {
        return new int[] { anyKeyPressed, upPressed, downPressed, leftPressed, rightPressed, leftSoftPressed, firePressed,
                rightSoftPressed, num1Pressed, num2Pressed, num3Pressed, num4Pressed, num5Pressed, num6Pressed, num8Pressed,
                num0Pressed, num7Pressed, num9Pressed, poundPressed, starPressed };
    }

    /**
     * Clears the one-shot keys that a frame read (pressedKeys), and keeps those pressed since.
     */
    void resetInput(int[] read) {
        anyKeyPressed &= ~read[0];
        upPressed &= ~read[1];
        downPressed &= ~read[2];
        leftPressed &= ~read[3];
        rightPressed &= ~read[4];
        leftSoftPressed &= ~read[5];
        firePressed &= ~read[6];
        rightSoftPressed &= ~read[7];
        num1Pressed &= ~read[8];
        num2Pressed &= ~read[9];
        num3Pressed &= ~read[10];
        num4Pressed &= ~read[11];
        num5Pressed &= ~read[12];
        num6Pressed &= ~read[13];
        num8Pressed &= ~read[14];
        num0Pressed &= ~read[15];
        num7Pressed &= ~read[16];
        num9Pressed &= ~read[17];
        poundPressed &= ~read[18];
        starPressed &= ~read[19];
    }

    /**
     * Makes the clip the whole screen again. Every caller asks for that; true would keep the clip.
     */
    public void setClipActive(Graphics g, boolean keep) {
        if (!keep) {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Draws frame (1 to t.step) of an animation with its box's top-left at (x, y): each layer's
     * piece is cut from its picture (frameDefs: id is the picture, offsetX/offsetY the place in it)
     * and put at srcX/srcY in the box. The clip is left on the last piece.
     */
    public void drawFrame(Graphics g, Tuning t, int frame, int x, int y) {
        if (t == null || frame < 1 || frame > t.step) {
            return;
        }
        for (int layer = 0; layer < (1 << t.base); layer++) {
            int k = t.curve[((frame - 1) << t.base) + layer];
            if (k < 0) {
                continue;
            }
            Stats piece = game2.frameDefs[k];
            Sprite pic = piece.id >= 0 && piece.id < game2.slots.length ? game2.slots[piece.id] : null;
            if (pic == null || pic.image == null) {
                continue;
            }
            g.setClip(x + piece.srcX, y + piece.srcY, piece.width, piece.height);
            g.drawImage(pic.image, x + piece.srcX - piece.offsetX, y + piece.srcY - piece.offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a sprite of the world with its box's top-left at (x, y) on the screen.
     */
    public void drawSprite(Graphics g, Entity e, int x, int y) {
        if (e.tuning != null) {
            drawFrame(g, e.tuning, game2.animFrame % e.tuning.step + 1, x, y);
        } else if (e.sprite != null && e.sprite.image != null) {
            g.drawImage(e.sprite.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The help (appState 8) or about (9) text, wrapped to the body of drawAboutBox.
     */
    Vector pageLines() {
        String text = mode == 9 ? game2.infoPanel.dataText : game2.infoPanel.text;
        Vector lines = new Vector();
        while (text.length() > 0) {
            int n = game2.findFitIndex(text, screenWidth - 36);
            lines.addElement(text.substring(0, n).trim());
            text = text.substring(n);
        }
        return lines;
    }

    int pageRows() {
        return (fontHeight * 10 - 26) / (fontHeight + 2);
    }

    public void drawPageLines(Graphics g, int x, int y) {
        Vector lines = pageLines();
        for (int i = pageTop; i < lines.size() && i < pageTop + pageRows(); i++) {
            g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            y += fontHeight + 2;
        }
    }

    public boolean canScrollUp() {
        return pageTop > 0;
    }

    public boolean canScrollDown() {
        return pageTop + pageRows() < pageLines().size();
    }

    /**
     * The dialogue window of the events (padX, padY, lineWidth, lineHeight from /Var): the
     * portrait at its left and maxLines lines of the page's text.
     */
    public void drawProgressBar(Graphics g) {
        if (!game2.dialogActive) {
            return;
        }
        setClipActive(g, false);
        g.setColor(0x444848);
        g.fillRect(game2.padX, game2.padY, game2.lineWidth, game2.lineHeight);
        g.setColor(0x946532);
        g.drawRect(game2.padX, game2.padY, game2.lineWidth - 1, game2.lineHeight - 1);
        int x = game2.padX + 6;
        if (game2.portrait != null) {
            drawFrame(g, game2.portrait, game2.animFrame % game2.portrait.step + 1, x, game2.padY + 6);
            setClipActive(g, false);
            x += game2.portrait.maxSpeed + 4;
        } else if (game2.portraitPic != null) {
            g.drawImage(game2.portraitPic, x, game2.padY + 6, Graphics.TOP | Graphics.LEFT);
            x += game2.portraitPic.getWidth() + 4;
        }
        g.setColor(0xffffff);
        String text = game2.dialogText;
        for (int row = 0; row < game2.maxLines && text.length() > 0; row++) {
            int n = game2.findFitIndex(text, game2.dialogTextWidth());
            g.drawString(text.substring(0, n), x, game2.padY + 6 + row * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);
            text = text.substring(n);
        }
    }

    /**
     * The tile wipe between two screens: appStateSub 1 covers the screen from the top-left, 2
     * uncovers it towards the bottom-right, as blinkTimer runs from 0 to 33.
     */
    public void paintScreen(Graphics g) {
        setClipActive(g, false);
        g.setColor(0);
        drawShadow(g, appStateSub - 1);
    }

    /**
     * Brings the other slots in from the record store, so that saveGame copies them unchanged,
     * and names the save after the scene.
     */
    public void prepareSave() {
        loadRecords();
        statusText = game2.sceneName();
        game2.storeRecords();
    }
}
