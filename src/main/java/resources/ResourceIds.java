/*
 * Collects ids for views, strings, booleans, layouts, dimensions, drawables, attributes, integers,
 * plurals and styleables, each group in its own nested holder. Every field is static but not
 * final, so readers fetch the value at run time and any code can reassign it or change array
 * elements. Values within each group are distinct, and several attribute ids reappear as entries
 * of the styleable arrays, so changing a field leaves the array copy as it was.
 */
package resources;

public final class ResourceIds {

  /**
   * This and each nested holder's private constructor leave only static access.
   */
  private ResourceIds() {}

  public static final class ViewIds {

    private ViewIds() {}

    /**
     * Fields run alphabetically by name and values rise with them, except viewAA and viewBB, whose
     * values come after viewZ's, so look a value up by searching rather than by position.
     */
    public static int viewA = 0x7f090049;
    public static int viewAA = 0x7f0901f5;
    public static int viewB = 0x7f09004b;
    public static int viewBB = 0x7f0901f6;
    public static int viewC = 0x7f09004c;
    public static int viewD = 0x7f090052;
    public static int viewE = 0x7f090053;
    public static int viewF = 0x7f090064;
    public static int viewG = 0x7f090070;
    public static int viewH = 0x7f090096;
    public static int viewI = 0x7f0900ef;
    public static int viewJ = 0x7f090103;
    public static int viewK = 0x7f090106;
    public static int viewL = 0x7f090113;
    public static int viewM = 0x7f090116;
    public static int viewN = 0x7f09012f;
    public static int viewO = 0x7f090130;
    public static int viewP = 0x7f09014d;
    public static int viewQ = 0x7f090150;
    public static int viewR = 0x7f090151;
    public static int viewS = 0x7f090152;
    public static int viewT = 0x7f090185;
    public static int viewU = 0x7f090186;
    public static int viewV = 0x7f0901e3;
    public static int viewW = 0x7f0901e4;
    public static int viewX = 0x7f0901e5;
    public static int viewY = 0x7f0901e9;
    public static int viewZ = 0x7f0901ea;
  }

  public static final class StringIds {

    private StringIds() {}

    /**
     * Values ascend in field order, as they also do in the bool, layout, dimen, drawable and attr
     * holders.
     */
    public static int stringA = 0x7f100114;
    public static int stringB = 0x7f100115;
    public static int stringC = 0x7f100116;
    public static int stringD = 0x7f100117;
    public static int stringE = 0x7f100118;
    public static int stringF = 0x7f100185;
    public static int stringG = 0x7f100186;
  }

  public static final class BoolIds {

    private BoolIds() {}

    public static int boolA = 0x7f06005d;
    public static int boolB = 0x7f06005e;
    public static int boolC = 0x7f06006f;
    public static int boolD = 0x7f060072;
  }

  public static final class LayoutIds {

    private LayoutIds() {}

    public static int layoutA = 0x7f0c003d;
    public static int layoutB = 0x7f0c003e;
    public static int layoutC = 0x7f0c003f;
    public static int layoutD = 0x7f0c0040;
    public static int layoutE = 0x7f0c0041;
    public static int layoutF = 0x7f0c0042;
  }

  public static final class DimenIds {

    private DimenIds() {}

    public static int dimenA = 0x7f0800c5;
    public static int dimenB = 0x7f0800c6;
    public static int dimenC = 0x7f0800c7;
    public static int dimenD = 0x7f0800c8;
    public static int dimenE = 0x7f0800c9;
    public static int dimenF = 0x7f0800ca;
    public static int dimenG = 0x7f0800cb;
    public static int dimenH = 0x7f0800cc;
    public static int dimenI = 0x7f0800ce;
    public static int dimenJ = 0x7f0800cf;
    public static int dimenK = 0x7f0800d0;
    public static int dimenL = 0x7f0800d1;
  }

  public static final class DrawableIds {

    private DrawableIds() {}

    public static int drawableA = 0x7f070054;
    public static int drawableB = 0x7f070055;
    public static int drawableC = 0x7f070056;
    public static int drawableD = 0x7f070057;
    public static int drawableE = 0x7f070058;
    public static int drawableF = 0x7f070059;
    public static int drawableG = 0x7f07005a;
    public static int drawableH = 0x7f07006c;
    public static int drawableI = 0x7f07006d;
    public static int drawableJ = 0x7f07006e;
    public static int drawableK = 0x7f07006f;
    public static int drawableL = 0x7f070070;
    public static int drawableM = 0x7f070071;
    public static int drawableN = 0x7f070072;
    public static int drawableO = 0x7f070073;
    public static int drawableP = 0x7f070074;
    public static int drawableQ = 0x7f070075;
    public static int drawableR = 0x7f070076;
    public static int drawableS = 0x7f070077;
    public static int drawableT = 0x7f070078;
    public static int drawableU = 0x7f070079;
    public static int drawableV = 0x7f07007a;
  }

