/*
 * Builds each data file in memory through Out, a DataOutputStream over a byte array, and save then
 * writes the whole file into the folder named by the first program argument. writeAll has to
 * register every animation through anim, and every picture in pictures, before any writer runs.
 * writePics, writeFrames and writeAnimations walk those lists in the same order, and frame pieces
 * refer to a picture by its index in anims. writeEvents reuses this indexing: it takes
 * anims.size() as the index of the first picture in pictures. Tips, Pic and Item headers hold
 * offsets computed from counts and string or record lengths before the data follows, so the sizes
 * they assume must match the bytes written afterwards.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's editor, which wrote its data files and can't be had. The build runs it
 * after compiling (mvn process-classes): it writes into the folder it is given every resource
 * that GameDataLoader reads, in the loader's layouts, with one small world: two scenes, a party
 * of two, an NPC with a dialogue and a choice, a fight, the paid offers, skills, items and a
 * shop; and the images (blank placeholders: filled rectangles) and the two tunes.
 */
public class DataWriter {

    static final String[] ATTRS = { "生命", "法力", "攻击", "防御", "敏捷", "智力", "体质", "幸运", "命中", "速度", "魅力", "暴击",
            "闪避", "等级", "经验" };

    File dir;

    /** Animations: id, width, height, frames, colour. Each has one picture, its frames side by side. */
    List<int[]> anims = new ArrayList<int[]>();

    /** Pictures that events show by themselves: width, height, colour. */
    List<int[]> pictures = new ArrayList<int[]>();

    public static void main(String[] args) throws IOException {
        DataWriter w = new DataWriter();
        w.dir = new File(args[0]);
        w.dir.mkdirs();
        w.writeAll();
    }

    int anim(int id, int width, int height, int frames, int colour) {
        anims.add(new int[] { id, width, height, frames, colour });
        return id;
    }

    void writeAll() throws IOException {
        // the menu UI: heads[i] is animation 200 + i
        for (int i = 0; i <= 73; i++) {
            int[] size = headSize(i);
            anim(200 + i, size[0], size[1], i == 50 ? 11 : 1, 0x304060 + i * 0x030201);
        }
        // screenAnims: the start and main menu screens (animation, x, y)
        int[][] screens = new int[26][];
        for (int i = 0; i < 26; i++) {
            screens[i] = new int[] { -1, 0, 0 };
        }
        screens[0] = new int[] { anim(100, 120, 60, 1, 0x8040a0), 60, 60 };
        screens[1] = new int[] { anim(101, 240, 320, 1, 0x203050), 0, 0 };
        int[] items = { 2, 3, 4, 5, 6, 25, 7, 8 };
        for (int i = 0; i < items.length; i++) {
            screens[items[i]] = new int[] { anim(102 + i, 100, 30, 1, 0x406080 + i * 0x101000), 0, 0 };
        }
        screens[9] = new int[] { anim(110, 12, 20, 1, 0xe0e0e0), 0, 0 };
        screens[10] = new int[] { anim(111, 12, 20, 1, 0xe0e0e0), 0, 0 };
        screens[22] = new int[] { anim(112, 240, 320, 1, 0x102030), 0, 0 };
        screens[23] = new int[] { anim(113, 30, 16, 1, 0x30a030), 0, 0 };
        screens[24] = new int[] { anim(114, 30, 16, 1, 0xa03030), 0, 0 };
        // the battle UI of /Fight
        int[] fightUi = { anim(300, 100, 24, 1, 0xd0a020), anim(301, 100, 24, 1, 0x606060), anim(302, 80, 24, 1, 0x405070),
                anim(303, 80, 24, 1, 0x6080b0), anim(304, 140, 20, 1, 0x405070), anim(305, 140, 20, 1, 0x6080b0),
                anim(306, 140, 20, 1, 0x405070), anim(307, 140, 20, 1, 0x6080b0), anim(308, 30, 16, 1, 0x30a030),
                anim(309, 30, 16, 1, 0xa03030), anim(310, 12, 12, 1, 0xe02020), anim(311, 12, 12, 1, 0x2040e0),
                anim(312, 12, 12, 1, 0xffff00), anim(313, 8, 10, 11, 0xffffff) };
        anim(314, 48, 48, 1, 0x305030);
        // units: world and battle look, attack, death, portrait
        for (int u = 0; u < 6; u++) {
            anim(400 + 10 * u, 24, 32, 2, 0x2060c0 + u * 0x301000);
            anim(401 + 10 * u, 24, 32, 3, 0xc06020);
            anim(402 + 10 * u, 24, 32, 3, 0x404040);
            anim(403 + 10 * u, 40, 40, 1, 0xc0a080 + u * 0x000810);
        }
        anim(460, 480, 320, 1, 0x4a7a3a);
        anim(470, 480, 320, 1, 0x2a4a2a);
        anim(480, 32, 32, 4, 0xff6000);
        anim(481, 32, 32, 4, 0x60ff60);
        pictures.add(new int[] { 24, 16, 0xa07020 });

        writeVar();
        writeText("Help", "【操作】方向键移动,确定键调查和确认,左软键确定,右软键打开菜单或返回。【冒险】和村长谈话,去东边的森林打败史莱姆,就能得到转职的资格。【战斗】攻击、技能、物品、防御、商城和逃跑,打败所有敌人就能获得经验、金币和道具。【菜单】商城、装备、物品、存档、状态、转职和炼制。【炼制】装备加精炼石得到更好的装备,两颗药草炼成一瓶药水,可能失败。");
        writeText("Search", "一个小小的冒险世界。");
        writeTips("村长住在村子的中间。", "药草两颗可以炼成一瓶药水。");
        writeAtt();
        writePics();
        writeFrames();
        writeAnimations();
        writeNpcs();
        writeFight(screens, fightUi);
        writeProfessions();
        writeSkills();
        writeItems();
        writeMongen();
        writeMenuUI(screens);
        writeEvents();
        writeImage("logo.png", 120, 80, 0x3060a0);
        writeImage("title.png", 160, 80, 0xa06030);
        writeImage("press.png", 120, 20, 0x606060);
        writeImage("sound.png", 76, 26, 0x30a030);
        writeImage("arrow.png", 7, 11, 0xe0e0e0);
        writeTune("title.mid", new int[] { 60, 64, 67, 72 });
        writeTune("map.mid", new int[] { 67, 65, 64, 62, 60 });
    }

