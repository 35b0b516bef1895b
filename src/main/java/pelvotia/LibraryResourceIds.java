/*
 * Groups library drawable, attribute, view and styleable ids in nested holders with private
 * constructors. Every field is static but not final, so readers fetch the current value at run
 * time and any code can reassign a field or change an array element. The styleable holder mixes
 * small int values with two int arrays that share entries.
 */
package pelvotia;

public final class LibraryResourceIds {

  private LibraryResourceIds() {}

  public static final class LibDrawableIds {

    private LibDrawableIds() {}

    public static int libDrawableA = 0x7f020000;
    public static int libDrawableB = 0x7f020001;
    public static int libDrawableC = 0x7f020002;
    public static int libDrawableD = 0x7f020003;
    public static int libDrawableE = 0x7f020004;
    public static int libDrawableF = 0x7f020005;
  }

  public static final class LibAttrIds {

    private LibAttrIds() {}

    public static int libAttrA = 0x7f010018;
  }

  public static final class LibViewIds {

    private LibViewIds() {}

    public static int libViewA = 0x7f0900f1;
    public static int libViewB = 0x7f0901b9;
    public static int libViewC = 0x7f090217;
  }

  public static final class LibStyleableIds {

    private LibStyleableIds() {}

    public static int libStyleableC = 1;
    public static int libStyleableD = 2;
    public static int libStyleableG = 1;
    /**
     * Declared without an initializer, so both start at 0.
     */
    public static int libStyleableB;
    public static int libStyleableF;

    public static int[] libStyleableA = {0x01010003, 0x010100d0, 0x010100d1};
    /**
     * Its two entries are libStyleableA's first and third; libStyleableD's value 2 is the last
     * valid position in libStyleableA but lies past the end of this two-entry array.
     */
    public static int[] libStyleableE = {0x01010003, 0x010100d1};
  }
}
