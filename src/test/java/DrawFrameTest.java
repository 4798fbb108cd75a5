/*
 * Draws a one-frame, two-layer animation onto a blank 240x320 image, then reads single pixels back
 * to check where each piece lands. The tests also check that a frame number past the animation
 * draws nothing and that getNode finds an animation by id. setUp builds a 20x10 picture in slot 3,
 * two 10x10 pieces cut from it, and animation 7, whose groupIndex entry points at position 0 of
 * anims.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class DrawFrameTest {
    private GameContext canvas;
    private ScriptRunner game;

    @Before
    public void setUp() throws Exception {
        Device.init();
        Game midlet = new Game();
        canvas = new GameContext(midlet, Display.getDisplay(midlet));
        game = new ScriptRunner(canvas);
        // The canvas and the runner refer to each other, so drawFrame and getNode see the slots,
        // frameDefs and anims set up below.
        canvas.game2 = game;
        // picture 3: left half red, right half blue
        Image pic = Image.createImage(20, 10);
        Graphics pg = pic.getGraphics();
        pg.setColor(0xff0000);
        pg.fillRect(0, 0, 10, 10);
        pg.setColor(0x0000ff);
        pg.fillRect(10, 0, 10, 10);
        game.slots = new Sprite[4];
        game.slots[3] = new Sprite();
        game.slots[3].image = Image.createImage(pic);
        // animation 7, one frame of two layers: the blue half at (0, 0), the red half at (10, 5)
        game.frameDefs = new Stats[] { piece(0, 0, 0, 10), piece(1, 10, 5, 0) };
        Tuning t = new Tuning();
        t.id = 7;
        t.maxSpeed = 30;
        t.defaultSpeed = 20;
        t.step = 1;
        t.base = 1;
        t.curve = new short[] { 0, 1 };
        game.anims = new Tuning[] { t };
        game.groupIndex = new int[8];
        game.groupIndex[7] = 0;
    }

    /**
     * As the draw test checks it, srcX and srcY place the piece relative to the draw point and
     * offsetX gives the source column it is cut from. So piece(0, 0, 0, 10) shows the blue columns
     * 10 to 19 at the draw point.
     */
    private static Stats piece(int layer, int x, int y, int from) {
        Stats s = new Stats();
        s.id = 3;
        s.layer = (short) layer;
        s.frameIndex = 1;
        s.srcX = (short) x;
        s.srcY = (short) y;
        s.offsetX = (short) from;
        s.width = 10;
        s.height = 10;
        return s;
    }

    private static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so pixels compare as plain 0xRRGGBB values.
        return px[0] & 0xffffff;
    }

    @Test
    public void drawFramePutsEachPieceWhereItsFrameDataSays() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        // Drawing at (100, 50), the blue piece covers x 100..109 and y 50..59, and the red one,
        // placed at (10, 5), covers x 110..119 and y 55..64. The four corner pixels below check
        // exactly those spans.
        canvas.drawFrame(g, game.getNode(7), 1, 100, 50);
        assertEquals(0x0000ff, rgb(screen, 100, 50));
        assertEquals(0x0000ff, rgb(screen, 109, 59));
        assertEquals(0xff0000, rgb(screen, 110, 55));
        assertEquals(0xff0000, rgb(screen, 119, 64));
        // outside the pieces nothing is drawn: the rest of the picture is clipped away
        assertEquals(0xffffff, rgb(screen, 110, 50));
        assertEquals(0xffffff, rgb(screen, 99, 50));
        assertEquals(0xffffff, rgb(screen, 105, 62));
    }

    @Test
    public void drawFrameIgnoresAFrameOutsideTheAnimation() {
        Image screen = Image.createImage(240, 320);
        // Both pieces belong to frame 1, so asking for frame 2 must leave the screen untouched.
        canvas.drawFrame(screen.getGraphics(), game.getNode(7), 2, 100, 50);
        assertEquals(0xffffff, rgb(screen, 100, 50));
    }

    @Test
    public void getNodeFindsAnAnimationByIdAndGivesNullForUnknownIds() {
        assertSame(game.anims[0], game.getNode(7));
        // groupIndex maps absent ids to position 0, which holds another animation
        assertNull(game.getNode(2));
        assertNull(game.getNode(8));
        assertNull(game.getNode(-1));
    }
}
