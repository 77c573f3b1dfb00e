package app.scan;

import com.google.android.gms.vision.text.TextBlock;

/**
 * Tests on one recognized text block of an ARC front side. The keyword lists include the
 * misreadings OCR commonly makes of the printed field labels.
 */
public final class ArcTextMatcher {

    private static final String[] NAME = {"Name"};
    private static final String[] ADDRESS = {"Residence address", "addres"};
    private static final String[] PASSPORT = {"Passpo", "Paspcort", "Pesspot", "Nati"};
    private static final String[] RESIDENCE = {"residen", "resdcnoe", "reidence", "Purp", "Pup"};

    /** True when the block holds a yyyy/MM/dd date. */
    public static boolean matches(TextBlock block) {
        return containsDate(block);
    }

    public static boolean containsDate(TextBlock block) {
        return CardScanner.companion.getDateRegex().containsMatchIn(block.getValue());
    }

    /** The card title: the block "ARC" or "Resident Certificate", any case. */
    public static boolean isTitle(TextBlock block) {
        String value = block.getValue().trim();
        return value.equals("ARC") || value.toLowerCase().contains("resident certificate");
    }

    public static boolean isName(TextBlock block) {
        return containsAny(block, NAME);
    }

    public static boolean isAddress(TextBlock block) {
        return containsAny(block, ADDRESS);
    }

    public static boolean isPassport(TextBlock block) {
        return containsAny(block, PASSPORT);
    }

    /** The purpose-of-residence field. */
    public static boolean isResidence(TextBlock block) {
        return containsAny(block, RESIDENCE);
    }

    private static boolean containsAny(TextBlock block, String[] keywords) {
        String value = block.getValue();
        for (String keyword : keywords) {
            if (value.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