    static int[] headSize(int i) {
        if (i == 1) {
            return new int[] { 40, 40 };
        }
        if (i == 2 || i == 3) {
            return new int[] { 140, 24 };
        }
        if (i == 50) {
            return new int[] { 8, 10 };
        }
        if (i == 68) {
            return new int[] { 240, 20 };
        }
        if (i == 18 || i >= 23 && i <= 28 || i == 69 || i == 70 || i == 71 || i == 73) {
            return new int[] { 24, 16 };
        }
        if (i >= 45 && i <= 48 || i == 67) {
            return new int[] { 10, 10 };
        }
        return i >= 31 ? new int[] { 12, 12 } : new int[] { 16, 16 };
    }

    /** A file's bytes as they are written. */
    static class Out extends DataOutputStream {
        Out() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    Out open() {
        return new Out();
    }

    void save(String name, Out out) throws IOException {
        FileOutputStream f = new FileOutputStream(new File(dir, name));
        f.write(out.bytes());
        f.close();
    }

    /** An int-counted string. */
    static void istr(DataOutputStream out, String s) throws IOException {
        out.writeInt(s.length());
        out.writeChars(s);
    }

    /** A byte-counted string. */
    static void bstr(DataOutputStream out, String s) throws IOException {
        out.writeByte(s.length());
        out.writeChars(s);
    }

    void writeVar() throws IOException {
        Out out = open();
        String[] fields = { "30", "60", "30", "", "", "", "", "", "", "", "", "", "1", "0", "0", "0", "0", "4", "0", "0",
                "1", "1", "100", "60", "160", "", "", "", "", "1", "0", "1", "0", "1", "0", "2", "0", "1", "0", "0" };
        for (int i = 0; i < fields.length; i++) {
            istr(out, fields[i]);
        }
        save("Var", out);
    }

    void writeText(String name, String text) throws IOException {
        Out out = open();
        istr(out, text);
        save(name, out);
    }

    void writeTips(String... tips) throws IOException {
        Out out = open();
        out.writeInt(tips.length);
        int at = 4 + 4 * tips.length;
        for (int k = 0; k < tips.length; k++) {
            out.writeInt(at - (8 + 4 * k));
            at += 4 + 2 * tips[k].length();
        }
        for (int k = 0; k < tips.length; k++) {
            istr(out, tips[k]);
        }
        save("Tips", out);
    }