  public static final class AttrIds {

    private AttrIds() {}

    /**
     * These values recur in StyleableIds: attrA in styleableA, attrB and attrI to attrL in
     * styleableP, attrC to attrH in styleableG.
     */
    public static int attrA = 0x7f040034;
    public static int attrB = 0x7f0400fc;
    public static int attrC = 0x7f0400fe;
    public static int attrD = 0x7f0400ff;
    public static int attrE = 0x7f040101;
    public static int attrF = 0x7f040102;
    public static int attrG = 0x7f040103;
    public static int attrH = 0x7f040104;
    public static int attrI = 0x7f040106;
    public static int attrJ = 0x7f040107;
    public static int attrK = 0x7f040108;
    public static int attrL = 0x7f040279;
  }

  public static final class IntegerIds {

    private IntegerIds() {}

    /**
     * A single field here and in PluralIds; like every id field, it can be reassigned and readers
     * see the new value.
     */
    public static int integerA = 0x7f0a0005;
  }

  public static final class PluralIds {

    private PluralIds() {}

    public static int pluralA = 0x7f0f0175;
  }

  public static final class StyleableIds {

    private StyleableIds() {}

    /**
     * Unlike the other holders, these ints are small numbers starting at 1; the largest,
     * styleableM at 11, is a valid position only in styleableAA, the one array with 12 entries,
     * while the arrays below hold 5, 8, 10, 12 and 2.
     */
    public static int styleableC = 1;
    public static int styleableD = 2;
    public static int styleableE = 3;
    public static int styleableF = 4;
    /**
     * Position 5 of styleableG holds 0x7f040103, the same value as attrG.
     */
    public static int styleableG_idx = 5;
    public static int styleableH = 6;
    public static int styleableI = 7;
    public static int styleableJ = 8;
    public static int styleableK = 9;
    public static int styleableL = 10;
    public static int styleableM = 11;
    /**
     * Position 1 of styleableP holds 0x01010533; the AttrIds values in styleableP begin at
     * position 5.
     */
    public static int styleableP_idx = 1;
    public static int styleablec = 1;
    public static int styleabled = 2;
    public static int styleablee = 3;
    public static int styleablef = 4;
    public static int styleablei = 1;
    public static int styleablej = 2;
    public static int styleablek = 3;
    public static int styleablel = 4;
    public static int styleablem = 5;
    public static int styleablen = 6;
    public static int styleableo = 7;
    public static int styleabler = 1;
    public static int styleables = 2;
    public static int styleablet = 3;
    public static int styleableu = 4;
    public static int styleablev = 5;
    public static int styleablew = 6;
    public static int styleablex = 7;
    public static int styleabley = 8;
    public static int styleablez = 9;
    /**
     * These five fields have no initializer, so each is 0.
     */
    public static int styleableB;
    public static int styleableb;
    public static int styleableh;
    public static int styleableO;
    public static int styleableq;

    /**
     * Like every array in this holder, entries ascend, so inserting a value shifts the positions
     * of all larger ones; the fourth entry equals attrA.
     */
    public static int[] styleableA = {0x010101a5, 0x0101031f, 0x01010647, 0x7f040034,
        0x7f040129};
    /**
     * Eight consecutive values; six equal attrC to attrH, while 0x7f040100 and 0x7f040105 match no
     * AttrIds field.
     */
    public static int[] styleableG = {0x7f0400fe, 0x7f0400ff, 0x7f040100, 0x7f040101,
        0x7f040102, 0x7f040103, 0x7f040104, 0x7f040105};
    /**
     * The last five entries equal attrB, attrI, attrJ, attrK and attrL in that order.
     */
    public static int[] styleableP = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
        0x01010570, 0x7f0400fc, 0x7f040106, 0x7f040107, 0x7f040108, 0x7f040279};
    /**
     * Twelve entries, none equal to an AttrIds value.
     */
    public static int[] styleableAA = {0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
        0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511,
        0x01010512, 0x01010513};
    /**
     * Its first entry is also styleableA's first.
     */
    public static int[] styleableN = {0x010101a5, 0x01010514};
  }
}
