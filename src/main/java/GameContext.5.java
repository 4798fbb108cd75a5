import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends FullCanvas implements Runnable {

    String caption;
    int tick;
    int screenWidth;
    int screenHeight;
    ScriptRunner game2;
    int cursor;
    int cursor2;
    Image tmpImg;
    int cx;
    int cy;
    int animFrame;
    int menuCount;
    protected boolean dirty;
    Font font;
    int fontHeight;

    public void paintShop(Graphics g) {
        // Centre a 176-pixel-wide layout. Shift binds looser than minus, so this is (screenWidth -
        // 176) / 2; at 240 wide, bw = 32.
        int bw = Math.max(0, screenWidth - 176 >> 1);
        // Extra height beyond 208 minus an eighth of it. At 320 high, 112 - 14 = 98.
        int j = Math.max(0, screenHeight - 208 - (screenHeight - 208 >> 3));
        // Number of visible list rows: 4, plus one per 64 pixels of extra height. At 98 extra, k =
        // 5.
        int k = 4 + (j >> 6);
        int kk = fontHeight + 6;
        int y1 = (fontHeight << 1) + 6 + fontHeight * (j / 80);
        int l = fontHeight + 6;
        // Any missing animation returns before the slide step below, so the panel position is not
        // advanced on that frame.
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
            // Slide target that centres the panel: (screenWidth - j1) / 2. At 240 wide with j1 =
            // 202, the target is 19.
            int k2 = screenWidth - j1 >> 1;
            // Moves a quarter of the screen width per frame, at least 1 pixel. An overshoot is
            // clamped back to the target.
            if (game2.snapHp8 < k2) {
                game2.snapHp8 += Math.max(1, msgW);
            } else if (game2.snapHp8 > k2) {
                game2.snapHp8 = k2;
            }
        } else if (game2.snapHp8 > -i2) {
            game2.snapHp8 -= Math.max(1, msgW);
        } else {
            return;
        }

        int p = game2.snapHp8;
        // Top edge for a 280-pixel-high layout, never above 25.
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
            // Frame numbers run from 1 to step. maxSpeed is used here as the icon width and
            // defaultSpeed as its height.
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
        // Anchor 20 is TOP | LEFT. Since kk is fontHeight + 6, the text sits 3 pixels below the
        // row top.
        g.drawString("\u540d\u79f0", p + list_head.maxSpeed, t + (kk - fontHeight >> 1), 20);
        //"单价"
        g.drawString("\u5355\u4ef7", p + j1 - (fontHeight << 1), t + (kk - fontHeight >> 1), 20);

        t += kk + 1;
        int icon = 0;
        int[] array = null;
        // The selected tab picks the list. With maxTab 0, only the equip list is shown.
        if (game2.maxTab == 0 || game2.cursor == 2) {
            array = game2.getEquipSlots();
        } else if (game2.cursor == 0) {
            array = game2.getSkillIds();
        } else if (game2.cursor == 1) {
            array = game2.getItemIds();
        }
        // Scroll window of k rows kept centred on the selection. With k = 5, currentSlot 8 and 10
        // entries: u = 6 and v = 11, shifted back to u = 5, v = 10.
        int u = Math.max(0, game2.currentSlot - (k >> 1));
        int v = u + k;
        if (v >= array.length) {

            u -= v - array.length;
            v = array.length;
        } else {
            // The window ends before the list does, so a down arrow is needed.
            icon = 1;
        }


        // Lists shorter than k push u negative above, so it is clamped here. The up arrow shows
        // only when earlier rows are hidden.
        if (u <= 0) {
            u = 0;
        } else {
            drawFrame(g, upArrow, (game2.idleTicks % upArrow.step) + 1, p + j1 - upArrow.maxSpeed, t - upArrow.defaultSpeed);
        }

        Tuning moneyIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[49]]];

        // Always draws k row boxes. Rows past the end of the list stay empty.
        for (int w = 0; w < k; w++) {
            Options barbers = null;
            if (u + w < array.length) {

                barbers = game2.findUnitById(array[u + w]);
            }
            setClipActive(g, false);
            int x = p;
            if (game2.currentSlot == u + w) {
                // The selected row pulses only while browsing (menuState 7 / battleState 9).
                // Dialogs over it get a fixed highlight.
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
                // Prices are laid out right to left from the row's right edge. Each
                // drawNumberWithIcon result is subtracted as a width.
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

                    drawOutlineString(g, "\u5b9d\u77f3", x, t + (kk - fontHeight >> 1), 0, 0xffffff);
                }
                //花费
                if (game2.cursor == game2.maxTab) {
                    x = x - drawNumberWithIcon(g, moneyIcon, x, t + (kk - getBarHeight() >> 1), barbers.countA, 1);
                }
            }

            t += kk;
        }

        Options itemObj = game2.findUnitById(array[game2.currentSlot]);

        // descY remembers the description top so the down arrow can sit beside it.
        t += 2;
        s = p;
        int descY = t;

        if (game2.currentSlot >= 0 && game2.currentSlot < array.length) {
            // drawItemPage's result is taken as the height it used.
            t += drawItemPage(g, itemObj.name, s, t, j1, 105, 1);
        }
        if (icon != 0) {
            drawFrame(g, downArrow, (game2.idleTicks % downArrow.step) + 1, p + j1 - downArrow.maxSpeed, descY);
        }

        drawGemCount(g, p + j1 - 1, t + 1);

        // Quantity dialog, 6 * fontHeight high (72 at fontHeight 12).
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
                // The decrease icon shows only above 1 and the increase icon only below
                // maxMultiplier. Its space is reserved either way, so the number does not shift.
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

            // Balance after purchase: the leader's amount minus the subtotal drawn above.
            s = s + drawNumberWithIcon(g, moneyIcon, s, msgBoxY + (fontHeight - getBarHeight() >> 1), game2.getLeaderAmount() - game2.index, 0);
        }

        drawCenteredIconLabel(g, p, 5, j1, "\u5546\u57ce");//商城

        // Purchase confirmation. The cursor-0 tab uses drawPaymentPrompt; the other tabs draw
        // their own box.
        if (game2.menuState == 19 || game2.battleState == 10) {
            if (game2.cursor < game2.maxTab && game2.cursor == 0) {

                array = game2.getSkillIds();
                Options skillItem = game2.findUnitById(array[game2.currentSlot]);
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
                // s keeps the centred name line's x, so the quantity line below starts aligned
                // with it.
                g.drawString(str1, s = msgBoxX + ((msgBoxW - game2.measureText(str1)) >> 1), t = msgBoxY + fontHeight, 20);
                g.drawString(new StringBuffer().append("\u6570\u91cf:").append(game2.multiplier).toString(), s, t += fontHeight + 2, 20);
                g.drawString(str1 = "\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f", (screenWidth - game2.measureText(str1)) >> 1, (t += fontHeight + 4), 20);
            }
        }

        if (game2.menuState == 20 || game2.battleState == 11) {
            String apStr[] = {"\u91d1\u5e01\u4e0d\u8db3", ""}; //金币不足
            msgW = j1;
            // Four rows of fontHeight + 2. The three-line message below adds a fifth.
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
                // msgBoxY is advanced before each draw, so the first line starts one row below the
                // box top.
                g.drawString(apStr[ib], msgBoxX + ((msgW - game2.measureText(apStr[ib])) >> 1), msgBoxY += fontHeight + 2, 20);
            }
        }

        if (game2.menuState == 29 || game2.battleState == 13) {
            String[] BbStr =
                    {"\u60a8\u5df2\u7ecf\u62e5\u6709\u8be5\u7269\u54c1", // 您已经拥有该物品
                            //请到物品栏查看
                            "\u8bf7\u5230\u7269\u54c1\u680f\u67e5\u770b"};
            // Slot 6 swaps in the other two-line message.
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

}
