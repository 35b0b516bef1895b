/*
 * Holds Android resource identifiers as int constants, with one nested holder class per resource
 * kind, plus styleable arrays and the index fields that pick their entries. Nothing here runs
 * logic. Each field name repeats its own hex value, so fields are found by value. The fields are
 * public static but not final, so they are not compile-time constants and cannot be used as switch
 * case labels.
 */
package res;

/**
 * Resource identifiers.
 */
public final class Resources2
{

	/**
	 * Private so the class is only used through its static members and is never instantiated.
	 */
	private Resources2()
	{
	}

	/**
	 * Boolean resource identifiers; like every field here they can be reassigned at run time, and
	 * readers see the change because the values are not inlined.
	 */
	public static final class Bool
	{
		public static int bool_7f06005d = 0x7f06005d;
		public static int bool_7f06005e = 0x7f06005e;
		public static int bool_7f06006f = 0x7f06006f;
		public static int bool_7f060072 = 0x7f060072;

		private Bool()
		{
		}
	}


	/**
	 * Dimension resource identifiers, listed in ascending order of value.
	 */
	public static final class Dimen
	{
		public static int dimen_7f070054 = 0x7f070054;
		public static int dimen_7f070055 = 0x7f070055;
		public static int dimen_7f070056 = 0x7f070056;
		public static int dimen_7f070057 = 0x7f070057;
		public static int dimen_7f070058 = 0x7f070058;
		public static int dimen_7f070059 = 0x7f070059;
		public static int dimen_7f07005a = 0x7f07005a;
		public static int dimen_7f07006c = 0x7f07006c;
		public static int dimen_7f07006d = 0x7f07006d;
		public static int dimen_7f07006e = 0x7f07006e;
		public static int dimen_7f07006f = 0x7f07006f;
		public static int dimen_7f070070 = 0x7f070070;
		public static int dimen_7f070071 = 0x7f070071;
		public static int dimen_7f070072 = 0x7f070072;
		public static int dimen_7f070073 = 0x7f070073;
		public static int dimen_7f070074 = 0x7f070074;
		public static int dimen_7f070075 = 0x7f070075;
		public static int dimen_7f070076 = 0x7f070076;
		public static int dimen_7f070077 = 0x7f070077;
		public static int dimen_7f070078 = 0x7f070078;
		public static int dimen_7f070079 = 0x7f070079;
		public static int dimen_7f07007a = 0x7f07007a;

		private Dimen()
		{
		}
	}


	/**
	 * Drawable resource identifiers, listed in ascending order of value.
	 */
	public static final class Drawable2
	{
		public static int drawable_7f0800c5 = 0x7f0800c5;
		public static int drawable_7f0800c6 = 0x7f0800c6;
		public static int drawable_7f0800c7 = 0x7f0800c7;
		public static int drawable_7f0800c8 = 0x7f0800c8;
		public static int drawable_7f0800c9 = 0x7f0800c9;
		public static int drawable_7f0800ca = 0x7f0800ca;
		public static int drawable_7f0800cb = 0x7f0800cb;
		public static int drawable_7f0800cc = 0x7f0800cc;
		public static int drawable_7f0800ce = 0x7f0800ce;
		public static int drawable_7f0800cf = 0x7f0800cf;
		public static int drawable_7f0800d0 = 0x7f0800d0;
		public static int drawable_7f0800d1 = 0x7f0800d1;

		private Drawable2()
		{
		}
	}


	/**
	 * View identifiers; the first two entries break the ascending order, so search by value rather
	 * than by position.
	 */
	public static final class Id
	{
		public static int id_7f0901f5 = 0x7f0901f5;
		public static int id_7f0901f6 = 0x7f0901f6;
		public static int id_7f090049 = 0x7f090049;
		public static int id_7f09004b = 0x7f09004b;
		public static int id_7f09004c = 0x7f09004c;
		public static int id_7f090052 = 0x7f090052;
		public static int id_7f090053 = 0x7f090053;
		public static int id_7f090064 = 0x7f090064;
		public static int id_7f090070 = 0x7f090070;
		public static int id_7f090096 = 0x7f090096;
		public static int id_7f0900ef = 0x7f0900ef;
		public static int id_7f090103 = 0x7f090103;
		public static int id_7f090106 = 0x7f090106;
		public static int id_7f090113 = 0x7f090113;
		public static int id_7f090116 = 0x7f090116;
		public static int id_7f09012f = 0x7f09012f;
		public static int id_7f090130 = 0x7f090130;
		public static int id_7f09014d = 0x7f09014d;
		public static int id_7f090150 = 0x7f090150;
		public static int id_7f090151 = 0x7f090151;
		public static int id_7f090152 = 0x7f090152;
		public static int id_7f090185 = 0x7f090185;
		public static int id_7f090186 = 0x7f090186;
		public static int id_7f0901e3 = 0x7f0901e3;
		public static int id_7f0901e4 = 0x7f0901e4;
		public static int id_7f0901e5 = 0x7f0901e5;
		public static int id_7f0901e9 = 0x7f0901e9;
		public static int id_7f0901ea = 0x7f0901ea;

		private Id()
		{
		}
	}


	/**
	 * Inside Resources2 the simple name Integer means this nested class, so java.lang.Integer has
	 * to be written with its full name here.
	 */
	public static final class Integer
	{
		public static int integer_7f0a0005 = 0x7f0a0005;

		private Integer()
		{
		}
	}


	/**
	 * Layout resource identifiers: six consecutive values.
	 */
	public static final class Layout
	{
		public static int layout_7f0c003d = 0x7f0c003d;
		public static int layout_7f0c003e = 0x7f0c003e;
		public static int layout_7f0c003f = 0x7f0c003f;
		public static int layout_7f0c0040 = 0x7f0c0040;
		public static int layout_7f0c0041 = 0x7f0c0041;
		public static int layout_7f0c0042 = 0x7f0c0042;

