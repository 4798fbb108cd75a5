import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameContext extends FullCanvas implements Runnable{
	String statusText;
	protected int mode;
	ScriptRunner game2;
	int count;
	Image arrowImage;
	int cursor;
	int selected;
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
	      // Each shown frame adds fadeLevel to baseTime. With 64 per frame and a limit of 2048,
	      // that is 32 frames of at least 64 ms, about two seconds. Frames where the canvas is not
	      // shown do not advance it.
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
	      // Raises loadStep to 1. Until then getTimeMillis returns 0, and getResourceStream and
	      // getCurrentDisplayable return null.
	      this.markStarted();
	      try {
	         // Exceptions from loading or starting the game are swallowed, and the thread then
	         // ends.
	         this.initGame();
	      } catch (Exception e) {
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
         for (int index = 0; index <= game2.lastSlot; index++) {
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
               // writeChars writes two bytes per char, so 5 characters cost 4 + 10 bytes.
               written += 4 + (statusText.length() << 1);
               Date date = new Date(time);
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(date);
               // Calendar fields 2, 5, 11, 12 and 13 are month, day, hour, minute and second. The
               // month is zero-based, hence +1. Before startup finishes, time is 0.
               game2.slotNames[slot] = new StringBuffer().append(statusText).append("[").append(calendar.get(2) + 1).append("/")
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
               // Each actor takes 30 bytes: seven ints, one byte for facing and one boolean.
               // Adding a field here means changing this count and the reader.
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
               out.writeInt(game2.switches.length);
               for (int i = 0; i < game2.switches.length; i++) {
                  out.writeBoolean(game2.switches[i]);
               }
               for (int i = 0; i < game2.party.members.length; i++) {
                  out.writeInt(game2.party.members[i]);
                  for (int k = 0; k < game2.party.skillIds[i].length; k++) {
                     out.writeInt(game2.party.skillIds[i][k]);
                     out.writeInt(game2.party.skillLevels[i][k]);
                  }
               }
               // refreshMember runs in the middle of writing, after the party data is written and
               // before the quests, so it cannot change what was already stored.
               for (int i = 0; i < game2.party.members.length; i++) {
                  if (game2.party.members[i] >= 0) {
                     game2.refreshMember(game2.party.members[i]);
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
                  // The same test must be used here and in the loop below, or the written count
                  // will not match the entries that follow.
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
         // The slot's real size is the stream length minus the other slots copied verbatim. For
         // example, 300 bytes in total with two empty 4-byte slots gives 292.
         int slotSize = bytes.length - otherSlotsSize;
         game2.slotSizes[slot] = slotSize;
         int offset = 0;
         int index = 0;
         // Finds this slot's start by summing the sizes of the slots before it, then patches the
         // placeholder header with the big-endian size.
         while (index <= game2.lastSlot) {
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
            int source = offset + 4;
            // Copies from byte 4 onward, so the first four bytes of the new slotData array stay
            // zero.
            for (int k = 4; k < slotSize; k++) {
               game2.slotData[index][k] = bytes[source];
               source++;
            }
            break;
         }
         // All slots are stored as a single record. The first existing record is overwritten,
         // otherwise one is added.
         RecordStore store = RecordStore.openRecordStore("savedbyxyz", true);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
         enumeration.reset();
         if (enumeration.hasNextElement()) {
            store.setRecord(enumeration.nextRecordId(), bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }
         enumeration.destroy();
         store.closeRecordStore();
         return;
      } catch (Exception e) {
         // Any failure, including a null statusText, is only logged. In that case nothing reaches
         // the record store, but slotNames and slotSizes may already be changed.
         game2.log(new StringBuffer().append("error in storeData--").append(e.toString()).toString());
      }
   }

   public int loadSmsFlag() {
      byte value = 0;
      try {
         RecordStore store = RecordStore.openRecordStore("smsbyxyz", true);
         RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
         if (enumeration.hasPreviousElement()) {
            int recordId = enumeration.previousRecordId();
            ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(recordId));
            // Returns 0 when the store has no record or reading fails.
            value = new DataInputStream(stream).readByte();
         }
         enumeration.destroy();
         store.closeRecordStore();
      } catch (Exception e) {
         game2.log(new StringBuffer().append("error in loadRmsData--").append(e.toString()).toString());
      }
      return value;
   }

   public void saveSmsFlag(int value) {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         new DataOutputStream(stream);
         byte[] bytes = new byte[1];
         // Only the low byte is kept: 300 is stored as 44.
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
         game2.log(new StringBuffer().append("error in storeData--").append(e.toString()).toString());
      }
   }

	   public static long getTimeMillis() {
	      return loadStep >= 1?System.currentTimeMillis():0L;
	   }

	   public static boolean verifyCheckValue19() {
	      // Compares against the stored value minus baseTime, which is 0 from construction and
	      // 2048 once run() has finished its startup loop, so the result depends on when it is
	      // called.
	      return checkValue19 != (long)hashString(stringTable[19]) - baseTime;
	   }

   // RC4 key schedule
   private void initRc4Key(byte[] key) {
      for(int i = 0; i < 256; ++i) {
         this.keyBuffer[i] = (byte)i;
      }

      int j = 0;

      for(int i = 0; i < 256; ++i) {
         // & binds after +, so the whole sum is reduced to 0..255. Signed byte values still give
         // the correct index modulo 256.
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

         // Walks the bytes from last to first. Bytes are sign-extended before the XOR.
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
            // Without a class, the lookup uses String's class, which needs an absolute path, so a
            // leading slash is added.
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
         // Each char has 1 subtracted and is XORed with its position, counted from 0.
         chars[i] = (char)(chars[i] - 1 ^ mask++);
      }

      return new String(chars);
   }

   // RC4 stream cipher
   private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      // i and j carry over between calls, so consecutive calls continue one keystream. initRc4Key
      // resets them.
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
      // The last SHA-1 state word is this value. The 0 set a few lines above is overwritten.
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
      // byteCount counts bits, not bytes: 512 per 64-byte block.
      this.byteCount += 512L;
   }

   private final void finishDigest(byte[] target, int offset) {
      byte[] block = this.buffer;
      if(block != null) {
         int position = this.animPhase;
         // Total message length in bits: full blocks plus the buffered bytes times 8. For example,
         // 70 bytes gives 512 + 6*8 = 560.
         long bitCount = this.byteCount + (position << 3);
         block[position++] = -128;
         // If the 0x80 byte leaves no room for the 8-byte length, an extra block is processed
         // first.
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
         // Dropping the buffer makes later calls skip padding and return the same hash again.
         // initSha1State must run before hashing anything new.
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
      // Only a partly filled buffer that the new input can complete is flushed here. Shorter input
      // is appended below.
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
      // animPhase is the number of bytes waiting in the buffer, always below 64.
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
         // The RC4 key is the SHA-1 of the 7 salt bytes followed by the key, so the same key with
         // a different salt gives a different stream.
         this.initRc4Key(this.digest());
         byte[] plain = new byte[length - 8];
         this.rc4Crypt(input, 8, plain, 0, length - 8);
         this.initSha1State();
         this.updateDigest(input, 0, 8);
         // The check hash covers the 8 header bytes and the plaintext without its trailing 20 hash
         // bytes.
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
            // The payload is the plaintext after the 8-byte size/marker header, minus the 20 hash
            // bytes. Size comes from the first four plaintext bytes.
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

   /**
    * Any failure, including a null result from decryption, ends the MIDlet.
    */
   private void loadResources() {
      try {
         data = this.readEncryptedData();
         int offset = 0;

         for(int i = 0; i < stringTable.length; i++) {
            // Each four big-endian bytes become the decimal string of that int.
            stringTable[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
            offset += 4;
         }

         // The image bytes start at offset 80, after the table area.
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

   /**
    * Draws black copies one pixel up, left, right and down, then the white text on top. Anchor 20
    * is TOP|LEFT.
    */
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

}