    void writeAtt() throws IOException {
        Out out = open();
        out.writeByte(ATTRS.length);
        for (int i = 0; i < ATTRS.length; i++) {
            bstr(out, ATTRS[i]);
        }
        save("Att", out);
    }

    static byte[] png(int width, int height, int colour, int frames) throws IOException {
        BufferedImage img = new BufferedImage(width * frames, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width * frames; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, x / width % 2 == 0 ? colour : colour ^ 0x202020);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    void writeImage(String name, int width, int height, int colour) throws IOException {
        FileOutputStream f = new FileOutputStream(new File(dir, name));
        f.write(png(width, height, colour, 1));
        f.close();
    }

    /** /Pic: picture i is animation i's strip; then the pictures events show. */
    void writePics() throws IOException {
        List<byte[]> blobs = new ArrayList<byte[]>();
        List<int[]> sizes = new ArrayList<int[]>();
        for (int[] a : anims) {
            blobs.add(png(a[1], a[2], a[4], a[3]));
            sizes.add(new int[] { a[1] * a[3], a[2] });
        }
        for (int[] p : pictures) {
            blobs.add(png(p[0], p[1], p[2], 1));
            sizes.add(new int[] { p[0], p[1] });
        }
        Out out = open();
        int n = blobs.size();
        out.writeInt(Math.max(15, n - 1));
        out.writeInt(n);
        int at = 8 + 25 * n;
        for (int i = 0; i < n; i++) {
            out.writeShort(i);
            out.writeInt(at);
            out.writeInt(blobs.get(i).length);
            out.writeShort(sizes.get(i)[0]);
            out.writeShort(sizes.get(i)[1]);
            out.writeBoolean(true);
            for (int k = 0; k < 5; k++) {
                out.writeShort(0);
            }
            at += blobs.get(i).length;
        }
        for (byte[] b : blobs) {
            out.write(b);
        }
        save("Pic", out);
    }

    /** /AnimationFrame: one piece a frame, cut from the animation's picture. */
    void writeFrames() throws IOException {
        Out out = open();
        int n = 0;
        for (int[] a : anims) {
            n += a[3];
        }
        out.writeInt(n);
        for (int p = 0; p < anims.size(); p++) {
            int[] a = anims.get(p);
            for (int f = 1; f <= a[3]; f++) {
                short[] piece = { (short) p, (short) a[0], 0, (short) f, 1, 0, 0, (short) ((f - 1) * a[1]), 0, (short) a[1],
                        (short) a[2], 0, 0, (short) a[1], (short) a[2], 0 };
                for (short s : piece) {
                    out.writeShort(s);
                }
                out.writeBoolean(false);
            }
        }
        save("AnimationFrame", out);
    }

    void writeAnimations() throws IOException {
        Out out = open();
        for (int[] a : anims) {
            short[] fields = { (short) a[0], (short) a[1], (short) a[2], (short) a[3], 1, -1 };
            for (short s : fields) {
                out.writeShort(s);
            }
        }
        save("Animation", out);
    }

    /**
     * One /Npc unit: stage (profession), score (gold dropped), level, shift (kind, 3 scenery),
     * radius (attack animation), frames (look), unit (death), extra (the paid offer that takes
     * it away), bonus (exp), key (item dropped), width2 (portrait); places: scene, x, y.
     */
    void unit(DataOutputStream out, int id, String name, int stage, int score, int level, int shift, int look, int extra,
            int bonus, int key, int[] places) throws IOException {
        out.writeInt(id);
        bstr(out, name);
        int[] ints = new int[30];
        ints[0] = stage;
        ints[3] = score;
        ints[4] = level;
        ints[5] = shift;
        ints[11] = look + 1;
        ints[13] = look;
        ints[14] = look + 2;
        ints[17] = extra;
        ints[19] = bonus;
        ints[21] = key;
        ints[28] = -1;
        ints[29] = look + 3;
        for (int v : ints) {
            out.writeInt(v);
        }
        out.writeShort(places.length / 3);
        for (int i = 0; i < places.length; i += 3) {
            out.writeShort(places[i]);
            out.writeInt(places[i + 1]);
            out.writeInt(places[i + 2]);
        }
    }

    void writeNpcs() throws IOException {
        Out out = open();
        unit(out, 1, "勇者", 1, 0, 1, 1, 400, 0, 0, -1, new int[0]);
        unit(out, 2, "法师", 2, 0, 1, 1, 410, 0, 0, -1, new int[0]);
        unit(out, 10, "村长", 0, 0, 1, 1, 420, 0, 0, -1, new int[] { 1, 200, 120 });
        unit(out, 12, "石墙", 0, 0, 1, 1, 430, 1, 0, -1, new int[] { 2, 400, 160 });
        unit(out, 13, "杂草", 0, 0, 1, 1, 440, 2, 0, -1, new int[] { 1, 300, 250 });
        unit(out, 30, "史莱姆", 4, 30, 1, 2, 450, 0, 60, 11, new int[0]);
        out.writeInt(40);
        bstr(out, "村庄");
        int[] scenery = new int[30];
        scenery[5] = 3;
        scenery[13] = 460;
        scenery[28] = -1;
        scenery[29] = -1;
        for (int v : scenery) {
            out.writeInt(v);
        }
        out.writeShort(1);
        out.writeShort(1);
        out.writeInt(240);
        out.writeInt(160);
        out.writeInt(41);
        bstr(out, "森林");
        scenery[13] = 470;
        for (int v : scenery) {
            out.writeInt(v);
        }
        out.writeShort(1);
        out.writeShort(2);
        out.writeInt(240);
        out.writeInt(160);
        save("Npc", out);
    }

    static void places(DataOutputStream out, String list) throws IOException {
        out.writeInt(list.split(";").length);
        out.writeChar(' ');
        out.writeChars(list);
    }

    void writeFight(int[][] screens, int[] ui) throws IOException {
        Out out = open();
        int[] head = { 0, 314, 0, 0, 0, 0, 0, 0, 0 };
        for (int v : head) {
            out.writeInt(v);
        }
        places(out, "160,40;200,90;150,130;200,160;160,200;");
        places(out, "100,70;100,150;");
        for (int v : ui) {
            out.writeInt(v);
        }
        save("Fight", out);
    }

    /** A comma list with its count and char length, each value followed by ','. */
    static void list(DataOutputStream out, int[] values) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int v : values) {
            s.append(v).append(',');
        }
        out.writeInt(values.length);
        out.writeInt(s.length());
        out.writeChars(s.toString());
    }

