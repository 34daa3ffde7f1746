import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A tile slot's image, or a 16x16 piece of another sprite's image, with the transforms it is loaded for.
public final class Sprite
{
    // Makes an empty slot, with no image until setData.
    public Sprite()
    {
    }
    // Makes the 16x16 piece of parent at x, y, sharing its image.
    public Sprite(final Sprite parent, final int x, final int y)
    {
        // Keeps a reference to the parent's current Image, so a later setData on the parent does
        // not reach the piece.
        data = parent.data;
        this.x = x;
        this.y = y;
        piece = true;
    }
    // Returns the width of the image, or 16 for a piece.
    public int getWidth()
    {
        // A piece is always 16 pixels, whatever the shared image's size.
        return piece ? 16 : data.getWidth();
    }
    // Returns the height of the image, or 16 for a piece.
    public int getHeight()
    {
        return piece ? 16 : data.getHeight();
    }
    // Decodes frame where it is given, and marks the sprite as loaded for the transform variant.
    public void setData(final byte[] frame, final int variant)
    {
        if (frame != null)
        {
            // A null frame keeps the current image but still marks the variant.
            data = Image.createImage(frame, 0, frame.length);
        }
        // Variants 0 to 7 map to bits 24 to 31, the ones isInUse tests. For example, variant 2
        // sets 0x04000000.
        flags |= 1 << variant + 24;
    }
    // Tells whether the sprite is loaded for any transform.
    public boolean isInUse()
    {
        return (flags & 0xFF000000) != 0;
    }
    // Draws the sprite with its top left corner at x, y, under a javax.microedition.lcdui.game.Sprite transform.
    public void draw(final Graphics g, final int x, final int y, final int transform)
    {
        // Copies the region at this.x, this.y, which is 0, 0 for a whole image.
        g.drawRegion(data, this.x, this.y, getWidth(), getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
    int flags;
    Image data;
    private int x;
    private int y;
    private boolean piece;
}
