/*
 * Supplies fixed int identifiers, grouped by kind into nested holder classes whose public static
 * fields callers read by qualified name, for example ResourceIds.DrawableIds.navSync. No method
 * runs and no code here writes a field after class initialization, so there is no call order to
 * keep. Within a class, take the lettered fields in the order a–z, then A–Z, then a0–z0, A0–Z0 and
 * so on: their values strictly rise along that order. The named fields continue the count from the
 * top of that sequence. The five classes after StyleIds each share a band with an earlier class
 * and carry on its count.
 */
package com.fensalix.bfolders.android;

        /**
         * Holds the int identifiers as static fields in one nested class per kind. Nothing here is
         * computed; every value is a literal. Each class's values sit in a band of its own, 65,536
         * wide and starting at 2130903040 + k × 65,536. For example, ArrayIds uses k = 0, AttrIds
         * k = 1 and StyleIds k = 15. No class here uses k = 7, 8, 11 or 14. Because the bands
         * never overlap, no value in one class equals a value in another. A value added to a class
         * has to stay inside that class's band to keep that true.
         * The named fields after each class's lettered ones were added so, counting on from the
         * largest lettered value; the class comments below describe the lettered fields only. The
         * classes after StyleIds use the band of the class their callers' values belong to.
         * res/values/public.xml pins each named field's resource to the field's value.
         */
        public final class ResourceIds {

    /**
     * The private constructor stops code outside ResourceIds from creating an instance; every
     * member is a static nested class, so an instance would hold nothing. Band arithmetic shows
     * how far the scheme can grow. Band k = 252 starts at 2147418112 and ends at 2147483647, which
     * is Integer.MAX_VALUE, so every k up to 252 keeps all its values positive ints. Band k = 253
     * would run past that limit and wrap negative.
     */
    private ResourceIds() {}

    	/**
    	 * Array identifiers use band k = 0, spanning 2130903040 to 2130968575. This band is filled
    	 * from its first slot with no gaps: array_a sits at offset 0 and toggle_choices at offset
    	 * 20. The 21 fields therefore hold exactly 2130903040 through 2130903060, and the next
    	 * value added belongs at 2130903061.
    	 */
    	public final static class ArrayIds {


    		/**
    		 * As in every nested class here, a private constructor stops code outside ResourceIds
    		 * from instantiating the holder. Fields are reached as ArrayIds.array_a and so on,
    		 * never through an object.
    		 */
    		private ArrayIds() {}
    		/**
    		 * Every field in this document is public static int without final, so none is a
    		 * constant expression in the Java sense. javac does not copy the number into calling
    		 * classes; each read loads the field at run time. No switch case label can name such a
    		 * field, so code that branches on one of these ids has to compare with == tests.
    		 */
    		public static int array_a = 2130903040;
    		public static int array_b = 2130903041;
    		public static int array_c = 2130903042;
    		public static int array_d = 2130903043;
    		public static int array_e = 2130903044;
    		public static int array_f = 2130903045;
    		public static int array_g = 2130903046;
    		public static int array_h = 2130903047;
    		public static int array_i = 2130903048;
    		public static int array_j = 2130903049;
    		public static int array_k = 2130903050;
    		public static int array_l = 2130903051;
    		public static int array_m = 2130903052;
    		/**
    		 * This is the first named array field, one above array_m: 2130903052 + 1 = 2130903053,
    		 * offset 13. dbLocationLabels and dbLocationValues, like syncIntervalLabels and
    		 * syncIntervalValues, hold adjacent values. Nothing in this class links a pair beyond
    		 * that, so any pairing rests with the code that reads them.
    		 */
    		public static int dbLocationLabels = 2130903053;
    		public static int dbLocationValues = 2130903054;
    		public static int syncIntervalLabels = 2130903055;
    		public static int syncIntervalValues = 2130903056;
    		public static int int_choice_names = 2130903057;
    		public static int int_choice_values = 2130903058;
    		public static int zoom_level_names = 2130903059;
    		public static int toggle_choices = 2130903060;
		}
    	/**
    	 * Attribute identifiers use band k = 1, base 2130968576. Unlike ArrayIds, the lettered
    	 * values here are sparse. attr_a through attr_e sit at offsets 37 to 41; then attr_f jumps
    	 * to 159, attr_k to 386 and attr_q to 634. The letters give the order of the values, not
    	 * their offsets, and the slots in between, such as offsets 0 to 36, hold no field of this
    	 * class.
    	 */
    	public final static class AttrIds {


    		private AttrIds() {}
    		/**
    		 * attr_a = 2130968576 + 37, the smallest value in AttrIds. attr_a to attr_e are the
    		 * only consecutive run among the lettered fields: five values ending at 2130968617.
    		 */
    		public static int attr_a = 2130968613;
    		public static int attr_b = 2130968614;
    		public static int attr_c = 2130968615;
    		public static int attr_d = 2130968616;
    		public static int attr_e = 2130968617;
    		public static int attr_f = 2130968735;
    		public static int attr_g = 2130968749;
    		public static int attr_h = 2130968754;
    		public static int attr_i = 2130968787;
    		public static int attr_j = 2130968796;
    		public static int attr_k = 2130968962;
    		public static int attr_l = 2130968996;
    		public static int attr_m = 2130968999;
    		public static int attr_n = 2130969025;
    		public static int attr_o = 2130969076;
    		public static int attr_p = 2130969191;
    		public static int attr_q = 2130969210;
    		/**
    		 * The count continues from attr_q, the largest lettered value: 2130969210 + 1 =
    		 * 2130969211, offset 635. password_hidden_icon takes 2130969212, so the next new
    		 * attribute belongs at 2130969213.
    		 */
    		public static int password_visible_icon = 2130969211;
    		public static int password_hidden_icon = 2130969212;
		}

    	/**
    	 * Boolean identifiers use band k = 2, base 2131034112. The one field sits at offset 3.
    	 * Under the counting rule, a named field added here would take 2131034116.
    	 */
    	public final static class BoolIds {

    		private BoolIds() {}
    		public static int bool_a = 2131034115;
		}

    	/**
    	 * Color identifiers use band k = 3, base 2131099648. Declaration order and value order
    	 * differ here. color_A comes first in the source but holds 2131099775, one above color_z
    	 * at 2131099774, which makes it the largest lettered value and the one the named fields
    	 * count on from. When adding a field, find that maximum by value, not by position in the
    	 * list.
    	 */
    	public final static class ColorIds {

    		private ColorIds() {}
    		public static int color_A = 2131099775;
    		/**
    		 * color_a is the smallest value here, at offset 33 (2131099681 − 2131099648). The
    		 * lettered run has gaps: for example, color_a to color_b jumps 22 and color_y to
    		 * color_z jumps 9.
    		 */
    		public static int color_a = 2131099681;
    		public static int color_b = 2131099703;
    		public static int color_c = 2131099704;
    		public static int color_d = 2131099705;
    		public static int color_e = 2131099706;
    		public static int color_f = 2131099707;
    		public static int color_g = 2131099712;
    		public static int color_h = 2131099717;
    		public static int color_i = 2131099718;
    		public static int color_j = 2131099719;
    		public static int color_k = 2131099720;
    		public static int color_l = 2131099721;
    		public static int color_m = 2131099722;
    		public static int color_n = 2131099723;
    		public static int color_o = 2131099726;
    		public static int color_p = 2131099727;
    		public static int color_q = 2131099728;
    		public static int color_r = 2131099743;
    		public static int color_s = 2131099744;
    		public static int color_t = 2131099745;
    		public static int color_u = 2131099746;
    		public static int color_v = 2131099756;
    		public static int color_w = 2131099757;
    		public static int color_x = 2131099760;
    		public static int color_y = 2131099765;
    		public static int color_z = 2131099774;
    		/**
    		 * priority_high = color_A + 1 = 2131099776, offset 128. highlightBackground follows at
    		 * offset 129, so the next color added belongs at 2131099778.
    		 */
    		public static int priority_high = 2131099776;
    		/**
    		 * DrawableIds declares a field with this same name holding 2131231005, in band 5. The
    		 * two values differ, so code must name the holder class to get the one it wants. A
    		 * file that static-imports both cannot refer to either by the bare name.
    		 */
    		public static int highlightBackground = 2131099777;
		}

    	/**
    	 * Dimension identifiers use band k = 4, base 2131165184. dimen_a sits at offset 81, and
    	 * dimen_l, the largest lettered value, at 135. The two named fields follow at 136 and 137,
    	 * so the next dimension added belongs at 2131165322.
    	 */
    	public final static class DimenIds {

    		private DimenIds() {}
    		public static int dimen_a = 2131165265;
    		public static int dimen_b = 2131165266;
    		public static int dimen_c = 2131165267;
    		public static int dimen_d = 2131165280;
    		public static int dimen_e = 2131165288;
    		public static int dimen_f = 2131165307;
    		public static int dimen_g = 2131165308;
    		public static int dimen_h = 2131165309;
    		public static int dimen_i = 2131165310;
    		public static int dimen_j = 2131165311;
    		public static int dimen_k = 2131165312;
    		public static int dimen_l = 2131165319;
    		public static int sectionIconSize = 2131165320;
    		public static int imageButtonSize = 2131165321;
		}

    	/**
    	 * Drawable identifiers use band k = 5, base 2131230720. The source lists fields grouped by
    	 * letter (drawable_A, A0, A1, then B and so on), but values rise along a different
    	 * sequence: a–z, A–Z, a0–z0, A0–Z0, a1–z1, then A1–F1. drawable_Z = 2131230879 and
    	 * drawable_a0 = 2131230880 are adjacent, as are drawable_Z0 = 2131230951 and drawable_a1 =
    	 * 2131230952. The largest lettered value is therefore drawable_F1 = 2131230987, not
    	 * whichever field is declared last.
    	 */
    	public final static class DrawableIds {

    		private DrawableIds() {}
    		/**
    		 * drawable_A = 2131230833, offset 113, one above drawable_z at 2131230832: the
    		 * uppercase run picks up where the lowercase run ends.
    		 */
    		public static int drawable_A = 2131230833;
    		public static int drawable_A0 = 2131230913;
    		public static int drawable_A1 = 2131230982;
    		public static int drawable_B = 2131230834;
    		public static int drawable_B0 = 2131230914;
    		public static int drawable_B1 = 2131230983;
    		public static int drawable_C = 2131230835;
    		public static int drawable_C0 = 2131230915;
    		public static int drawable_C1 = 2131230984;
    		public static int drawable_D = 2131230836;
    		public static int drawable_D0 = 2131230916;
    		public static int drawable_D1 = 2131230985;
    		public static int drawable_E = 2131230837;
    		/**
    		 * drawable_E0 = 2131230930 sits 14 above drawable_D0 = 2131230916, so the 13 values
    		 * 2131230917 to 2131230929 hold no field. drawable_r0 (2131230904) likewise skips
    		 * seven values after drawable_q0 (2131230896).
    		 */
    		public static int drawable_E0 = 2131230930;
    		public static int drawable_E1 = 2131230986;
    		public static int drawable_F = 2131230838;
    		public static int drawable_F0 = 2131230931;
    		public static int drawable_F1 = 2131230987;
    		public static int drawable_G = 2131230839;
    		public static int drawable_G0 = 2131230932;
    		public static int drawable_H = 2131230840;
    		public static int drawable_H0 = 2131230933;
    		public static int drawable_I = 2131230841;
    		public static int drawable_I0 = 2131230934;
    		public static int drawable_J = 2131230842;
    		public static int drawable_J0 = 2131230935;
    		public static int drawable_K = 2131230843;
    		public static int drawable_K0 = 2131230936;
    		public static int drawable_L = 2131230844;
    		public static int drawable_L0 = 2131230937;
    		/**
    		 * drawable_M jumps to 2131230864, 20 above drawable_L at 2131230844. The 19 values in
    		 * between hold no field of this class.
    		 */
    		public static int drawable_M = 2131230864;
    		public static int drawable_M0 = 2131230938;
    		public static int drawable_N = 2131230865;
    		public static int drawable_N0 = 2131230939;
    		public static int drawable_O = 2131230866;
    		public static int drawable_O0 = 2131230940;
    		public static int drawable_P = 2131230867;
    		public static int drawable_P0 = 2131230941;
    		public static int drawable_Q = 2131230868;
    		public static int drawable_Q0 = 2131230942;
    		public static int drawable_R = 2131230869;
    		public static int drawable_R0 = 2131230943;
    		public static int drawable_S = 2131230870;
    		public static int drawable_S0 = 2131230944;
    		public static int drawable_T = 2131230871;
    		public static int drawable_T0 = 2131230945;
    		public static int drawable_U = 2131230872;
    		public static int drawable_U0 = 2131230946;
    		public static int drawable_V = 2131230873;
    		public static int drawable_V0 = 2131230947;
    		public static int drawable_W = 2131230874;
    		public static int drawable_W0 = 2131230948;
    		public static int drawable_X = 2131230877;
    		public static int drawable_X0 = 2131230949;
    		public static int drawable_Y = 2131230878;
    		public static int drawable_Y0 = 2131230950;
    		public static int drawable_Z = 2131230879;
    		public static int drawable_Z0 = 2131230951;
    		/**
    		 * drawable_a = 2131230720 + 79, the smallest value in DrawableIds, so offsets 0 to 78
    		 * hold no field here. After drawable_c at 2131230801, drawable_d skips ahead to
    		 * 2131230810.
    		 */
    		public static int drawable_a = 2131230799;
    		public static int drawable_a0 = 2131230880;
    		public static int drawable_a1 = 2131230952;
    		public static int drawable_b = 2131230800;
    		public static int drawable_b0 = 2131230881;
    		public static int drawable_b1 = 2131230953;
    		public static int drawable_c = 2131230801;
    		public static int drawable_c0 = 2131230882;
    		public static int drawable_c1 = 2131230954;
    		public static int drawable_d = 2131230810;
    		public static int drawable_d0 = 2131230883;
    		public static int drawable_d1 = 2131230955;
    		public static int drawable_e = 2131230811;
    		public static int drawable_e0 = 2131230884;
    		public static int drawable_e1 = 2131230956;
    		public static int drawable_f = 2131230812;
    		public static int drawable_f0 = 2131230885;
    		public static int drawable_f1 = 2131230957;
    		public static int drawable_g = 2131230813;
    		public static int drawable_g0 = 2131230886;
    		public static int drawable_g1 = 2131230958;
    		public static int drawable_h = 2131230814;
    		public static int drawable_h0 = 2131230887;
    		public static int drawable_h1 = 2131230959;
    		public static int drawable_i = 2131230815;
    		public static int drawable_i0 = 2131230888;
    		public static int drawable_i1 = 2131230960;
    		public static int drawable_j = 2131230816;
    		public static int drawable_j0 = 2131230889;
    		public static int drawable_j1 = 2131230961;
    		public static int drawable_k = 2131230817;
    		public static int drawable_k0 = 2131230890;
    		public static int drawable_k1 = 2131230962;
    		public static int drawable_l = 2131230818;
    		public static int drawable_l0 = 2131230891;
    		public static int drawable_l1 = 2131230963;
    		public static int drawable_m = 2131230819;
    		public static int drawable_m0 = 2131230892;
    		public static int drawable_m1 = 2131230964;
    		public static int drawable_n = 2131230820;
    		public static int drawable_n0 = 2131230893;
    		public static int drawable_n1 = 2131230965;
    		public static int drawable_o = 2131230821;
    		public static int drawable_o0 = 2131230894;
    		public static int drawable_o1 = 2131230966;
    		public static int drawable_p = 2131230822;
    		public static int drawable_p0 = 2131230895;
    		public static int drawable_p1 = 2131230967;
    		public static int drawable_q = 2131230823;
    		public static int drawable_q0 = 2131230896;
    		public static int drawable_q1 = 2131230968;
    		public static int drawable_r = 2131230824;
    		public static int drawable_r0 = 2131230904;
    		public static int drawable_r1 = 2131230969;
    		public static int drawable_s = 2131230825;
    		public static int drawable_s0 = 2131230905;
    		public static int drawable_s1 = 2131230970;
    		public static int drawable_t = 2131230826;
    		public static int drawable_t0 = 2131230906;
    		public static int drawable_t1 = 2131230971;
    		public static int drawable_u = 2131230827;
    		public static int drawable_u0 = 2131230907;
    		public static int drawable_u1 = 2131230972;
    		public static int drawable_v = 2131230828;
    		public static int drawable_v0 = 2131230908;
    		/**
    		 * drawable_v1 = 2131230974 skips 2131230973, and drawable_z1 = 2131230979 skips
    		 * 2131230978. Neither skipped value belongs to any field in this document.
    		 */
    		public static int drawable_v1 = 2131230974;
    		public static int drawable_w = 2131230829;
    		public static int drawable_w0 = 2131230909;
    		public static int drawable_w1 = 2131230975;
    		public static int drawable_x = 2131230830;
    		public static int drawable_x0 = 2131230910;
    		public static int drawable_x1 = 2131230976;
    		public static int drawable_y = 2131230831;
    		public static int drawable_y0 = 2131230911;
    		public static int drawable_y1 = 2131230977;
    		public static int drawable_z = 2131230832;
    		public static int drawable_z0 = 2131230912;
    		public static int drawable_z1 = 2131230979;
    		/**
    		 * The count continues from drawable_F1: 2131230987 + 1 = 2131230988, offset 268.
    		 * navSync through navLove reuse the five names of fields in StringIds, but those hold
    		 * 2131755318 to 2131755322 in band 13, so the bare name alone does not pick out one
    		 * value.
    		 */
    		public static int navSync = 2131230988;
    		public static int navLock = 2131230989;
    		public static int navSettings = 2131230990;
    		public static int navHelp = 2131230991;
    		public static int navLove = 2131230992;
    		public static int peer_incompatible = 2131230993;
    		public static int peer_android = 2131230994;
    		public static int peer_device = 2131230995;
    		public static int peer_undiscovered = 2131230996;
    		public static int sync_completed = 2131230997;
    		public static int sync_failed = 2131230998;
    		public static int fingerprint = 2131230999;
    		public static int imageButtonBackground = 2131231000;
    		public static int addressIcon = 2131231001;
    		public static int showValueIcon = 2131231002;
    		public static int phoneIcon = 2131231003;
    		public static int smsIcon = 2131231004;
    		public static int highlightBackground = 2131231005;
    		public static int GENERATE_ICON = 2131231006;
    		public static int ICON_PICKER = 2131231007;
    		/**
    		 * kindIcon1 to kindIcon30 are one apart, so kindIconN = 2131231007 + N. For example,
    		 * kindIcon12 = 2131231019 and kindIcon30 = 2131231037. Inserting a field between them
    		 * would break that formula.
    		 */
    		public static int kindIcon1 = 2131231008;
    		public static int kindIcon2 = 2131231009;
    		public static int kindIcon3 = 2131231010;
    		public static int kindIcon4 = 2131231011;
    		public static int kindIcon5 = 2131231012;
    		public static int kindIcon6 = 2131231013;
    		public static int kindIcon7 = 2131231014;
    		public static int kindIcon8 = 2131231015;
    		public static int kindIcon9 = 2131231016;
    		public static int kindIcon10 = 2131231017;
    		public static int kindIcon11 = 2131231018;
    		public static int kindIcon12 = 2131231019;
    		public static int kindIcon13 = 2131231020;
    		public static int kindIcon14 = 2131231021;
    		public static int kindIcon15 = 2131231022;
    		public static int kindIcon16 = 2131231023;
    		public static int kindIcon17 = 2131231024;
    		public static int kindIcon18 = 2131231025;
    		public static int kindIcon19 = 2131231026;
    		public static int kindIcon20 = 2131231027;
    		public static int kindIcon21 = 2131231028;
    		public static int kindIcon22 = 2131231029;
    		public static int kindIcon23 = 2131231030;
    		public static int kindIcon24 = 2131231031;
    		public static int kindIcon25 = 2131231032;
    		public static int kindIcon26 = 2131231033;
    		public static int kindIcon27 = 2131231034;
    		public static int kindIcon28 = 2131231035;
    		public static int kindIcon29 = 2131231036;
    		public static int kindIcon30 = 2131231037;
    		/**
    		 * The thirty form_ fields run from 2131231038 to 2131231067 with none skipped,
    		 * directly after kindIcon30.
    		 */
    		public static int form_sfe = 2131231038;
    		public static int form_vlt = 2131231039;
    		public static int form_fak = 2131231040;
    		public static int form_plc = 2131231041;
    		public static int form_shd = 2131231042;
    		public static int form_umb = 2131231043;
    		public static int form_lck = 2131231044;
    		public static int form_kys = 2131231045;
    		public static int form_dor = 2131231046;
    		public static int form_smc = 2131231047;
    		public static int form_idc = 2131231048;
    		public static int form_dcp = 2131231049;
    		public static int form_ltp = 2131231050;
    		public static int form_enp = 2131231051;
    		public static int form_swp = 2131231052;
    		public static int form_wfr = 2131231053;
    		public static int form_dbs = 2131231054;
    		public static int form_icn = 2131231055;
    		public static int form_dls = 2131231056;
    		public static int form_eur = 2131231057;
    		public static int form_gld = 2131231058;
    		public static int form_prc = 2131231059;
    		public static int form_pds = 2131231060;
    		public static int form_wlt = 2131231061;
    		public static int form_yen = 2131231062;
    		public static int form_cdg = 2131231063;
    		public static int form_smp = 2131231064;
    		public static int form_mph = 2131231065;
    		public static int form_arp = 2131231066;
    		public static int form_car = 2131231067;
    		public static int ratePromptIcon = 2131231068;
    		/**
    		 * unlockedNotificationIcon = 2131231069, offset 349, is the largest value in
    		 * DrawableIds. The drawable class at the end takes 2131231070 and 2131231071 from this
    		 * band.
    		 */
    		public static int unlockedNotificationIcon = 2131231069;
		}

    	/**
    	 * View identifiers use band k = 6, base 2131296256. The lettered fields follow the same
    	 * rising sequence as in DrawableIds, with suffixes up to 3: a–z, A–Z, a0–z0, A0–Z0, a1–z1,
    	 * A1–Z1, a2–z2, A2–Z2, then a3–e3. id_Z = 2131296425 and id_a0 = 2131296426 are adjacent.
    	 * The largest lettered value is id_e3 = 2131296803, even though id_z2, at 2131296717, is
    	 * the last lettered field declared.
    	 */
    	public final static class IdIds {

    		private IdIds() {}
    		public static int id_A = 2131296377;
    		public static int id_A0 = 2131296484;
    		public static int id_A1 = 2131296597;
    		public static int id_A2 = 2131296718;
    		public static int id_B = 2131296378;
    		public static int id_B0 = 2131296487;
    		public static int id_B1 = 2131296599;
    		public static int id_B2 = 2131296722;
    		public static int id_C = 2131296379;
    		public static int id_C0 = 2131296488;
    		public static int id_C1 = 2131296602;
    		public static int id_C2 = 2131296723;
    		public static int id_D = 2131296380;
    		public static int id_D0 = 2131296492;
    		public static int id_D1 = 2131296608;
    		public static int id_D2 = 2131296725;
    		public static int id_E = 2131296381;
    		public static int id_E0 = 2131296494;
    		public static int id_E1 = 2131296609;
    		public static int id_E2 = 2131296726;
    		public static int id_F = 2131296382;
    		public static int id_F0 = 2131296496;
    		public static int id_F1 = 2131296610;
    		/**
    		 * id_F2 = 2131296743 jumps 17 above id_E2 = 2131296726, the widest step in the A2–Z2
    		 * run.
    		 */
    		public static int id_F2 = 2131296743;
    		public static int id_G = 2131296383;
    		public static int id_G0 = 2131296499;
    		public static int id_G1 = 2131296611;
    		public static int id_G2 = 2131296744;
    		public static int id_H = 2131296384;
    		public static int id_H0 = 2131296500;
    		public static int id_H1 = 2131296612;
    		public static int id_H2 = 2131296747;
    		public static int id_I = 2131296385;
    		public static int id_I0 = 2131296504;
    		public static int id_I1 = 2131296613;
    		public static int id_I2 = 2131296750;
    		public static int id_J = 2131296387;
    		public static int id_J0 = 2131296508;
    		public static int id_J1 = 2131296616;
    		public static int id_J2 = 2131296751;
    		public static int id_K = 2131296390;
    		public static int id_K0 = 2131296514;
    		public static int id_K1 = 2131296617;
    		public static int id_K2 = 2131296752;
    		public static int id_L = 2131296391;
    		public static int id_L0 = 2131296516;
    		public static int id_L1 = 2131296619;
    		public static int id_L2 = 2131296753;
    		public static int id_M = 2131296399;
    		public static int id_M0 = 2131296520;
    		public static int id_M1 = 2131296622;
    		public static int id_M2 = 2131296754;
    		public static int id_N = 2131296400;
    		public static int id_N0 = 2131296521;
    		public static int id_N1 = 2131296623;
    		public static int id_N2 = 2131296755;
    		public static int id_O = 2131296401;
    		public static int id_O0 = 2131296526;
    		public static int id_O1 = 2131296624;
    		public static int id_O2 = 2131296756;
    		public static int id_P = 2131296402;
    		public static int id_P0 = 2131296527;
    		public static int id_P1 = 2131296625;
    		public static int id_P2 = 2131296759;
    		public static int id_Q = 2131296403;
    		public static int id_Q0 = 2131296529;
    		public static int id_Q1 = 2131296626;
    		public static int id_Q2 = 2131296761;
    		public static int id_R = 2131296412;
    		public static int id_R0 = 2131296532;
    		public static int id_R1 = 2131296629;
    		public static int id_R2 = 2131296762;
    		public static int id_S = 2131296416;
    		public static int id_S0 = 2131296535;
    		public static int id_S1 = 2131296634;
    		public static int id_S2 = 2131296770;
    		public static int id_T = 2131296418;
    		public static int id_T0 = 2131296536;
    		public static int id_T1 = 2131296635;
    		public static int id_T2 = 2131296772;
    		public static int id_U = 2131296419;
    		public static int id_U0 = 2131296537;
    		public static int id_U1 = 2131296636;
    		public static int id_U2 = 2131296774;
    		public static int id_V = 2131296420;
    		public static int id_V0 = 2131296538;
    		public static int id_V1 = 2131296637;
    		public static int id_V2 = 2131296776;
    		public static int id_W = 2131296422;
    		public static int id_W0 = 2131296539;
    		public static int id_W1 = 2131296638;
    		public static int id_W2 = 2131296777;
    		public static int id_X = 2131296423;
    		public static int id_X0 = 2131296540;
    		public static int id_X1 = 2131296640;
    		public static int id_X2 = 2131296778;
    		public static int id_Y = 2131296424;
    		public static int id_Y0 = 2131296541;
    		public static int id_Y1 = 2131296641;
    		public static int id_Y2 = 2131296779;
    		public static int id_Z = 2131296425;
    		public static int id_Z0 = 2131296542;
    		public static int id_Z1 = 2131296642;
    		public static int id_Z2 = 2131296781;
    		/**
    		 * id_a = 2131296256 + 2, the smallest value here. The lowercase base run is uneven:
    		 * id_r = 2131296284 jumps 36 to id_s = 2131296320, and id_s jumps 22 more to id_t.
    		 */
    		public static int id_a = 2131296258;
    		public static int id_a0 = 2131296426;
    		public static int id_a1 = 2131296543;
    		public static int id_a2 = 2131296647;
    		/**
    		 * id_a3 = 2131296783 leaves 2131296782 unused after id_Z2 = 2131296781. id_e3, four
    		 * steps further along the sequence, is the top of the lettered values.
    		 */
    		public static int id_a3 = 2131296783;
    		public static int id_b = 2131296260;
    		public static int id_b0 = 2131296427;
    		public static int id_b1 = 2131296544;
    		public static int id_b2 = 2131296648;
    		public static int id_b3 = 2131296792;
    		public static int id_c = 2131296261;
    		public static int id_c0 = 2131296428;
    		public static int id_c1 = 2131296546;
    		public static int id_c2 = 2131296649;
    		public static int id_c3 = 2131296793;
    		public static int id_d = 2131296262;
    		public static int id_d0 = 2131296429;
    		public static int id_d1 = 2131296549;
    		public static int id_d2 = 2131296651;
    		public static int id_d3 = 2131296802;
    		public static int id_e = 2131296263;
    		public static int id_e0 = 2131296430;
    		public static int id_e1 = 2131296551;
    		public static int id_e2 = 2131296656;
    		public static int id_e3 = 2131296803;
    		public static int id_f = 2131296264;
    		public static int id_f0 = 2131296434;
    		public static int id_f1 = 2131296552;
    		public static int id_f2 = 2131296657;
    		public static int id_g = 2131296265;
    		public static int id_g0 = 2131296436;
    		public static int id_g1 = 2131296554;
    		public static int id_g2 = 2131296658;
    		public static int id_h = 2131296268;
    		public static int id_h0 = 2131296437;
    		public static int id_h1 = 2131296556;
    		public static int id_h2 = 2131296659;
    		public static int id_i = 2131296274;
    		public static int id_i0 = 2131296441;
    		public static int id_i1 = 2131296557;
    		public static int id_i2 = 2131296660;
    		public static int id_j = 2131296275;
    		public static int id_j0 = 2131296443;
    		public static int id_j1 = 2131296562;
    		public static int id_j2 = 2131296661;
    		public static int id_k = 2131296276;
    		public static int id_k0 = 2131296444;
    		public static int id_k1 = 2131296565;
    		public static int id_k2 = 2131296662;
    		public static int id_l = 2131296277;
    		public static int id_l0 = 2131296445;
    		public static int id_l1 = 2131296566;
    		public static int id_l2 = 2131296670;
    		public static int id_m = 2131296278;
    		public static int id_m0 = 2131296446;
    		public static int id_m1 = 2131296567;
    		public static int id_m2 = 2131296673;
    		public static int id_n = 2131296279;
    		public static int id_n0 = 2131296449;
    		public static int id_n1 = 2131296571;
    		public static int id_n2 = 2131296676;
    		public static int id_o = 2131296280;
    		public static int id_o0 = 2131296457;
    		public static int id_o1 = 2131296573;
    		public static int id_o2 = 2131296678;
    		public static int id_p = 2131296281;
    		public static int id_p0 = 2131296458;
    		public static int id_p1 = 2131296574;
    		public static int id_p2 = 2131296679;
    		public static int id_q = 2131296283;
    		public static int id_q0 = 2131296459;
    		public static int id_q1 = 2131296576;
    		public static int id_q2 = 2131296680;
    		public static int id_r = 2131296284;
    		public static int id_r0 = 2131296460;
    		public static int id_r1 = 2131296578;
    		public static int id_r2 = 2131296681;
    		public static int id_s = 2131296320;
    		public static int id_s0 = 2131296469;
    		public static int id_s1 = 2131296579;
    		public static int id_s2 = 2131296682;
    		public static int id_t = 2131296342;
    		public static int id_t0 = 2131296470;
    		public static int id_t1 = 2131296583;
    		public static int id_t2 = 2131296683;
    		public static int id_u = 2131296354;
    		public static int id_u0 = 2131296475;
    		public static int id_u1 = 2131296584;
    		public static int id_u2 = 2131296691;
    		public static int id_v = 2131296361;
    		public static int id_v0 = 2131296476;
    		public static int id_v1 = 2131296585;
    		public static int id_v2 = 2131296693;
    		public static int id_w = 2131296362;
    		public static int id_w0 = 2131296479;
    		public static int id_w1 = 2131296587;
    		public static int id_w2 = 2131296696;
    		public static int id_x = 2131296374;
    		public static int id_x0 = 2131296480;
    		public static int id_x1 = 2131296590;
    		public static int id_x2 = 2131296714;
    		public static int id_y = 2131296375;
    		public static int id_y0 = 2131296481;
    		public static int id_y1 = 2131296595;
    		public static int id_y2 = 2131296715;
    		public static int id_z = 2131296376;
    		public static int id_z0 = 2131296483;
    		public static int id_z1 = 2131296596;
    		public static int id_z2 = 2131296717;
    		/**
    		 * The count continues from id_e3: 2131296803 + 1 = 2131296804, offset 548. The named
    		 * fields then run one apart to share_target_icon at 2131296884: 81 fields with no
    		 * gaps.
    		 */
    		public static int date_button = 2131296804;
    		public static int time_button = 2131296805;
    		public static int rowIcon = 2131296806;
    		public static int NAV_SPINNER = 2131296807;
    		public static int NAV_LIST = 2131296808;
    		public static int STORE_BUTTON = 2131296809;
    		public static int VERSION_TEXT = 2131296810;
    		public static int EULA_LINK = 2131296811;
    		public static int THIRD_PARTY_LINK = 2131296812;
    		public static int PRIVACY_LINK = 2131296813;
    		public static int SUPPORT_LINK = 2131296814;
    		public static int HELP_ROOT = 2131296815;
    		public static int IMPORT_ROOT = 2131296816;
    		public static int item_icon = 2131296817;
    		public static int select_all = 2131296818;
    		public static int PEER_DETAILS_ROOT = 2131296819;
    		public static int SAVE_BUTTON = 2131296820;
    		public static int CANCEL_BUTTON = 2131296821;
    		public static int NAME_FIELD = 2131296822;
    		public static int HOST_FIELD = 2131296823;
    		public static int PORT_FIELD = 2131296824;
    		public static int peer_name = 2131296825;
    		public static int peer_details = 2131296826;
    		public static int peer_status = 2131296827;
    		public static int peer_progress = 2131296828;
    		public static int peer_icon = 2131296829;
    		public static int peer_status_icon = 2131296830;
    		public static int modificationDate = 2131296831;
    		public static int creationDate = 2131296832;
    		public static int itemTitle = 2131296833;
    		public static int itemIcon = 2131296834;
    		public static int web_browser_root = 2131296835;
    		public static int web_view = 2131296836;
    		public static int description = 2131296837;
    		public static int message = 2131296838;
    		public static int copyButton = 2131296839;
    		public static int launchButton = 2131296840;
    		public static int cancelButton = 2131296841;
    		public static int messageText = 2131296842;
    		public static int passwordField = 2131296843;
    		public static int confirmField = 2131296844;
    		public static int passwordNumpadButton = 2131296845;
    		public static int confirmNumpadButton = 2131296846;
    		public static int okButton = 2131296847;
    		public static int spinner = 2131296848;
    		public static int spinnerPanel = 2131296849;
    		public static int container = 2131296850;
    		public static int urlField = 2131296851;
    		public static int lengthBar = 2131296852;
    		public static int lengthLabel = 2131296853;
    		public static int passwordPreview = 2131296854;
    		public static int digitsCheck = 2131296855;
    		public static int upperCheck = 2131296856;
    		public static int lowerCheck = 2131296857;
    		public static int symbolsCheck = 2131296858;
    		public static int regenerateButton = 2131296859;
    		public static int categorySpinner = 2131296860;
    		public static int searchButton = 2131296861;
    		public static int queryField = 2131296862;
    		public static int password = 2131296863;
    		public static int database_spinner = 2131296864;
    		public static int numpad_container = 2131296865;
    		public static int keyboard_mode_button = 2131296866;
    		public static int numpad = 2131296867;
    		public static int unlock_button = 2131296868;
    		public static int numpad_mode_button = 2131296869;
    		public static int password_visibility = 2131296870;
    		public static int fingerprint_icon = 2131296871;
    		public static int icon_grid = 2131296872;
    		public static int default_icon = 2131296873;
    		public static int normalRadio = 2131296874;
    		public static int emphasizedRadio = 2131296875;
    		public static int strongRadio = 2131296876;
    		public static int typeContainer = 2131296877;
    		public static int typeSpinner = 2131296878;
    		public static int emphasisGroup = 2131296879;
    		public static int choice_list = 2131296880;
    		public static int status_text = 2131296881;
    		public static int enable_switch = 2131296882;
    		public static int settings_container = 2131296883;
    		/**
    		 * share_target_icon, at offset 628, is the largest value in IdIds. idIds below
    		 * continues at 2131296885.
    		 */
    		public static int share_target_icon = 2131296884;
		}

    	/**
    	 * Menu identifiers use band k = 9, base 2131492864. Lettered values rise a–z, then A–Y,
    	 * with the uppercase run ending at menu_Y: menu_a is at offset 28, menu_z at 57, menu_A at
    	 * 58, and menu_Y at 2131492972, offset 108, the largest. The named fields from
    	 * navSeparator to activity_settings fill 2131492973 to 2131492995. Two more classes,
    	 * menuIds and LayoutIds, take the next values in this same band.
    	 */
    	public final static class MenuIds {

    		private MenuIds() {}
    		public static int menu_A = 2131492922;
    		public static int menu_B = 2131492923;
    		public static int menu_C = 2131492924;
    		public static int menu_D = 2131492931;
    		public static int menu_E = 2131492932;
    		public static int menu_F = 2131492933;
    		public static int menu_G = 2131492934;
    		public static int menu_H = 2131492935;
    		/**
    		 * menu_I = 2131492952 sits 17 above menu_H, so 2131492936 to 2131492951 hold no field
    		 * of this class.
    		 */
    		public static int menu_I = 2131492952;
    		public static int menu_J = 2131492953;
    		public static int menu_K = 2131492954;
    		public static int menu_L = 2131492955;
    		public static int menu_M = 2131492956;
    		public static int menu_N = 2131492957;
    		public static int menu_O = 2131492961;
    		public static int menu_P = 2131492962;
    		public static int menu_Q = 2131492963;
    		public static int menu_R = 2131492964;
    		public static int menu_S = 2131492966;
    		public static int menu_T = 2131492967;
    		public static int menu_U = 2131492968;
    		public static int menu_V = 2131492969;
    		public static int menu_W = 2131492970;
    		public static int menu_X = 2131492971;
    		public static int menu_Y = 2131492972;
    		/**
    		 * menu_a is the smallest value in MenuIds. Within the lowercase run, menu_g skips
    		 * 2131492898 and menu_p skips 2131492909 and 2131492910.
    		 */
    		public static int menu_a = 2131492892;
    		public static int menu_b = 2131492893;
    		public static int menu_c = 2131492894;
    		public static int menu_d = 2131492895;
    		public static int menu_e = 2131492896;
    		public static int menu_f = 2131492897;
    		public static int menu_g = 2131492899;
    		public static int menu_h = 2131492900;
    		public static int menu_i = 2131492901;
    		public static int menu_j = 2131492902;
    		public static int menu_k = 2131492903;
    		public static int menu_l = 2131492905;
    		public static int menu_m = 2131492906;
    		public static int menu_n = 2131492907;
    		public static int menu_o = 2131492908;
    		public static int menu_p = 2131492911;
    		public static int menu_q = 2131492912;
    		public static int menu_r = 2131492913;
    		public static int menu_s = 2131492914;
    		public static int menu_t = 2131492915;
    		public static int menu_u = 2131492916;
    		public static int menu_v = 2131492917;
    		public static int menu_w = 2131492918;
    		public static int menu_x = 2131492919;
    		public static int menu_y = 2131492920;
    		public static int menu_z = 2131492921;
    		/**
    		 * The count continues from menu_Y: 2131492972 + 1 = 2131492973, offset 109.
    		 */
    		public static int navSeparator = 2131492973;
    		public static int NAV_ITEM = 2131492974;
    		public static int DRAWER = 2131492975;
    		public static int HELP = 2131492976;
    		public static int IMPORT = 2131492977;
    		public static int PEER_DETAILS = 2131492978;
    		public static int web_browser = 2131492979;
    		public static int billing_dialog = 2131492980;
    		public static int actionDialog = 2131492981;
    		public static int newDatabaseDialog = 2131492982;
    		public static int openUrlDialog = 2131492983;
    		public static int passwordGeneratorDialog = 2131492984;
    		public static int spinnerItem = 2131492985;
    		public static int searchDialog = 2131492986;
    		public static int unlock_numpad = 2131492987;
    		public static int unlock_keyboard = 2131492988;
    		public static int unlock_dialog = 2131492989;
    		public static int sectionSeparator = 2131492990;
    		public static int icon_picker = 2131492991;
    		public static int propertyDialog = 2131492992;
    		public static int dialog_choice_list = 2131492993;
    		public static int dialog_fingerprint = 2131492994;
    		/**
    		 * activity_settings, at offset 131, is the last value in MenuIds.
    		 * menuIds.centered_text follows at 2131492996.
    		 */
    		public static int activity_settings = 2131492995;
		}

    	/**
    	 * Mipmap identifiers use band k = 10, base 2131558400. The three fields fill offsets 0 to
    	 * 2 with no gap and no named fields follow, so a new one would take 2131558403.
    	 */
    	public final static class MipmapIds {

    		private MipmapIds() {}
    		public static int mipmap_a = 2131558400;
    		public static int mipmap_b = 2131558401;
    		public static int mipmap_c = 2131558402;
		}

    	/**
    	 * Raw identifiers use band k = 12, base 2131689472. Lettered values rise along a–z and
    	 * A–Z, then through each suffix from 0 to 5 in turn as a–z and A–Z; with suffix 5, the
    	 * uppercase half ends at J5. Adjacent joins show the sequence: raw_z = 2131689497 and
    	 * raw_A = 2131689498, or raw_Z4 = 2131689838 and raw_a5 = 2131689839. The largest lettered
    	 * value is raw_J5 = 2131689878, offset 406, and the named fields count on from it.
    	 */
    	public final static class RawIds {

    		private RawIds() {}
    		/**
    		 * raw_A = 2131689498 continues straight from raw_z = 2131689497. The first 52 lettered
    		 * values, raw_a to raw_Z, fill offsets 0 to 51 without a gap.
    		 */
    		public static int raw_A = 2131689498;
    		public static int raw_A0 = 2131689550;
    		public static int raw_A1 = 2131689630;
    		public static int raw_A2 = 2131689707;
    		public static int raw_A3 = 2131689760;
    		public static int raw_A4 = 2131689812;
    		public static int raw_A5 = 2131689869;
    		public static int raw_B = 2131689499;
    		public static int raw_B0 = 2131689551;
    		public static int raw_B1 = 2131689631;
    		public static int raw_B2 = 2131689708;
    		public static int raw_B3 = 2131689761;
    		public static int raw_B4 = 2131689813;
    		public static int raw_B5 = 2131689870;
    		public static int raw_C = 2131689500;
    		public static int raw_C0 = 2131689552;
    		public static int raw_C1 = 2131689632;
    		public static int raw_C2 = 2131689709;
    		public static int raw_C3 = 2131689762;
    		public static int raw_C4 = 2131689814;
    		public static int raw_C5 = 2131689871;
    		public static int raw_D = 2131689501;
    		public static int raw_D0 = 2131689553;
    		public static int raw_D1 = 2131689633;
    		public static int raw_D2 = 2131689710;
    		public static int raw_D3 = 2131689763;
    		public static int raw_D4 = 2131689815;
    		public static int raw_D5 = 2131689872;
    		public static int raw_E = 2131689502;
    		public static int raw_E0 = 2131689554;
    		public static int raw_E1 = 2131689634;
    		public static int raw_E2 = 2131689711;
    		public static int raw_E3 = 2131689764;
    		public static int raw_E4 = 2131689816;
    		public static int raw_E5 = 2131689873;
    		public static int raw_F = 2131689503;
    		public static int raw_F0 = 2131689555;
    		public static int raw_F1 = 2131689635;
    		public static int raw_F2 = 2131689712;
    		public static int raw_F3 = 2131689765;
    		public static int raw_F4 = 2131689817;
    		public static int raw_F5 = 2131689874;
    		public static int raw_G = 2131689504;
    		public static int raw_G0 = 2131689556;
    		public static int raw_G1 = 2131689636;
    		public static int raw_G2 = 2131689713;
    		public static int raw_G3 = 2131689766;
    		public static int raw_G4 = 2131689818;
    		public static int raw_G5 = 2131689875;
    		public static int raw_H = 2131689505;
    		public static int raw_H0 = 2131689557;
    		public static int raw_H1 = 2131689637;
    		public static int raw_H2 = 2131689714;
    		public static int raw_H3 = 2131689767;
    		public static int raw_H4 = 2131689819;
    		public static int raw_H5 = 2131689876;
    		public static int raw_I = 2131689506;
    		public static int raw_I0 = 2131689558;
    		public static int raw_I1 = 2131689638;
    		public static int raw_I2 = 2131689715;
    		public static int raw_I3 = 2131689768;
    		public static int raw_I4 = 2131689820;
    		public static int raw_I5 = 2131689877;
    		public static int raw_J = 2131689507;
    		public static int raw_J0 = 2131689559;
    		public static int raw_J1 = 2131689639;
    		public static int raw_J2 = 2131689716;
    		public static int raw_J3 = 2131689769;
    		public static int raw_J4 = 2131689821;
    		public static int raw_J5 = 2131689878;
    		public static int raw_K = 2131689508;
    		public static int raw_K0 = 2131689560;
    		public static int raw_K1 = 2131689640;
    		public static int raw_K2 = 2131689717;
    		public static int raw_K3 = 2131689770;
    		public static int raw_K4 = 2131689822;
    		public static int raw_L = 2131689509;
    		public static int raw_L0 = 2131689561;
    		/**
    		 * raw_L1 = 2131689648 jumps 8 above raw_K1 = 2131689640, leaving seven values unused.
    		 * raw_Y1 = 2131689679 jumps 19 above raw_X1 = 2131689660.
    		 */
    		public static int raw_L1 = 2131689648;
    		public static int raw_L2 = 2131689719;
    		public static int raw_L3 = 2131689771;
    		public static int raw_L4 = 2131689823;
    		public static int raw_M = 2131689510;
    		public static int raw_M0 = 2131689562;
    		public static int raw_M1 = 2131689649;
    		public static int raw_M2 = 2131689720;
    		public static int raw_M3 = 2131689772;
    		public static int raw_M4 = 2131689824;
    		public static int raw_N = 2131689511;
    		public static int raw_N0 = 2131689563;
    		public static int raw_N1 = 2131689650;
    		public static int raw_N2 = 2131689721;
    		public static int raw_N3 = 2131689773;
    		public static int raw_N4 = 2131689825;
    		public static int raw_O = 2131689512;
    		public static int raw_O0 = 2131689564;
    		public static int raw_O1 = 2131689651;
    		public static int raw_O2 = 2131689722;
    		public static int raw_O3 = 2131689774;
    		public static int raw_O4 = 2131689827;
    		public static int raw_P = 2131689513;
    		public static int raw_P0 = 2131689565;
    		public static int raw_P1 = 2131689652;
    		public static int raw_P2 = 2131689723;
    		public static int raw_P3 = 2131689775;
    		public static int raw_P4 = 2131689828;
    		public static int raw_Q = 2131689514;
    		public static int raw_Q0 = 2131689566;
    		public static int raw_Q1 = 2131689653;
    		public static int raw_Q2 = 2131689724;
    		public static int raw_Q3 = 2131689776;
    		public static int raw_Q4 = 2131689829;
    		public static int raw_R = 2131689515;
    		public static int raw_R0 = 2131689567;
    		public static int raw_R1 = 2131689654;
    		public static int raw_R2 = 2131689725;
    		public static int raw_R3 = 2131689777;
    		public static int raw_R4 = 2131689830;
    		public static int raw_S = 2131689516;
    		public static int raw_S0 = 2131689568;
    		public static int raw_S1 = 2131689655;
    		public static int raw_S2 = 2131689726;
    		public static int raw_S3 = 2131689778;
    		public static int raw_S4 = 2131689831;
    		public static int raw_T = 2131689517;
    		public static int raw_T0 = 2131689569;
    		public static int raw_T1 = 2131689656;
    		public static int raw_T2 = 2131689727;
    		public static int raw_T3 = 2131689779;
    		public static int raw_T4 = 2131689832;
    		public static int raw_U = 2131689518;
    		public static int raw_U0 = 2131689570;
    		public static int raw_U1 = 2131689657;
    		public static int raw_U2 = 2131689728;
    		public static int raw_U3 = 2131689780;
    		public static int raw_U4 = 2131689833;
    		public static int raw_V = 2131689519;
    		public static int raw_V0 = 2131689571;
    		public static int raw_V1 = 2131689658;
    		public static int raw_V2 = 2131689729;
    		public static int raw_V3 = 2131689781;
    		public static int raw_V4 = 2131689834;
    		public static int raw_W = 2131689520;
    		public static int raw_W0 = 2131689572;
    		public static int raw_W1 = 2131689659;
    		public static int raw_W2 = 2131689730;
    		public static int raw_W3 = 2131689782;
    		public static int raw_W4 = 2131689835;
    		public static int raw_X = 2131689521;
    		public static int raw_X0 = 2131689573;
    		public static int raw_X1 = 2131689660;
    		public static int raw_X2 = 2131689731;
    		public static int raw_X3 = 2131689783;
    		public static int raw_X4 = 2131689836;
    		public static int raw_Y = 2131689522;
    		public static int raw_Y0 = 2131689574;
    		public static int raw_Y1 = 2131689679;
    		public static int raw_Y2 = 2131689732;
    		public static int raw_Y3 = 2131689784;
    		public static int raw_Y4 = 2131689837;
    		public static int raw_Z = 2131689523;
    		public static int raw_Z0 = 2131689575;
    		public static int raw_Z1 = 2131689680;
    		public static int raw_Z2 = 2131689733;
    		public static int raw_Z3 = 2131689785;
    		public static int raw_Z4 = 2131689838;
    		/**
    		 * raw_a = 2131689472 is the band's first value, offset 0, and the smallest value in
    		 * RawIds.
    		 */
    		public static int raw_a = 2131689472;
    		public static int raw_a0 = 2131689524;
    		public static int raw_a1 = 2131689576;
    		public static int raw_a2 = 2131689681;
    		public static int raw_a3 = 2131689734;
    		public static int raw_a4 = 2131689786;
    		public static int raw_a5 = 2131689839;
    		public static int raw_b = 2131689473;
    		public static int raw_b0 = 2131689525;
    		public static int raw_b1 = 2131689577;
    		public static int raw_b2 = 2131689682;
    		public static int raw_b3 = 2131689735;
    		public static int raw_b4 = 2131689787;
    		public static int raw_b5 = 2131689840;
    		public static int raw_c = 2131689474;
    		public static int raw_c0 = 2131689526;
    		public static int raw_c1 = 2131689578;
    		public static int raw_c2 = 2131689683;
    		public static int raw_c3 = 2131689736;
    		public static int raw_c4 = 2131689788;
    		public static int raw_c5 = 2131689841;
    		public static int raw_d = 2131689475;
    		public static int raw_d0 = 2131689527;
    		public static int raw_d1 = 2131689579;
    		public static int raw_d2 = 2131689684;
    		public static int raw_d3 = 2131689737;
    		public static int raw_d4 = 2131689789;
    		public static int raw_d5 = 2131689842;
    		public static int raw_e = 2131689476;
    		public static int raw_e0 = 2131689528;
    		public static int raw_e1 = 2131689580;
    		public static int raw_e2 = 2131689685;
    		public static int raw_e3 = 2131689738;
    		public static int raw_e4 = 2131689790;
    		public static int raw_e5 = 2131689843;
    		public static int raw_f = 2131689477;
    		public static int raw_f0 = 2131689529;
    		public static int raw_f1 = 2131689581;
    		public static int raw_f2 = 2131689686;
    		public static int raw_f3 = 2131689739;
    		public static int raw_f4 = 2131689791;
    		public static int raw_f5 = 2131689844;
    		public static int raw_g = 2131689478;
    		public static int raw_g0 = 2131689530;
    		public static int raw_g1 = 2131689582;
    		public static int raw_g2 = 2131689687;
    		public static int raw_g3 = 2131689740;
    		public static int raw_g4 = 2131689792;
    		public static int raw_g5 = 2131689846;
    		public static int raw_h = 2131689479;
    		public static int raw_h0 = 2131689531;
    		public static int raw_h1 = 2131689583;
    		public static int raw_h2 = 2131689688;
    		public static int raw_h3 = 2131689741;
    		public static int raw_h4 = 2131689793;
    		public static int raw_h5 = 2131689848;
    		public static int raw_i = 2131689480;
    		public static int raw_i0 = 2131689532;
    		public static int raw_i1 = 2131689584;
    		public static int raw_i2 = 2131689689;
    		public static int raw_i3 = 2131689742;
    		public static int raw_i4 = 2131689794;
    		public static int raw_i5 = 2131689849;
    		public static int raw_j = 2131689481;
    		public static int raw_j0 = 2131689533;
    		public static int raw_j1 = 2131689585;
    		public static int raw_j2 = 2131689690;
    		public static int raw_j3 = 2131689743;
    		public static int raw_j4 = 2131689795;
    		public static int raw_j5 = 2131689850;
    		public static int raw_k = 2131689482;
    		public static int raw_k0 = 2131689534;
    		public static int raw_k1 = 2131689586;
    		public static int raw_k2 = 2131689691;
    		public static int raw_k3 = 2131689744;
    		public static int raw_k4 = 2131689796;
    		public static int raw_k5 = 2131689851;
    		public static int raw_l = 2131689483;
    		public static int raw_l0 = 2131689535;
    		public static int raw_l1 = 2131689587;
    		public static int raw_l2 = 2131689692;
    		public static int raw_l3 = 2131689745;
    		public static int raw_l4 = 2131689797;
    		public static int raw_l5 = 2131689852;
    		public static int raw_m = 2131689484;
    		public static int raw_m0 = 2131689536;
    		public static int raw_m1 = 2131689588;
    		public static int raw_m2 = 2131689693;
    		public static int raw_m3 = 2131689746;
    		public static int raw_m4 = 2131689798;
    		public static int raw_m5 = 2131689853;
    		public static int raw_n = 2131689485;
    		public static int raw_n0 = 2131689537;
    		public static int raw_n1 = 2131689589;
    		public static int raw_n2 = 2131689694;
    		public static int raw_n3 = 2131689747;
    		public static int raw_n4 = 2131689799;
    		public static int raw_n5 = 2131689854;
    		public static int raw_o = 2131689486;
    		public static int raw_o0 = 2131689538;
    		/**
    		 * raw_o1 = 2131689617 sits 28 above raw_n1 = 2131689589, so offsets 118 to 144 of the
    		 * band hold no field of this class.
    		 */
    		public static int raw_o1 = 2131689617;
    		public static int raw_o2 = 2131689695;
    		public static int raw_o3 = 2131689748;
    		public static int raw_o4 = 2131689800;
    		public static int raw_o5 = 2131689855;
    		public static int raw_p = 2131689487;
    		public static int raw_p0 = 2131689539;
    		public static int raw_p1 = 2131689618;
    		public static int raw_p2 = 2131689696;
    		public static int raw_p3 = 2131689749;
    		public static int raw_p4 = 2131689801;
    		public static int raw_p5 = 2131689856;
    		public static int raw_q = 2131689488;
    		public static int raw_q0 = 2131689540;
    		public static int raw_q1 = 2131689619;
    		public static int raw_q2 = 2131689697;
    		public static int raw_q3 = 2131689750;
    		public static int raw_q4 = 2131689802;
    		public static int raw_q5 = 2131689857;
    		public static int raw_r = 2131689489;
    		public static int raw_r0 = 2131689541;
    		public static int raw_r1 = 2131689620;
    		public static int raw_r2 = 2131689698;
    		public static int raw_r3 = 2131689751;
    		public static int raw_r4 = 2131689803;
    		public static int raw_r5 = 2131689858;
    		public static int raw_s = 2131689490;
    		public static int raw_s0 = 2131689542;
    		public static int raw_s1 = 2131689622;
    		public static int raw_s2 = 2131689699;
    		public static int raw_s3 = 2131689752;
    		public static int raw_s4 = 2131689804;
    		public static int raw_s5 = 2131689859;
    		public static int raw_t = 2131689491;
    		public static int raw_t0 = 2131689543;
    		public static int raw_t1 = 2131689623;
    		public static int raw_t2 = 2131689700;
    		public static int raw_t3 = 2131689753;
    		public static int raw_t4 = 2131689805;
    		public static int raw_t5 = 2131689860;
    		public static int raw_u = 2131689492;
    		public static int raw_u0 = 2131689544;
    		public static int raw_u1 = 2131689624;
    		public static int raw_u2 = 2131689701;
    		public static int raw_u3 = 2131689754;
    		public static int raw_u4 = 2131689806;
    		public static int raw_u5 = 2131689861;
    		public static int raw_v = 2131689493;
    		public static int raw_v0 = 2131689545;
    		public static int raw_v1 = 2131689625;
    		public static int raw_v2 = 2131689702;
    		public static int raw_v3 = 2131689755;
    		public static int raw_v4 = 2131689807;
    		public static int raw_v5 = 2131689862;
    		public static int raw_w = 2131689494;
    		public static int raw_w0 = 2131689546;
    		public static int raw_w1 = 2131689626;
    		public static int raw_w2 = 2131689703;
    		public static int raw_w3 = 2131689756;
    		public static int raw_w4 = 2131689808;
    		public static int raw_w5 = 2131689865;
    		public static int raw_x = 2131689495;
    		public static int raw_x0 = 2131689547;
    		public static int raw_x1 = 2131689627;
    		public static int raw_x2 = 2131689704;
    		public static int raw_x3 = 2131689757;
    		public static int raw_x4 = 2131689809;
    		public static int raw_x5 = 2131689866;
    		public static int raw_y = 2131689496;
    		public static int raw_y0 = 2131689548;
    		public static int raw_y1 = 2131689628;
    		public static int raw_y2 = 2131689705;
    		public static int raw_y3 = 2131689758;
    		public static int raw_y4 = 2131689810;
    		public static int raw_y5 = 2131689867;
    		public static int raw_z = 2131689497;
    		public static int raw_z0 = 2131689549;
    		public static int raw_z1 = 2131689629;
    		public static int raw_z2 = 2131689706;
    		public static int raw_z3 = 2131689759;
    		public static int raw_z4 = 2131689811;
    		public static int raw_z5 = 2131689868;
    		/**
    		 * The count continues from raw_J5: 2131689878 + 1 = 2131689879, offset 407. The named
    		 * fields then run one apart to db_location_key at 2131689986: 108 fields.
    		 */
    		public static int THIRD_PARTY_TITLE = 2131689879;
    		public static int STORE_URL = 2131689880;
    		public static int EULA_TITLE = 2131689881;
    		public static int APP_NAME = 2131689882;
    		public static int VERSION_LABEL = 2131689883;
    		public static int THIRD_PARTY_URL = 2131689884;
    		public static int PRIVACY_URL = 2131689885;
    		public static int EULA_URL = 2131689886;
    		public static int SUPPORT_URL = 2131689887;
    		public static int NEW_DATABASE_PROMPT = 2131689888;
    		public static int MOVE_PROMPT = 2131689889;
    		/**
    		 * items_selected and item_selected differ by one letter but hold different values,
    		 * 2131689890 and 2131689891. Picking the wrong one still compiles.
    		 */
    		public static int items_selected = 2131689890;
    		public static int item_selected = 2131689891;
    		public static int NAME_REQUIRED = 2131689892;
    		public static int HOST_REQUIRED = 2131689893;
    		/**
    		 * PORT_INVALID and PORT_NOT_NUMBER (2131689894, 2131689895) are separate from
    		 * invalid_port and port_not_a_number further down (2131689958, 2131689959). Swapping
    		 * one pair for the other gives a different id.
    		 */
    		public static int PORT_INVALID = 2131689894;
    		public static int PORT_NOT_NUMBER = 2131689895;
    		public static int security_info = 2131689896;
    		public static int ssl_not_yet_valid = 2131689897;
    		public static int ssl_expired = 2131689898;
    		public static int ssl_id_mismatch = 2131689899;
    		public static int ssl_untrusted = 2131689900;
    		public static int ssl_date_invalid = 2131689901;
    		public static int ssl_invalid = 2131689902;
    		public static int ssl_warning = 2131689903;
    		public static int cert_common_name_error = 2131689904;
    		public static int cert_info_line = 2131689905;
    		public static int cert_no_organization = 2131689906;
    		public static int cert_issued_by = 2131689907;
    		public static int cert_no_errors = 2131689908;
    		public static int show_url = 2131689909;
    		public static int auto_login = 2131689910;
    		public static int copy_username = 2131689911;
    		public static int copy_password = 2131689912;
    		public static int desktop_mode = 2131689913;
    		public static int filter = 2131689914;
    		public static int close = 2131689915;
    		public static int product_data_failed = 2131689916;
    		public static int product_not_found = 2131689917;
    		public static int billing_unavailable = 2131689918;
    		public static int product_info_unavailable = 2131689919;
    		public static int already_purchased = 2131689920;
    		public static int purchase_price = 2131689921;
    		public static int loading_product_info = 2131689922;
    		public static int buy = 2131689923;
    		public static int cancel = 2131689924;
    		public static int checking_purchase = 2131689925;
    		public static int passwordsDoNotMatch = 2131689926;
    		public static int passwordTooShort = 2131689927;
    		public static int openUrlTitle = 2131689928;
    		public static int ok = 2131689929;
    		public static int passwordLengthFormat = 2131689930;
    		public static int passwordGeneratorTitle = 2131689931;
    		public static int searchTitle = 2131689932;
    		public static int ssl_warning_title = 2131689933;
    		public static int proceed = 2131689934;
    		public static int welcome_title = 2131689935;
    		public static int welcome_message = 2131689936;
    		public static int welcome_confirm = 2131689937;
    		public static int welcome_close = 2131689938;
    		public static int copiedToast = 2131689939;
    		public static int icon_picker_title = 2131689940;
    		public static int propertyDialogTitle = 2131689941;
    		public static int none = 2131689942;
    		public static int notFound = 2131689943;
    		public static int utilityPackTitle = 2131689944;
    		public static int fingerprintTitle = 2131689945;
    		public static int fingerprintDescription = 2131689946;
    		public static int utilityPackDescription = 2131689947;
    		public static int ratePromptTitle = 2131689948;
    		public static int ratePromptMessage = 2131689949;
    		public static int rateLabel = 2131689950;
    		public static int declineLabel = 2131689951;
    		public static int laterLabel = 2131689952;
    		public static int securityChannelName = 2131689953;
    		public static int securityChannelDescription = 2131689954;
    		public static int contact_format_title = 2131689955;
    		public static int choice_title = 2131689956;
    		public static int pref_port_key = 2131689957;
    		public static int invalid_port = 2131689958;
    		public static int port_not_a_number = 2131689959;
    		public static int task_contexts_key = 2131689960;
    		public static int card_templates_key = 2131689961;
    		public static int utility_pack_key = 2131689962;
    		public static int fingerprint_purchase_key = 2131689963;
    		public static int fingerprint_unavailable = 2131689964;
    		public static int export_backup_key = 2131689965;
    		public static int restore_backup_key = 2131689966;
    		public static int settings_list_screen_key = 2131689967;
    		public static int navigation_screen_key = 2131689968;
    		public static int settings_preferences_screen_key = 2131689969;
    		public static int length_preferences_screen_key = 2131689970;
    		public static int security_screen_key = 2131689971;
    		public static int maintenance_screen_key = 2131689972;
    		public static int user_prefs_screen_key = 2131689973;
    		public static int purchase_screen_key = 2131689974;
    		public static int settings_title = 2131689975;
    		public static int fingerprint_unlock_key = 2131689976;
    		public static int font_scale_key = 2131689977;
    		public static int length_percent_key = 2131689978;
    		public static int contact_format_key = 2131689979;
    		public static int pref_fingerprint_key = 2131689980;
    		public static int pref_change_password_key = 2131689981;
    		public static int pref_self_destruct_key = 2131689982;
    		public static int fingerprint_not_enabled = 2131689983;
    		public static int fingerprint_not_available = 2131689984;
    		public static int fingerprint_unlock_title = 2131689985;
    		/**
    		 * db_location_key, at offset 514, is the largest value in RawIds. rawIds picks up at
    		 * 2131689987.
    		 */
    		public static int db_location_key = 2131689986;
		}

    	/**
    	 * String identifiers use band k = 13, base 2131755008. string_a takes the band's first
    	 * value, offset 0. The lettered values then jump to offsets 6–9 (string_b to string_e),
    	 * 166–169 (string_f to string_i) and 306 (string_j). The named fields fill 2131755315 to
    	 * 2131755331, so a new string here belongs at 2131755332.
    	 */
    	public final static class StringIds {

    		private StringIds() {}
    		public static int string_a = 2131755008;
    		public static int string_b = 2131755014;
    		public static int string_c = 2131755015;
    		public static int string_d = 2131755016;
    		public static int string_e = 2131755017;
    		public static int string_f = 2131755174;
    		public static int string_g = 2131755175;
    		public static int string_h = 2131755176;
    		public static int string_i = 2131755177;
    		public static int string_j = 2131755314;
    		public static int navFolders = 2131755315;
    		public static int navAgenda = 2131755316;
    		public static int navTrash = 2131755317;
    		/**
    		 * navSync here is 2131755318, while DrawableIds.navSync is 2131230988. The same holds
    		 * for navLock through navLove, each pair sitting 524330 apart.
    		 */
    		public static int navSync = 2131755318;
    		public static int navLock = 2131755319;
    		public static int navSettings = 2131755320;
    		public static int navHelp = 2131755321;
    		public static int navLove = 2131755322;
    		public static int move_title = 2131755323;
    		public static int peer_incompatible_version = 2131755324;
    		public static int peer_idle = 2131755325;
    		public static int newItemTitleFormat = 2131755326;
    		public static int editItemTitleFormat = 2131755327;
    		public static int messageButton = 2131755328;
    		public static int infoButton = 2131755329;
    		public static int newItemPrompt = 2131755330;
    		/**
    		 * no, at offset 323, is the last and largest value in StringIds.
    		 */
    		public static int no = 2131755331;
		}

    	/**
    	 * Style identifiers use band k = 15, base 2131886080, the highest band in use. style_a
    	 * takes offset 1, so offset 0 holds no field; every value from there through user_prefs at
    	 * offset 20 is filled, and the next style belongs at 2131886101. The band's last value,
    	 * 2131951615, is still well below Integer.MAX_VALUE.
    	 */
    	public final static class StyleIds {

    		private StyleIds() {}
    		public static int style_a = 2131886081;
    		public static int style_b = 2131886082;
    		public static int style_c = 2131886083;
    		public static int style_d = 2131886084;
    		public static int style_e = 2131886085;
    		public static int style_f = 2131886086;
    		public static int style_g = 2131886087;
    		public static int style_h = 2131886088;
    		public static int style_i = 2131886089;
    		public static int style_j = 2131886090;
    		public static int themeAlternate = 2131886091;
    		public static int themeDefault = 2131886092;
    		public static int length_preferences = 2131886093;
    		public static int navigation_prefs = 2131886094;
    		public static int purchase_prefs = 2131886095;
    		public static int security_preferences = 2131886096;
    		/**
    		 * security_prefs (2131886097) and security_preferences (2131886096) are two separate
    		 * fields whose names differ only in their endings. Nothing in the names says which
    		 * value each holds.
    		 */
    		public static int security_prefs = 2131886097;
    		public static int settings_list_prefs = 2131886098;
    		public static int settings_preferences = 2131886099;
    		public static int user_prefs = 2131886100;
		}

    	/**
    	 * Strings, in the band of RawIds (k = 12), where callers use them. The values continue after
    	 * those of RawIds, so none repeats a value of another class.
    	 */
    	public final static class rawIds {

    		/**
    		 * rawIds differs from RawIds only in the case of its first letter. Java treats them as
    		 * two unrelated nested classes, so ResourceIds.rawIds.paste compiles while
    		 * ResourceIds.RawIds.paste does not. Both draw from band 12, so a value added to
    		 * either must sit above the higher top of the two, which is now print_error at
    		 * 2131689991.
    		 */
    		private rawIds() {}
    		/**
    		 * any_item_type = RawIds.db_location_key + 1 = 2131689987, offset 515 in band 12.
    		 */
    		public static int any_item_type = 2131689987;
    		public static int paste = 2131689988;
    		public static int paste_item = 2131689989;
    		public static int print_job_name = 2131689990;
    		public static int print_error = 2131689991;
		}

    	/**
    	 * View ids, in the band of IdIds (k = 6), where callers use them. The values continue after
    	 * those of IdIds, so none repeats a value of another class.
    	 */
    	public final static class idIds {

    		/**
    		 * idIds shares band 6 with IdIds and, like rawIds, differs from that class's name only
    		 * in case. Its three fields take offsets 629 to 631, so the next view id in band 6, in
    		 * either class, belongs at 2131296888.
    		 */
    		private idIds() {}
    		/**
    		 * text = IdIds.share_target_icon + 1 = 2131296885.
    		 */
    		public static int text = 2131296885;
    		public static int icon = 2131296886;
    		public static int row_layout = 2131296887;
		}

    	/**
    	 * Layouts, in the band of MenuIds (k = 9), where callers use them. The values continue after
    	 * those of MenuIds, so none repeats a value of another class.
    	 */
    	public final static class menuIds {

    		/**
    		 * Band 9 is used by three classes: MenuIds up to 2131492995, then menuIds, then
    		 * LayoutIds up to 2131493000. menuIds, like rawIds and idIds, differs from its
    		 * partner's name only in the case of the first letter.
    		 */
    		private menuIds() {}
    		/**
    		 * centered_text = MenuIds.activity_settings + 1 = 2131492996, offset 132.
    		 */
    		public static int centered_text = 2131492996;
		}

    	/**
    	 * Layouts, in the band of MenuIds (k = 9), where callers use them. The values continue after
    	 * those of menuIds, so none repeats a value of another class.
    	 */
    	public final static class LayoutIds {

    		/**
    		 * LayoutIds holds 2131492997 to 2131493000, offsets 133 to 136, with no gap.
    		 * choice_list_dialog is the largest value in band 9, so a value added to any of the
    		 * three classes there belongs at 2131493001.
    		 */
    		private LayoutIds() {}
    		public static int date_time_picker = 2131492997;
    		public static int item_row = 2131492998;
    		public static int peer_info_row = 2131492999;
    		public static int choice_list_dialog = 2131493000;
		}

    	/**
    	 * Drawables, in the band of DrawableIds (k = 5), where callers use them. The values continue
    	 * after those of DrawableIds, so none repeats a value of another class.
    	 */
    	public final static class drawable {

    		/**
    		 * The class name drawable is all lowercase, unlike every other holder here, so it is
    		 * written ResourceIds.drawable. Its two values come right after
    		 * DrawableIds.unlockedNotificationIcon: 2131231069 + 1 and 2131231069 + 2.
    		 */
    		private drawable() {}
    		public static int ic_fingerprint_success = 2131231070;
    		/**
    		 * ic_fingerprint_error = 2131231071, offset 351, is the largest value in band 5. The
    		 * next drawable in either class belongs at 2131231072.
    		 */
    		public static int ic_fingerprint_error = 2131231071;
		}
}