    /** A profession: its skills, its job changes, and per attribute a base and a gain a level. */
    void profession(DataOutputStream out, int id, String name, int[] skills, int[] jobs, int[][] growth) throws IOException {
        out.writeInt(id);
        bstr(out, name);
        list(out, skills);
        int levels = 10;
        out.writeInt(levels);
        for (int a = 0; a < ATTRS.length; a++) {
            for (int lv = 1; lv <= levels; lv++) {
                int v = a < growth.length ? growth[a][0] + growth[a][1] * (lv - 1) : 0;
                if (a == 0 || a == 1 || a == 14) {
                    out.writeInt(v);
                } else {
                    out.writeShort(v);
                }
            }
        }
        list(out, jobs);
    }

    void writeProfessions() throws IOException {
        Out out = open();
        profession(out, 1, "剑士", new int[] { 1, 4 }, new int[] { 3 }, new int[][] { { 100, 20 }, { 20, 5 }, { 15, 4 },
                { 8, 2 }, { 5, 1 }, { 4, 1 }, { 6, 1 }, { 3, 0 }, { 90, 1 }, { 5, 1 }, { 3, 0 }, { 50, 5 }, { 30, 2 } });
        profession(out, 2, "法师", new int[] { 2, 3 }, new int[0], new int[][] { { 70, 12 }, { 60, 10 }, { 8, 2 }, { 5, 1 },
                { 5, 1 }, { 12, 3 }, { 4, 1 }, { 3, 0 }, { 90, 1 }, { 6, 1 }, { 3, 0 }, { 30, 3 }, { 40, 2 } });
        profession(out, 3, "骑士", new int[] { 1, 4 }, new int[] { 1 }, new int[][] { { 150, 25 }, { 30, 5 }, { 20, 5 }, { 14, 3 },
                { 5, 1 }, { 4, 1 }, { 8, 2 }, { 3, 0 }, { 90, 1 }, { 5, 1 }, { 3, 0 }, { 60, 5 }, { 30, 2 } });
        profession(out, 4, "魔物", new int[0], new int[0], new int[][] { { 40, 15 }, { 0, 0 }, { 14, 3 }, { 3, 1 } });
        save("Profession", out);
    }

