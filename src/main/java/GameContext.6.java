import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose panel drawers read and advance menu state kept in game2.
 */
public class GameContext extends FullCanvas implements Runnable {

    String caption;
    int state;
    int screenWidth;            // 屏幕宽度
    int screenHeight;           // 屏幕高度
    ScriptRunner game2;
    int tickCount;
    Image backImage2;
    Image background;
    int counter;
    int value;
    int animFrame;              // 标题图标动画帧
    int phase;
    protected boolean dirty;
    Font font;                  // 字体
    int fontHeight;
	
    // =====================================================================
    // 转职界面绘制
    // =====================================================================
    public void drawRefinePanel(Graphics g)
    {
        // One extra row per 64 px of height above 208. At 320 px, 112 >> 6 = 1 gives 6 rows. The
        // shift floors, so a 200 px screen gives 4 rows.
        int v51 = screenHeight - 208;
        int visible_rows = 5 + (v51 >> 6);
        // Half of any width beyond 176 is added to the panel width; a 240 px screen gives 32.
        int xBase = Math.max(0, (screenWidth - 176) >> 1);
        int vCursor = screenHeight - 208;
        // yBase keeps 7/8 of the extra height and feeds contentH. At 320 px that is 112 - 14 = 98.
        int yBase = Math.max(0, vCursor - (vCursor >> 3));
        int wSlot = 28;
        int hSlot = fontHeight + 6; // 列表项高度

        Tuning choiceBg = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];
        // The panel draws nothing if any animation it needs is missing.
        if (choiceBg == null) return;

        Tuning titleIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
        Tuning itemFrame = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
        if (titleIcon == null || itemFrame == null) return;

        int contentW = 170 + xBase;
        int contentH = 28 + hSlot * (visible_rows + 1) + 1 + visible_rows + itemFrame.defaultSpeed + yBase;

        int centerW = contentW >> 1;

        int listHalfW = centerW - 2;

        int scrollSpeed = screenWidth >> 2;
        // Outside states 8, 21 and 26 the panel slides left by a quarter screen per frame. Once it
        // is fully off screen nothing is drawn. In those states it slides right and is clamped at
        // the centred x. jobPanelX persists between frames, so it holds the animation. Math.max(1,
        // ...) keeps it moving on very narrow screens.
        if (game2.menuState != 8 && game2.menuState != 21 && game2.menuState != 26) {
            if (game2.jobPanelX > -contentW) {
                game2.jobPanelX -= Math.max(1, scrollSpeed);
            } else return;
        } else {
            int targetCEA = (screenWidth - contentW) >> 1;
            if (game2.jobPanelX < targetCEA) game2.jobPanelX += Math.max(1, scrollSpeed);
            else if (game2.jobPanelX > targetCEA) game2.jobPanelX = targetCEA;
        }

        int cEAI = game2.jobPanelX;
        // At least 30 px from the top, so the title icon drawn at y = 5 stays clear.
        int topy = Math.max(30, (screenHeight - contentH) >> 1);

