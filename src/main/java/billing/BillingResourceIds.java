/*
 * Holds style and animation ids in nested holders that cannot be instantiated; the fields are not
 * final, so any code may reassign them.
 */
package billing;

public final class BillingResourceIds {

  private BillingResourceIds() {}

  public static final class StyleIds {

    private StyleIds() {}

    public static int STYLE_DEFAULT = 0x7f120000;
  }

  public static final class AnimIds {

    private AnimIds() {}

    public static int ANIM_ENTER = 0x7f0e0000;
    public static int ANIM_EXIT = 0x7f0e0001;
  }
}