    /**
     * A skill: the level it needs, its effect animation, whether it aims at the party, what it
     * costs the caster and what it does to the target (attribute formulas).
     */
    void skill(DataOutputStream out, int id, String name, int level, int effect, boolean ally, String casterAttrs,
            String casterFormulas, String targetAttrs, String targetFormulas, String text) throws IOException {
        out.writeInt(id);
        bstr(out, name);
        out.writeInt(effect);
        for (int i = 0; i < 12; i++) {
            out.writeInt(0);
        }
        out.writeBoolean(ally);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(level);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(0);
        String[] texts = { text, casterAttrs, "", "", casterFormulas, targetAttrs, "", "", targetFormulas };
        for (String s : texts) {
            bstr(out, s);
        }
    }

    void writeSkills() throws IOException {
        Out out = open();
        skill(out, 1, "重击", 1, 480, false, "法力,", "-5,", "生命,", "0-攻击*2,", "用力一击。");
        skill(out, 2, "治疗", 1, 481, true, "法力,", "-8,", "生命,", "30+智力*2,", "恢复同伴的生命。");
        skill(out, 3, "火球", 2, 480, false, "法力,", "-10,", "生命,", "0-智力*3,", "火焰攻击。");
        skill(out, 4, "旋风斩", 2, 480, false, "法力,", "-10,", "生命,", "0-攻击*3,", "旋转攻击。");
        save("Skill", out);
    }

    /**
     * An item: its bag tab (mode), equipment slot (level), shop tab (kindA: 0 SMS, 1 gems, 2
     * gold), profession (kindB, 0 any), price (countA), refined form (countB), level needed,
     * unique (flagA), sold (flagG), and attribute formulas.
     */
    static byte[] item(int id, String name, int mode, int slot, int shop, int job, int price, int refined, int level,
            boolean unique, boolean sold, String attrs, String formulas, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        int[] ints = { id, mode, slot, shop, job, price, refined, level };
        for (int v : ints) {
            out.writeInt(v);
        }
        boolean[] flags = { unique, false, false, false, true, false, sold };
        for (boolean f : flags) {
            out.writeBoolean(f);
        }
        String[] texts = { name, "", text, attrs, "", "", formulas, "", "", "", "" };
        for (String s : texts) {
            bstr(out, s);
        }
        return b.toByteArray();
    }

    void writeItems() throws IOException {
        byte[][] records = { item(1, "铁剑", 0, 0, 2, 1, 50, 2, 1, false, true, "攻击,", "10,", "普通的铁剑。攻击+10"),
                item(2, "精铁剑", 0, 0, 2, 1, 0, 0, 1, false, false, "攻击,", "20,", "精炼过的铁剑。攻击+20"),
                item(3, "皮甲", 0, 2, 2, 1, 40, 0, 2, false, true, "防御,", "8,", "结实的皮甲。防御+8,需要2级"),
                item(10, "药水", 1, 0, 2, 0, 10, 0, 1, false, true, "生命,", "50,", "恢复50点生命。"),
                item(11, "药草", 2, 0, 2, 0, 5, 10, 1, false, true, "", "", "两颗药草可以炼成一瓶药水。"),
                item(12, "精炼石", 2, 0, 1, 0, 1, 0, 1, false, true, "", "", "和装备一起炼制,得到更好的装备。"),
                item(13, "神之金属", 2, 0, 0, 0, 4, 0, 1, false, true, "", "", "炼制装备必定成功。"),
                item(14, "开启转职", 3, 0, 1, 0, 2, 0, 1, true, true, "", "", "拥有它就可以转职。"),
                item(15, "宝石", 3, 0, 0, 0, 0, 0, 1, false, false, "", "", "用于换取神器。") };
        Out out = open();
        out.writeInt(records.length);
        int at = 4 + 4 * records.length;
        for (byte[] r : records) {
            out.writeInt(at);
            at += r.length;
        }
        for (byte[] r : records) {
            out.write(r);
        }
        save("Item", out);
    }

    void writeMongen() throws IOException {
        Out out = open();
        out.writeInt(1);
        bstr(out, "史莱姆群");
        int[] fields = { 30, 30, -1, -1, -1, 314, 0, 0, 0, 0 };
        for (int v : fields) {
            out.writeInt(v);
        }
        save("Mongen", out);
    }

