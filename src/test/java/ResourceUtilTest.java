/*
 * Checks ResourceUtil on the data folder: ids resolved through the ResourceReader.offsets table,
 * and split cutting a sprite into 16x16 pieces.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

// Loading resources by id, plain and composite, and splitting sprites.
public class ResourceUtilTest
{
    @Test
    public void compositeIdsJoinTheBaseWithItsPartWhereThereIsOne()
    {
        // Replaces the table read from the offsets file; the field is static, so the value stays
        // for later tests in this JVM.
        ResourceReader.offsets = new int[] {0x7f000001, 0x7f000001, 0x7f000002, 0x7f000003};
        assertEquals("base", new String(ResourceUtil.loadResource(0x7f000001)));
        assertEquals("basepart", new String(ResourceUtil.loadResource(0x06000000)));
        assertEquals("base", new String(ResourceUtil.loadResource(0x06000001)));
    }

    @Test
    public void splitGivesTheWhole16x16PiecesRowByRow()
    {
        // Image needs the emulated device.
        Host.setUp();
        final Sprite sprite = new Sprite();
        // 40 by 20 holds only two whole pieces: 40 / 16 gives 2 columns, 20 / 16 gives 1 row.
        sprite.data = Image.createImage(40, 20);
        final Graphics g = sprite.data.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(16, 0, 16, 16);
        final Sprite[] pieces = ResourceUtil.split(sprite, 0, 0);
        assertEquals(2, pieces.length);
        assertEquals(16, pieces[1].getWidth());
        assertEquals(16, pieces[1].getHeight());
        final Image drawn = Image.createImage(16, 16);
        pieces[1].draw(drawn.getGraphics(), 0, 0, 0);
        final int[] rgb = new int[1];
        // Corner 15,15 of the second piece is 31,15 of the source, inside the blue square filled
        // at 16,0.
        drawn.getRGB(rgb, 0, 1, 15, 15, 1, 1);
        assertEquals("the second piece starts at x 16", 0x0000FF, rgb[0] & 0xFFFFFF);
    }
}
