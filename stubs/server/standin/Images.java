// Stand-in back-end: PNG pictures (avatars, adverts, FAQ icons) and QR codes drawn in memory.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

class Images {

    /** A picture for name: a square for avatar*, a 2:1 banner otherwise, coloured from the name. */
    static byte[] picture(String name) {
        boolean avatar = name.startsWith("avatar");
        int w = avatar ? 160 : 480, h = avatar ? 160 : 240;
        int hash = name.hashCode();
        Color a = Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.85f);
        Color b = Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.45f, 0.55f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, a, w, h, b));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 170));
        if (avatar) {
            g.fillOval(w / 2 - 30, 28, 60, 60);
            g.fillOval(w / 2 - 55, 100, 110, 90);
        } else {
            g.fillOval(w - 170, h / 2 - 70, 140, 140);
            g.fillRoundRect(30, h - 70, w / 2, 36, 18, 18);
        }
        g.dispose();
        return png(img);
    }

    static byte[] qr(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 320, 320, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return png(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