    void writeMenuUI(int[][] screens) throws IOException {
        Out out = open();
        out.writeInt(0);
        bstr(out, "menu");
        for (int[] b : screens) {
            out.writeInt(b[0]);
            out.writeInt(b[1]);
            out.writeInt(b[2]);
        }
        out.writeInt(74);
        for (int i = 0; i < 74; i++) {
            out.writeInt(200 + i);
            out.writeInt(0);
            out.writeInt(0);
        }
        for (int i = 0; i < 9 * 3; i++) {
            out.writeInt(0);
        }
        out.writeInt(0);
        for (int i = 0; i < 22 * 3; i++) {
            out.writeInt(0);
        }
        save("MenuUI", out);
    }

    /**
     * An event of /Event<N> with the conditions it uses: scene region (x, y, w, h), investigated
     * NPC, completed and not completed events, kills (unit, count), state; then its script.
     */
    static void event(DataOutputStream out, int no, int state, int[] kills, int[] completed, int[] notCompleted,
            int[] region, int npc, String script) throws IOException {
        out.writeInt(no);
        out.writeInt(-1);
        out.writeBoolean(false);
        out.writeBoolean(state >= 0);
        if (state >= 0) {
            out.writeInt(state);
        }
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        pairs(out, kills);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        numbers(out, completed);
        numbers(out, notCompleted);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(region != null);
        for (int i = 0; region != null && i < region.length; i++) {
            out.writeInt(region[i]);
        }
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(npc >= 0);
        if (npc >= 0) {
            out.writeInt(npc);
        }
        istr(out, script);
    }

    static void pairs(DataOutputStream out, int[] values) throws IOException {
        out.writeBoolean(values.length > 0);
        if (values.length > 0) {
            out.writeInt(values.length / 2);
            for (int v : values) {
                out.writeInt(v);
            }
        }
    }

    static void numbers(DataOutputStream out, int[] values) throws IOException {
        out.writeBoolean(values.length > 0);
        if (values.length > 0) {
            out.writeInt(values.length);
            for (int v : values) {
                out.writeInt(v);
            }
        }
    }

    void writeEvents() throws IOException {
        int[] none = new int[0];
        int chest = anims.size();
        Out out = open();
        out.writeInt(0);
        event(out, 2, 10, none, none, none, null, -1, "(对话)<2:423>谢谢你!森林里的史莱姆就拜托你了。;");
        event(out, 3, 10, none, none, none, null, -1, "(对话)<2:423>好吧,有空再来找我。;");
        event(out, 7, -1, new int[] { 30, 1 }, none, new int[] { 7 }, null, -1,
                "(对话)<2:403>打败了史莱姆!得到了转职的资格。;(获得)14,1;(获得)15,3;(显示图片)300,120,1," + chest + ";(完成)7;");
        save("Event-1", out);
        out = open();
        out.writeInt(0);
        event(out, 1, -1, none, none, new int[] { 1 }, null, 10,
                "(对话)<2:423>你好,勇士!这瓶药水送给你。;(获得)10,1;(完成)1;(选择)我去森林看看,2,下次再说,3;");
        event(out, 4, -1, none, new int[] { 1 }, none, null, 10, "(对话)<2:423>路上小心。;");
        event(out, 5, -1, none, none, none, new int[] { 1, 440, 100, 40, 120, 0 }, -1, "(场景)2,40,160;");
        event(out, 9, -1, none, none, none, null, 13, "(对话)<2:423>杂草挡住了小妹妹的路。;(付费)2;");
        save("Event1", out);
        out = open();
        out.writeInt(0);
        event(out, 6, -1, none, none, new int[] { 7 }, new int[] { 2, 200, 100, 40, 120, 0 }, -1, "(战斗)1;");
        event(out, 8, -1, none, none, none, null, 12, "(付费)1;");
        event(out, 10, -1, none, none, none, new int[] { 2, 0, 100, 20, 120, 0 }, -1, "(场景)1,420,160;");
        save("Event2", out);
    }

    /** A format-0 MIDI file: the notes, a beat each. */
    void writeTune(String name, int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        for (int n : notes) {
            track.write(new byte[] { 0, (byte) 0x90, (byte) n, 100, 96, (byte) 0x80, (byte) n, 0 });
        }
        track.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
        Out out = open();
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        out.write(track.toByteArray());
        save(name, out);
    }
}
