import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends FullCanvas implements Runnable {
	String messageText;
	long lastTick;
	int frames;
	int screenWidth;
	int screenHeight;
	public static final int MAX_TEXT_ROWS = 9;
	protected int tick;
	int selectIndex;
	ScriptRunner game;
	Display display;
	int caption;
	String titleText;
	int rocker;
	Image backImage2;
	Image arrowImage;
	Image background;
	int key3cnt;
	int key2cnt;
	int key8cnt;
	int lastrocker;
	int tipcm;
	int kpCode;
	int animFrame;
	int shopPage;
	protected boolean plbool_keyRepeated;
	protected boolean plbool_keyPressed;
	Font font;
	Font nFont;
	int fontHeight;

	public void drawConfirmDialog(Graphics g, String texted, boolean drawOK) {
		int w = screenWidth, h = screenHeight;
		// The dialog is full-screen, so x and y start at 0; the same centring is recomputed for
		// the yes/no labels.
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
		int margin = fontHeight << 1;
		// Wraps text into rows narrower than the width minus a two-font-height margin on each
		// side. For example, with fontHeight 12 each row fits w - 48.
		while (s.length() > 0) {
			l = game.findFitIndex(s, w - (margin << 1));
			tx.addElement(s.substring(0, l));
			s = s.substring(l);
		}
		setClipActive(g, false);
		g.setColor(0x000000);
		x = margin;
		// Centres the block vertically with a row pitch of fontHeight + 2. For example, 3 rows in
		// h = 208 with fontHeight 12 start at y = 83.
		y = (h - tx.size() * (fontHeight + 2)) >> 1;
		for (int i = 0; i < tx.size(); i++) {
			// 0x14 is Graphics.TOP | Graphics.LEFT.
			g.drawString((String) tx.elementAt(i), x, y, 0x14);
			y += fontHeight + 2;
		}
		if (drawOK) {
			x = (screenWidth - w) >> 1;
			y = (screenHeight - h) >> 1;
			g.drawString("是", x + 4, y + h - fontHeight - 4, 0x14);
			g.drawString("否", x + w - 4 - fontHeight, y + h - fontHeight - 4,
					0x14);
		}
	}

	public void drawRevivePrompt(Graphics g) {
		if (game.pendingFlag == 1) {// 复活功能价格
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
		for (int i = 0; i < game.messages.size(); i++) {
			tx = (Frame) game.messages.elementAt(i);
			// Each call ages a message: h counts down one per frame and x0 drifts right one pixel.
			tx.h--;
			tx.x0++;
			if (tx.h <= -2) {
				game.messages.removeElementAt(i);
				// Step back so the element shifted into slot i is not skipped.
				i--;
			} else {
				final int q = tx.w >> 2;
				// A message is drawn only once h falls below w. Because of precedence, o is (w -
				// h) << 1, and it is subtracted from each channel with a floor of 0. For example,
				// w = 20 and h = 10 give o = 20, turning 0xFF8040 into 0xEB6C2C.
				if (tx.h < tx.w) {
					int o = tx.w - tx.h << 1;
					int c1 = Math.max(((tx.color >> 16) & 0xFF) - o, 0) << 16
							| Math.max(((tx.color >> 8) & 0xFF) - o, 0) << 8
							| Math.max((tx.color & 0xFF) - o, 0);
					int c2 = 0xffffff;
					c2 = Math.max(((c2 >> 16) & 0xFF) - o, 0) << 16
							| Math.max(((c2 >> 8) & 0xFF) - o, 0) << 8
							| Math.max((c2 & 0xFF) - o, 0);
					// The q = w/4 bands change how fast y0 climbs. The first two bands apply the
					// same offset, and so do the last two. Since shift binds looser than minus,
					// the lower bands use (h - q) >> 1.
					if (tx.h > 3 * q) {// 爆炸
						tx.y0 -= tx.h - q * 3;
					} else if (tx.h > 2 * q) {// 抖动2
						tx.y0 -= tx.h - q * 3;
					} else if (tx.h > q) {// 抖动1
						tx.y0 -= tx.h - q >> 1;
					} else if (tx.h > 0) {// 抖动
						tx.y0 -= tx.h - q >> 1;
					}
					int w = (tx.x0 - game.centerX);
					String s = tx.caption;
					// The two-character coin prefix is replaced by a coin animation, and the text
					// is shifted right by its width.
					if (s.startsWith("金币")) {// 显示硬币动画
						t = game.anims[game.groupIndex[game.infoPanel.heads[49]]];
						drawFrame(g, t, animFrame % t.step + 1, w, tx.y0
								- game.centerY + 10 + (fontHeight - t.defaultSpeed >> 1));
						w += t.maxSpeed;
						s = s.substring(2);
					}
					drawOutlinedText(g, s, w,
							tx.y0 - game.centerY + 10, c2, c1);
				}
				game.messages.setElementAt(tx, i);
			}
		}
	}

	public void drawFloatMessages(Graphics g) {
		Tuning t;
		Config m;
		// 飘浮信息
		for (int i = 0; i < game.messageQueue.size(); i++) {
			m = (Config) game.messageQueue.elementAt(i);
			if (m.initialSize < m.bufferSize) {// 显示
				// The fade here grows by 4 per call, twice as fast as the floating texts.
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
				// The critical marker is cut out of the text and drawn as an animation centred
				// over its measured width. The text uses nFont, and font is restored afterwards.
				int l = s.indexOf(game.criticalText);
				if (l >= 0) {
					t = game.anims[game.groupIndex[game.infoPanel.heads[69]]];
					w += (game.measureText(game.criticalText) - t.maxSpeed) >> 1;
					drawFrame(g, t, game.pending%t.step+1, w,
							m.high + ((fontHeight - t.defaultSpeed) >> 1));
					s = s.substring(0, l) + s.substring(l+game.criticalText.length());
					w += t.maxSpeed;
					g.setFont(nFont);
					drawOutlinedText(g, s, w, m.high, c2, c1);
					g.setFont(font);
				}else{
					drawOutlinedText(g, s, w, m.high, c2, c1);
				}
			}
			// Only messages with zero == 0 rise, one pixel per call. The others stay in place.
			if (m.zero == 0) {// 上升
				m.high--;
			}
			// 总长度
			m.initialSize--;
			if (m.initialSize <= 0) {
				game.messageQueue.removeElementAt(i);
				i--;
			} else {
				game.messageQueue.setElementAt(m, i);
			}
		}
	}

	public void drawHeader(Graphics g) {
		if (game.pending < 10) {
			drawTransition(g, 1);
		} else {
			drawTransition(g, 0);
		}
		// 经验条
		drawExpBar(g);
	}

	public void drawExpBar(Graphics g) {
		int w, h, x, y;
		Tuning t = game.anims[game.groupIndex[game.infoPanel.heads[68]]];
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
		// The fill is roundScore / maxSteps of the inner width. A maxSteps of 0 throws
		// ArithmeticException.
		g.fillRect(x + 1, y + 1, (game.roundScore * (w - 2)) / game.maxSteps, h - 2);
		drawFrame(g, t, animFrame % t.step + 1, 0, 0);
		drawOutlinedText(g, game.infoPanel.name, (screenWidth - game.measureText(game.infoPanel.name)) >> 1, y
				+ h + 4, 0, 0xFFFFFF);
	}

	public void drawListMenu(Graphics g) {
		int st = game.entry;
		Tuning t = game.anims[game.groupIndex[game.infoPanel.heads[3]]],
				t2 = game.anims[game.groupIndex[game.infoPanel.heads[2]]],
				t3 = game.anims[game.groupIndex[game.infoPanel.heads[45]]],
				t4 = game.anims[game.groupIndex[game.infoPanel.heads[46]]];
		if (t3 == null || t4 == null)
			return;
		String[] sts = game.descriptions;
		int len = sts.length;
		// Precedence gives (screenWidth - t.maxSpeed) >> 1, which centres the column.
		int w = screenWidth - t.maxSpeed >> 1, wt;
		int h = 50, ht;
		// 禁选区域
		wt = screenWidth - 20;
		ht = screenHeight - 20;
		// 选项数目,1~8
		int avaliable = 8, ii = 0;
		// Shows up to 8 entries centred on the selection, pulled back so the window never runs
		// past the end. For example, with len = 12 and entry = 10, the window shows 4..11. The
		// down arrow appears only when entries remain below, and the up arrow only when entries
		// remain above.
		avaliable = Math.min(avaliable, len);
		ii = Math.max(0, game.entry - (avaliable >> 1));
		int tt = ii + avaliable;
		if (tt >= len) {// 按钮可用性判断
			ii -= (tt - len);
		} else {// 下禁选区域
			drawFrame(g, t4, game.idleTicks % t4.step + 1, w + wt
					- t4.maxSpeed, h + avaliable * (t.defaultSpeed + 1));
		}
		if (ii <= 0) {
			ii = 0;
		} else {// 上禁选区域
			drawFrame(g, t3, game.idleTicks % t3.step + 1, w + wt
					- t4.maxSpeed, h - t3.defaultSpeed);
		}
		int i;
		for (i = 0; i < avaliable; i++) {
			Tuning tt2 = t;
			if (ii + i == st) {
				tt2 = t2;
			}
			drawFrame(g, tt2, game.idleTicks%tt2.step+1, w, h + i
					* tt2.defaultSpeed);
			int color = 0xA6A6A6, colorO = 0;
			if (ii + i == st) {
				color = 0xFFFFFF;
			}
			drawOutlinedText(g, sts[ii + i], w
					+ (t.maxSpeed - game.measureText(sts[ii + i]) >> 1), h + i
					* tt2.defaultSpeed + (t.defaultSpeed - fontHeight >> 1), colorO, color);
		}
	}

	public void drawBackgroundTiles(Graphics g) {
		Tuning t = game.anims[game.groupIndex[game.infoPanel.heads[1]]];
		if (t != null) {
			for (int x = 0; x < screenWidth; x += t.maxSpeed) {
				for (int y = 0; y < screenHeight; y += t.defaultSpeed) {
					drawFrame(g, t, game.idleTicks % t.step + 1, x, y);
				}
			}
		}
	}

	/**
	 * Every state from 2 to 29 calls all panels. Each panel checks menuState itself to slide in,
	 * or to slide out and return once off-screen.
	 */
	public void drawMenuByState(Graphics g) {
		switch (game.menuState) {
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
			drawRefinePanel(g);
			drawSmeltPanel(g);
			break;
		default:
			break;
		}
	}

	public void drawTabMenu(Graphics g) {
		int sel = game.optionCursor;
		int w, h;
		Tuning t = game.anims[game.groupIndex[game.infoPanel.heads[3]]],
				t2 = game.anims[game.groupIndex[game.infoPanel.heads[2]]];
		// names has seven entries, so maxOption must not exceed 6.
		final int nop = game.maxOption + 1;
		String[] names = { "商城", "装备", "物品", "存档", "状态", "转职", "炼制" };
		// Slides a quarter of the screen width per frame, at least 1, so the movement always
		// progresses.
		final int delta = Math.max(1, screenWidth >> 2);

		if (game.menuState == 2) {
			// In state 2 the menu slides in from the left and is clamped at the centred x. In
			// other states it slides left until fully hidden, then stops drawing.
			if ((w = screenWidth - t.maxSpeed >> 1) > game.bias) {// 从左端出现
				game.bias += delta;
			}
			if (game.bias > w) {
				game.bias = w;
			}
		} else {
			if (game.bias <= -t.maxSpeed) {
				return;
			}
			// 从中央消失
			game.bias -= delta;
		}
		// Spreads the height beyond 208 pixels as extra gaps between options. For example, a
		// height of 320 with 7 options gives (112 >> 2) / 7 = 4.
		final int uh = Math.max(1, (screenHeight - 208 >> 2) / nop);
		w = game.bias;
		h = screenHeight - (t.defaultSpeed + uh) * nop >> 1;
		// 画相应位置

		for (int i = 0; i < nop; i++) {
			Tuning tt2 = t;
			if (i == sel) {
				tt2 = t2;
			}
			drawFrame(g, tt2, game.idleTicks % tt2.step + 1, w, h + i
					* (tt2.defaultSpeed + uh));
			int color = 0xA6A6A6, colorO = 0;
			if (i == sel) {
				color = 0xFFFFFF;
			}
			drawOutlinedText(g, names[i], w
					+ (t.maxSpeed - game.measureText(names[i]) >> 1), h + i
					* (tt2.defaultSpeed + uh) + (t.defaultSpeed - fontHeight >> 1), colorO, color);
		}
	}

	public void drawCharacterPanel(Graphics g) {
		int w = 176, h = 208;
		// The panel is laid out for 176x208 and centred. For example, with screenWidth 240, w2 =
		// 32 and the width becomes 202.
		int w2 = Math.max(0, screenWidth - w >> 1), h2 = Math.max(0, screenHeight - h >> 1);
		w = w2 + 170;
		h = h2 + 190;
		final int delta = Math.max(1, screenWidth >> 2);
		if (game.menuState == 3) {
			// w2 is reused as the slide-in target x, and snapHp1 approaches it by delta.
			if (game.snapHp1 < (w2 = screenWidth - w >> 1)) {// 从左端出现
				game.snapHp1 += delta;
			}
			if (game.snapHp1 > w2) {
				game.snapHp1 = w2;
			}
		} else {
			if (game.snapHp1 <= -w) {
				return;
			}
			// 从中央消失
			game.snapHp1 -= delta;
		}
		w2 = game.snapHp1;
		int h22 = screenHeight - h >> 1, tx, ty;
		int id = game.getValueAt(game.cursorIndex);
		GameState ab = game.findUnit(id);
		if (id < 0 || ab == null)
			return;
		id = ab.stage;
		Table ca = game.findTable(id);
		if (id < 0 || ca == null)
			return;
		if (ab.width2 < 0)
			return;
		Tuning t = game.anims[game.groupIndex[ab.width2]];
		// The portrait box height is the icon height plus half the vertical margin.
		final int ph = t.defaultSpeed + (h2 >> 1);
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
			drawFrame(g, t, game.idleTicks % t.step + 1, w2 + 3, h22 + 3);
		}
		// 名字背景
		tx = w2 + 3;
		ty = h22 - 3 + ph - fontHeight;
		g.setColor(0x948C80);
		setClipActive(g, false);
		g.fillRect(tx, ty, w - 7, fontHeight);
		// 显示名字
		tx += 12;
		drawOutlinedText(g, ab.label, tx, ty, 0, 0xFFFFFF);
		// 星级
		Tuning t2 = game.anims[game.groupIndex[game.infoPanel.heads[34]]];
		if (t2 != null) {
			int sx = w2 + w * 38 / 100;
			drawFrame(g, t2, game.idleTicks % t2.step + 1, sx,
					ty + (fontHeight - t2.defaultSpeed >> 1));
			sx += 2 + t2.maxSpeed;
			tx = sx + drawNumberWithIcon(g, null, sx,
					ty + (fontHeight - getBarHeight() >> 1),
					game.unitData.itemIds[game.cursorIndex][13], 0);
		}
		// 显示职业
		setClipActive(g, false);
		g.setColor(0x000000);
		g.drawString(ca.name, tx + 4, ty, 20);
		// 显示经验加成
		g.setColor(0x606060);
		String s = "经验倍数x" + game.extraTurns;
		g.drawString(s, w2 + 3 + t.defaultSpeed
				+ (w - t.defaultSpeed - game.measureText(s) >> 1),
				ty - fontHeight - 2, 20);
		Tuning t3 = game.anims[game.groupIndex[game.infoPanel.heads[47]]];
		if (t3 == null)
			return;
		Tuning t4 = game.anims[game.groupIndex[game.infoPanel.heads[48]]];
		if (t4 == null)
			return;
		// 左右翻箭头
		if (game.pageIndex > 0) {
			drawFrame(g, t3, game.idleTicks % t3.step + 1, w2, h22
					+ (ph >> 1));
		}
		if (game.pageIndex < game.pageCount) {
			drawFrame(g, t4, game.idleTicks % t4.step + 1, w2 + w - t4.maxSpeed, h22
					+ (ph >> 1));
		}
		Tuning t5 = game.anims[game.groupIndex[game.infoPanel.heads[31]]];
		if (t5 == null)
			return;
		Tuning t6 = game.anims[game.groupIndex[game.infoPanel.heads[32]]];
		if (t6 == null)
			return;
		// The attribute box holds two bar rows plus 14 pixels of border and padding.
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
		int rh = Math.max(getBarHeight(), t5.defaultSpeed) + 2;
		drawFrame(g, t5, game.idleTicks % t5.step + 1, w2 + 5 + oo3
				- t5.maxSpeed, h22 + 5 + rh - t5.defaultSpeed);
		tx = w2 + 5 + oo3;
		int n = drawNumberWithIcon(g, null, tx, h22 + 5 + rh - getBarHeight(),
				game.unitData.itemIds[game.cursorIndex][0], 0);
		n += drawBadge(g, tx + n, h22 + 5 + rh - getBarHeight());
		drawNumberWithIcon(g, null, tx + n, h22 + 5 + rh - getBarHeight(),
				game.unitData.itemCounts[game.cursorIndex][0], 0);

		// Doubling rh moves the baseline down to the second attribute row.
		rh += rh;
		drawFrame(g, t6, game.idleTicks % t6.step + 1, w2 + 5, h22 + 5 + rh
				- t6.defaultSpeed);
		n = drawNumberWithIcon(g, null, tx, h22 + 5 + rh - getBarHeight(),
				game.unitData.itemIds[game.cursorIndex][1], 0);
		n += drawBadge(g, tx + n, h22 + 5 + rh - getBarHeight());
		drawNumberWithIcon(g, null, tx + n, h22 + 5 + rh - getBarHeight(),
				game.unitData.itemCounts[game.cursorIndex][1], 0);
		// 等级经验
		t2 = game.anims[game.groupIndex[game.infoPanel.heads[33]]];
		int lw = getCellHeight() * 6 + t2.maxSpeed + 1;
		int lx = w2 + w - lw - 5;
		int lh = Math.max(getBarHeight(), t2.defaultSpeed);
		if (t2 != null) {
			drawFrame(g, t2, game.idleTicks % t2.step + 1, lx, h22 + 5 + lh
					- t2.defaultSpeed);
			int k = game.unitData.itemCounts[game.cursorIndex][14];
			drawNumberWithIcon(g, null, lx + t2.maxSpeed + 2,
					h22 + 7 + lh - getBarHeight(), k, 0);
			// 等级经验条
			setClipActive(g, false);
			g.setColor(0x000000);
			g.fillRect(lx, h22 + 9 + lh, lw, 6);
			g.setColor(0x00980B);
			// Experience fills the bar as k over the level cap for the unit's star count. Star
			// index 13 must be at least 1.
			g.fillRect(lx + 1, h22 + 10 + lh,
					k * (lw - 2) / game.unitData.maxLevels[game.unitData.itemIds[game.cursorIndex][13] - 1],
					4);
		}
		drawFramePanel(g, w2, h22 + oo2, w, h - ph - oo2, null);
		drawCenteredIconLabel(g, w2, 5, w, "状态");
	}
}
