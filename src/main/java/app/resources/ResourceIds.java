/*
 * Groups integer constants into nested holder classes by kind: attributes, booleans, colours,
 * dimensions, views, integers, layouts, menus, strings and styleable data. Each holder, like the
 * outer class, has a private constructor, so none is instantiated and values are read through
 * static fields. The fields are public static but not final, so any code can reassign them at run
 * time, and readers see whatever was last written. StyleableIds differs from the rest: it holds
 * small indices and five int arrays rather than single identifiers.
 */
package app.resources;

public final class ResourceIds {
  private ResourceIds() {}

  /**
   * attr3 to attr8 equal elements of StyleableIds.attrArray2, and attr2 with attr9 to attr12 equal
   * elements of attrArray3. The arrays are filled from their own literals, so editing a value here
   * does not change the matching array element.
   */
  public static final class AttrIds {
    public static int attr1    = 0x7F040034;
    public static int attr2    = 0x7F0400FC;
    public static int attr3    = 0x7F0400FE;
    public static int attr4    = 0x7F0400FF;
    public static int attr5    = 0x7F040101;
    public static int attr6    = 0x7F040102;
    public static int attr7    = 0x7F040103;
    public static int attr8    = 0x7F040104;
    public static int attr9    = 0x7F040106;
    public static int attr10   = 0x7F040107;
    public static int attr11   = 0x7F040108;
    public static int attr12   = 0x7F040279;

    private AttrIds() {}  
  }

  /**
   * Not one run: bool3 and bool4 sit apart from bool1 and bool2.
   */
  public static final class BoolIds {
    public static int bool1 = 0x7F06005D;
    public static int bool2 = 0x7F06005E;
    public static int bool3 = 0x7F06006F;
    public static int bool4 = 0x7F060072;

    private BoolIds() {}  
  }

  /**
   * Two runs of consecutive values, color1 to color7 and color8 to color22, with a gap between
   * them.
   */
  public static final class ColorIds {
    public static int color1  = 0x7F070054;
    public static int color2  = 0x7F070055;
    public static int color3  = 0x7F070056;
    public static int color4  = 0x7F070057;
    public static int color5  = 0x7F070058;
    public static int color6  = 0x7F070059;
    public static int color7  = 0x7F07005A;
    public static int color8  = 0x7F07006C;
    public static int color9  = 0x7F07006D;
    public static int color10 = 0x7F07006E;
    public static int color11 = 0x7F07006F;
    public static int color12 = 0x7F070070;
    public static int color13 = 0x7F070071;
    public static int color14 = 0x7F070072;
    public static int color15 = 0x7F070073;
    public static int color16 = 0x7F070074;
    public static int color17 = 0x7F070075;
    public static int color18 = 0x7F070076;
    public static int color19 = 0x7F070077;
    public static int color20 = 0x7F070078;
    public static int color21 = 0x7F070079;
    public static int color22 = 0x7F07007A;

    private ColorIds() {}  
  }

  /**
   * Consecutive values except that the value between dimen8 and dimen9 is skipped.
   */
  public static final class DimenIds {
    public static int dimen1  = 0x7F0800C5;
    public static int dimen2  = 0x7F0800C6;
    public static int dimen3  = 0x7F0800C7;
    public static int dimen4  = 0x7F0800C8;
    public static int dimen5  = 0x7F0800C9;
    public static int dimen6  = 0x7F0800CA;
    public static int dimen7  = 0x7F0800CB;
    public static int dimen8  = 0x7F0800CC;
    public static int dimen9  = 0x7F0800CE;
    public static int dimen10 = 0x7F0800CF;
    public static int dimen11 = 0x7F0800D0;
    public static int dimen12 = 0x7F0800D1;

    private DimenIds() {}  
  }

  /**
   * Declared out of numeric order: view27 and view28 come first but hold the largest values, while
   * view1 to view26 rise in step with their numbers.
   */
  public static final class ViewIds {
    public static int view27 = 0x7F0901F5;
    public static int view28 = 0x7F0901F6;
    public static int view1 = 0x7F090049;
    public static int view2 = 0x7F09004B;
    public static int view3 = 0x7F09004C;
    public static int view4 = 0x7F090052;
    public static int view5 = 0x7F090053;
    public static int view6 = 0x7F090064;
    public static int view7 = 0x7F090070;
    public static int view8 = 0x7F090096;
    public static int view9 = 0x7F0900EF;
    public static int view10 = 0x7F090103;
    public static int view11 = 0x7F090106;
    public static int view12 = 0x7F090113;
    public static int view13 = 0x7F090116;
    public static int view14 = 0x7F09012F;
    public static int view15 = 0x7F090130;
    public static int view16 = 0x7F09014D;
    public static int view17 = 0x7F090150;
    public static int view18 = 0x7F090151;
    public static int view19 = 0x7F090152;
    public static int view20 = 0x7F090185;
    public static int view21 = 0x7F090186;
    public static int view22 = 0x7F0901E3;
    public static int view23 = 0x7F0901E4;
    public static int view24 = 0x7F0901E5;
    public static int view25 = 0x7F0901E9;
    public static int view26 = 0x7F0901EA;

