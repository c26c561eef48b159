// Cuts a word out of the solid shape of each placeholder drawable that an icon-only button shows, as large as
// fits, so the button says what it does under any tint. Run from the repository root: java tools/IconWords.java
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For each WORDS entry, reads the drawable's first closed subpath and looks its outline up in
 * SHAPES. It then searches for the largest placement of the word inside that outline and writes
 * the word's outline back after it as an even-odd hole.
 */
public class IconWords {
    // Each drawable and its word, from the resource's name.
    static final String WORDS = "call_friends=call ic_add=add ic_add_friend=add ic_add_thick=add ic_back=back"
        + " ic_back_arrow=back ic_call_to_room=call ic_chat=chat ic_chat_frames=frames ic_chat_particles=particles"
        + " ic_chat_style_t=style ic_check=check ic_close=close ic_cloud_download=download ic_edit=edit"
        + " ic_eraser=eraser ic_friend_requests=requests ic_friends=friends ic_logo_here=here ic_my_stuff=stuff"
        + " ic_new_dm=new ic_palette=palette ic_pencil=pencil ic_refresh=refresh ic_room_dms=dms ic_room_feed=feed"
        + " ic_room_hand_middle_button=middle ic_room_hand_mitten=mitten ic_room_hand_mitten_button=mitten"
        + " ic_room_hand_paper_button=paper ic_room_hand_rock_button=rock ic_room_hand_scissors_button=scissors"
        + " ic_room_speaker=speaker ic_room_stop=stop ic_room_tool_gif=gif ic_room_tool_image=image"
        + " ic_room_tool_screen_share=screen ic_room_tool_sticker_text=text ic_search=search ic_settings=settings"
        + " ic_sticker_picker=sticker ic_tab_bubble_style=bubble ic_tab_text_style=text ic_text_picker=text";

    /**
     * Each drawable's first subpath must equal one of these four strings exactly, in a 24-unit
     * viewport. For any other string get gives null, and building the Area from it throws.
     */
    static final Map<String, Shape> SHAPES = Map.of(
        "M3,3h18v18h-18z", new Rectangle2D.Double(3, 3, 18, 18),
        "M12,1L23,12L12,23L1,12z", polygon(12, 1, 23, 12, 12, 23, 1, 12),
        "M12,2L22,21L2,21z", polygon(12, 2, 22, 21, 2, 21),
        "M2,12a10,10 0 1,0 20,0a10,10 0 1,0 -20,0z", new Ellipse2D.Double(2, 2, 20, 20));

    public static void main(String[] args) throws Exception {
        // Runs only where this font file exists at this absolute path.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf"));
        for (String arg : WORDS.split(" ")) {
            String[] kv = arg.split("=");
            Path file = Path.of("src/main/res/drawable", kv[0] + ".xml");
            String xml = Files.readString(file);
            // Group 2 is the text up to the first z, which is the base shape. Any word written by
            // an earlier run follows it and is matched by [^"]*, so a rerun replaces that word
            // instead of adding a second one.
            Matcher m = Pattern.compile("(android:fillType=\"evenOdd\"\\s*)?android:pathData=\"(M[^\"]*?z)[^\"]*\"").matcher(xml);
            if (!m.find()) throw new IllegalStateException(file + ": no pathData");
            // The shape less a border of 0.6: every point of the letters must fall in it.
            Area inner = new Area(SHAPES.get(m.group(2)));
            inner.subtract(new Area(new BasicStroke(1.2f).createStrokedShape(SHAPES.get(m.group(2)))));
            // Scaling the 1-point font to 10 wide and 14 tall makes the letters 1.4 times taller
            // than wide.
            Shape word = font.deriveFont(new AffineTransform(10, 0, 0, 14, 0, 0)).createGlyphVector(new FontRenderContext(null, true, true), kv[1]).getOutline();
            Shape best = null;
            // Every vertical place from the middle out; at each, the largest size that fits.
            for (int k = 0; k <= 80; k++) {
                // Offsets alternate outward in steps of 0.25: k=0 gives 12, k=1 gives 11.75, k=2
                // gives 12.25, k=3 gives 11.5, and so on up to k=79 at 2 and k=80 at 22.
                double y = 12 + (k % 2 == 0 ? k : -k - 1) * 0.125;
                // Bisection keeps lo fitting and hi not fitting, so after 20 halvings lo is within
                // 3/2^20 of the largest fitting scale. lo stays 0 if nothing fits.
                double lo = 0, hi = 3;
                for (int i = 0; i < 20; i++) {
                    double s = (lo + hi) / 2;
                    if (fits(inner, place(word, s, y))) lo = s; else hi = s;
                }
                Shape placed = place(word, lo, y);
                // A candidate must be taller by more than 0.01, so ties keep the earlier, more
                // central y. If no y fits, best stays null and path then throws.
                if (lo > 0 && (best == null || placed.getBounds2D().getHeight() > best.getBounds2D().getHeight() + 0.01)) best = placed;
            }
            String data = m.group(2) + path(best);
            xml = xml.replace(m.group(), "android:fillType=\"evenOdd\"\n        android:pathData=\"" + data + "\"");
            Files.writeString(file, xml);
        }
    }

    static Shape polygon(double... xy) {
        Path2D p = new Path2D.Double();
        p.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) p.lineTo(xy[i], xy[i + 1]);
        p.closePath();
        return p;
    }

    // The word scaled by s, centred across the viewport and vertically on y.
    static Shape place(Shape word, double s, double y) {
        Rectangle2D b = word.getBounds2D();
        AffineTransform t = AffineTransform.getTranslateInstance(12 - b.getCenterX() * s, y - b.getCenterY() * s);
        t.scale(s, s);
        return t.createTransformedShape(word);
    }

    static boolean fits(Area inner, Shape word) {
        double[] c = new double[6];
        // The curves are flattened to within 0.05. Since each base shape, and so its inset, is
        // convex, testing only the vertices keeps every straight piece between them inside too.
        for (PathIterator it = word.getPathIterator(null, 0.05); !it.isDone(); it.next()) {
            if (it.currentSegment(c) != PathIterator.SEG_CLOSE && !inner.contains(c[0], c[1])) return false;
        }
        return true;
    }

    static String path(Shape s) {
        StringBuilder out = new StringBuilder();
        double[] c = new double[6];
        // Indexed by PathIterator's segment constants: MOVETO 0, LINETO 1, QUADTO 2, CUBICTO 3,
        // CLOSE 4. counts gives the coordinates each type uses.
        String[] ops = {"M", "L", "Q", "C", "Z"};
        int[] counts = {2, 2, 4, 6, 0};
        for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            out.append(ops[type]);
            // A comma joins x and y and a space separates points, as in C1,2 3,4 5,6.
            for (int i = 0; i < counts[type]; i++) out.append(i > 0 ? (i % 2 == 0 ? " " : ",") : "").append(num(c[i]));
        }
        return out.toString();
    }

    static String num(double v) {
        // Rounds to two places and strips trailing zeros and the dot: 3.50 becomes 3.5 and 4.00
        // becomes 4. A value such as -0.001 becomes -0.00, then -0, and is returned as 0.
        String n = String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
        return n.equals("-0") ? "0" : n;
    }
}
