import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends FullCanvas implements Runnable {
	String caption;
	int tick;
	int screenWidth, screenHeight;
	int colorLight;
	ScriptRunner game2;
	int count;
	Image background;
	int itemCount;

	int cursor;
	int selected;
	protected boolean dirty;
	Font font;
	int fontHeight;

	public void drawItemRow(Graphics g, int x, int y, int w, int h,
			Options item) {
		// shrink the height to a multiple of 16
		int dy = (h >> 4);
		// Shrinks h to the nearest lower multiple of 16, so dy = h/16 is exact. For example, h =
		// 90 stops at h = 80 with dy = 5 and dy2 = 10.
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
			// Five bars, each 2*dy high, start at dy, 4*dy, 7*dy and so on. With dy = 5 the last
			// bar ends at 75, inside h = 80.
			g.fillRect(x + 4, y + dy + i * dy * 3, w - 8, dy2);
		}

		// draw the stats, two per row
		for (int i = 0; i < 10; i++) {
			Tuning item2 = game2.anims[game2.groupIndex[game2.infoPanel.heads[35 + i]]];
			int itemX = x + 4;
			// This is the bottom of bar i/2 (its top plus dy2). The icon is drawn defaultSpeed
			// above it, so icons sit on the bar. With dy = 5, i = 2 and 3 give y + 30.
			int itemY = y + dy * 3 * (i >> 1) + dy + (dy << 1);
			if (i % 2 == 1) {
				itemX = x + (w >> 1);
			}
			// idleTicks % step + 1 cycles the frame index through 1..step. The same pattern is
			// used for every animated icon below.
			this.drawFrame(g, item2, game2.idleTicks % item2.step + 1, itemX,
					itemY - item2.defaultSpeed);

			int j;
			// Maps slots 0..7 to stats 2..9 and slots 8..9 to stats 11..12. Stat 10 is never
			// shown.
			if (i < 8) {
				j = 2 + i;
			} else {// skip stat 10
				j = 2 + i + 1;
			}
			int value = game2.mapData.maxStats[game2.cursorIndex][j];
			this.setClipActive(g, false);
			g.setColor(0xFFFFFF);
			String sVal = "" + value;
			// Stats 11 and 12 are stored in tenths of a percent and capped at 1000. For example,
			// 357 shows as "35.7%" and 1200 shows as "100.0%".
			if (j == 11 || j == 12) {// to display .1%
				if (value > 1000)
					value = 1000;
				sVal = (value / 10) + "." + (value % 10) + "%";
			}
			int textY = itemY - item2.defaultSpeed
					+ ((item2.defaultSpeed - fontHeight) >> 1);
			g.drawString(sVal, itemX + item2.maxSpeed, textY, 0x14);

			if (item != null) {// show the difference the compared item makes
				Extractor m = game2.findState(game2.mapData.partyIds[game2.cursorIndex]);
				game2.applyStage(m.stage);
				int lvl = game2.cursorIndex;
				int oldVal = game2.mapData.curStats[lvl][13];

				String val = game2.expandStatText(item.first, j);
				val = game2.replaceTokensFor(val, game2.cursorIndex);
				int newVal = game2.evaluateFormula(val);
				// subtract what is equipped in the slots the item replaces
				String sDiff = "";
				int diff = 0;
				Options weap = null;
				// The comparison subtracts what the candidate would displace. A level 7 item
				// replaces lanes 0 and 1. A level 1 item replaces lane 1, plus lane 0 when lane 0
				// holds a level 7 item (via fall-through). Levels 0 to 6 otherwise replace
				// lanes[level]. Any other level subtracts nothing.
				switch (item.level) {
				case 1:
					weap = game2.findUnitById(m.lanes[0]);
					if (weap != null && weap.level == 7) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokensFor(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					} // fall through
				case 4:
				case 5:
				case 6:
				case 0:
				case 2:
				case 3:
					weap = game2.findUnitById(m.lanes[item.level]);
					if (weap != null) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokensFor(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					}
					break;
				case 7:// both slots 0 and 1 are summed
					weap = game2.findUnitById(m.lanes[0]);
					if (weap != null) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokensFor(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					}
					weap = game2.findUnitById(m.lanes[1]);
					if (weap != null) {
						val = game2.expandStatText(weap.first, j);
						val = game2.replaceTokensFor(val, game2.cursorIndex);
						diff += game2.evaluateFormula(val);
					}
					break;
				}

				// A positive diff means the candidate raises the stat.
				diff = newVal - diff;
				if (diff != 0) {
					sDiff = "" + diff;
					if (j == 11 || j == 12) {// to display .1%
						int absDiff = Math.abs(diff);
						// The sign and magnitude are formatted separately. For example, -15 shows
						// as "-1.5%"; with Java remainder, -15 % 10 would give -5.
						sDiff = (diff < 0 ? "-" : "") + (absDiff / 10) + "."
								+ (absDiff % 10) + "%";
					}
				}
				// Only non-empty, non-negative texts get a "+". A zero diff leaves sDiff empty, so
				// nothing is drawn.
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
		int w2 = (fontHeight << 2) + (fontHeight << 1);
		int lineHeight = fontHeight + 8;
		// Each row is six font heights wide and fontHeight + 8 high.
		int itemsPerPage = h / lineHeight - 0;

		Tuning up = game2.anims[game2.groupIndex[game2.infoPanel.heads[45]]];
		Tuning dn = game2.anims[game2.groupIndex[game2.infoPanel.heads[46]]];
		if (up == null || dn == null)
			return;
		// find only owned equip.
		int ownedIds[] = game2.findIdsByKind(optType);

		// When the list overflows, the arrows take space from the rows. For example, h = 100,
		// lineHeight = 20 and arrows 10 high give 80 / 20 + 1 = 5 rows.
		if (ownedIds.length > itemsPerPage) {
			itemsPerPage = (h - up.defaultSpeed - dn.defaultSpeed) / lineHeight
					+ 1;
		}

		// decides start of the visible items.
		int i = Math.max(0, loSel - (itemsPerPage >> 1));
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

		// The rows move down whenever the list overflows, even with no up arrow drawn, so they
		// don't jump while scrolling.
		if (ownedIds.length > itemsPerPage) {
			y += up.defaultSpeed;
		}// adjust y if draw up arrow

		// draw frame
		setClipActive(g, false);
		g.setColor(0x848078);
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
			g.drawString(game2.findUnitById(ownedIds[k]).second, x + 5, y + n
					* lineHeight + 5, 20);
		}
		// loSel must be a valid index into ownedIds whenever the list is non-empty.
		if (ownedIds.length > 0) {
			// display name of the selected equip on the right
			drawTextBoxSimple(g, game2.findUnitById(ownedIds[loSel]).name, x
					+ w2 + 2, y, w - 4 - w2, true);
		}

	}

	public int drawTextBox(Graphics g, String text, int x, int y, int w) {
		return drawTextBoxFull(g, text, x, y, w, 0, 0);
	}

	/**
	 * Display the text left aligned in a box of dynamic height.
	 */
	public int drawTextBoxSimple(Graphics g, String text, int x, int y, int w,
			boolean dynH) {
		// dynH is not read. The height is always dynamic and the lines are left-aligned.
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
			// findFitIndex must return at least 1 here, or this loop never ends.
			int adv = game2.findFitIndex(text, w - 20);
			vLines.addElement(text.substring(0, adv));
			text = text.substring(adv);
		}
		int textHeight = h;
		if (textHeight == 0) {
			// Height is lines*(fontHeight + 1) plus a 6 px margin top and bottom. For example, 3
			// lines at fontHeight 12 give 51.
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
				xx = x + ((w - 12 - game2.measureText(ln)) >> 1);
			}
			g.drawString(ln, xx, y, 0x14);
			y += fontHeight + 1;
		}
		return textHeight;
	}

	public void drawWrappedText(Graphics g, String s, int x, int y, int w) {
		// Assumes each character is about fontHeight wide. For example, w = 120 and fontHeight =
		// 12 allow 10 per line. w must be at least fontHeight, or CPL is 0 and the loop never
		// advances.
		int CPL = w / fontHeight, sp = 0;// Chars Per Line.
		while (sp < s.length()) {
			int ep = 0;
			boolean cr = true;
			// A newline within CPL characters ends the line and is skipped. Otherwise the line is
			// cut hard at CPL characters.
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
		// "-" binds tighter than ">>", so this is (screenWidth - 176) / 2, floored at 0.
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
			// Slides right by a quarter of the screen (at least 1 px) per frame and stops at the
			// centred position.
			int targetX = (screenWidth - bx2) >> 1;
			if (game2.snapHp2 < targetX) {
				game2.snapHp2 += Math.max(1, cc);
			}
			if (game2.snapHp2 > targetX)
				game2.snapHp2 = targetX;
		} else {
			// Once the panel is fully off-screen to the left, nothing is drawn.
			if (game2.snapHp2 <= -bx2)
				return;
			game2.snapHp2 -= Math.max(1, cc);
		}

		// the top slot of the equip panel.
		int SLOTW = (bx2 >> 1) - 2;
		int SLOTH = 28;
		int xx2 = game2.snapHp2; // left position of the panel.
		int yy = 30 + SLOTH;
		drawSlotBox(g, xx2 + ((bx2 - SLOTW) >> 1), yy - SLOTH + 3, SLOTW, SLOTH);
		// draw arrows beside the panel's top slot
		Tuning leftArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[47]]];
		if (leftArrow == null)
			return;
		Tuning rightArrow = game2.anims[game2.groupIndex[game2.infoPanel.heads[48]]];
		if (rightArrow == null)
			return;
		if (game2.partyCursor > 0)// not leftmost
			drawFrame(g, leftArrow, (game2.idleTicks % leftArrow.step) + 1, xx2
					+ ((bx2 - SLOTW) >> 1) - leftArrow.maxSpeed, yy - SLOTH + 3
					+ ((SLOTH - leftArrow.defaultSpeed) >> 1));
		if (game2.partyCursor < game2.depth)// not the last one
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
		Extractor m = game2.findState(stateId);
		for (int i = 0; i < rows; i++) {
			int model = m.lanes[i];
			Options itemRec = game2.findUnitById(model);
			int itemX = xx2 + bar.maxSpeed + 30;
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
			// Slot 0 uses heads[8], and slot i > 0 uses heads[10 + i], so heads 9 and 10 are
			// skipped.
			Tuning itemIcon = game2.anims[game2.groupIndex[game2.infoPanel.heads[8
					+ i
					+ (i > 0 ? 2 : 0)]]];
			drawFrame(g, itemIcon, (game2.idleTicks % itemIcon.step) + 1, xx2
					+ 10, yy + 4 + hhh * i
					+ ((hhh - itemIcon.defaultSpeed) >> 1));
		}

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
			int lane = m.lanes[game2.subCursor];
			Options item = game2.findUnitById(lane);
			int w1 = bx2 - 20;
			int stringsWidth = w1 - 10;
			int sperline = stringsWidth / fontHeight;
			int h1 = ((item.name.length() / sperline) + 2) * fontHeight + 10;
			int x1 = xx2 + ((bx2 - w1) >> 1);
			int y1 = yy + ((by2 - h1) >> 1);
			drawTextBoxFull(g, item.name, x1, y1, w1, 0, 1);
		}

		// The stats row is drawn only when at least 100 px remain beyond the panel height.
		if (screenHeight - ph >= 100) {
			// stats row, with differences when an item is being chosen
			Options compareOpt = null;
			if (game2.menuState == 9
					|| game2.menuState == 22
					|| game2.menuState == 24) {
				int[] ownedIds = game2.findIdsByKind(game2.subCursor);
				if (ownedIds.length > 0) {
					// targetCursor must be a valid index into the owned list.
					compareOpt = game2.findUnitById(ownedIds[game2.targetCursor]);
				}
			}
			drawItemRow(g, xx2, yy + ph + 5, bx2, 90, compareOpt);
		}

		if (game2.menuState == 9 || game2.menuState == 22
				|| game2.menuState == 24) {
			int w2 = (fontHeight << 2) + (fontHeight << 1);
			// draw item pages
			drawItemPage(g, game2.subCursor, game2.targetCursor, Math.min(
					5, xx2), yy, screenWidth - 10, ph);
		}

		// This is (screenHeight - 2*fontHeight) / 2, because "-" binds before ">>".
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
		int i0 = 0, i1 = game2.mapData.partySize;
		if (currentOnly) {
			i0 = this.game2.cursorIndex;
			i1 = i0 + 1;
		}
		// idx also advances for empty party slots (continue still runs the update), so members
		// keep their left or right position.
		int idx = 0; // slot position; every second one goes to the right half.
		for (int i8 = i0; i8 < i1; i8++, idx++) {
			if (game2.mapData.partyIds[i8] == -1)
				continue;
			Extractor m = game2.findState(game2.mapData.partyIds[i8]);
			// A member without a state stops the whole list, not just that slot.
			if (m == null)
				return;
			int xx = x, yy = y;
			if (idx % 2 == 1) {
				// Right-column boxes never start past the middle of the screen.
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

			Tuning head = game2.anims[game2.groupIndex[m.headIconId]];
			int headY = yy + ((h - head.defaultSpeed) >> 1);
			drawFrame(g, head, (game2.idleTicks % head.step) + 1, xx + 5, headY);
			// draw level on the left wing.
			Tuning level = game2.anims[game2.groupIndex[game2.infoPanel.heads[34]]];
			if (level != null) {
				drawNumberWithIcon(g, level, xx + 5, headY + head.defaultSpeed
						- level.defaultSpeed, game2.mapData.curStats[i8][13],
						0x0);
			}

			// HP icon
			Tuning apic = game2.anims[game2.groupIndex[game2.mapData.hpIconId]];
			drawFrame(g, apic, (game2.idleTicks % apic.step) + 1, xx
					+ head.maxSpeed + 6, yy + h - 21);

			// MP icon
			apic = game2.anims[game2.groupIndex[game2.mapData.mpIconId]];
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
			// The bar is scaled by current/max. For example, 50 of 200 HP with bw = 80 fills 20
			// px. The max stat must not be 0.
			g.fillRect(bx + 1, by + 1, (game2.mapData.curStats[i8][0] * bw)
					/ game2.mapData.maxStats[i8][0], bh);
			g.setColor(0x325CD3);
			g.fillRect(bx + 1, by + 9, (game2.mapData.curStats[i8][1] * bw)
					/ game2.mapData.maxStats[i8][1], bh);

		}
	}

}
