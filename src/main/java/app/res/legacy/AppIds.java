/*
 * Groups fixed integer values into nested holder classes that are read by static access, with no
 * methods and no order of calls. The attr, bool, color, dimen, integer, menu, string and styleable
 * groups match app.res.AppIds name for name and value for value. ViewIds and LayoutIds hold extra
 * values, so one letter can name different values in the two classes.
 */
package app.res.legacy;

/**
 * Final, with a private constructor and only static members, so nothing here creates an instance;
 * every nested class follows suit.
 */
public final class AppIds
{
	private AppIds() {}

	//attr ids
	public static final class AttrIds
	{
		/**
		 * These are public static and not final: any code can reassign them at run time, and since
		 * they are not compile-time constants they cannot serve as switch case labels.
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
		public static int a = 2131165268;
		public static int b = 2131165269;
		public static int c = 2131165270;
		public static int d = 2131165271;
		public static int e = 2131165272;
		public static int f = 2131165273;
		public static int g = 2131165274;
		/**
		 * h jumps to 2131165292 after g at 2131165274; on each side of the jump the values step by
		 * one.
		 */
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
		public static int h = 2131230924;
		/**
		 * i is 2131230926, two above h, the one gap in this run.
		 */
		public static int i = 2131230926;
		public static int j = 2131230927;
		public static int k = 2131230928;
		public static int l = 2131230929;

		private DimenIds() {}
	}

	//view ids
	public static final class ViewIds
	{
		/**
		 * a through G take 33 consecutive values, 2131296285 to 2131296317. From H on, the values
		 * equal app.res.AppIds.ViewIds from a on under other letters, with P, d0, e0, f0, g0 and
		 * h0 added between them.
		 */
		public static int a = 2131296285;
		public static int b = 2131296286;
		public static int c = 2131296287;
		public static int d = 2131296288;
		public static int e = 2131296289;
		public static int f = 2131296290;
		public static int g = 2131296291;
		public static int h = 2131296292;
		public static int i = 2131296293;
		public static int j = 2131296294;
		public static int k = 2131296295;
		public static int l = 2131296296;
		public static int m = 2131296297;
		public static int n = 2131296298;
		public static int o = 2131296299;
		public static int p = 2131296300;
		public static int q = 2131296301;
		public static int r = 2131296302;
		public static int s = 2131296303;
		public static int t = 2131296304;
		public static int u = 2131296305;
		public static int v = 2131296306;
		public static int w = 2131296307;
		public static int x = 2131296308;
		public static int y = 2131296309;
		public static int z = 2131296310;
		public static int A = 2131296311;
		public static int B = 2131296312;
		public static int C = 2131296313;
		public static int D = 2131296314;
		public static int E = 2131296315;
		public static int F = 2131296316;
		public static int G = 2131296317;
		/**
		 * H is 2131296329, the value app.res.AppIds.ViewIds.a holds, so the same value is read
		 * under a different name in each class.
		 */
		public static int H = 2131296329;
		public static int I = 2131296331;
		public static int J = 2131296332;
		public static int K = 2131296338;
		public static int L = 2131296339;
		public static int M = 2131296356;
		public static int N = 2131296368;
		public static int O = 2131296406;
		public static int P = 2131296450;
		public static int Q = 2131296495;
		public static int R = 2131296515;
		public static int S = 2131296518;
		public static int T = 2131296531;
		public static int U = 2131296534;
		public static int V = 2131296559;
		public static int W = 2131296560;
		public static int X = 2131296589;
		public static int Y = 2131296592;
		public static int Z = 2131296593;
		/**
		 * With single letters used up, names take a 0 suffix, a0 through o0, making 67 fields in
		 * all.
		 */
		public static int a0 = 2131296594;
		public static int b0 = 2131296645;
		public static int c0 = 2131296646;
		public static int d0 = 2131296728;
		public static int e0 = 2131296729;
		public static int f0 = 2131296730;
		public static int g0 = 2131296731;
		public static int h0 = 2131296736;
		public static int i0 = 2131296739;
		public static int j0 = 2131296740;
		public static int k0 = 2131296741;
		public static int l0 = 2131296745;
		public static int m0 = 2131296746;
		public static int n0 = 2131296757;
		public static int o0 = 2131296758;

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
		/**
		 * a, 2131492898, lies below the rest; b through g equal app.res.AppIds.LayoutIds a through
		 * f, each one letter later.
		 */
		public static int a = 2131492898;
		public static int b = 2131492925;
		public static int c = 2131492926;
		public static int d = 2131492927;
		public static int e = 2131492928;
		public static int f = 2131492929;
		public static int g = 2131492930;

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
		 * B through M hold 0 to 11, one per slot of the twelve-element array A, so A[B] is
		 * 16843165 and A[M] is 16844051.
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
		 * b through f span the five slots of array a; a[e] is a[3], 2130968628, equal to
		 * AttrIds.a.
		 */
		public static int b = 0;
		public static int c = 1;
		public static int d = 2;
		public static int e = 3;
		public static int f = 4;
		/**
		 * h through o span the eight slots of g.
		 */
		public static int h = 0;
		public static int i = 1;
		public static int j = 2;
		public static int k = 3;
		public static int l = 4;
		public static int m = 5;
		public static int n = 6;
		public static int o = 7;
		/**
		 * q through z span the ten slots of p; p[w] is p[6], 2130968838, equal to AttrIds.i.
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
		 * The arrays are public, non-final and mutable, so an element write or a reassignment
		 * reaches every later reader. Each array lists its elements in ascending order, and
		 * 16843173 appears in both a and N.
		 */
		public static int[] a = {16843173, 16843551, 16844359, 2130968628, 2130968873};
		public static int[] g = {2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837};
		/**
		 * The last five elements equal AttrIds b, i, j, k and l.
		 */
		public static int[] p = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968828, 2130968838, 2130968839, 2130968840, 2130969209};
		public static int[] A = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		public static int[] N = {16843173, 16844052};

		private StyleableIds() {}
	}
}
