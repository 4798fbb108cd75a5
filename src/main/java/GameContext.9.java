import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameContext extends FullCanvas implements Runnable {

  String text;
  int step;
  int level;
  int canvasWidth;
  int screenHeight;
  public static final int STATE_START = 229;
  protected int appState;
  protected int appStateSub;
  int y;
  ScriptRunner game;
  int x;
  int mode;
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
  int downPressed;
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
  int counter;
  protected boolean canPause;
  protected boolean qiuting;
  Font chinaFont;
  int chinaFontHeight;
  private static String[] appName;
  private int xx = 0;
  private Image charInfoPlane;
  private long addedSize;
  private static int startupStage;

  public void paint(Graphics g2d) {
    if (startupStage < 1)
    {
      // decode one entry of the string table per frame while the startup screen is shown
      if (xx < 20)
      {
        appName[xx] = encodeString(appName[xx]);

        xx += 1;
      }
      g2d.setColor(0);
      g2d.fillRect(0, 0, getWidth(), getHeight());
      g2d.setColor(16777215);

      if (charInfoPlane != null)
        g2d.drawImage(charInfoPlane, getWidth() / 2, getHeight() / 2, 3);
    }
    else {
      setClipActive(g2d, false);
      g2d.setFont(this.chinaFont);

      // With appStateSub 3 the white clear is skipped, so whatever is already in the buffer stays
      // under this frame.
      if (appStateSub != 3) {
        setClipActive(g2d, false);
        g2d.setColor(16777215);
        g2d.fillRect(0, 0, this.canvasWidth, this.screenHeight);
      }

      // appState 0, 6 and 11 draw nothing here; 229 is STATE_START.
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
        g2d.setClip(0, 0, this.canvasWidth, this.screenHeight);
        g2d.setColor(0);
        // Darkening every second row leaves the paused game visible behind the dialog.
        for (int i2 = 0; i2 < this.screenHeight; i2 += 2)
          g2d.drawLine(0, i2, this.canvasWidth, i2);
        int string_xp = this.chinaFontHeight;
        // The box is four font heights tall and centred vertically; "-" binds tighter than ">>",
        // so with screenHeight 208 and font height 16 this gives (208 - 64) / 2 = 72.
        int string_yp = (this.screenHeight - (this.chinaFontHeight << 2) >> 1) + 0;
        int string_wpth = this.canvasWidth - this.chinaFontHeight - this.chinaFontHeight;
        int string_hpth = this.chinaFontHeight << 2;

        setClipActive(g2d, false);

        g2d.setColor(6840408);
        g2d.fillRect(string_xp, string_yp, string_wpth, string_hpth);

        g2d.setColor(9274480);
        g2d.drawRect(string_xp + 1, string_yp + 1, string_wpth - 3, string_hpth - 3);
        g2d.drawRect(string_xp + 3, string_yp + 3, string_wpth - 7, string_hpth - 7);
        // Centres a line nine glyphs wide, which assumes every glyph is chinaFontHeight pixels
        // wide; with width 176 and font 16, x = (176 - 144) / 2 = 16.
        drawOutlinedText(g2d, "请按右软键继续游戏", this.canvasWidth - this.chinaFontHeight * 9 >> 1, this.screenHeight >> 1, 0, 16777215);

        // The title is four glyphs wide and sits one font height plus 2 pixels above the centre
        // line.
        drawOutlinedText(g2d, "游戏暂停", this.canvasWidth - (this.chinaFontHeight << 2) >> 1, (this.screenHeight >> 1) - this.chinaFontHeight - 2, 0, 16757760);
      }
    }
  }

  public void drawTransition(Graphics g2d, int type)
  {
    if (this.game.effectMode == 1)
    {
      setClipActive(g2d, false);
      int noiseRgb = 16777215;
      // Starting 10 pixels above and left of the screen, and looping one cell past the right and
      // bottom edges, lets streaks reach every border.
      int startx = 0 - 10;
      int starty = 0 - 10;
      int xOffset = this.canvasWidth >> 2;
      int yOffset = this.screenHeight >> 1;
      int dx = 1;
      int dy = 4;
      g2d.setColor(noiseRgb);
      for (int y = 0; y <= this.screenHeight + yOffset; y += yOffset)
        for (int x = 0; x <= this.canvasWidth + xOffset; x += xOffset)
        {
          int leftTopX = this.game.randomBelow(xOffset) + startx + x;
          int leftTopY = this.game.randomBelow(yOffset) + starty + y;
          g2d.drawLine(leftTopX, leftTopY, leftTopX + dx, leftTopY + dy);
        }
    }
    else if (this.game.effectMode == 2)
    {
      setClipActive(g2d, false);
      int noiseRgb = 16777215;
      int startx = 0 - 10;
      int starty = 0 - 10;
      // Width and height must be at least 8 here (4 and 2 in mode 1); otherwise the step is 0 and
      // the loops never advance.
      int xOffset = this.canvasWidth >> 3;
      int yOffset = this.screenHeight >> 3;
      int dx = Math.max(2, xOffset >> 3);
      int dy = Math.max(3, yOffset >> 2);
      g2d.setColor(noiseRgb);
      for (int y = 0; y <= this.screenHeight + yOffset; y += yOffset)
        for (int x = 0; x <= this.canvasWidth + xOffset; x += xOffset)
        {
          int leftTopX = this.game.randomBelow(xOffset) + startx + x;
          int leftTopY = this.game.randomBelow(yOffset) + starty + y;
          g2d.drawLine(leftTopX, leftTopY, leftTopX + dx, leftTopY + dy);
        }
      if (this.game.rollOutOf(1, 100))
        g2d.fillRect(0, 0, this.canvasWidth, this.screenHeight);
    }
    if (type < 0) {
      type = this.game.effectType;
    }
    // Cases 4 and 8 leave effectType set, so they persist across frames, and so does case 6, which
    // only draws its label.
    if (type >= 0) {
      switch (type) {
      case 3:
        this.game.effectType = -1;
        break;
      case 2:
        this.game.effectType = -1;
        break;
      case 7:
        this.game.effectType = -1;
        break;
      case 4:
      case 8:
        break;
      case 1:
        // The fade darkens by 32 alpha steps per frame and stops at opaque: cooldown 3 gives 96
        // (0x60000000), and cooldown 8 or more gives 255. This case never resets effectType, so
        // the black cover stays until something else clears it.
        int alpha = Math.min(255, this.game.cooldown << 5) << 24 & 0xFF000000;

        setClipActive(g2d, false);

        int[] rgbData = new int[this.canvasWidth * screenHeight];
        for (int i = 0; i < rgbData.length; i++) {
          rgbData[i] = alpha;
        }

        g2d.drawRGB(rgbData, 0, this.canvasWidth, 0, 0, this.canvasWidth, screenHeight, true);
        if (this.game.cooldown < this.game.baseCooldown)
          this.game.cooldown += 1;

        break;
      case 0:
        // This is the reverse of case 1: 255 - 32 * cooldown, floored at 0. Once cooldown reaches
        // baseCooldown, effectType is reset to -1 and the fade ends.
        alpha = Math.max(0, 255 - (this.game.cooldown << 5)) << 24 & 0xFF000000;

        setClipActive(g2d, false);

        int[] rgbData2 = new int[this.canvasWidth * screenHeight];
        for (int i = 0; i < rgbData2.length; i++) {
          rgbData2[i] = alpha;
        }

        g2d.drawRGB(rgbData2, 0, this.canvasWidth, 0, 0, this.canvasWidth, screenHeight, true);
        if (this.game.cooldown < this.game.baseCooldown)
          this.game.cooldown += 1;
        else {
          this.game.effectType = -1;
        }

        break;
      case 5:
        setClipActive(g2d, false);
        g2d.setColor(16777215);
        g2d.fillRect(0, 0, this.canvasWidth, screenHeight);
        // This snaps the cooldown straight to baseCooldown, so the pause toggle in keyPressed
        // becomes available at once.
        this.game.cooldown = this.game.baseCooldown;
        this.game.effectType = -1;
        break;
      default:
        this.game.effectType = -1;
        break;
      case 6:
        drawOutlinedText(g2d, "返回", 2, screenHeight - chinaFontHeight - 2, 16777215, 0);
      }
    }
  }

  public void drawColorBuffer(Graphics g2d)
  {
    if (this.game.colorBuffer == null) {
      return;
    }

    setClipActive(g2d, false);

    // colorBuffer must hold at least canvasWidth * screenHeight ints, laid out in rows of
    // canvasWidth.
    g2d.drawRGB(this.game.colorBuffer, 0, this.canvasWidth, 0, 0, this.canvasWidth, screenHeight, true);
  }

  public void keyPressed(int keyCode)
  {
    this.anyKeyPressed = 1;

    // -6, -5 and -7 are the FullCanvas left, centre and right soft keys.
    if (keyCode == -6)
      this.leftSoftPressed = 1;
    else if (keyCode == -5)
    {
      this.firePressed = 1;
      this.fireHeld = 1;
    }
    else if (keyCode == -7) {
      // right soft key toggles the in-game pause while nothing else is going on
      if ((this.game.cooldown == this.game.baseCooldown) && (!this.qiuting) && (this.appState == 1) && (this.game.checkState(0)))
      {
        this.game.paused = (!this.game.paused);
        this.game.needFullClip = 1;
      }
      else
      {
        this.rightSoftPressed = 1;
      }
    }
    else {
      // A digit key may also map to a game action, in which case both its direction flags and its
      // digit flags are set.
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

      // 35 is '#', 42 is '*', and 48 to 57 are '0' to '9', matching the Canvas KEY_NUM codes.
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

    // This is checked even after a game action matched, so a digit that doubles as a direction
    // clears both held flags.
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

  /**
   * Only the one-shot flags are cleared here; held flags last until the key is released.
   */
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

    // Releases that happen while the canvas is hidden would otherwise leave a held flag set.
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
    // The first hide during startup stage 1 only advances the stage and never pauses.
    if (startupStage == 1)
    {
      startupStage += 1;
      return; }
    // No pause while a confirmation is pending, while the game is dirty, in appState 0, or before
    // showNotify has set canPause.
    if (!this.game.confirmPending)
      if (!this.game.dirty)
        if ((this.appState != 0) && (this.canPause))

          pauseApp();
  }

  public void pauseApp() {
    this.game.sound.stopAll();

    // qiuting makes paint draw the pause dialog and keeps the right soft key from toggling the
    // in-game pause.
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

      // Only one record is read, the first one previousRecordId returns; an empty store leaves the
      // pages untouched.
      if (re.hasPreviousElement())
      {
        int recordId = re.previousRecordId();

        ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(recordId));

        DataInputStream dis = new DataInputStream(bis);

        // The loop runs defaultCount + 1 times, so pageLengths, pageData and the record must all
        // cover index defaultCount.
        for (int i = 0; i <= this.game.defaultCount; i++) {
          int funLength = dis.readInt();

          this.game.pageLengths[i] = funLength;
          this.game.pageData[i] = new byte[funLength];

          // the length prefix is kept as the first four bytes of the page
          this.game.pageData[i][0] = (byte)(funLength >> 24);
          this.game.pageData[i][1] = (byte)(funLength >> 16);
          this.game.pageData[i][2] = (byte)(funLength >> 8);
          this.game.pageData[i][3] = (byte)funLength;

          // funLength counts its own four prefix bytes and must be at least 4.
          dis.read(this.game.pageData[i], 4, funLength - 4);
        }
      }

      re.destroy();
      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
      this.game.logMessage(new StringBuffer().append("error in loadRmsData--").append(ex.toString()).toString());
    }
  }

  public void loadSaveNames()
  {
    int i;
    // Every slot starts with the placeholder label, and only slots whose page holds data are
    // overwritten below.
    for (i = 0; i < this.game.saveSlots.length; i++) {
      this.game.saveSlots[i] = "\u7A7A\u5B58\u6863";
    }
    try {
      RecordStore recordStore = RecordStore.openRecordStore("savedbyxyz", true);

      RecordEnumeration re = recordStore.enumerateRecords(null, null, true);

      if (re.hasPreviousElement())
      {
        int recordId = re.previousRecordId();

        ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(recordId));

        DataInputStream dis = new DataInputStream(bis);

        // Page layout: an int length, a long time in milliseconds, an int name length, then two
        // bytes per name char, then the rest.
        for (i = 0; i <= this.game.defaultCount; i++) {
          int funLength = dis.readInt();

          // A length of 4 or less means only the prefix is stored, so the placeholder stays.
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

            // Calendar fields 2, 5, 11, 12 and 13 are MONTH (0-based, hence +1), DAY_OF_MONTH,
            // HOUR_OF_DAY, MINUTE and SECOND. They are not zero-padded, giving e.g. "[3/7 9:5:2]".
            this.game.saveSlots[i] = new StringBuffer().append(name).append("[").append(c.get(2) + 1).append("/").append(c.get(5)).append(" ").append(c.get(11)).append(":").append(c.get(12)).append(":").append(c.get(13)).append("]").toString();

            // skip the rest of this slot: length, date, name length and name are already read
            dis.skip(funLength - 4 - 8 - 4 - (nameStringLength << 1));
          }
        }
      }
      re.destroy();
      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
      this.game.logMessage(new StringBuffer().append("error in loadRmsData--").append(ex.toString()).toString());
    }
  }
}
