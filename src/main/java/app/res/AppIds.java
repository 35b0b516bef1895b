/*
 * Groups fixed integer values into nested holder classes that are read by static access, such as
 * AppIds.ColorIds.a; there are no methods and no order of calls. In StyleableIds, each run of int
 * fields counts from 0 up to one less than the length of the int array named just before that run,
 * so those ints line up with array slots.
 */
package app.res;

/**
 * Final, with a private constructor and only static members, so nothing here creates an instance;
 * each nested class repeats the pattern.
 */
public final class AppIds
{
	private AppIds() {}

	//attr ids
	public static final class AttrIds
	{
		/**
		 * These fields are public static but not final, so any code can reassign them, and because
		 * they are not compile-time constants they cannot appear in switch case labels. Values
		 * rise from a to l.
		 */
		public static int a = 2130968628;
		public static int b = 2130968828;
		public static int c = 2130968830;
		public static int d = 2130968831;
		public static int e = 2130968833;
		public static int f = 2130968834;
		public static int g = 2130968835;
		public static int h = 2130968836;
		public static int i = 2130968838;
		public static int j = 2130968839;
		public static int k = 2130968840;
		public static int l = 2130969209;

		private AttrIds() {}
	}

	//bool ids
	public static final class BoolIds
	{
		public static int a = 2131099741;
		public static int b = 2131099742;
		public static int c = 2131099759;
		public static int d = 2131099762;

		private BoolIds() {}
	}

	//color ids
	public static final class ColorIds
	{
		/**
		 * Values step by one from a (2131165268) to g (2131165274), then jump to h (2131165292)
		 * and step by one again through v.
		 */
		public static int a = 2131165268;
		public static int b = 2131165269;
		public static int c = 2131165270;
		public static int d = 2131165271;
		public static int e = 2131165272;
		public static int f = 2131165273;
		public static int g = 2131165274;
		public static int h = 2131165292;
		public static int i = 2131165293;
		public static int j = 2131165294;
		public static int k = 2131165295;
		public static int l = 2131165296;
		public static int m = 2131165297;
		public static int n = 2131165298;
		public static int o = 2131165299;
		public static int p = 2131165300;
		public static int q = 2131165301;
		public static int r = 2131165302;
		public static int s = 2131165303;
		public static int t = 2131165304;
		public static int u = 2131165305;
		public static int v = 2131165306;

		private ColorIds() {}
	}

	//dimen ids
	public static final class DimenIds
	{
		public static int a = 2131230917;
		public static int b = 2131230918;
		public static int c = 2131230919;
		public static int d = 2131230920;
		public static int e = 2131230921;
		public static int f = 2131230922;
		public static int g = 2131230923;
		/**
		 * The sequence skips a value here: h is 2131230924 and i is 2131230926.
		 */
		public static int h = 2131230924;
		public static int i = 2131230926;
		public static int j = 2131230927;
		public static int k = 2131230928;
		public static int l = 2131230929;

		private DimenIds() {}
	}

	//view ids
	public static final class ViewIds
	{
		public static int a = 2131296329;
		public static int b = 2131296331;
		public static int c = 2131296332;
		public static int d = 2131296338;
		public static int e = 2131296339;
		public static int f = 2131296356;
		public static int g = 2131296368;
		public static int h = 2131296406;
		public static int i = 2131296495;
		public static int j = 2131296515;
		public static int k = 2131296518;
		public static int l = 2131296531;
		public static int m = 2131296534;
		public static int n = 2131296559;
		public static int o = 2131296560;
		public static int p = 2131296589;
		public static int q = 2131296592;
		public static int r = 2131296593;
		public static int s = 2131296594;
		public static int t = 2131296645;
		public static int u = 2131296646;
		public static int v = 2131296739;
		public static int w = 2131296740;
		public static int x = 2131296741;
		public static int y = 2131296745;
		public static int z = 2131296746;
		/**
		 * After z the names continue in upper case, A then B, and the values keep ascending.
		 */
		public static int A = 2131296757;
		public static int B = 2131296758;

		private ViewIds() {}
	}

	//integer ids
	public static final class IntegerIds
	{
		public static int a = 2131361797;

		private IntegerIds() {}
	}

	//layout ids
	public static final class LayoutIds
	{
		public static int a = 2131492925;
		public static int b = 2131492926;
		public static int c = 2131492927;
		public static int d = 2131492928;
		public static int e = 2131492929;
		public static int f = 2131492930;

		private LayoutIds() {}
	}

	//menu ids
	public static final class MenuIds
	{
		public static int a = 2131689845;

		private MenuIds() {}
	}

	//string ids
	public static final class StringIds
	{
		public static int a = 2131755284;
		public static int b = 2131755285;
		public static int c = 2131755286;
		public static int d = 2131755287;
		public static int e = 2131755288;
		public static int f = 2131755397;
		public static int g = 2131755398;

		private StringIds() {}
	}

	//styleable ids
	public static final class StyleableIds
	{
		/**
		 * B through M hold 0 to 11, one per slot of the twelve-element array A; A[M] is its last
		 * element, 16844051.
		 */
		public static int B = 0;
		public static int C = 1;
		public static int D = 2;
		public static int E = 3;
		public static int F = 4;
		public static int G = 5;
		public static int H = 6;
		public static int I = 7;
		public static int J = 8;
		public static int K = 9;
		public static int L = 10;
		public static int M = 11;
		public static int O = 0;
		public static int P = 1;
		/**
		 * b through f cover the five slots of array a; for example a[e] is a[3], 2130968628, the
		 * same value as AttrIds.a.
		 */
		public static int b = 0;
		public static int c = 1;
		public static int d = 2;
		public static int e = 3;
		public static int f = 4;
		public static int h = 0;
		public static int i = 1;
		public static int j = 2;
		public static int k = 3;
		public static int l = 4;
		public static int m = 5;
		public static int n = 6;
		public static int o = 7;
		/**
		 * q through z cover the ten slots of p; p[w] is p[6], 2130968838, which equals AttrIds.i.
		 */
		public static int q = 0;
		public static int r = 1;
		public static int s = 2;
		public static int t = 3;
		public static int u = 4;
		public static int v = 5;
		public static int w = 6;
		public static int x = 7;
		public static int y = 8;
		public static int z = 9;
		/**
		 * The arrays are public, non-final and mutable, so a change to an element or a
		 * reassignment is seen by every later reader. Each array lists its elements in ascending
		 * order.
		 */
		public static int[] a = {16843173, 16843551, 16844359, 2130968628, 2130968873};
		/**
		 * Six of these eight values equal AttrIds c through h; 2130968832 and 2130968837 match no
		 * AttrIds field.
		 */
		public static int[] g = {2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837};
		public static int[] p = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968828, 2130968838, 2130968839, 2130968840, 2130969209};
		public static int[] A = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		public static int[] N = {16843173, 16844052};

		private StyleableIds() {}
	}
}
