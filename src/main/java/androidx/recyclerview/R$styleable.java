/*
 * Groups attribute resource IDs into styleable arrays. For the RecyclerView array only, it names
 * each attribute's position, so values in a TypedArray built from that array can be read by index.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Each array lists its IDs in ascending numeric order, and only RecyclerView has index
     * constants in this class.
     */
    public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968624, 2130969188};
    public static final int[] FontFamily = new int[]{2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089};
    public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969080, 2130969090, 2130969091, 2130969092, 2130969783};
    public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = new int[]{16843173, 16844052};
    /**
     * Twelve entries, matching the twelve index constants below, which run from 0 to 11 with no
     * gaps.
     */
    public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969198, 2130969495, 2130969557, 2130969563};
    /**
     * Constants are listed alphabetically, not by index: orientation is 0, then clipToPadding is 1
     * and descendantFocusability is 2.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
