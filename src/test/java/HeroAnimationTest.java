import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A hero's animation as the table draws it, facing either way. */
public class HeroAnimationTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** The first x where the animation draws on a white row. */
    private static int drawnAt(SpriteAnimation hero) {
        // A new mutable image starts white, so any drawn pixel stands out against it.
        Image screen = Image.createImage(240, 1);
        hero.paint(screen.getGraphics());
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, 0, 240, 1);
        for (int x = 0; x < row.length; x++) {
            // getRGB returns ARGB, so the alpha byte is masked off before comparing.
            if ((row[x] & 0xffffff) != 0xffffff) {
                return x;
            }
        }
        return -1;
    }

    /** flip_test.ani: one 4x4 frame; sequence 0 draws it at offset 0, sequence 1, its mirror, at offset 20. */
    @Test
    public void aHeroFacingTheOtherWayDrawsTheMirrorSequenceAndFacingBackItsOwn() {
        Image face = Image.createImage(4, 4);
        Graphics g = face.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 4, 4);
        SpriteAnimation hero = new SpriteAnimation() {
        };
        hero.load(face, "/flip_test");
        hero.setFrameSequence(new byte[] {0});
        hero.setPosition(120, 0);
        hero.setVisible(true);
        assertEquals(120, drawnAt(hero));
        hero.flip(true);
        // When mirrored, offset 20 moves to the left of the position and the frame, 4 wide, ends
        // there: 120 - 20 - 4 = 96.
        assertEquals(120 - 20 - 4, drawnAt(hero));
        hero.flip(false);
        // Facing back brings back sequence 0's drawing at its own offset.
        assertEquals(120, drawnAt(hero));
    }
}