		private Layout()
		{
		}
	}


	/**
	 * A single mipmap resource identifier.
	 */
	public static final class Mipmap
	{
		public static int mipmap_7f0f0175 = 0x7f0f0175;

		private Mipmap()
		{
		}
	}


	/**
	 * Named StringRes, so String still refers to java.lang.String throughout this file.
	 */
	public static final class StringRes
	{
		public static int string_7f100114 = 0x7f100114;
		public static int string_7f100115 = 0x7f100115;
		public static int string_7f100116 = 0x7f100116;
		public static int string_7f100117 = 0x7f100117;
		public static int string_7f100118 = 0x7f100118;
		public static int string_7f100185 = 0x7f100185;
		public static int string_7f100186 = 0x7f100186;

		private StringRes()
		{
		}
	}


	/**
	 * Attribute arrays and the indices of their entries.
	 */
	public static final class Styleable
	{
		/**
		 * Each attrsNIndexK field holds K, the position of an entry in the N-entry array attrsN.
		 * The Index0 fields have no initializer and take the int default of 0; for example
		 * attrs12Index11 = 11 selects the last of the twelve entries in attrs12.
		 */
		public static int attrs12Index0;
		public static int attrs12Index1 = 1;
		public static int attrs12Index2 = 2;
		public static int attrs12Index3 = 3;
		public static int attrs12Index4 = 4;
		public static int attrs12Index5 = 5;
		public static int attrs12Index6 = 6;
		public static int attrs12Index7 = 7;
		public static int attrs12Index8 = 8;
		public static int attrs12Index9 = 9;
		public static int attrs12Index10 = 10;
		public static int attrs12Index11 = 11;
		/**
		 * attrs2 has two entries, so only indices 0 and 1 exist for it.
		 */
		public static int attrs2Index0;
		public static int attrs2Index1 = 1;
		/**
		 * Indices 0 to 4 into attrs5; attrs5Index3 selects 0x7f040034, the fourth entry.
		 */
		public static int attrs5Index0;
		public static int attrs5Index1 = 1;
		public static int attrs5Index2 = 2;
		public static int attrs5Index3 = 3;
		public static int attrs5Index4 = 4;
		/**
		 * Indices 0 to 7 into attrs8, which holds eight consecutive values from 0x7f0400fe to
		 * 0x7f040105.
		 */
		public static int attrs8Index0;
		public static int attrs8Index1 = 1;
		public static int attrs8Index2 = 2;
		public static int attrs8Index3 = 3;
		public static int attrs8Index4 = 4;
		public static int attrs8Index5 = 5;
		public static int attrs8Index6 = 6;
		public static int attrs8Index7 = 7;
		public static int attrs10Index0;
		public static int attrs10Index1 = 1;
		public static int attrs10Index2 = 2;
		public static int attrs10Index3 = 3;
		public static int attrs10Index4 = 4;
		public static int attrs10Index5 = 5;
		public static int attrs10Index6 = 6;
		public static int attrs10Index7 = 7;
		public static int attrs10Index8 = 8;
		public static int attrs10Index9 = 9;
		/**
		 * The IndexK fields name positions, so inserting or reordering entries shifts what every
		 * later index selects.
		 */
		public static int attrs5[] = {
			0x010101a5,
			0x0101031f,
			0x01010647,
			0x7f040034,
			0x7f040129
		};
		public static int attrs8[] = {
			0x7f0400fe,
			0x7f0400ff,
			0x7f040100,
			0x7f040101,
			0x7f040102,
			0x7f040103,
			0x7f040104,
			0x7f040105
		};
		/**
		 * attrs10Index5 picks 0x7f0400fc, which also appears as Attr2.attr_7f0400fc.
		 */
		public static int attrs10[] = {
			0x01010532,
			0x01010533,
			0x0101053f,
			0x0101056f,
			0x01010570,
			0x7f0400fc,
			0x7f040106,
			0x7f040107,
			0x7f040108,
			0x7f040279
		};
		public static int attrs12[] = {
			0x0101019d,
			0x0101019e,
			0x010101a1,
			0x010101a2,
			0x010101a3,
			0x010101a4,
			0x01010201,
			0x0101020b,
			0x01010510,
			0x01010511,
			0x01010512,
			0x01010513
		};
		/**
		 * Its first value 0x010101a5 is also the first entry of attrs5, so attrs2Index0 and
		 * attrs5Index0 pick the same identifier.
		 */
		public static int attrs2[] = {
			0x010101a5,
			0x01010514
		};

		private Styleable()
		{
		}
	}


	/**
	 * Attribute identifiers as standalone constants; several equal entries of the styleable
	 * arrays, such as attr_7f040279, which matches attrs10 at attrs10Index9.
	 */
	public static final class Attr2
	{
		public static int attr_7f040034 = 0x7f040034;
		public static int attr_7f0400fc = 0x7f0400fc;
		public static int attr_7f0400fe = 0x7f0400fe;
		public static int attr_7f0400ff = 0x7f0400ff;
		public static int attr_7f040101 = 0x7f040101;
		public static int attr_7f040102 = 0x7f040102;
		public static int attr_7f040103 = 0x7f040103;
		public static int attr_7f040104 = 0x7f040104;
		public static int attr_7f040106 = 0x7f040106;
		public static int attr_7f040107 = 0x7f040107;
		public static int attr_7f040108 = 0x7f040108;
		public static int attr_7f040279 = 0x7f040279;

		private Attr2()
		{
		}
	}

}