        Tuning downIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[47]]];
        if (downIcon == null) return;
        Tuning upIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[48]]];
        if (upIcon == null) return;

        // Subtraction binds tighter than the shift, so this is (contentW - listHalfW) / 2,
        // centring the half-width header box.
        drawSlotBox(g, cEAI + (contentW - listHalfW >> 1), topy, listHalfW, wSlot);

        if (game2.partyPage > 0) {
            // Frame numbers are 1-based: (idleTicks % step) + 1 cycles through 1..step.
            drawFrame(g, downIcon, (game2.idleTicks % downIcon.step) + 1, (cEAI + (contentW - listHalfW >> 1)) - downIcon.maxSpeed, (topy + (wSlot - downIcon.defaultSpeed >> 1)));
        }
        // Counts non-negative member ids minus one, giving the highest page index. With no members
        // it stays -1 and no right marker shows.
        int campNum = -1;
        for (int i = 0; i < game2.mapData.memberCount; i++) {
            if (game2.mapData.members[i] >= 0) campNum++;
        }
        if (game2.partyPage < campNum) {
            drawFrame(g, upIcon, (game2.idleTicks % upIcon.step) + 1, (cEAI + (contentW - listHalfW >> 1)) + listHalfW, (topy + (wSlot - upIcon.defaultSpeed >> 1)));
        }

        topy += wSlot + 1;

        GameState struct_8 = game2.findUnitById(game2.mapData.members[game2.partyPage]);
        if (struct_8 == null) return;

        Table table = game2.getTable(struct_8.stage);
        String buf1 = new StringBuffer().append("当前职业:").append(table.name).toString();
        int wbuf1 = game2.measureText(buf1);

        // 职阶面板高度：基于字体动态调整
        int choiceButtonH = fontHeight + 16;
        resetClip(g, false);
        g.setColor(0x707474);
        g.fillRect(cEAI + (contentW - (wbuf1 + 16) >> 1), topy, wbuf1 + 16, choiceButtonH);
        g.setColor(0x110b09);
        g.drawRect(cEAI + (contentW - (wbuf1 + 16) >> 1), topy, wbuf1 + 16 - 1, choiceButtonH - 1);
        g.setColor(0x606060);
        g.drawRect(cEAI + (contentW - (wbuf1 + 16) >> 1) + 1, topy + 1, wbuf1 + 16 - 3, choiceButtonH - 3);
        g.drawRect(cEAI + (contentW - (wbuf1 + 16) >> 1) + 3, topy + 3, wbuf1 + 16 - 7, choiceButtonH - 7);
        g.setColor(0xffffff);
        g.drawString(buf1, cEAI + (contentW - (wbuf1 + 16) >> 1) + 8, topy + (wSlot - fontHeight >> 1), 20);
        topy += choiceButtonH + 3;

        int[] cjz_array = table.ids;
        // The window tries to centre the cursor, then is pulled back so it ends at the last entry.
        // With 10 entries, 5 rows and cursor 8, fromIndex goes from 6 to 5 and rows 5..9 show. A
        // list shorter than the window makes fromIndex negative, and the next check clamps it to
        // 0.
        int fromIndex = Math.max(0, game2.listCursor - (visible_rows >> 1));
        int v14 = fromIndex + visible_rows;

        if (v14 >= cjz_array.length) {
            int dscount = v14 - cjz_array.length;
            fromIndex -= dscount;
            int toItem = cjz_array.length;
        } else {
            // The down marker is drawn only when entries remain below the window.
            drawFrame(g, itemFrame, (game2.idleTicks % itemFrame.step) + 1, cEAI + (contentW >> 3) * 6, topy + visible_rows * (hSlot + 1));
        }
        if (fromIndex <= 0) {
            fromIndex = 0;
        } else {
            // The up marker is drawn only when entries are hidden above the window.
            drawFrame(g, titleIcon, (game2.idleTicks % titleIcon.step) + 1, cEAI + (contentW >> 3) * 6, topy - titleIcon.defaultSpeed);
        }

        // Owning at least one of this item decides whether the list text is greyed. In state 26 it
        // also decides between the success and failure text.
        Objects conv239 = game2.findUnitByName("开启转职");
        boolean cmpItemAmount = game2.getItemCount(conv239.first) > 0;

        for (int i = 0; i < visible_rows; i++) {
            Table t = null;
            if (fromIndex + i < cjz_array.length) t = game2.getTable(cjz_array[fromIndex + i]);
            // Drawing stops at the first id with no table, leaving later rows blank.
            if (t == null) break;

            resetClip(g, false);

            // The strong highlight is used only while state 8 has list focus. The confirm and
            // result states keep a dimmer selected row.
            if (game2.listCursor == fromIndex + i) {
                if (game2.menuState == 8) {
                    g.setColor(getHighlightColor());
                } else g.setColor(0x707474);
            } else g.setColor(0x444848);

            // 列表高度：自适应 hSlot
            g.fillRect(cEAI + 0, topy + i * (hSlot + 1), contentW, hSlot);
            g.setColor(0x110b09);

            g.drawRect(cEAI + 0, topy + i * (hSlot + 1), contentW - 1, hSlot - 1);
            g.setColor(0x606060);

            g.drawRect(cEAI + 0 + 2, topy + i * (hSlot + 1) + 2, contentW - 5, hSlot - 5);

            if (!cmpItemAmount) g.setColor(0x666666);
            else if (game2.listCursor == fromIndex + i) g.setColor(0xffffff);
            else g.setColor(0xa6a6a6);

            if (t == null) {
                g.drawString("（无）", cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
            } else g.drawString(t.name, cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
        }

        if (game2.menuState == 21) {
            Table cls = game2.getTable(cjz_array[game2.listCursor]);
            String s1 = new StringBuffer().append("确定转职为“").append(cls.name).append("”吗？").toString();
            int mbW = (screenWidth / 2 + 20);
            drawTextBox(g, s1, screenWidth - mbW >> 1, screenWidth - 3 * fontHeight >> 1, mbW);
        }
        if (game2.menuState == 26) {
            game2.getTable(cjz_array[game2.listCursor]);
            String s1 = new StringBuffer().append("转职成功！").append(struct_8.label).append("的装备已经卸下！").toString();
            if (!cmpItemAmount) s1 = "转职失败。需要先完成转职任务。";
            int mbW = screenWidth / 2 + 20;
            drawTextBox(g, s1, screenWidth - mbW >> 1, screenWidth - 3 * fontHeight >> 1, mbW);
        }
        // Drawn last so the title icon sits over the panel.
        drawCenteredIconLabel(g, cEAI, 5, contentW, "转职");
    }

    // =====================================================================
    // 炼制界面绘制
    // =====================================================================
    public void drawSmeltPanel(Graphics g)
    {
        int v51 = screenHeight - 208;
        int visible_rows = 3 + (v51 >> 6);
        int xBase = Math.max(0, (screenWidth - 176) >> 1);
        int vCursor = screenHeight - 208;
        int yBase = Math.max(0, vCursor - (vCursor >> 3));

        Tuning choiceBg = game2.anims[game2.groupIndex[game2.infoPanel.heads[8]]];
        if (choiceBg == null) return;

        Tuning titleIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
        Tuning itemFrame = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
        if (titleIcon == null || itemFrame == null) return;

        // 动态列表项高度和间距
        int hSlot = fontHeight + 6;
        int wSlot = hSlot;
        // Header height is two cell rows with their 1 px gap plus 2 px. The area below therefore
        // starts at topy + headerH + 2.
        int headerH = (wSlot << 1) + 3;

        int contentW = 170 + xBase;
        int contentH = headerH + hSlot * (visible_rows + 1) + 2 + visible_rows + itemFrame.defaultSpeed + yBase;

        int centerW = contentW >> 1;

        int listHalfW = centerW - 2;

        int scrollSpeed = screenWidth >> 2;
        // Same slide-in and slide-out as the refine panel, kept in snapHp9 and open for states 11,
        // 16, 17 and 18.
        if (game2.menuState != 11 && game2.menuState != 16 && game2.menuState != 17 && game2.menuState != 18) {
            if (game2.snapHp9 > -contentW) {
                game2.snapHp9 -= Math.max(1, scrollSpeed);
            } else return;
        } else {
            int targetCEA = (screenWidth - contentW) >> 1;
            if (game2.snapHp9 < targetCEA) game2.snapHp9 += Math.max(1, scrollSpeed);
            else if (game2.snapHp9 > targetCEA) game2.snapHp9 = targetCEA;
        }

        int cEAI = game2.snapHp9;
        int topy = Math.max(30, (screenHeight - contentH) >> 1);

        // The bound is inclusive, so cells needs cellMax + 1 entries.
        for (int i = 0; i <= game2.cellMax; i++) {
            Objects node = game2.findItemById(game2.cells[i]);
            
            resetClip(g, false);
            if (game2.cellCursor == i) {
                if (game2.menuState == 11) {
                    g.setColor(getHighlightColor());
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
                // Empty cells show a numbered placeholder counting from 1.
                g.drawString(new StringBuffer().append("炼制物品").append(i + 1).toString(), cEAI + 0 + choiceBg.maxSpeed + 10, topy + i * (hSlot + 1) + (hSlot - fontHeight) / 2, 20);
            }
        }

        if (game2.menuState == 11) {
            resetClip(g, false);
            int boxY = topy + headerH + 2;
            int boxH = contentH - boxY;
            g.setColor(0x9098ac);
            g.fillRect(cEAI + 0, boxY, contentW, boxH);
            g.setColor(0x110b09);
            g.drawRect(cEAI + 0, boxY, contentW - 1, boxH - 1);
            g.setColor(0x707c90);
            g.drawRect(cEAI + 0 + 1, boxY + 1, contentW - 3, boxH - 3);
            g.drawRect(cEAI + 0 + 3, boxY + 3, contentW - 7, boxH - 7);

            Objects cureentItem = null;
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
            // Tab icons run left to right, each one advanced by its maxSpeed, and the selected
            // column uses spellIdsB. After the loop, item holds the last icon, whose height sets
            // where the list starts, so spellIdsA must not be empty.
            for (int i = 0; i < game2.spellIdsA.length; i++) {
                item = game2.anims[game2.groupIndex[game2.infoPanel.heads[game2.spellIdsA[i]]]];
                if (i == game2.spellCol) item = game2.anims[game2.groupIndex[game2.infoPanel.heads[game2.spellIdsB[i]]]];
                drawFrame(g, item, (game2.idleTicks % item.step) + 1, begin, vBaseY);
                begin += item.maxSpeed;
            }
            topy = topy + headerH + item.defaultSpeed + 4;
            int[] cjz_array = game2.spellTable[game2.spellCol];

            int fromIndex = Math.max(0, game2.spellRow - (visible_rows >> 1));
            int v14 = fromIndex + visible_rows;
            if (v14 >= cjz_array.length) {
                int dscount = v14 - cjz_array.length;
                fromIndex -= dscount;
                int toItem = cjz_array.length;
            } else {
                drawFrame(g, itemFrame, (game2.idleTicks % itemFrame.step) + 1, cEAI + (contentW >> 3) * 6, topy + visible_rows * (wSlot + 1));
            }
            if (fromIndex <= 0) {
                fromIndex = 0;
            } else {
                drawFrame(g, titleIcon, (game2.idleTicks % titleIcon.step) + 1, cEAI + (contentW >> 3) * 6, topy - titleIcon.defaultSpeed);
            }
            // Rows past the end of the list are still drawn and read "（无）", unlike the refine
            // list, which stops.
            for (int i = 0; i < visible_rows; i++) {
                Objects t = null;
                if (fromIndex + i < cjz_array.length) t = game2.findItemById(cjz_array[fromIndex + i]);
                resetClip(g, false);
                if (game2.spellRow == fromIndex + i) {
                    if (game2.menuState == 16) {
                        g.setColor(getHighlightColor());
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

            // The description box is drawn only when at least 100 px of screen remain beyond the
            // panel. It also needs a spellRow inside the current column.
            if (screenHeight - (contentH - yBase) >= 100) {
                if (game2.spellRow >= 0 && game2.spellRow < game2.spellTable[game2.spellCol].length){
                    Objects t = game2.findItemById(cjz_array[game2.spellRow]);
                    drawTextBoxSimple(g, t.name, cEAI, topy + visible_rows * (wSlot + 1) + 1, contentW, true);
                }
            }
        } else if (game2.menuState == 17) {
            String str[] = new String[]{"合成具有一定风险！", "是否继续合成物品？"};
            drawMessageBox(g, str);
        } else if (game2.menuState == 18) {
            resetClip(g, false);
            Objects createItem = null;
            createItem = game2.findItemById(game2.resultId);

            // The result box is 7/8 of the panel width and fits three text lines plus 12 px of
            // padding, centred on screen.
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
            // Failure shows one outlined line. Success shows three lines and reads createItem only
            // on this path.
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
        // The box is sized to the widest line plus 8 px on each side. Its height is one lineH per
        // line plus 10 px top and bottom, and it is centred. An empty array yields a 16 by 20 box.
        resetClip(g, false);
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
    
    /**
     * Here maxSpeed acts as the icon's width and defaultSpeed as its height. The label is centred
     * on the icon in both directions, and frame numbers run from 1 to step.
     */
    public void drawIconLabel(Graphics g, int x, int y, String label) {
        Tuning icon = game2.anims[game2.groupIndex[game2.infoPanel.heads[3]]];
        drawFrame(g, icon, animFrame % icon.step + 1, x, y);
        int cx = x + (icon.maxSpeed - game2.measureText(label) >> 1);
        drawOutlinedText(g, label, cx, y + (icon.defaultSpeed - fontHeight >> 1), 0, 0xFFFFFF);
    }

    /**
     * Same as drawIconLabel, except the icon is first centred horizontally within rx..rx + rw.
     */
    public void drawCenteredIconLabel(Graphics g, int rx, int ry, int rw, String label) {
        Tuning icon = game2.anims[game2.groupIndex[game2.infoPanel.heads[3]]];
        int x = rx + (rw - icon.maxSpeed >> 1);
        drawFrame(g, icon, animFrame % icon.step + 1, x, ry);
        int cx = x + (icon.maxSpeed - game2.measureText(label) >> 1);
        drawOutlinedText(g, label, cx, ry + (icon.defaultSpeed - fontHeight >> 1), 0, 0xFFFFFF);
    }
}
