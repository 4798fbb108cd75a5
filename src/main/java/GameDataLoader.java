/*
 * Reads the game's bundled binary resource tables through GameContext.getResourceStream, wraps
 * each in a DataInputStream and stores the decoded values in fields of the shared ScriptRunner,
 * taking a few layout values from the GameContext canvas. Each loadX method handles one resource.
 * The record-list readers loop until the end of the stream throws, then turn what they collected
 * into arrays, so reaching end of file is their normal way out. Several readers need others to
 * have filled game first: loadAttributes for attribute-indexed arrays, loadMenuUI for infoPanel,
 * loadPics for slots and loadAnimationFrames for frameDefs. Event definitions come either from one
 * text-tagged table decoded by parseEvent or from per-scene binary tables, chosen by
 * game.eventMode.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameDataLoader {
	/**
	 * Receives the tables this loader reads; the loadX methods write their results into its fields
	 * instead of returning them.
	 */
	ScriptRunner game = null;
	/**
	 * Supplies screenWidth, screenHeight and font for the text-window layout in loadVars, and is
	 * cast to Canvas in loadTips to force a repaint.
	 */
	GameContext canvas = null;

	public GameDataLoader(ScriptRunner game, GameContext canvas) {
		this.game = game;
		this.canvas = canvas;

	}

	public void reset() {
	}

	// ##############读取文件方法##############
	public void loadVars() {
		// Reads /Var as a fixed sequence of length-prefixed fields in exactly the order below. The
		// file carries no field names, so adding, removing or reordering a read shifts every later
		// value. A failure inside readIntField or readStringField is only logged there, and the
		// following reads carry on from wherever the stream stands.
		try {
			Class object = this.getClass();
			InputStream is;
			Object dis;
			is = GameContext.getResourceStream(object, "/Var");
			dis = new DataInputStream(is);
			// 开始读取文件
			if (dis != null) {
				game.introDelay = this.readIntField((DataInputStream) dis);
				game.maxTicks = this.readIntField((DataInputStream) dis);
				game.titleDelay = this.readIntField((DataInputStream) dis);
				game.fadeDelay = this.readStringField((DataInputStream) dis);
				game.pauseDelay = this.readStringField((DataInputStream) dis);
				game.roundLabel = this.readStringField((DataInputStream) dis);
				game.lineSpace = this.readStringField((DataInputStream) dis);
				game.frameSpeed = this.readStringField((DataInputStream) dis);
				game.helpKey = this.readStringField((DataInputStream) dis);
				game.cellBase = this.readStringField((DataInputStream) dis);
				game.cellSize = this.readStringField((DataInputStream) dis);
				game.dataCount = this.readStringField((DataInputStream) dis);
				game.level = this.readIntField((DataInputStream) dis);
				game.levelCopy = game.level;
				game.padX = this.readIntField((DataInputStream) dis);
				game.padY = this.readIntField((DataInputStream) dis);
				game.lineWidth = this.readIntField((DataInputStream) dis);
				game.lineHeight = this.readIntField((DataInputStream) dis);
				game.maxLines = this.readIntField((DataInputStream) dis);
				game.narrowCharWidth = this.readIntField((DataInputStream) dis);
				game.glyphWidth = this.readIntField((DataInputStream) dis);
				// 窗口大小
				game.lineWidth = this.canvas.screenWidth;// 文本行宽，窗口宽
				game.lineHeight = game.glyphWidth * game.maxLines + 10;// 窗口高,文字高度乘以行数
				game.padX = 0;// 窗口X坐标
				game.padY = this.canvas.screenHeight - game.lineHeight;// 窗口Y坐标

				game.defaultSide = this.readIntField((DataInputStream) dis);
				game.defaultSideCopy = game.defaultSide;
				game.spawnX = this.readIntField((DataInputStream) dis);
				game.apValue = this.readIntField((DataInputStream) dis);
				game.eDelay = this.readIntField((DataInputStream) dis);
				game.eOffset = this.readIntField((DataInputStream) dis);
				game.hpLabel = this.readStringField((DataInputStream) dis);
				game.mpKey = this.readStringField((DataInputStream) dis);
				game.dOffset = this.readStringField((DataInputStream) dis);
				game.fAnchor = this.readStringField((DataInputStream) dis);
				// Each flag is stored as a string and is true only when it is exactly "1"; any
				// other text gives false. A null from readStringField would make equals throw,
				// ending the whole load in the catch below with the remaining fields unread.
				if (this.readStringField((DataInputStream) dis).equals("1"))
					game.soundOn = true;
				else
					game.soundOn = false;
				if (this.readStringField((DataInputStream) dis).equals("1"))
					game.debugMode = true;
				else
					game.debugMode = false;
				if (this.readStringField((DataInputStream) dis).equals("1"))
					game.showTitle = true;
				else
					game.showTitle = false;
				if (this.readStringField((DataInputStream) dis).equals("1"))
					game.inFight = true;
				else
					game.inFight = false;
				game.baseLevel = this.readIntField((DataInputStream) dis);
				game.attackType = this.readIntField((DataInputStream) dis);
				game.bwCount = this.readIntField((DataInputStream) dis);
				game.barWidth = this.readIntField((DataInputStream) dis);
				game.eventMode = this.readIntField((DataInputStream) dis);
				if (this.readStringField((DataInputStream) dis).equals("1"))
					game.hasPending = true;
				else
					game.hasPending = false;
				if (this.readStringField((DataInputStream) dis).equals("1"))
					game.edFlag = true;
				else
					game.edFlag = false;

				// Screen widths of 176 and 240 override the bottom-window layout computed above,
				// and other widths keep it. In this branch lineHeight uses the maxLines value read
				// from the file, because maxLines is set to 4 only afterwards. With a file value
				// of 3 it becomes 16*3+12 = 60, and padY becomes 208-60 = 148.
				if (this.canvas.screenWidth == 176) {
					game.narrowCharWidth = 8;
					game.glyphWidth = 16;
					game.lineWidth = 176;
					game.lineHeight = game.glyphWidth * game.maxLines + 12;
					game.padX = 0;
					game.padY = 208 - game.lineHeight;
					game.maxLines = 4;
				} else if (this.canvas.screenWidth == 240) {
					game.narrowCharWidth = this.canvas.font.charWidth('0');// 半角字符宽度(数字)，英文字符宽度
					game.glyphWidth = this.canvas.font.charWidth('国');// 全角字符宽度
					game.maxLines = 4;
					game.lineWidth = 240;
					game.lineHeight = game.glyphWidth * game.maxLines + 16;
					game.padX = 0;
					game.padY = 320 - game.lineHeight;
				}

				// Whatever either branch or the file set, both character widths end up as measured
				// from the canvas font, while lineHeight and padY keep the values computed from
				// the earlier widths. wideCharWidth and the canvas's cachedCharWidth both copy the
				// full-width measurement.
				game.narrowCharWidth = this.canvas.font.charWidth('0');// 半角字符宽度(数字)，英文字符宽度
				game.glyphWidth = this.canvas.font.charWidth('国');// 全角字符宽度
				game.wideCharWidth = game.glyphWidth;// 全角字符宽度
				this.canvas.cachedCharWidth = game.wideCharWidth;// 全角字符宽度标准值
				// 读完文件
				((DataInputStream) dis).close();
			} else {
				// 读取文件失败
				game.logMessage("读取文件失败");
			}
		} catch (Exception e) {
			game.logMessage("readVar " + e.toString());
		}

	}

	/**
	 * Reads /Help as an int character count followed by that many two-byte chars, appending them
	 * one at a time to infoPanel.text after clearing it. infoPanel must already exist, so
	 * loadMenuUI has to run first; otherwise the NullPointerException is only logged.
	 */
	public void loadHelp() {
		try {
			Class object = this.getClass();
			InputStream is;
			Object dis;
			is = GameContext.getResourceStream(object, "/Help");
			dis = new DataInputStream(is);
			// 开始读取文件
			if (dis != null) {
				game.infoPanel.text = "";
				int countCharaNum = 0;
				// A zero or negative count leaves text empty; a count longer than the data throws
				// at end of stream, and the characters read so far stay in text.
				countCharaNum = ((DataInputStream) dis).readInt();
				for (int i = 0; i < countCharaNum; i++) {
					game.infoPanel.text += (char) ((DataInputStream) dis)
							.readChar();
				}
				((DataInputStream) dis).close();
			} else {
				// 读取文件失败
				game.logMessage("读取文件失败");
			}
		} catch (Exception e) {
			game.logMessage("readHelp " + e.toString());
		}
	}

	/**
	 * Uses the same count-then-chars layout as loadHelp, read from /Search into
	 * infoPanel.dataText, and likewise needs infoPanel from loadMenuUI.
	 */
	public void loadSearch() {
		try {
			Class object = this.getClass();
			InputStream is;
			Object dis;
			is = GameContext.getResourceStream(object, "/Search");
			dis = new DataInputStream(is);
			// 开始读取文件
			if (dis != null) {
				game.infoPanel.dataText = "";
				int countCharaNum = 0;
				countCharaNum = ((DataInputStream) dis).readInt();
				for (int i = 0; i < countCharaNum; i++) {
					game.infoPanel.dataText += (char) ((DataInputStream) dis)
							.readChar();
				}
				((DataInputStream) dis).close();
			} else {
				// 读取文件失败
				game.logMessage("读取文件失败");
			}
		} catch (Exception e) {
			game.logMessage("readSearch " + e.toString());
		}
	}

	/**
	 * Picks one tip at random and reads only that entry. /Tips starts with a tip count and a table
	 * of 4-byte offsets, and each offset counts bytes from the end of its own table entry.
	 */
	public void loadTips() {
		try {
			Class object = this.getClass();
			InputStream is;
			Object dis;
			is = GameContext.getResourceStream(object, "/Tips");
			dis = new DataInputStream(is);
			// 开始读取文件
			if (dis != null) {
				// Example with tipCount 5 and randomBelow returning 2: the stream is at byte 4
				// after the count, skip(8) moves it to entry 2 at byte 12, reading that entry
				// leaves it at byte 16, and the entry's value is skipped from there to reach the
				// tip's character count. The value from randomBelow must lie in 0..tipCount-1 to
				// land on a table entry.
				int tipCount = ((DataInputStream) dis).readInt();
				((DataInputStream) dis).skip(4 * game.randomBelow(tipCount));// 跳到所选条目的偏移
				((DataInputStream) dis).skip(((DataInputStream) dis).readInt());// 跳到指定位置
				// 使用infoPanel存放Tip内容
				game.infoPanel.name = "";
				// The chosen tip replaces the previous text in infoPanel.name. The repaint and
				// serviceRepaints that follow draw it before this method returns.
				int countCharaNum = 0;
				countCharaNum = ((DataInputStream) dis).readInt();
				for (int i = 0; i < countCharaNum; i++) {
					game.infoPanel.name += (char) ((DataInputStream) dis)
							.readChar();
				}
				((Canvas) this.canvas).repaint();
				((Canvas) this.canvas).serviceRepaints();// 立即刷新画面
				((DataInputStream) dis).close();
			} else {
				// 读取文件失败
				game.logMessage("读取文件失败");
			}
		} catch (Exception e) {
			game.logMessage("readTips " + e.toString());
		}

	}

	// ##############读取文件内容方法##############
	/*
	 * 读取文件内容的"数值"：先读字符数，再读字符，最后转换为整数
	 */
	public int readIntField(DataInputStream dis) {
		// Field layout is a 4-byte count, then that many big-endian UTF-16 chars. The collected
		// text goes through parseInt, so an empty or non-numeric field gives -1, and a read that
		// fails partway parses whatever characters arrived.
		String in = "";
		try {
			int countCharaNum = 0;
			// 读取字符数
			countCharaNum = dis.readInt();
			// 读取中文字符
			for (int i = 0; i < countCharaNum; i++) {
				in += (char) dis.readChar();
			}
		} catch (Exception e) {
			game.logMessage("readVar " + e.toString());
		}
		return parseInt(in);
	}

	/*
	 * 读取文件内容的"字符串"：先读字符数，再读字符
	 */
	public String readStringField(DataInputStream dis) {
		// Returns null without touching the stream when GameContext.verifyCheckValue1() is true.
		// Otherwise it reads the same count-then-chars layout as readIntField and returns the raw
		// text, or the characters read before a failure.
		if (GameContext.verifyCheckValue1())
			return null;
		String in = "";
		try {
			int countCharaNum = 0;
			// 读取字符数
			countCharaNum = dis.readInt();
			// 读取中文字符
			for (int i = 0; i < countCharaNum; i++) {
				in += (char) dis.readChar();
			}
		} catch (Exception e) {
			game.logMessage("readVar " + e.toString());
		}
		return in;
	}

	// ##############读取数据文件方法##############
	// 读取属性名称表,从文件Att里读取文本
	public void loadAttributes() {
		// Loads only once, keeping a non-null attrNames as is. /Att holds a one-byte name count,
		// then for each name a one-byte char count and the chars. Its order defines the attribute
		// indices used by loadFight, loadProfessions, loadSkills, loadItems and the event readers.
		// readByte is signed, so a count above 127 arrives negative: a negative name count makes
		// the allocation throw, and a negative name length reads no characters.
		if (game.attrNames != null)
			return;
		InputStream in2 = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/Att");
			if (in2 != null)
				dis = new DataInputStream(in2);
			if (dis != null) {
				int atNum = (int) dis.readByte();
				game.attrNames = new String[atNum];
				for (int i = 0; i < game.attrNames.length; i++) {
					game.attrNames[i] = "";
					int aL = (int) dis.readByte();// 读取属性长度
					for (int j = 0; j < aL; j++) {
						game.attrNames[i] += (char) dis.readChar();
					}
				}
				dis.close();
			} else
				game.logMessage("Att文件不存在");
		} catch (Exception ex) {
			game.logMessage("readJAtt " + ex.toString());
		}
	}

	/**
	 * /Pic begins with the highest slot id and a slot count, then one 25-byte header per slot made
	 * of two ints, eight shorts and one boolean. The image bytes live later in the same file at
	 * each slot's dataOffset and are decoded by loadPic or loadMapPics, not here.
	 */
	public void loadPics() {
		InputStream in = null;

		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in = GameContext.getResourceStream(object, "/Pic");
			if (in != null)
				dis = new DataInputStream(in);
			if (dis != null) {
				int maxId = dis.readInt();
				// The array is indexed by id, not by read order, so ids absent from the
				// file leave null holes up to maxId.
				game.slots = new Sprite[maxId + 1];
				int numSlot = dis.readInt();
				for (int i = 0; i < numSlot; i++) {
					Sprite slot = new Sprite();
					slot.id = dis.readShort();
					slot.dataOffset = dis.readInt();
					slot.dataLength = dis.readInt();
					slot.frameW = dis.readShort();
					slot.frameH = dis.readShort();
					slot.visible = dis.readBoolean();
					slot.anchorX = dis.readShort();
					slot.anchorY = dis.readShort();
					slot.originX = dis.readShort();
					slot.originY = dis.readShort();
					slot.flip = dis.readShort();
					// An id above maxId, or a negative one, throws and ends the loop with the
					// later headers unread. When two headers share an id, the later one wins.
					game.slots[slot.id] = slot;
				}
				dis.close();
			} else
				game.logMessage("Pic文件不存在");
		} catch (Exception ex) {
			game.logMessage("readJPic " + ex.toString());
		}
	}

	public void loadPic(int id) {

		InputStream in = null;

		try {
			// Decodes one slot's image on demand and caches it in the slot, returning at once when
			// the slot already has an image. slots[id] must be non-null; otherwise the
			// NullPointerException is only logged.
			if (game.slots[id].image != null)
				return;
			DataInputStream dis = null;
			Class object = this.getClass();
			in = GameContext.getResourceStream(object, "/Pic");
			if (in != null)
				dis = new DataInputStream(in);
			if (dis != null) {
				// dataOffset is an absolute byte offset into /Pic. Each call opens a fresh stream, so
				// the skip always starts from the file's beginning.
				dis.skip(game.slots[id].dataOffset);
				// dataLength is used as the byte length of the encoded image.
				byte[] ar = new byte[game.slots[id].dataLength];
				// readFully blocks until all dataLength bytes arrive or throws at end of file, so
				// a truncated file leaves the image null.
				dis.readFully(ar);
				game.slots[id].image = Image.createImage(ar, 0,
						game.slots[id].dataLength);
				ar = null;
				dis.close();
			} else
				game.logMessage("Pic文件不存在");
		} catch (Exception ex) {
			game.logMessage("readJPic " + ex.toString());
		}
	}

	public void loadMapPics() {
		// Makes the decoded images match the slots' loaded flags in one forward pass over /Pic:
		// loaded slots without an image get decoded, and unflagged slots drop their image. The
		// method returns at once when GameContext.verifyCheckValue19() is true.
		InputStream in2 = null;
		if (GameContext.verifyCheckValue19())
			return;
		try {
			DataInputStream dis = null;
			// a is the byte position the stream has reached. It starts at 0 because no header is
			// skipped first and dataOffset is an absolute file position.
			int a = 0;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/Pic");
			if (in2 != null)
				dis = new DataInputStream(in2);
			if (dis == null)
				return;
			// Progress advances once per sixteenth of the slots, or once per slot when there are
			// fewer than 16.
			int b = Math.max(1, game.slots.length >> 4);// 总数的1/16
			for (int i = 0; i < game.slots.length; i++) {
				// Progress is reported evenly across the slots. Example: with 100 slots b is 6, so
				// advanceStep runs at i = 0, 6, …, 96, which is 17 calls.
				if (i % b == 0)
					game.advanceStep();
				if (game.slots[i] == null)
					continue;
				if (game.slots[i].loaded) {
					if (game.slots[i].image == null) {
						// A slot passed over because it already had an image does not move a, so
						// the next skip also covers its bytes. The pass relies on dataOffset
						// growing with slot index: an offset below a gives skipBytes a negative
						// count, which skips nothing, and the image would be read from the wrong
						// place.
						dis.skipBytes(game.slots[i].dataOffset - a);
						byte[] ar = new byte[game.slots[i].dataLength];
						dis.readFully(ar);
						game.slots[i].image = Image.createImage(ar, 0,
								game.slots[i].dataLength);
						ar = null;
						a = game.slots[i].dataOffset + game.slots[i].dataLength;
					}
				} else {
					// A slot without the loaded flag loses its image, so a later loadPic or
					// loadMapPics call has to decode it again. loadEvent sets these flags from the
					// current events.
					game.slots[i].image = null;
				}

			}
			dis.close();
		} catch (Exception ex) {
			game.logMessage("readMapPic " + ex.toString());
		}
	}

	/**
	 * Reads /AnimationFrame as an int frame count followed by fixed 33-byte records (sixteen
	 * shorts, then one boolean) into frameDefs in file order. loadAnimations refers to frames by
	 * these positions. The loop stops by count, and a failure partway leaves the remaining entries
	 * null.
	 */
	public void loadAnimationFrames() {
		InputStream in2 = null;
		Stats frame = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/AnimationFrame");
			if (in2 != null)
				dis = new DataInputStream(in2);
			// 开始读取文件
			if (dis != null) {
				game.frameDefs = new Stats[dis.readInt()];
				for (int i = 0; i < game.frameDefs.length; i++) {
					frame = new Stats();
					frame.id = dis.readShort();
					frame.animationId = dis.readShort();
					frame.layer = dis.readShort();
					frame.frameIndex = dis.readShort();
					frame.duration = dis.readShort();
					frame.srcX = dis.readShort();
					frame.srcY = dis.readShort();
					frame.offsetX = dis.readShort();
					frame.offsetY = dis.readShort();
					frame.width = dis.readShort();
					frame.height = dis.readShort();
					frame.areaX = dis.readShort();
					frame.areaY = dis.readShort();
					frame.areaWidth = dis.readShort();
					frame.areaHeight = dis.readShort();
					frame.depthOffset = dis.readShort();
					frame.overlay = dis.readBoolean();
					game.frameDefs[i] = frame;
				}
			} else {
				// 读取文件失败
				game.logMessage("AnimationFrame文件不存在");
			}

			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJAnimationFrame " + ex.toString());
		}
	}

	public void loadAnimations() {
		if (GameContext.verifyCheckValue16())
			return;
		// Reads /Animation records of six shorts until the end of the stream throws. For each
		// record it builds a lookup table, curve, from the frames in frameDefs, so
		// loadAnimationFrames must run first. The method returns at once when
		// GameContext.verifyCheckValue16() is true.
		Tuning anim = null;
		short anim_num_max = 0;
		Vector AnimationVec = new Vector();
		InputStream in2 = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/Animation");

			if (in2 != null)
				dis = new DataInputStream(in2);
			// 开始读取文件
			if (dis != null) {
				for (;;) {
					anim = new Tuning();
					anim.id = dis.readShort();
					// anim_num_max tracks the highest id, which sizes groupIndex at the end.
					if (anim.id > anim_num_max)
						anim_num_max = anim.id;
					anim.maxSpeed = dis.readShort();
					anim.defaultSpeed = dis.readShort();
					anim.step = dis.readShort();
					anim.offset = dis.readShort();
					anim.sentinel = dis.readShort();
					Vector vFrame = new Vector();
					int level_max = 0;
					// find the animationframe in animationframelist;
					for (int i = 0, l = game.frameDefs.length; i < l; i++) {
						Stats animframe = game.frameDefs[i];
						// A frame belongs to this animation when its animationId matches and its
						// frameIndex is no greater than step; frames with a higher index are left
						// out of curve.
						if (animframe.animationId == anim.id
								&& animframe.frameIndex <= anim.step) {
							if (animframe.layer > level_max)
								level_max = animframe.layer;
							// Frames are clipped in place inside frameDefs. A negative drawing
							// offset is cut off the width or height, and the source rectangle is
							// clamped so it ends at maxSpeed horizontally and at defaultSpeed
							// vertically. Example: offsetX -3 with width 20 becomes offsetX 0 and
							// width 17, then srcX 90 with maxSpeed 100 narrows the width to 10.
							if (animframe.offsetX < 0) {
								animframe.width += animframe.offsetX;
								animframe.offsetX = 0;
							}
							if (animframe.offsetY < 0) {
								animframe.height += animframe.offsetY;
								animframe.offsetY = 0;
							}
							if (animframe.srcX + animframe.width > anim.maxSpeed)
								animframe.width = (short) (anim.maxSpeed - animframe.srcX);
							if (animframe.srcY + animframe.height > anim.defaultSpeed)
								animframe.height = (short) (anim.defaultSpeed - animframe.srcY);

							game.frameDefs[i] = animframe;
							vFrame.addElement(new Integer(i));

						}
					}
					// update animation details
					level_max += 1;
					anim.base = 1;
					while ((1 << anim.base) < level_max)
						anim.base++;

					// curve holds step blocks, and positions no frame fills stay -1. A frame with
					// frameIndex 3 and layer 1 at base 2 lands at ((3-1)<<2)+1 = 9. frameIndex
					// must be at least 1, since 0 gives a negative position that throws, and a
					// later frame with the same index and layer overwrites an earlier one.
					anim.curve = new short[anim.step << anim.base];
					for (int i = 0; i < anim.curve.length; i++) {
						anim.curve[i] = -1;
					}
					for (int i = 0; i < vFrame.size(); i++) {
						int f = ((Integer) vFrame.elementAt(i)).intValue();
						if (f < 0 || f >= game.frameDefs.length
								|| game.frameDefs[f] == null) {
							anim.curve[f] = -1;
						}
						anim.curve[((game.frameDefs[f].frameIndex - 1) << anim.base)
								+ game.frameDefs[f].layer] = (short) f;
					}
					// scale and bias are the centre of the area of the frame at curve position 0
					// (first frame, layer 0), in source-image coordinates. For example srcX 10,
					// areaX 4 and areaWidth 12 give scale 20. Both stay unset when that position
					// is empty.
					if (anim.curve[0] >= 0
							&& game.frameDefs[anim.curve[0]] != null) {
						anim.scale = (short) (game.frameDefs[anim.curve[0]].srcX
								+ game.frameDefs[anim.curve[0]].areaX + (game.frameDefs[anim.curve[0]].areaWidth >> 1));
						anim.bias = (short) (game.frameDefs[anim.curve[0]].srcY
								+ game.frameDefs[anim.curve[0]].areaY + (game.frameDefs[anim.curve[0]].areaHeight >> 1));
					}

					AnimationVec.addElement(anim);
				}

			} else {
				// 读取文件失败
				game.logMessage("Animation文件不存在");
			}

			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJAnimation " + ex.toString());
			// End of stream arrives here as an exception, so this catch is the normal exit and
			// also closes the stream. A record cut off by the end is never added, because
			// addElement runs only after the record is complete.
			close(in2);
		}
		// The array is built even when reading failed early, and then holds whatever records were
		// completed.
		game.anims = new Tuning[AnimationVec.size()];
		AnimationVec.copyInto(game.anims);
		// groupIndex maps an animation id to its position in animations. Ids not
		// present map to 0.
		game.groupIndex = new int[anim_num_max + 1];
		for (int i = 0; i < game.anims.length; i++) {
			game.groupIndex[game.anims[i].id] = i;
		}
	}

	public void loadNpcs() {
		// Loads only once. Each /Npc record is an int, a byte-length name, thirty ints, then a
		// short count followed by that many (short, int, int) triples. Records repeat until the
		// end of the stream throws.
		if (game.units != null)
			return;
		Vector desVec = new Vector();
		InputStream in2 = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/Npc");
			if (in2 != null)
				dis = new DataInputStream(in2);
			// 开始读取文件
			if (dis != null) {
				for (;;) {
					GameState des = new GameState();
					des.mode = dis.readInt();
					int nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						des.label += (char) dis.readChar();
					}
					des.stage = dis.readInt();
					des.tick = dis.readInt();
					des.speed = dis.readInt();
					des.score = dis.readInt();
					des.level = dis.readInt();
					des.shift = dis.readInt();
					des.jump = dis.readInt();
					des.fromIndex = dis.readInt();
					des.target = dis.readInt();
					des.gravity = dis.readInt();
					des.nullSlot = dis.readInt();
					des.radius = dis.readInt();
					des.alpha = dis.readInt();
					des.frames = dis.readInt();
					des.unit = dis.readInt();
					des.dir = dis.readInt();
					des.doorIndex = dis.readInt();
					des.extra = dis.readInt();
					des.yOffset = dis.readInt();
					des.bonus = dis.readInt();
					des.bytes = dis.readInt();
					des.key = dis.readInt();
					des.longTimer = dis.readInt();
					des.newCount = dis.readInt();
					des.quota = dis.readInt();
					des.mass = dis.readInt();
					des.voidCount = dis.readInt();
					des.caseIndex = dis.readInt();
					des.x = dis.readInt();
					des.width2 = dis.readInt();
					des.flags = dis.readShort();
					// flags is the entry count for the three parallel arrays tiles, xs and ys. A
					// negative value makes the allocation throw and ends loading at that record.
					des.tiles = new short[des.flags];
					des.xs = new int[des.flags];
					des.ys = new int[des.flags];
					for (int i = 0; i < des.flags; i++) {
						des.tiles[i] = dis.readShort();
						des.xs[i] = dis.readInt();
						des.ys[i] = dis.readInt();
					}
					desVec.addElement(des);
				}
			} else {
				// 读取文件失败
				game.logMessage("Npc文件不存在");
			}
			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJNpc " + ex.toString());
			close(in2);
		}
		game.units = new GameState[desVec.size()];
		desVec.copyInto(game.units);
	}

	/**
	 * 读取战斗数据文件Fight
	 */
	public void loadFight() {
		// Creates mapData once and fills it from /Fight. It needs attrNames from loadAttributes
		// for the stat arrays and infoPanel.heads from loadMenuUI for statusAnims. minSlots, cap,
		// unitIds, posX, posY, queue and history are used but not read here, so the new Scheduler
		// must already supply them with usable sizes.
		if (game.mapData != null)
			return;
		game.mapData = new Scheduler();
		InputStream in = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in = GameContext.getResourceStream(object, "/Fight");
			if (in != null)
				dis = new DataInputStream(in);

			// 开始读取文件
			if (dis != null) {
				game.mapData.count = dis.readInt();
				game.mapData.backgroundTiles = dis.readInt();
				game.mapData.maxTicks = dis.readInt();
				game.mapData.startTick = dis.readInt();
				game.mapData.lastTick = dis.readInt();
				game.mapData.pending = dis.readInt();
				game.mapData.active = dis.readInt();
				game.mapData.done = dis.readInt();
				game.mapData.retries = dis.readInt();

				// 第一组"数,数;"列表，存放在minSlots之后
				int fCount = dis.readInt();
				dis.readChar();// 跳过一个字符
				// Each entry is text of the form number,number; read one char at a time. The pair
				// goes into queue as its original text and, as parsed ints, into posX and posY.
				// Example: 12,30; stores "12,30", posX[minSlots+i] = 12 and posY[minSlots+i] = 30;
				// unparsable text gives -1, and a missing terminator reads on until the stream
				// ends.
				for (int i = 0; i < fCount; i++) {
					String in1 = "";
					for (;;) {
						char c = (char) dis.readChar();// 读字符，直到碰到逗号
						if (c == ',')
							break;
						in1 += c;
					}
					int qua = this.parseInt(in1);

					String in2 = "";
					for (;;) {
						char c = (char) dis.readChar();// 读字符，直到碰到分号
						if (c == ';')
							break;
						in2 += c;
					}
					int suit = this.parseInt(in2);
					game.mapData.queue.addElement(in1 + "," + in2);
					game.mapData.posX[i
							+ game.mapData.minSlots] = qua;
					game.mapData.posY[i
							+ game.mapData.minSlots] = suit;
				}

				// 第二组"数,数;"列表，从下标0开始存放
				int wCount = dis.readInt();
				dis.readChar();// 跳过一个字符
				// The second list uses the same format but goes into history and fills posX and
				// posY from index 0, so it must have at most minSlots entries to stay clear of the
				// first list's range.
				for (int i = 0; i < wCount; i++) {
					String in1 = "";
					for (;;) {
						char c = (char) dis.readChar();
						if (c == ',')
							break;
						in1 += c;
					}
					int qua = this.parseInt(in1);
					String in2 = "";
					for (;;) {
						char c = (char) dis.readChar();
						if (c == ';')
							break;
						in2 += c;
					}
					int suit = this.parseInt(in2);
					game.mapData.history.addElement(in1 + "," + in2);
					game.mapData.posX[i] = qua;
					game.mapData.posY[i] = suit;
				}

				game.mapData.wonBanner = dis.readInt();
				game.mapData.lostBanner = dis.readInt();
				game.mapData.commandRow = dis.readInt();
				game.mapData.commandRowSelected = dis.readInt();
				game.mapData.skillRow = dis.readInt();
				game.mapData.skillRowSelected = dis.readInt();
				game.mapData.leftArrow = dis.readInt();
				game.mapData.rightArrow = dis.readInt();
				game.mapData.leftSoftKey = dis.readInt();
				game.mapData.rightSoftKey = dis.readInt();
				game.mapData.hpIcon = dis.readInt();
				game.mapData.mpIcon = dis.readInt();
				game.mapData.cursorMark = dis.readInt();
				game.mapData.digits = dis.readInt();

				// Every per-unit table has minSlots+cap rows. The status tables have a fixed 14
				// columns, and the stat tables have one column per attribute name.
				game.mapData.statusAnims = new int[game.mapData.minSlots
						+ game.mapData.cap][14];
				game.mapData.statusOn = new int[game.mapData.minSlots
						+ game.mapData.cap][14];
				game.mapData.gridC = new int[game.mapData.minSlots
						+ game.mapData.cap][14];

				game.mapData.stats = new int[game.mapData.minSlots
						+ game.mapData.cap][game.attrNames.length];
				game.mapData.maxStats = new int[game.mapData.minSlots
						+ game.mapData.cap][game.attrNames.length];

				game.statsAtStart = new int[game.mapData.minSlots][game.attrNames.length];

				// 初始化
				for (int i = 0; i < game.mapData.unitIds.length; i++) {
					if (i < game.mapData.minSlots)
						game.fillInts(
										game.statsAtStart[i], 0);// 清零
					game.fillInts(game.mapData.statusOn[i], 0);// 清零
					game.fillInts(game.mapData.gridC[i], 0);// 清零
					game.fillInts(game.mapData.stats[i], 0);// 清零
					game.fillInts(game.mapData.maxStats[i], 0);// 清零
					for (int j = 0; j < game.mapData.statusAnims[0].length; j++) {
						// Every row of statusAnims starts as the same 14 values, heads[53] to heads[66],
						// so loadMenuUI must run first.
						game.mapData.statusAnims[i][j] = game.infoPanel.heads[53
								+ j];// 读数组
					}
				}
				// When the command-row and skill-row animations exist, the slide positions start
				// at minus their maxSpeed, and the item slide starts where the skill slide does.
				// When an animation is missing, the matching fields keep their values.
				Tuning nodeNull = game
						.getNode(game.mapData.commandRow);
				if (nodeNull != null)
					game.commandSlideStart = -nodeNull.maxSpeed;
				Tuning nodeEnd = game.getNode(game.mapData.skillRow);
				if (nodeEnd != null) {
					game.skillSlideStart = -nodeEnd.maxSpeed;
					game.itemSlideStart = game.skillSlideStart;
				}
			} else {
				// 读取文件失败
				game.logMessage("Fight文件不存在");
			}

			if (dis != null)
				dis.close();
		} catch (Exception e) {
			game.logMessage("readJFight " + e.toString());
		}
	}

	public void loadProfessions() {
		if (game.professions != null)
			return;
		// Loads only once. Each /Profession record is an int, a byte-length name, a list of ints
		// written as comma-terminated text, an int column count scale, a grid of attrNames.length
		// rows by scale columns, and a second comma-terminated list into ids. Records repeat until
		// the end of the stream.
		Vector pVec = new Vector();
		InputStream in2 = null;
		try {

			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/Profession");
			if (in2 != null)
				dis = new DataInputStream(in2);
			if (dis != null) {
				for (;;) {
					Table profession = new Table();
					profession.rowCount = (int) dis.readInt();
					int nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						profession.name += (char) dis.readChar();
					}
					// cells is sized by its own int and filled from korLength chars of text in
					// which every value ends with a comma; characters after the last comma are
					// dropped. Example: size 3 with the six chars 4,7,9, gives cells {4,7,9}. More
					// commas than the size would throw.
					profession.cells = new int[dis.readInt()];
					int korLength = dis.readInt();
					String korStr = "";
					int k = 0;
					for (int i = 0; i < korLength; i++) {
						char c = (char) dis.readChar();// 读字符，直到碰到逗号
						if (c == ',') {// 读到逗号结束
							int kor = this.parseInt(korStr);
							profession.cells[k++] = kor;
							korStr = "";// 恢复起始状态
						} else {
							korStr += c;// 继续读下一个字符
						}
					}
					profession.scale = dis.readInt();
					profession.grid = new int[game.attrNames.length][profession.scale];
					for (int i = 0; i < game.attrNames.length; i++) {
						for (int j = 0; j < profession.scale; j++) {
							// Rows 0, 1 and 14 are stored as 4-byte ints and every other row as
							// 2-byte shorts, so the record length depends on attrNames.length; a
							// different attribute count misaligns every later read.
							if (i == 0 || i == 1 || i == 14) {// 这三项按int存储
								profession.grid[i][j] = (int) dis.readInt();
							} else {
								profession.grid[i][j] = (int) dis.readShort();
							}
						}
					}
					profession.ids = new int[dis.readInt()];
					int skilLength = dis.readInt();
					String skilStr = "";
					int j = 0;
					for (int i = 0; i < skilLength; i++) {
						char c = (char) dis.readChar();// 读字符，直到碰到逗号
						if (c == ',') {// 读到逗号结束
							int skill = this.parseInt(skilStr);
							profession.ids[j++] = skill;
							skilStr = "";// 恢复起始状态
						} else {
							skilStr += c;// 继续读下一个字符
						}
					}
					pVec.addElement(profession);
				}
			} else
				game.logMessage("Profession文件不存在");
			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJProfession " + ex.toString());
			close(in2);
		}
		game.professions = new Table[pVec.size()];
		pVec.copyInto(game.professions);
		// Runs after the catch, so it runs whenever the guard is passed, even when /Profession was
		// missing or cut short.
		game.professionOffset += 14;
	}

	/*
	 * 读取Skill文件
	 */
	public void loadSkills() {
		if (game.skills != null)
			return;
		// Loads only once. A /Skill record is an int, a byte-length title, a run of ints and
		// booleans in the fixed order below, then nine byte-length strings. Records repeat until
		// the end of the stream.
		Vector SkillVec = new Vector();
		InputStream in = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in = GameContext.getResourceStream(object, "/Skill");
			if (in != null)
				dis = new DataInputStream(in);
			if (dis != null) {
				for (;;) {// 读到文件末尾时抛出异常结束循环
					Settings mcSkill = new Settings();

					// 技能序号
					mcSkill.index = dis.readInt();

					// 技能名称
					int nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.title += (char) dis.readChar();
					}
					mcSkill.position = dis.readInt();
					mcSkill.x = dis.readInt();
					mcSkill.iconIndex = dis.readInt();
					mcSkill.volume = dis.readInt();
					mcSkill.bank = dis.readInt();
					mcSkill.units = dis.readInt();
					mcSkill.keyCode = dis.readInt();
					mcSkill.hold = dis.readInt();
					mcSkill.lives = dis.readInt();
					mcSkill.coins = dis.readInt();
					mcSkill.wins = dis.readInt();
					mcSkill.errors = dis.readInt();
					mcSkill.fails = dis.readInt();
					mcSkill.flagA = dis.readBoolean();
					mcSkill.flagB = dis.readBoolean();
					mcSkill.flagC = dis.readBoolean();
					mcSkill.gauge = dis.readInt();
					mcSkill.flagD = dis.readBoolean();
					mcSkill.level = dis.readInt();
					mcSkill.flagE = dis.readBoolean();
					mcSkill.jumps = dis.readInt();
					mcSkill.flagF = dis.readBoolean();
					mcSkill.stake = dis.readInt();
					mcSkill.flagG = dis.readBoolean();
					mcSkill.multiplier = dis.readInt();
					mcSkill.ticks = dis.readInt();
					mcSkill.flagH = dis.readBoolean();
					mcSkill.rank = dis.readInt();

					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.nameText += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.mode += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.subtitle += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.hint += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.caption += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.details += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.footer += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.note += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						mcSkill.tag += (char) dis.readChar();
					}

					// choices and labels are indexed like attrNames and start filled with empty
					// strings, so they also need loadAttributes first.
					mcSkill.choices = new String[game.attrNames.length];
					mcSkill.labels = new String[game.attrNames.length];
					game.fillStrings(mcSkill.choices, "");
					game.fillStrings(mcSkill.labels, "");

					// 按属性名把逗号分隔的值放到对应属性下标
					String att = mcSkill.mode;
					String atp = mcSkill.details;
					String vl = mcSkill.caption;
					String vlt = mcSkill.tag;
					while (att.length() > 0) {
						int indexC = att.indexOf(",");
						String a = att.substring(0, indexC);
						indexC = vl.indexOf(",");
						String d = vl.substring(0, indexC);

						// 找到a在attrNames中的顺序,用于取下标
						for (int i = 0; i < game.attrNames.length; i++) {
							if (game.attrNames[i].equals(a)) {
								mcSkill.choices[i] = d;
								break;
							}
						}
						indexC = att.indexOf(",");
						att = att.substring(indexC + 1);
						indexC = vl.indexOf(",");
						vl = vl.substring(indexC + 1);
					}
					while (atp.length() > 0) {
						int indexC = atp.indexOf(",");
						String ap = atp.substring(0, indexC);
						indexC = vlt.indexOf(",");
						String d = vlt.substring(0, indexC);
						// 找到ap在attrNames中的顺序,用于取下标
						for (int i = 0; i < game.attrNames.length; i++) {
							if (game.attrNames[i].equals(ap)) {
								mcSkill.labels[i] = d;
								break;
							}
						}
						indexC = atp.indexOf(",");
						atp = atp.substring(indexC + 1);
						indexC = vlt.indexOf(",");
						vlt = vlt.substring(indexC + 1);
					}
					// 放入Vector
					SkillVec.addElement(mcSkill);
				} // end of for
			} else
				game.logMessage("Skill文件不存在");
			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJSkill " + ex.toString());
			close(in);
		}
		// 读取完成
		game.skills = new Settings[SkillVec.size()];
		SkillVec.copyInto(game.skills);
	}

	/*
	 * 读取Item文件
	 */
	public void loadItems() {
		// Loads only once. It first sets all ITEM_CAPACITY entries of itemIds to -1, then reads
		// /Item: an item count, a table of 4-byte offsets that is skipped here but used by
		// loadItemAttributes, and one record per item, read by count.
		if (game.itemTemplates != null)
			return;
		// 初始化系统背包
		for (int i2 = 0; i2 < game.ITEM_CAPACITY; i2++) {
			game.itemIds[i2] = -1;// 初始时都是空格
		}
		Vector itemVec = new Vector();
		InputStream in = null;
		short itemID_max = 0;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in = GameContext.getResourceStream(object, "/Item");
			if (in != null)
				dis = new DataInputStream(in);
			if (dis != null) {

				// ############开始读取元素数量############
				int itemNum = dis.readInt();
				game.itemTemplates = new Options[itemNum];

				// ###############跳过道具偏移表###########
				dis.skipBytes(game.itemTemplates.length * 4);

				// ###############开始读取道具数据###########
				for (int i = 0; i < game.itemTemplates.length; i++) {
					Options item = new Options();
					// 道具ID
					item.first = (short) dis.readInt();
					if (item.first > itemID_max)
						itemID_max = item.first;

					item.mode = (byte) dis.readInt();
					item.level = (byte) dis.readInt();
					item.kindA = (byte) dis.readInt();
					item.kindB = (byte) dis.readInt();

					item.countA = dis.readInt();
					item.countB = dis.readInt();

					item.defaultLevel = (byte) dis.readInt();

					item.flagA = dis.readBoolean();
					item.flagB = dis.readBoolean();
					item.flagC = dis.readBoolean();
					item.flagD = dis.readBoolean();
					item.flagE = dis.readBoolean();
					item.flagF = dis.readBoolean();
					item.flagG = dis.readBoolean();

					int nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.second += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.text += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.name += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameB += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameC += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameD += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameE += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameF += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameG += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameH += (char) dis.readChar();
					}
					nameLength = (int) dis.readByte();// 读取字符数
					for (int i2 = 0; i2 < nameLength; i2++) {
						item.nameI += (char) dis.readChar();
					}

					item.listA = new String[game.attrNames.length];
					item.listB = new String[game.attrNames.length];
					game.fillStrings(item.listA, "");
					game.fillStrings(item.listB, "");

					// 按属性名把逗号分隔的值放到对应属性下标
					String j2 = item.nameB;
					String jA2 = item.nameE;
					while (j2.length() > 0) {
						int indexC = j2.indexOf(",");
						String a = j2.substring(0, indexC);
						indexC = jA2.indexOf(",");
						String d = jA2.substring(0, indexC);

						// 找到a在attrNames中的顺序,用于取下标
						for (int i2 = 0; i2 < game.attrNames.length; i2++) {
							if (game.attrNames[i2].equals(a)) {
								item.listA[i2] = d;
								break;
							}
						}
						indexC = j2.indexOf(",");
						j2 = j2.substring(indexC + 1);
						indexC = jA2.indexOf(",");
						jA2 = jA2.substring(indexC + 1);
					}

					String jY2 = item.nameF;
					String jATP2 = item.nameI;
					while (jY2.length() > 0) {
						int indexC = jY2.indexOf(",");
						String ap = jY2.substring(0, indexC);
						indexC = jATP2.indexOf(",");
						String d = jATP2.substring(0, indexC);
						// 找到ap在attrNames中的顺序,用于取下标
						for (int i2 = 0; i2 < game.attrNames.length; i2++) {
							if (game.attrNames[i2].equals(ap)) {
								item.listB[i2] = d;
								break;
							}
						}
						indexC = jY2.indexOf(",");
						jY2 = jY2.substring(indexC + 1);
						indexC = jATP2.indexOf(",");
						jATP2 = jATP2.substring(indexC + 1);
					}

					game.itemTemplates[i] = item;
					// 按countA升序插入
					if (item.flagG) {
						int pos;
						for (pos = 0; pos < itemVec.size()
								&& ((Options) itemVec.elementAt(pos)).countA <= item.countA; pos++) {
						}
						itemVec.insertElementAt(item, pos);
					}

				} // end of for

			} else
				game.logMessage("Item文件不存在");
			if (dis != null)
				dis.close();

		} catch (Exception ex) {
			game.logMessage("readJItem " + ex.toString());
		}
		// 读取完成
		game.itemOrder = new int[itemVec.size()];
		for (int i = 0; i < itemVec.size(); i++) {
			Options item = (Options) itemVec.elementAt(i);
			game.itemOrder[i] = item.first;
		}
		game.itemTemplateIndex = new int[itemID_max + 1];
		for (int i = 0; i < game.itemTemplates.length; i++)
			game.itemTemplateIndex[game.itemTemplates[i].first] = i;
	}

	/**
	 * Rereads one item's record from /Item and returns an attrNames-indexed array pairing names
	 * from nameB with values from nameE, in the same way as listA in loadItems. The method returns
	 * null when GameContext.verifyCheckValue16() is true or the read throws.
	 */
	public String[] loadItemAttributes(Options item) {
		if (GameContext.verifyCheckValue16())
			return null;

		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			InputStream in2 = GameContext.getResourceStream(object, "/Item");
			if (in2 != null)
				dis = new DataInputStream(in2);
			if (dis != null) {
				// ###############跳到指定道具编号前###########
				int index = game.itemTemplateIndex[item.first];
				dis.skipBytes((index + 1) * 4);

				// ###############跳到指定道具的字符串部分###########
				int skip = (int) dis.readInt();// 该道具数据的偏移
				skip = (skip - (index + 2) * 4);// （相对）
				// Adds the record's 39-byte head (8 ints and 7 booleans) on top of the relative
				// distance, so the stream lands on the first length-prefixed string of the record.
				skip += 39;
				dis.skipBytes(skip);

				// 跳过前三个字符串
				int nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					dis.readChar();
				}
				nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					dis.readChar();
				}
				nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					dis.readChar();
				}
				nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					item.nameB += (char) dis.readChar();
				}
				nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					item.nameC += (char) dis.readChar();
				}
				nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					item.nameD += (char) dis.readChar();
				}
				nameLength = (int) dis.readByte();// 读取字符数
				for (int i2 = 0; i2 < nameLength; i2++) {
					item.nameE += (char) dis.readChar();
				}

				dis.close();
			}
		} catch (Exception ex) {
			game.logMessage("readItemAttributes " + ex.toString());
			return null;
		}

		// The pairing loop sits outside the try, so a list missing its trailing comma throws out
		// of this method instead of being logged.
		String[] A = new String[game.attrNames.length];
		game.fillStrings(A, "");
		String j2 = item.nameB;
		String jA2 = item.nameE;
		while (j2.length() > 0) {

			int indexC = j2.indexOf(",");
			String a = j2.substring(0, indexC);
			indexC = jA2.indexOf(",");
			String d = jA2.substring(0, indexC);
			// 找到a在attrNames中的顺序,用于取下标
			for (int i = 0; i < game.attrNames.length; i++) {
				if (game.attrNames[i].equals(a)) {
					A[i] = d;
					break;
				}
			}
			indexC = j2.indexOf(",");
			j2 = j2.substring(indexC + 1);
			indexC = jA2.indexOf(",");
			jA2 = jA2.substring(indexC + 1);
		}
		return A;
	}

	/*
	 * 读取Mongen文件
	 */
	public void loadMongen() {
		// Loads only once. Each /Mongen record is an int, a byte-length name and ten ints,
		// repeated until the end of the stream throws.
		if (game.monsterGroups != null)
			return;
		Vector pVec = new Vector();
		InputStream in2 = null;
		try {
			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/Mongen");
			if (in2 != null)
				dis = new DataInputStream(in2);
			if (dis != null) {
				for (;;) {
					Header profession = new Header();
					profession.width = dis.readInt();
					int nameLength = (int) dis.readByte();// 读取字符数
					for (int i = 0; i < nameLength; i++) {
						profession.name += (char) dis.readChar();
					}
					profession.height = dis.readInt();
					profession.depth = dis.readInt();
					profession.flags = dis.readInt();
					profession.length = dis.readInt();
					profession.offset = dis.readInt();
					profession.pitch = dis.readInt();
					profession.stride = dis.readInt();
					profession.gap = dis.readInt();
					profession.lineCount = dis.readInt();
					profession.basis = dis.readInt();
					pVec.addElement(profession);
				}
			} else
				game.logMessage("Mongen文件不存在");
			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJMongen " + ex.toString());
			close(in2);
		}
		game.monsterGroups = new Header[pVec.size()];
		pVec.copyInto(game.monsterGroups);
	}

	/*
	 * 读取MenuUI文件
	 */
	public void loadMenuUI() {
		// Creates infoPanel once and fills it from /MenuUI. loadHelp, loadSearch, loadTips,
		// loadFight and loadEvent all use infoPanel, so this must run before them. Each group of
		// three values is read interleaved: the three values for index i come together, then those
		// for index i+1.
		if (game.infoPanel != null)
			return;
		game.infoPanel = new Encoder();
		InputStream in2 = null;
		try {

			DataInputStream dis = null;
			Class object = this.getClass();
			in2 = GameContext.getResourceStream(object, "/MenuUI");
			if (in2 != null)
				dis = new DataInputStream(in2);
			// 开始读取文件
			if (dis != null) {

				// ############开始读取数据############
				game.infoPanel.size = dis.readInt();
				int nameLength = (int) dis.readByte();// 读取字符数
				for (int i = 0; i < nameLength; i++) {
					game.infoPanel.label += (char) dis.readChar();
				}
				// The screenAnims, slotsA and ranksA arrays come with Encoder's own fixed lengths. Only
				// heads and rows take their lengths from the file.
				for (int i = 0; i < game.infoPanel.screenAnims.length; i++) {
					game.infoPanel.screenAnims[i] = dis.readInt();
					game.infoPanel.screenX[i] = dis.readInt();
					game.infoPanel.screenY[i] = dis.readInt();
				}
				int g_length_b = dis.readInt();
				// heads, tails and nulls share one length taken from the file. loadFight reads
				// heads[53] to heads[66], so the file must supply at least 67 entries.
				game.infoPanel.heads = new int[g_length_b];
				game.infoPanel.tails = new int[g_length_b];
				game.infoPanel.nulls = new int[g_length_b];
				for (int i = 0; i < game.infoPanel.heads.length; i++) {
					game.infoPanel.heads[i] = dis.readInt();
					game.infoPanel.tails[i] = dis.readInt();
					game.infoPanel.nulls[i] = dis.readInt();
				}
				for (int i = 0; i < game.infoPanel.slotsA.length; i++) {
					game.infoPanel.slotsA[i] = dis.readInt();
					game.infoPanel.slotsB[i] = dis.readInt();
					game.infoPanel.slotsC[i] = dis.readInt();
				}

				int g_length_c = dis.readInt();
				game.infoPanel.rows = new int[g_length_c];
				game.infoPanel.cols = new int[game.infoPanel.rows.length];
				game.infoPanel.cells = new int[game.infoPanel.rows.length];

				for (int i = 0; i < game.infoPanel.rows.length; i++) {
					game.infoPanel.rows[i] = dis.readInt();
					game.infoPanel.cols[i] = dis.readInt();
					game.infoPanel.cells[i] = dis.readInt();
				}
				for (int i = 0; i < game.infoPanel.ranksA.length; i++) {
					game.infoPanel.ranksA[i] = dis.readInt();
					game.infoPanel.filesA[i] = dis.readInt();
					game.infoPanel.distA[i] = dis.readInt();
				}
			} else
				game.logMessage("MenuUI文件不存在");
			if (dis != null)
				dis.close();
		} catch (Exception ex) {
			game.logMessage("readJMenuUI " + ex.toString());
		}
	}

	/**
	 * 读取事件文件Event
	 */
	public void loadEvents() {
		// Used only when eventMode is 0. Reads /Event records of two ints and an int-length title,
		// and lets parseEvent decode the condition tags inside the title. It then builds triggers
		// and triggerIndex, which maps frameNo to the trigger's position: unused numbers map to 0,
		// and a repeated frameNo maps to its later record.
		if (game.eventMode == 0) {
			Vector EventVec = new Vector();
			int max_num = 0;
			InputStream in = null;
			try {
				DataInputStream dis = null;
				Class object = this.getClass();
				in = GameContext.getResourceStream(object, "/Event");
				if (in != null)
					dis = new DataInputStream(in);

				// 开始读取文件
				if (dis != null) {

					for (;;) {// 读到文件末尾时抛出异常结束循环
						Context event = new Context();
						event.frameNo = dis.readInt();
						if (event.frameNo > max_num)
							max_num = event.frameNo;
						event.maxFrames = dis.readInt();
						int titleLength = dis.readInt();
						for (int i = 0; i < titleLength; i++) {
							event.title += (char) dis.readChar();
						}

						Context newEvent = this.parseEvent(event);
						// 放入Vector
						EventVec.addElement(newEvent);
					} // end of for
				} else
					game.logMessage("Event文件不存在");
				if (dis != null)
					dis.close();
			} catch (Exception ex) {
				game.logMessage("readJEvent " + ex.toString());
				close(in);
			}
			// 读取完成
			int event_num = EventVec.size();
			game.triggers = new Context[event_num];
			EventVec.copyInto(game.triggers);
			game.triggerIndex = new int[max_num + 1];
			for (int i = 0; i < event_num; i++) {
				Context event = game.triggers[i];
				game.triggerIndex[event.frameNo] = i;
			}
		}
	}

	/**
	 * Used only when eventMode is 1. Reads the binary /Event<command> table, where each condition
	 * is a boolean presence flag followed by its values only when the flag is true, filling the
	 * same fields that parseEvent fills from tags. It keeps the events for this scene, appends
	 * them after the first eventCount triggers, flags the pictures and nodes the events refer to,
	 * rebuilds triggerIndex and grows switchStates.
	 */
	public void loadEvent(int command) {
		if (game.eventMode == 1) {
			Vector EventVec = new Vector();
			int max_num = 0;
			InputStream in = null;
			try {
				DataInputStream dis = null;
				Class object = this.getClass();
				in = GameContext.getResourceStream(object, "/Event" + command);

				if (in != null)
					dis = new DataInputStream(in);
				// 开始读取文件
				if (dis != null) {
					// The leading int is read and discarded; records begin after it.
					dis.readInt();
					for (;;) {// 读到文件末尾时抛出异常结束循环
						Context event = new Context();
						event.frameNo = dis.readInt();
						if (event.frameNo > max_num)
							max_num = event.frameNo;
						event.maxFrames = dis.readInt();

						// 属于
						event.enabledA = dis.readBoolean();
						if (event.enabledA) {
							event.startX = dis.readInt();
							event.startY = dis.readInt();
						}
						// 游戏状态
						event.loadedA = dis.readBoolean();
						if (event.loadedA) {
							event.current = dis.readInt();
						}
						// 场景
						event.loadedB = dis.readBoolean();
						if (event.loadedB) {
							event.nextIndex = dis.readInt();
						}
						// 非场景
						event.loadedC = dis.readBoolean();
						if (event.loadedC) {
							event.countW = dis.readInt();
							event.bufA = new int[event.countW];
							for (int i = 0; i < event.bufA.length; i++) {
								event.bufA[i] = dis.readInt();
							}
						}
						// 属性
						event.pausedA = dis.readBoolean();
						if (event.pausedA) {
							event.countO = dis.readInt();
							event.bufB = new int[event.countO];// 属性序号
							event.bufC = new int[event.countO];// 比较方式:1为>,0为=,-1为<
							event.bufD = new int[event.countO];// 比较值
							for (int i = 0; i < event.bufB.length; i++) {
								event.bufB[i] = dis.readInt();
								event.bufC[i] = dis.readInt();
								event.bufD[i] = dis.readInt();
							}
						}
						// 动画
						event.pausedC = dis.readBoolean();
						if (event.pausedC) {
							event.slotM = dis.readInt();
						}
						// 拥有
						event.pausedD = dis.readBoolean();
						if (event.pausedD) {
							event.countD = dis.readInt();
							event.bufG = new int[event.countD];
							event.bufH = new int[event.countD];
							for (int i = 0; i < event.bufG.length; i++) {
								event.bufG[i] = dis.readInt();
								event.bufH[i] = dis.readInt();
							}
						}
						// 杀死
						event.pausedB = dis.readBoolean();
						if (event.pausedB) {
							event.countQ = dis.readInt();
							event.bufE = new int[event.countQ];
							event.bufF = new int[event.countQ];
							for (int i = 0; i < event.bufE.length; i++) {
								event.bufE[i] = dis.readInt();
								event.bufF[i] = dis.readInt();
							}
						}
						// 未获得
						event.pausedE = dis.readBoolean();
						if (event.pausedE) {
							event.countDd = dis.readInt();
							event.bufI = new int[event.countDd];
							event.bufJ = new int[event.countDd];
							for (int i = 0; i < event.bufI.length; i++) {
								event.bufI[i] = dis.readInt();
								event.bufJ[i] = dis.readInt();
							}
						}
						// 使用
						event.pausedF = dis.readBoolean();
						if (event.pausedF) {
							event.slotN = dis.readInt();
						}
						// 按键
						event.pausedG = dis.readBoolean();
						if (event.pausedG) {
							event.slotP = dis.readInt();
						}
						// 短按键
						event.pausedH = dis.readBoolean();
						if (event.pausedH) {
							event.slotX = dis.readInt();
						}
						// 完成
						event.pausedI = dis.readBoolean();
						if (event.pausedI) {
							event.countK = dis.readInt();
							event.bufK = new int[event.countK];
							for (int i = 0; i < event.bufK.length; i++) {
								event.bufK[i] = dis.readInt();
							}
						}
						// 未完成
						event.pausedJ = dis.readBoolean();
						if (event.pausedJ) {
							event.countAe = dis.readInt();
							event.bufL = new int[event.countAe];
							for (int i = 0; i < event.bufL.length; i++) {
								event.bufL[i] = dis.readInt();
							}
						}
						// 正在执行
						event.pausedK = dis.readBoolean();
						if (event.pausedK) {
							event.countZ = dis.readInt();
							event.bufM = new int[event.countZ];
							for (int i = 0; i < event.bufM.length; i++) {
								event.bufM[i] = dis.readInt();
							}
						}
						// 正在执行（第二组）
						event.pausedL = dis.readBoolean();
						if (event.pausedL) {
							event.countJ = dis.readInt();
							event.bufN = new int[event.countJ];
							for (int i = 0; i < event.bufN.length; i++) {
								event.bufN[i] = dis.readInt();
							}
						}
						// 地点
						event.pausedM = dis.readBoolean();
						if (event.pausedM) {
							event.slotC = dis.readInt();
							event.slotTry = dis.readInt();
							event.slotInt = dis.readInt();
							event.slotIf = dis.readInt();
							event.slotByte = dis.readInt();
							event.slotNull = dis.readInt();
						}
						// 调查图片
						event.pausedN = dis.readBoolean();
						if (event.pausedN) {
							event.markA = dis.readInt();
						}
						// 调查动画
						event.pausedO = dis.readBoolean();
						if (event.pausedO) {
							event.markC = dis.readInt();
						}
						// 调查NPC
						event.pausedP = dis.readBoolean();
						if (event.pausedP) {
							event.markT = dis.readInt();
						}
						int titleLength = dis.readInt();
						for (int i = 0; i < titleLength; i++) {
							event.title += (char) dis.readChar();
						}

						// An event tied to another scene by its owner, scene or place condition is
						// skipped, and so is an event whose excluded-scene list contains command.
						if ((event.enabledA && event.startX != command)
								|| (event.loadedB && event.nextIndex != command)
								|| (event.pausedM && event.slotC != command))
							// 剔除与此场景无关的事件
							continue;
						boolean found = true;// 是否收集
						if (event.loadedC) {
							for (int i = 0; i < event.countW; i++) {
								if (event.bufA[i] == command) {
									found = false;
									break;
								}
							}
						}
						if (found)
							EventVec.addElement(event);

					} // end of for
				} else
					game.logMessage("Event文件不存在:Event" + command);
				if (dis != null)
					dis.close();
			} catch (Exception ex) {
				game.logMessage("readJEvent " + ex.toString());
				close(in);
			}
			// 读取完成
			int event_num = EventVec.size();
			// command -1 replaces all triggers and sets eventCount to that size. Any other command
			// keeps only the first eventCount triggers and puts this scene's events after them,
			// replacing the previous scene's events. Example: 4 events for -1 and 6 for scene 3
			// give 10 triggers, and a later scene with 2 events gives 6.
			if (command == -1) {
				game.triggers = new Context[event_num];
				EventVec.copyInto(game.triggers);
				game.eventCount = event_num;
			} else {
				// 保留原有事件
				Context[] events = new Context[game.eventCount];
				for (int i = 0; i < game.eventCount; i++) {
					events[i] = game.triggers[i];
				}
				game.triggers = new Context[event_num
						+ game.eventCount];
				for (int i = 0; i < game.eventCount; i++) {
					game.triggers[i] = events[i];
					// max_num also covers the kept events, so triggerIndex is large enough to
					// index them.
					if (game.triggers[i].frameNo > max_num)
						max_num = game.triggers[i].frameNo;
				}
				for (int i = game.eventCount; i < game.triggers.length; i++) {
					game.triggers[i] = (Context) EventVec
							.elementAt(i - game.eventCount);
				}
			}
			// advanceStep runs once here, once per trigger, once per infoPanel head and once at
			// the end, so the number of progress steps grows with these counts.
			game.advanceStep();
			int event_num2 = game.triggers.length;
			for (int i = 0; i < event_num2; i++) {
				Context event = game.triggers[i];
				String title = event.title;
				int indexB;
				int indexA;
				int indexC;
				// <类型:编号>，类型1标记图片需加载，类型2激活节点
				int sID;
				int mID;
				// First scan: each (对话) marker is followed by a <type:id> tag. Type 1 flags the
				// picture slot for decoding by loadMapPics, and type 2 passes the id to
				// markAndGetNode. Example: (对话)<1:25> sets slots[25].loaded. The scan stops at a
				// marker whose colon is not between its angle brackets.
				while (title.length() > 0) {
					indexC = title.indexOf("(对话)");
					if (indexC < 0)
						break;
					indexA = title.indexOf("<", indexC);
					indexB = title.indexOf(">", indexC);
					int indexMs = title.indexOf(":", indexC);

					if (indexMs <= indexA || indexMs >= indexB)
						break;
					if (indexMs != -1 && indexA != -1 && indexB != -1) {
						sID = this.parseInt(title.substring(indexA + 1, indexMs));
						mID = this.parseInt(title.substring(indexMs + 1, indexB));
						if (sID >= 0 && mID >= 0) {
							if (sID == 1 && game.slots[mID] != null)
								game.slots[mID].loaded = true;
							else if (sID == 2)
								game.markAndGetNode(mID);
						}
					}
					title = title.substring(indexB + 1);
				}
				title = event.title;// 重新从头扫描
				while (title.length() > 0) {
					// Second scan: finds whichever of codeTable[11] and codeTable[0] comes first,
					// takes the next semicolon, and walks back from it to the last two commas, so
					// text ending ,2,40; gives type 2 and id 40. Math.min picks the earlier marker
					// when both occur; when one is absent (-1), Math.max picks the other.
					indexC = title.indexOf(game.codeTable[11]);
					indexB = title.indexOf(game.codeTable[0]);
					// 取两个标记中先出现的一个，格式为：...,类型,编号;
					if (indexC == -1 && indexB == -1)
						break;
					indexA = Math.min(indexC, indexB);
					if (indexA < 0)
						indexA = Math.max(indexC, indexB);
					if (indexA < 0)
						break;
					indexC = title.indexOf(";", indexA);
					if (indexC < 0)
						break;
					int indexCX = -1;
					int indexCY = -1;
					for (int jj = indexC - 1; jj >= indexA; jj--) {
						if (title.charAt(jj) == ',') {
							if (indexCX != -1) {
								indexCY = jj;
								break;
							}
							indexCX = jj;
						}
					}
					if (indexCY >= 0 && indexCX >= 0) {
						sID = this.parseInt(title.substring(indexCY + 1, indexCX));
						mID = this.parseInt(title.substring(indexCX + 1, indexC));
						if (sID == 1 && game.slots[mID] != null)
							game.slots[mID].loaded = true;
						else if (sID == 2)
							game.markAndGetNode(mID);
					}
					title = title.substring(indexC + 1);
				}
				game.advanceStep();
			}

			// Every non-negative entry of infoPanel.heads is also passed to markAndGetNode, as
			// type 2 tags are.
			for (int i = 0; i < game.infoPanel.heads.length; i++) {
				if (game.infoPanel.heads[i] >= 0)
					game.markAndGetNode(game.infoPanel.heads[i]);
				game.advanceStep();
			}
			game.triggerIndex = new int[max_num + 1];
			for (int i = 0; i < event_num2; i++) {
				Context event = game.triggers[i];
				game.triggerIndex[event.frameNo] = i;
			}
			// 如果激活的index大于数组的长度，需要扩展数组，否则不需要
			if (game.switchStates == null
					|| max_num + 1 > game.switchStates.length) {
				// Old switch values are copied over and new positions start false, so existing
				// switch states survive a scene change; switchStates only ever grows here.
				int length = 0;
				if (game.switchStates != null)
					length = game.switchStates.length;
				boolean[] switchStatesB = new boolean[length];
				for (int i = 0; i < length; i++) {
					switchStatesB[i] = game.switchStates[i];
				}
				game.switchStates = new boolean[max_num + 1];
				for (int i = 0; i < length; i++) {
					game.switchStates[i] = switchStatesB[i];
				}

				switchStatesB = null;
				for (int i = length; i < game.switchStates.length; i++) {
					game.switchStates[i] = false;
				}
			}

			game.advanceStep();
		}
	}

	/**
	 * Fills an event's condition fields from bracketed tags in its title; these are the same
	 * fields loadEvent reads as binary. Each tag ends at a semicolon. Single tags take the first
	 * match, while repeatable ones loop, cutting the title after each semicolon and growing their
	 * arrays by one per match. Numbers go through parseInt, so unreadable ones become -1. Returns
	 * null without parsing when GameContext.verifyCheckValue1() is true.
	 */
	public Context parseEvent(Context event) {
		if (GameContext.verifyCheckValue1())
			return null;
		// 处理属于
		// 格式为：[属于]场景ID,编号;
		{
			String title = event.title;
			int enabledIndex = -1;// 标记的位置

			enabledIndex = title.indexOf("[属于]");
			if (enabledIndex != -1) {
				int enabledIndexEnd = title.indexOf(",", enabledIndex);
				int enabledIndexMid = title.indexOf(";", enabledIndexEnd);
				if ((enabledIndexEnd != -1) && (enabledIndexMid != -1)) {
					event.enabledA = true;
					// The +4 is the tag length, since [属于] is four chars. Example: [属于]3,7; gives
					// startX 3 and startY 7.
					event.startX = this.parseInt(title.substring(enabledIndex + 4,
							enabledIndexEnd));
					event.startY = this.parseInt(title.substring(
							enabledIndexEnd + 1, enabledIndexMid));
				}
			}
		}

		// 处理状态
		{
			String title = event.title;
			int enabledIndex = -1;// 标记的位置

			enabledIndex = title.indexOf("[状态]");
			if (enabledIndex != -1) {
				int enabledIndexEnd = title.indexOf(";", enabledIndex + 4);
				if (enabledIndexEnd != -1) {
					// The text between [状态] and the semicolon must equal one of the eleven names
					// exactly; they map to 0 through 10. Any other text still sets loadedA but
					// leaves current unchanged.
					enabledIndex += 4;
					title = title.substring(enabledIndex, enabledIndexEnd);
					event.loadedA = true;
					if (title.equals("游戏正常进行"))
						event.current = 0;
					else if (title.equals("游戏菜单界面"))
						event.current = 1;
					else if (title.equals("游戏对话界面"))
						event.current = 2;
					else if (title.equals("游戏战斗界面"))
						event.current = 3;
					else if (title.equals("游戏道具界面"))
						event.current = 4;
					else if (title.equals("游戏商店界面"))
						event.current = 5;
					else if (title.equals("游戏自由视角"))
						event.current = 6;
					else if (title.equals("游戏跟随视角"))
						event.current = 7;
					else if (title.equals("游戏结束"))
						event.current = 8;
					else if (title.equals("菜单中"))
						event.current = 9;
					else if (title.equals("游戏对话选项"))
						event.current = 10;
				}
			}
		}
		// 处理场景
		{
			String title = event.title;
			int indexGo = -1;// 标记的位置

			indexGo = title.indexOf("[场景]");
			if (indexGo != -1) {
				int indexGoEndB = title.indexOf(";", indexGo + 4);
				if ((indexGo != -1) && (indexGoEndB != -1)) {
					indexGo += 4;
					event.loadedB = true;
					event.nextIndex = this.parseInt(title.substring(
							indexGo, indexGoEndB));
				}
			}
		}
		// 处理非场景（可多次）
		{
			String title = event.title;
			int indexGo = -1;// 标记的位置
			int indexGoEnd = -1;// 结尾分号的位置

			while (title.length() > 0) {
				String indexGoStr = "[非场景]";

				indexGo = title.indexOf(indexGoStr);
				indexGoEnd = title.indexOf(";", indexGo + indexGoStr.length());
				if ((indexGo == -1) || (indexGoEnd == -1))
					break;
				indexGo += indexGoStr.length();
				event.loadedC = true;
				// 扩容
				int[] mapIDTmp = new int[event.countW];
				if (event.bufA == null) {
					mapIDTmp = new int[1];
					event.bufA = new int[1];
				} else {
					for (int i = 0; i < event.countW; i++) {
						mapIDTmp[i] = event.bufA[i];
					}
					event.bufA = new int[event.countW + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countW; i++) {
					event.bufA[i] = mapIDTmp[i];
				}
				event.bufA[event.countW] = this.parseInt(title.substring(
						indexGo, indexGoEnd));
				event.countW++;
				title = title.substring(indexGoEnd + 1);
			}
		}
		// 处理属性
		// 格式为：[属性]属性名[>,=,<]数值;
		{
			String title = event.title;
			int enabledIndex = -1;// 标记的位置
			int enabledIndexEnd = -1;// 比较符的位置
			int enabledIndexEq = -1;// 结尾分号的位置
			int mapID = -1;
			int enabledFlag = 1;// 1为>,0为=,-1为<

			while (title.length() > 0) {
				String enabledIndexStr = "[属性]";
				enabledIndex = title.indexOf(enabledIndexStr);
				// 首先找[属性]
				if (enabledIndex == -1)
					break;
				// The operator is searched for in the order >, =, <, and each is accepted only
				// before the tag's semicolon; bufC records it as 1, 0 or -1. Example: [属性]HP>50;
				// stores HP's attribute index, 1 and 50. A name for which findAttrIndex returns a
				// negative value is dropped, and the scan ends when no operator precedes the
				// semicolon.
				enabledFlag = 1;
				enabledIndexEnd = title.indexOf(">", enabledIndex);
				enabledIndexEq = title.indexOf(";", enabledIndex
						+ enabledIndexStr.length());

				if (enabledIndexEnd == -1 || enabledIndexEnd > enabledIndexEq) {
					enabledIndexEnd = title.indexOf("=", enabledIndex);
					enabledFlag = 0;
				}
				if (enabledIndexEnd == -1 || enabledIndexEnd > enabledIndexEq) {
					enabledIndexEnd = title.indexOf("<", enabledIndex);
					enabledFlag = -1;
				}
				if ((enabledIndex == -1) || (enabledIndexEnd >= enabledIndexEq))
					break;
				if ((enabledIndex != -1) && (enabledIndexEnd != -1)
						&& (enabledIndexEq != -1)
						&& (enabledIndexEnd < enabledIndexEq)) {
					enabledIndex += enabledIndexStr.length();
					String mapXYStr = title.substring(enabledIndex,
							enabledIndexEnd);
					int mapXYStrEq = this.parseInt(title.substring(
							enabledIndexEnd + 1, enabledIndexEq));
					mapID = game.findAttrIndex(mapXYStr);
					if (mapID >= 0) {
						event.pausedA = true;
						// 扩容
						int[] mapIDTmp = new int[event.countO];
						int[] enabledFlagTmp = new int[event.countO];
						int[] mapXYStrEqTmp = new int[event.countO];
						if (event.bufB == null) {
							mapIDTmp = new int[1];
							enabledFlagTmp = new int[1];
							mapXYStrEqTmp = new int[1];
							event.bufB = new int[1];
							event.bufD = new int[1];
							event.bufC = new int[1];
						} else {
							for (int i = 0; i < event.countO; i++) {
								mapIDTmp[i] = event.bufB[i];
								mapXYStrEqTmp[i] = event.bufD[i];
								enabledFlagTmp[i] = event.bufC[i];
							}
							event.bufB = new int[event.countO + 1];// 增加1
							event.bufD = new int[event.countO + 1];// 增加1
							event.bufC = new int[event.countO + 1];// 增加1
						}
						// 赋值
						for (int i = 0; i < event.countO; i++) {
							event.bufB[i] = mapIDTmp[i];
							event.bufD[i] = mapXYStrEqTmp[i];
							event.bufC[i] = enabledFlagTmp[i];
						}
						event.bufB[event.countO] = mapID;
						event.bufC[event.countO] = enabledFlag;
						event.bufD[event.countO] = mapXYStrEq;
						event.countO++;
					}
				}
				title = title.substring(enabledIndexEq + 1);
			}

		}
		// ######################处理动画
		// 格式为：[动画]动画ID;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf("[动画]");
			if (indexRun != -1) {
				indexRunEnd = title.indexOf(";", indexRun + 4);
				if ((indexRun != -1) && (indexRunEnd != -1)) {
					indexRun += 4;
					event.pausedC = true;

					// 赋值
					event.slotM = this.parseInt(title.substring(indexRun,
							indexRunEnd));
				}
			}
		}
		// ######################处理拥有
		// 格式为：[拥有]编号,数量;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 逗号的位置
			int indexRunEq = -1;// 结尾分号的位置

			while (title.length() > 0) {
				String indexRunStr = "[拥有]";
				indexRun = title.indexOf(indexRunStr);
				// [拥有] stores id and count pairs in bufG and bufH; for example [拥有]12,3; adds 12
				// and 3.
				indexRunEnd = title.indexOf(",", indexRun + indexRunStr.length());
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEnd == -1)
						|| (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedD = true;
				// 扩容
				int[] mapIDTmp = new int[event.countD];
				int[] enabledFlagTmp = new int[event.countD];
				if (event.bufG == null) {
					mapIDTmp = new int[1];
					enabledFlagTmp = new int[1];
					event.bufG = new int[1];
					event.bufH = new int[1];
				} else {
					for (int i = 0; i < event.countD; i++) {
						mapIDTmp[i] = event.bufG[i];
						enabledFlagTmp[i] = event.bufH[i];
					}
					event.bufG = new int[event.countD + 1];// 增加1
					event.bufH = new int[event.countD + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countD; i++) {
					event.bufG[i] = mapIDTmp[i];
					event.bufH[i] = enabledFlagTmp[i];
				}
				event.bufG[event.countD] = this.parseInt(title
						.substring(indexRun, indexRunEnd));
				event.bufH[event.countD] = this.parseInt(title.substring(
						indexRunEnd + 1, indexRunEq));
				event.countD++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// ######################处理杀死
		// 格式为：[杀死]编号,数量;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 逗号的位置
			int indexRunEq = -1;// 结尾分号的位置

			while (title.length() > 0) {
				String indexRunStr = "[杀死]";
				indexRun = title.indexOf(indexRunStr);
				// [杀死] uses the same id,count; format, stored in bufE and bufF.
				indexRunEnd = title.indexOf(",", indexRun + indexRunStr.length());
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEnd == -1)
						|| (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedB = true;
				// 扩容
				int[] mapIDTmp = new int[event.countQ];
				int[] enabledFlagTmp = new int[event.countQ];
				if (event.bufE == null) {
					mapIDTmp = new int[1];
					enabledFlagTmp = new int[1];
					event.bufE = new int[1];
					event.bufF = new int[1];
				} else {
					for (int i = 0; i < event.countQ; i++) {
						mapIDTmp[i] = event.bufE[i];
					}
					event.bufE = new int[event.countQ + 1];// 增加1
					for (int i = 0; i < event.countQ; i++) {
						enabledFlagTmp[i] = event.bufF[i];
					}
					event.bufF = new int[event.countQ + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countQ; i++) {
					event.bufE[i] = mapIDTmp[i];
				}
				for (int i = 0; i < event.countQ; i++) {
					event.bufF[i] = enabledFlagTmp[i];
				}
				event.bufE[event.countQ] = this.parseInt(title
						.substring(indexRun, indexRunEnd));
				event.bufF[event.countQ] = this.parseInt(title.substring(
						indexRunEnd + 1, indexRunEq));
				event.countQ++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// ######################处理未获得
		// 格式为：[未获得]编号,数量;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 逗号的位置
			int indexRunEq = -1;// 结尾分号的位置

			while (title.length() > 0) {
				String indexRunStr = "[未获得]";
				indexRun = title.indexOf(indexRunStr);
				// [未获得] uses the same id,count; format, stored in bufI and bufJ.
				indexRunEnd = title.indexOf(",", indexRun + indexRunStr.length());
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEnd == -1)
						|| (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedE = true;
				// 扩容
				int[] mapIDTmp = new int[event.countDd];
				int[] enabledFlagTmp = new int[event.countDd];
				if (event.bufI == null) {
					mapIDTmp = new int[1];
					enabledFlagTmp = new int[1];
					event.bufI = new int[1];
					event.bufJ = new int[1];
				} else {
					for (int i = 0; i < event.countDd; i++) {
						mapIDTmp[i] = event.bufI[i];
						enabledFlagTmp[i] = event.bufJ[i];
					}
					event.bufI = new int[event.countDd + 1];// 增加1
					event.bufJ = new int[event.countDd + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countDd; i++) {
					event.bufI[i] = mapIDTmp[i];
					event.bufJ[i] = enabledFlagTmp[i];
				}
				event.bufI[event.countDd] = this.parseInt(title
						.substring(indexRun, indexRunEnd));
				event.bufJ[event.countDd] = this.parseInt(title.substring(
						indexRunEnd + 1, indexRunEq));
				event.countDd++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// ######################处理使用（某道具的使用）
		// 格式为：[使用]道具ID;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf("[使用]");
			// [使用] is a single four-char tag, so its number starts four chars after the tag and
			// runs to the semicolon.
			indexRunEnd = title.indexOf(";", indexRun + 4);
			if ((indexRun != -1) && (indexRunEnd != -1)) {
				indexRun += 4;
				event.pausedF = true;
				// 赋值
				event.slotN = this.parseInt(title.substring(indexRun,
						indexRunEnd));
			}
		}
		// ######################处理按键操作
		// 格式为：[按键]0;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf("[按键]");
			indexRunEnd = title.indexOf(";", indexRun + 4);
			if ((indexRun != -1) && (indexRunEnd != -1)) {
				indexRun += 4;
				event.pausedG = true;
				// 赋值
				String queueStr = title.substring(indexRun, indexRunEnd);
				// Key names map to 0 through 13, and Fire shares 5 with the key 5. Unlisted text
				// still sets pausedG but leaves slotP unchanged.
				if (queueStr.equals("0"))
					event.slotP = 0;
				else if (queueStr.equals("1"))
					event.slotP = 1;
				else if (queueStr.equals("Up"))
					event.slotP = 2;
				else if (queueStr.equals("3"))
					event.slotP = 3;
				else if (queueStr.equals("Left"))
					event.slotP = 4;
				else if (queueStr.equals("5"))
					event.slotP = 5;
				else if (queueStr.equals("Right"))
					event.slotP = 6;
				else if (queueStr.equals("7"))
					event.slotP = 7;
				else if (queueStr.equals("Down"))
					event.slotP = 8;
				else if (queueStr.equals("9"))
					event.slotP = 9;
				else if (queueStr.equals("*"))
					event.slotP = 10;
				else if (queueStr.equals("#"))
					event.slotP = 11;
				else if (queueStr.equals("Fire"))
					event.slotP = 5;
				else if (queueStr.equals("左软键"))
					event.slotP = 12;
				else if (queueStr.equals("右软键"))
					event.slotP = 13;
			}
		}
		// ######################处理短按键
		// 格式为：[短按键]Fire;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf("[短按键]");
			// [短按键] is five chars long, hence the +5. It uses the same key table as [按键], writing
			// to slotX.
			indexRunEnd = title.indexOf(";", indexRun + 5);
			if ((indexRun != -1) && (indexRunEnd != -1)) {
				indexRun += 5;
				event.pausedH = true;
				// 赋值
				String queueStr = title.substring(indexRun, indexRunEnd);
				if (queueStr.equals("0"))
					event.slotX = 0;
				else if (queueStr.equals("1"))
					event.slotX = 1;
				else if (queueStr.equals("Up"))
					event.slotX = 2;
				else if (queueStr.equals("3"))
					event.slotX = 3;
				else if (queueStr.equals("Left"))
					event.slotX = 4;
				else if (queueStr.equals("5"))
					event.slotX = 5;
				else if (queueStr.equals("Right"))
					event.slotX = 6;
				else if (queueStr.equals("7"))
					event.slotX = 7;
				else if (queueStr.equals("Down"))
					event.slotX = 8;
				else if (queueStr.equals("9"))
					event.slotX = 9;
				else if (queueStr.equals("*"))
					event.slotX = 10;
				else if (queueStr.equals("#"))
					event.slotX = 11;
				else if (queueStr.equals("Fire"))
					event.slotX = 5;
				else if (queueStr.equals("左软键"))
					event.slotX = 12;
				else if (queueStr.equals("右软键"))
					event.slotX = 13;
			}
		}

		// ######################处理完成（可多次）
		// 格式为：[完成]编号;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEq = -1;// 结尾分号的位置

			// [完成] can repeat, and each number goes into bufK.
			while (title.length() > 0) {
				String indexRunStr = "[完成]";
				indexRun = title.indexOf(indexRunStr);
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedI = true;
				// 扩容
				int[] mapIDTmp = new int[event.countK];
				if (event.bufK == null) {
					mapIDTmp = new int[1];
					event.bufK = new int[1];
				} else {
					for (int i = 0; i < event.countK; i++) {
						mapIDTmp[i] = event.bufK[i];
					}
					event.bufK = new int[event.countK + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countK; i++) {
					event.bufK[i] = mapIDTmp[i];
				}
				event.bufK[event.countK] = this.parseInt(title.substring(
						indexRun, indexRunEq));
				event.countK++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// ######################处理未完成（可多次）
		// 格式为：[未完成]编号;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEq = -1;// 结尾分号的位置

			// [未完成] can repeat, and each number goes into bufL.
			while (title.length() > 0) {
				String indexRunStr = "[未完成]";
				indexRun = title.indexOf(indexRunStr);
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedJ = true;
				// 扩容
				int[] mapIDTmp = new int[event.countAe];
				if (event.bufL == null) {
					mapIDTmp = new int[1];
					event.bufL = new int[1];
				} else {
					for (int i = 0; i < event.countAe; i++) {
						mapIDTmp[i] = event.bufL[i];
					}
					event.bufL = new int[event.countAe + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countAe; i++) {
					event.bufL[i] = mapIDTmp[i];
				}
				event.bufL[event.countAe] = this.parseInt(title.substring(
						indexRun, indexRunEq));
				event.countAe++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// ######################处理正在执行（可多次）
		// 格式为：[正在执行]编号;
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEq = -1;// 结尾分号的位置

			// [正在执行] can repeat, and each number goes into bufM.
			while (title.length() > 0) {
				String indexRunStr = "[正在执行]";
				indexRun = title.indexOf(indexRunStr);
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedK = true;
				// 扩容
				int[] mapIDTmp = new int[event.countZ];
				if (event.bufM == null) {
					mapIDTmp = new int[1];
					event.bufM = new int[1];
				} else {
					for (int i = 0; i < event.countZ; i++) {
						mapIDTmp[i] = event.bufM[i];
					}
					event.bufM = new int[event.countZ + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countZ; i++) {
					event.bufM[i] = mapIDTmp[i];
				}
				event.bufM[event.countZ] = this.parseInt(title.substring(
						indexRun, indexRunEq));
				event.countZ++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// ######################处理正在执行（第二组）
		{
			String title = event.title;
			int indexRun = -1;// 标记的位置
			int indexRunEq = -1;// 结尾分号的位置

			// This block scans the same [正在执行] tag as the one above, so bufN and countJ end up
			// with the same values as bufM and countZ.
			while (title.length() > 0) {
				String indexRunStr = "[正在执行]";
				indexRun = title.indexOf(indexRunStr);
				indexRunEq = title.indexOf(";", indexRun + indexRunStr.length());
				if ((indexRun == -1) || (indexRunEq == -1))
					break;
				indexRun += indexRunStr.length();
				event.pausedL = true;
				// 扩容
				int[] mapIDTmp = new int[event.countJ];
				if (event.bufN == null) {
					mapIDTmp = new int[1];
					event.bufN = new int[1];
				} else {
					for (int i = 0; i < event.countJ; i++) {
						mapIDTmp[i] = event.bufN[i];
					}
					event.bufN = new int[event.countJ + 1];// 增加1
				}
				// 赋值
				for (int i = 0; i < event.countJ; i++) {
					event.bufN[i] = mapIDTmp[i];
				}
				event.bufN[event.countJ] = this.parseInt(title.substring(
						indexRun, indexRunEq));
				event.countJ++;
				title = title.substring(indexRunEq + 1);
			}
		}
		// 处理地点
		// 格式为：[地点]场景ID:数,数,数,数,数;
		{
			String title = event.title;
			// [地点] takes a scene id before the colon and five comma-separated numbers after it,
			// ending at the semicolon. Example: [地点]2:10,20,30,40,5; gives slotC 2 and slotTry
			// through slotNull 10, 20, 30, 40, 5. All four commas must be present.
			int indexRunStart = title.indexOf("[地点]");// 标识符地点
			int indexRunAddr = title.indexOf(":", indexRunStart);
			int indexRunStartA = title.indexOf(",", indexRunAddr);
			int indexRunStartB = title.indexOf(",", indexRunStartA + 1);
			int indexRunStartC = title.indexOf(",", indexRunStartB + 1);
			int indexRunStartE = title.indexOf(",", indexRunStartC + 1);
			int indexRunEnd = title.indexOf(";", indexRunStartE);
			if ((indexRunStart != -1) && (indexRunStartA != -1)
					&& (indexRunStartB != -1) && (indexRunStartC != -1)
					&& (indexRunStartE != -1) && (indexRunEnd != -1)) {
				indexRunStart += 4;
				event.pausedM = true;

				// 赋值
				event.slotC = this.parseInt(title.substring(indexRunStart,
						indexRunAddr));
				event.slotTry = this.parseInt(title.substring(indexRunAddr + 1,
						indexRunStartA));
				event.slotInt = this.parseInt(title.substring(
						indexRunStartA + 1, indexRunStartB));
				event.slotIf = this.parseInt(title.substring(indexRunStartB + 1,
						indexRunStartC));
				event.slotByte = this.parseInt(title.substring(indexRunStartC + 1,
						indexRunStartE));
				event.slotNull = this.parseInt(title.substring(indexRunStartE + 1,
						indexRunEnd));
			}
		}
		// 处理调查图片
		{
			String title = event.title;
			// The three 调查 tags each take one number up to the semicolon, stored in markA, markC
			// and markT; the offset past each tag comes from the tag string's own length.
			String indexRunStr = "[调查图片]";
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf(indexRunStr);
			indexRunEnd = title.indexOf(";", indexRun + indexRunStr.length());
			if ((indexRun != -1) && (indexRunEnd != -1)) {
				indexRun += indexRunStr.length();
				event.pausedN = true;
				// 赋值
				event.markA = this.parseInt(title.substring(indexRun,
						indexRunEnd));
			}
		}
		// 处理调查动画
		{
			String title = event.title;
			String indexRunStr = "[调查动画]";
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf(indexRunStr);
			indexRunEnd = title.indexOf(";", indexRun + indexRunStr.length());
			if ((indexRun != -1) && (indexRunEnd != -1)) {
				indexRun += indexRunStr.length();
				event.pausedO = true;
				// 赋值
				event.markC = this.parseInt(title.substring(indexRun,
						indexRunEnd));
			}
		}
		// 处理调查NPC
		{
			String title = event.title;
			String indexRunStr = "[调查NPC]";
			int indexRun = -1;// 标记的位置
			int indexRunEnd = -1;// 结尾分号的位置

			indexRun = title.indexOf(indexRunStr);
			indexRunEnd = title.indexOf(";", indexRun + indexRunStr.length());
			if ((indexRun != -1) && (indexRunEnd != -1)) {
				indexRun += indexRunStr.length();
				event.pausedP = true;
				// 赋值
				event.markT = this.parseInt(title.substring(indexRun,
						indexRunEnd));
			}
		}

		return event;
	}

	/**
	 * 将字符串转换为整数，转换失败时返回-1
	 */
	public int parseInt(String in) {
		// -1 doubles as the failure value, so a field that really holds -1 cannot be told apart
		// from unreadable text; a null input also ends up as -1.
		int r = -1;
		try {
			r = Integer.parseInt(in);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Closes a table's stream. The tables read on until the end of the file throws, which skips
	 * their own close.
	 */
	void close(InputStream in) {
		// A null stream is skipped, and any error from close is ignored.
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}
	}
}