    private ViewIds() {}  
  }

  public static final class IntegerIds {
    public static int integer1 = 0x7F0A0005;

    private IntegerIds() {}  
  }

  /**
   * Six consecutive values, layout1 lowest.
   */
  public static final class LayoutIds {
    public static int layout1 = 0x7F0C003D;
    public static int layout2 = 0x7F0C003E;
    public static int layout3 = 0x7F0C003F;
    public static int layout4 = 0x7F0C0040;
    public static int layout5 = 0x7F0C0041;
    public static int layout6 = 0x7F0C0042;

    private LayoutIds() {}  
  }

  public static final class MenuIds {
    public static int menu1 = 0x7F0F0175;

    private MenuIds() {}  
  }

  /**
   * string1 to string5 form one consecutive run and string6 to string7 a second, separate run.
   */
  public static final class StringIds {
    public static int string1 = 0x7F100114;
    public static int string2 = 0x7F100115;
    public static int string3 = 0x7F100116;
    public static int string4 = 0x7F100117;
    public static int string5 = 0x7F100118;
    public static int string6 = 0x7F100185;
    public static int string7 = 0x7F100186;

    private StringIds() {}  
  }

  /**
   * The index fields fall into five runs that each restart at zero: index1–index12 (0–11),
   * index13–index14 (0–1), index15–index19 (0–4), index20–index27 (0–7) and index28–index37 (0–9).
   * Their lengths 12, 2, 5, 8 and 10 match the lengths of attrArray4, attrArray5, attrArray1,
   * attrArray2 and attrArray3. If an array is lengthened or shortened, the run of the same length
   * no longer covers it exactly.
   */
  public static final class StyleableIds {
    public static int index1 = 0;
    public static int index2 = 1;
    public static int index3 = 2;
    public static int index4 = 3;
    public static int index5 = 4;
    public static int index6 = 5;
    public static int index7 = 6;
    public static int index8 = 7;
    public static int index9 = 8;
    public static int index10 = 9;
    public static int index11 = 10;
    public static int index12 = 11;
    /**
     * A new run starts at zero here and covers two entries.
     */
    public static int index13 = 0;
    public static int index14 = 1;
    /**
     * A new run of five entries starts at zero.
     */
    public static int index15 = 0;
    public static int index16 = 1;
    public static int index17 = 2;
    public static int index18 = 3;
    public static int index19 = 4;
    /**
     * A new run of eight entries starts at zero.
     */
    public static int index20 = 0;
    public static int index21 = 1;
    public static int index22 = 2;
    public static int index23 = 3;
    public static int index24 = 4;
    public static int index25 = 5;
    public static int index26 = 6;
    public static int index27 = 7;
    /**
     * The last run of ten entries starts at zero.
     */
    public static int index28 = 0;
    public static int index29 = 1;
    public static int index30 = 2;
    public static int index31 = 3;
    public static int index32 = 4;
    public static int index33 = 5;
    public static int index34 = 6;
    public static int index35 = 7;
    public static int index36 = 8;
    public static int index37 = 9;
    /**
     * Mixes values with two different high parts. 0x7F040034 equals AttrIds.attr1, but 0x7F040129
     * has no named field in AttrIds.
     */
    public static int[] attrArray1 = {0x010101A5, 0x0101031F, 0x01010647, 0x7F040034, 0x7F040129};
    /**
     * Contains attr3 to attr8, plus 0x7F040100 and 0x7F040105, which have no AttrIds field.
     */
    public static int[] attrArray2 = {0x7F0400FE, 0x7F0400FF, 0x7F040100, 0x7F040101, 0x7F040102, 0x7F040103,
        0x7F040104, 0x7F040105};
    /**
     * The last five elements equal AttrIds.attr2 and attr9 to attr12, in that order.
     */
    public static int[] attrArray3 = {0x01010532, 0x01010533, 0x0101053F, 0x0101056F, 0x01010570, 0x7F0400FC,
        0x7F040106, 0x7F040107, 0x7F040108, 0x7F040279};
    /**
     * None of these twelve values appears among the AttrIds fields.
     */
    public static int[] attrArray4 = {0x0101019D, 0x0101019E, 0x010101A1, 0x010101A2, 0x010101A3, 0x010101A4,
        0x01010201, 0x0101020B, 0x01010510, 0x01010511, 0x01010512, 0x01010513};
    /**
     * Its first element is the same value as the first element of attrArray1.
     */
    public static int[] attrArray5 = {0x010101A5, 0x01010514};

    private StyleableIds() {}  
  }


}
