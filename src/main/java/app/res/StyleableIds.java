/*
 * Pairs int arrays of attribute ids with int constants that hold zero-based positions inside those
 * arrays. A constant named like fifthAttrsIndexN holds N and only has meaning against the array
 * with the same leading name, since one id can sit at different positions in different arrays.
 * Every member is static and final, and the int constants are compile-time constants, so Java
 * copies their values into any class that reads them. Code that has values laid out in an array's
 * order can use the matching constant to pick one attribute's entry without searching for the id.
 */
package app.res;

// Attribute id arrays, each paired with the positions of its attributes inside that array.
public final class StyleableIds {
    /**
     * The position constants are declared interleaved across arrays, in no array's order. Each
     * value must equal the element's place in its array: fifthAttrsIndex2 = 2 picks fifthAttrs[2],
     * which is 0x7f030048. Inserting or removing an id shifts every later position in that array,
     * so the constants for that array have to change along with it.
     */
    public static final int fifthAttrsIndex2 = 2;
    /**
     * fifteenthAttrs has 121 entries, so valid positions run 0 to 120. Position 113 holds
     * 0x7f03011a.
     */
    public static final int fifteenthAttrsIndex113 = 113;
    /**
     * twentyNinthAttrs[5] is 0x010101e0, the last of its six entries.
     */
    public static final int twentyNinthAttrsIndex5 = 5;
    /**
     * thirtyFifthAttrs[14] is 0x7f0300e2. That array has 17 entries, and each position from 0 to
     * 16 has a constant.
     */
    public static final int thirtyFifthAttrsIndex14 = 14;
    /**
     * fortyFirstAttrs[18] is 0x7f0300e4. That array has 29 entries, and each position except 1 has
     * a constant.
     */
    public static final int fortyFirstAttrsIndex18 = 18;
    public static final int fifthAttrsIndex3 = 3;
    public static final int fifteenthAttrsIndex114 = 114;
    public static final int thirtyFifthAttrsIndex15 = 15;
    public static final int fortyFirstAttrsIndex19 = 19;
    public static final int fifthAttrsIndex4 = 4;
    public static final int fifteenthAttrsIndex115 = 115;
    /**
     * thirtiethAttrs has 23 entries, and constants cover each position from 0 to 22.
     */
    public static final int thirtiethAttrsIndex0 = 0;
    public static final int thirtyFifthAttrsIndex16 = 16;
    public static final int fortyFirstAttrsIndex20 = 20;
    public static final int fifthAttrsIndex5 = 5;
    public static final int fifteenthAttrsIndex116 = 116;
    public static final int thirtiethAttrsIndex1 = 1;
    public static final int fortyFirstAttrsIndex21 = 21;
    public static final int fifteenthAttrsIndex117 = 117;
    public static final int thirtiethAttrsIndex2 = 2;
    /**
     * thirtySixthAttrs has five entries, and constants 0 through 4 cover all of them.
     */
    public static final int thirtySixthAttrsIndex0 = 0;
    public static final int fortyFirstAttrsIndex22 = 22;
    /**
     * sixthAttrs has two entries, and both positions have constants.
     */
    public static final int sixthAttrsIndex0 = 0;
    public static final int fifteenthAttrsIndex118 = 118;
    public static final int thirtiethAttrsIndex3 = 3;
    public static final int thirtySixthAttrsIndex1 = 1;
    public static final int fortyFirstAttrsIndex23 = 23;
    public static final int sixthAttrsIndex1 = 1;
    public static final int fifteenthAttrsIndex119 = 119;
    public static final int thirtiethAttrsIndex4 = 4;
    public static final int thirtySixthAttrsIndex2 = 2;
    public static final int fortyFirstAttrsIndex24 = 24;
    public static final int fifteenthAttrsIndex120 = 120;
    public static final int thirtiethAttrsIndex5 = 5;
    public static final int thirtySixthAttrsIndex3 = 3;
    public static final int fortyFirstAttrsIndex25 = 25;
    /**
     * seventhAttrs has eight entries, all covered by constants. Position 0 holds its only 0x0101
     * id, 0x010100f2.
     */
    public static final int seventhAttrsIndex0 = 0;
    public static final int thirtiethAttrsIndex6 = 6;
    public static final int thirtySixthAttrsIndex4 = 4;
    public static final int fortyFirstAttrsIndex26 = 26;
    public static final int seventhAttrsIndex1 = 1;
    public static final int sixteenthAttrsIndex0 = 0;
    public static final int thirtiethAttrsIndex7 = 7;
    public static final int fortyFirstAttrsIndex27 = 27;
    public static final int seventhAttrsIndex2 = 2;
    public static final int thirtiethAttrsIndex8 = 8;
    public static final int fortyFirstAttrsIndex28 = 28;
    public static final int seventhAttrsIndex3 = 3;
    public static final int thirtiethAttrsIndex9 = 9;
    public static final int seventhAttrsIndex4 = 4;
    /**
     * eighteenthAttrs has three entries, and positions 0 to 2 all have constants.
     */
    public static final int eighteenthAttrsIndex0 = 0;
    public static final int thirtiethAttrsIndex10 = 10;
    public static final int thirtyNinthAttrsIndex0 = 0;
    /**
     * fortySecondAttrs has five entries, but only positions 0 and 4 have constants.
     */
    public static final int fortySecondAttrsIndex0 = 0;
    public static final int seventhAttrsIndex5 = 5;
    public static final int eighteenthAttrsIndex1 = 1;
    public static final int thirtiethAttrsIndex11 = 11;
    public static final int thirtyNinthAttrsIndex1 = 1;
    /**
     * fortySecondAttrs[4] is 0x7f0300f7, its last entry.
     */
    public static final int fortySecondAttrsIndex4 = 4;
    public static final int seventhAttrsIndex6 = 6;
    public static final int eighteenthAttrsIndex2 = 2;
    public static final int thirtiethAttrsIndex12 = 12;
    public static final int thirtyNinthAttrsIndex2 = 2;
    public static final int seventhAttrsIndex7 = 7;
    public static final int thirtiethAttrsIndex13 = 13;
    public static final int thirtyNinthAttrsIndex3 = 3;
    /**
     * fortyThirdAttrs has three entries, covered by positions 0 to 2.
     */
    public static final int fortyThirdAttrsIndex0 = 0;
    public static final int thirtiethAttrsIndex14 = 14;
    public static final int thirtyNinthAttrsIndex4 = 4;
    public static final int fortyThirdAttrsIndex1 = 1;
    public static final int thirtiethAttrsIndex15 = 15;
    public static final int thirtyNinthAttrsIndex5 = 5;
    public static final int fortyThirdAttrsIndex2 = 2;
    /**
     * twentyFirstAttrs has eight entries, and constants 0 through 7 cover each of them.
     */
    public static final int twentyFirstAttrsIndex0 = 0;
    public static final int thirtiethAttrsIndex16 = 16;
    public static final int thirtyNinthAttrsIndex6 = 6;
    public static final int twentyFirstAttrsIndex1 = 1;
    public static final int thirtiethAttrsIndex17 = 17;
    public static final int thirtyNinthAttrsIndex7 = 7;
    /**
     * fortyFourthAttrs has three entries, covered by positions 0 to 2.
     */
    public static final int fortyFourthAttrsIndex0 = 0;
    /**
     * eleventhAttrs has four entries. Constants exist only for positions 1 to 3, so its first id,
     * 0x01010119, has none.
     */
    public static final int eleventhAttrsIndex1 = 1;
    public static final int twentyFirstAttrsIndex2 = 2;
    public static final int thirtiethAttrsIndex18 = 18;
    public static final int thirtyNinthAttrsIndex8 = 8;
    public static final int fortyFourthAttrsIndex1 = 1;
    public static final int eleventhAttrsIndex2 = 2;
    public static final int twentyFirstAttrsIndex3 = 3;
    public static final int thirtiethAttrsIndex19 = 19;
    public static final int thirtyNinthAttrsIndex9 = 9;
    public static final int fortyFourthAttrsIndex2 = 2;
    public static final int eleventhAttrsIndex3 = 3;
    public static final int twentyFirstAttrsIndex4 = 4;
    public static final int thirtiethAttrsIndex20 = 20;
    public static final int thirtyNinthAttrsIndex10 = 10;
    public static final int twentyFirstAttrsIndex5 = 5;
    public static final int thirtiethAttrsIndex21 = 21;
    public static final int thirtyNinthAttrsIndex11 = 11;
    /**
     * twelfthAttrs has four entries, each with a constant.
     */
    public static final int twelfthAttrsIndex0 = 0;
    public static final int twentyFirstAttrsIndex6 = 6;
    public static final int thirtiethAttrsIndex22 = 22;
    public static final int thirtyNinthAttrsIndex12 = 12;
    public static final int twelfthAttrsIndex1 = 1;
    public static final int twentyFirstAttrsIndex7 = 7;
    public static final int thirtyNinthAttrsIndex13 = 13;
    public static final int twelfthAttrsIndex2 = 2;
    /**
     * thirtyFirstAttrs has nine entries, but only positions 1, 5, 7 and 8 have constants. Position
     * 8 holds 0x7f0300e1.
     */
    public static final int thirtyFirstAttrsIndex1 = 1;
    /**
     * firstAttrs has 29 entries, and 18 positions have constants, with gaps such as 4 to 6.
     * firstAttrsIndex28 reaches the last entry, 0x7f03010b.
     */
    public static final int firstAttrsIndex0 = 0;
    public static final int twelfthAttrsIndex3 = 3;
    public static final int thirtyFirstAttrsIndex5 = 5;
    /**
     * fortiethAttrs has 13 entries, and constants cover positions 0 to 3 and 10 to 12. Position 10
     * holds 0x010103ac.
     */
    public static final int fortiethAttrsIndex0 = 0;
    public static final int firstAttrsIndex1 = 1;
    public static final int thirtyFirstAttrsIndex7 = 7;
    public static final int fortiethAttrsIndex1 = 1;
    public static final int firstAttrsIndex2 = 2;
    /**
     * thirteenthAttrs has seven entries, and constants 0 through 6 cover all of them.
     */
    public static final int thirteenthAttrsIndex0 = 0;
    public static final int thirtyFirstAttrsIndex8 = 8;
    public static final int fortiethAttrsIndex2 = 2;
    public static final int firstAttrsIndex3 = 3;
    public static final int thirteenthAttrsIndex1 = 1;
    public static final int fortiethAttrsIndex3 = 3;
    public static final int firstAttrsIndex7 = 7;
    public static final int thirteenthAttrsIndex2 = 2;
    /**
     * twentySixthAttrs has nine entries, each with a constant from 0 to 8.
     */
    public static final int twentySixthAttrsIndex0 = 0;
    /**
     * thirtySecondAttrs has three entries, but only positions 0 and 2 have constants. Position 2
     * holds 0x7f0300af.
     */
    public static final int thirtySecondAttrsIndex0 = 0;
    public static final int fortiethAttrsIndex10 = 10;
    public static final int firstAttrsIndex9 = 9;
    public static final int thirteenthAttrsIndex3 = 3;
    public static final int twentySixthAttrsIndex1 = 1;
    public static final int thirtySecondAttrsIndex2 = 2;
    public static final int fortiethAttrsIndex11 = 11;
    public static final int firstAttrsIndex10 = 10;
    public static final int thirteenthAttrsIndex4 = 4;
    public static final int twentySixthAttrsIndex2 = 2;
    public static final int fortiethAttrsIndex12 = 12;
    public static final int firstAttrsIndex12 = 12;
    public static final int thirteenthAttrsIndex5 = 5;
    public static final int twentySixthAttrsIndex3 = 3;
    public static final int firstAttrsIndex13 = 13;
    public static final int thirteenthAttrsIndex6 = 6;
    public static final int twentySixthAttrsIndex4 = 4;
    /**
     * thirtyFourthAttrs has two entries, and both positions have constants.
     */
    public static final int thirtyFourthAttrsIndex0 = 0;
    public static final int fortyFirstAttrsIndex0 = 0;
    public static final int firstAttrsIndex14 = 14;
    public static final int twentySixthAttrsIndex5 = 5;
    public static final int thirtyFourthAttrsIndex1 = 1;
    public static final int fortyFirstAttrsIndex2 = 2;
    public static final int firstAttrsIndex15 = 15;
    /**
     * fourteenthAttrs has 11 entries, and constants exist for positions 1 to 6, 8 and 9, not for
     * 0, 7 or 10. fourteenthAttrsIndex9 picks 0x7f03009a.
     */
    public static final int fourteenthAttrsIndex1 = 1;
    public static final int twentySixthAttrsIndex6 = 6;
    public static final int fortyFirstAttrsIndex3 = 3;
    public static final int firstAttrsIndex17 = 17;
    public static final int fourteenthAttrsIndex2 = 2;
    public static final int twentySixthAttrsIndex7 = 7;
    public static final int thirtyFifthAttrsIndex0 = 0;
    public static final int fortyFirstAttrsIndex4 = 4;
    public static final int firstAttrsIndex20 = 20;
    public static final int fourteenthAttrsIndex3 = 3;
    public static final int twentySixthAttrsIndex8 = 8;
    public static final int thirtyFifthAttrsIndex1 = 1;
    public static final int fortyFirstAttrsIndex5 = 5;
    public static final int firstAttrsIndex22 = 22;
    public static final int fourteenthAttrsIndex4 = 4;
    public static final int thirtyFifthAttrsIndex2 = 2;
    public static final int fortyFirstAttrsIndex6 = 6;
    public static final int firstAttrsIndex25 = 25;
    public static final int fourteenthAttrsIndex5 = 5;
    /**
     * twentySeventhAttrs has four entries, but only positions 0 and 3 have constants. Position 3
     * holds 0x01010181.
     */
    public static final int twentySeventhAttrsIndex0 = 0;
    public static final int thirtyFifthAttrsIndex3 = 3;
    public static final int fortyFirstAttrsIndex7 = 7;
    public static final int firstAttrsIndex26 = 26;
    public static final int fourteenthAttrsIndex6 = 6;
    public static final int twentySeventhAttrsIndex3 = 3;
    public static final int thirtyFifthAttrsIndex4 = 4;
    public static final int fortyFirstAttrsIndex8 = 8;
    public static final int firstAttrsIndex27 = 27;
    public static final int fourteenthAttrsIndex8 = 8;
    public static final int thirtyFifthAttrsIndex5 = 5;
    public static final int fortyFirstAttrsIndex9 = 9;
    public static final int firstAttrsIndex28 = 28;
    public static final int fourteenthAttrsIndex9 = 9;
    /**
     * twentyEighthAttrs has two entries, and both positions have constants.
     */
    public static final int twentyEighthAttrsIndex0 = 0;
    public static final int thirtyFifthAttrsIndex6 = 6;
    public static final int fortyFirstAttrsIndex10 = 10;
    public static final int twentyEighthAttrsIndex1 = 1;
    public static final int thirtyFifthAttrsIndex7 = 7;
    public static final int fortyFirstAttrsIndex11 = 11;
    /**
     * Picks the only entry of the one-element secondAttrs.
     */
    public static final int secondAttrsIndex0 = 0;
    /**
     * The constants for fifteenthAttrs cover positions 0, 1, 80 and 110 through 120 only.
     */
    public static final int fifteenthAttrsIndex0 = 0;
    public static final int thirtyFifthAttrsIndex8 = 8;
    public static final int fortyFirstAttrsIndex12 = 12;
    public static final int fifteenthAttrsIndex1 = 1;
    /**
     * twentyNinthAttrs has six entries, and positions 0 to 5 all have constants.
     */
    public static final int twentyNinthAttrsIndex0 = 0;
    public static final int thirtyFifthAttrsIndex9 = 9;
    public static final int fortyFirstAttrsIndex13 = 13;
    /**
     * Picks the only entry of the one-element thirdAttrs.
     */
    public static final int thirdAttrsIndex0 = 0;
    /**
     * fifteenthAttrs[80] is 0x7f0300b4.
     */
    public static final int fifteenthAttrsIndex80 = 80;
    public static final int twentyNinthAttrsIndex1 = 1;
    public static final int thirtyFifthAttrsIndex10 = 10;
    public static final int fortyFirstAttrsIndex14 = 14;
    public static final int fifteenthAttrsIndex110 = 110;
    public static final int twentyNinthAttrsIndex2 = 2;
    public static final int thirtyFifthAttrsIndex11 = 11;
    public static final int fortyFirstAttrsIndex15 = 15;
    public static final int fifteenthAttrsIndex111 = 111;
    public static final int twentyNinthAttrsIndex3 = 3;
    public static final int thirtyFifthAttrsIndex12 = 12;
    public static final int fortyFirstAttrsIndex16 = 16;
    /**
     * fifthAttrs has six entries, and constants exist for positions 0 and 2 to 5. Position 1,
     * 0x7f030033, has none.
     */
    public static final int fifthAttrsIndex0 = 0;
    public static final int fifteenthAttrsIndex112 = 112;
    public static final int twentyNinthAttrsIndex4 = 4;
    public static final int thirtyFifthAttrsIndex13 = 13;
    public static final int fortyFirstAttrsIndex17 = 17;
    /**
     * Holds 29 ids in ascending numeric order, and every non-empty array in this class is sorted
     * the same way. Some of these ids also appear in other arrays at other positions: 0x7f03010b
     * is firstAttrs[28] but fifthAttrs[5], and 0x7f030102 is firstAttrs[27] but
     * fortyFirstAttrs[20].
     */
    public static final int[] firstAttrs = new int[]{
            0x7f030032,
            0x7f030033,
            0x7f030034,
            0x7f030058,
            0x7f030059,
            0x7f03005a,
            0x7f03005b,
            0x7f03005c,
            0x7f03005d,
            0x7f030060,
            0x7f030066,
            0x7f030067,
            0x7f030074,
            0x7f030084,
            0x7f030085,
            0x7f030086,
            0x7f030087,
            0x7f030088,
            0x7f03008d,
            0x7f030090,
            0x7f0300a6,
            0x7f0300ad,
            0x7f0300b9,
            0x7f0300bc,
            0x7f0300bd,
            0x7f0300e3,
            0x7f0300e6,
            0x7f030102,
            0x7f03010b
    };
    /**
     * Its single id, 0x010100b3, is also the first entry of twentiethAttrs and of
     * twentySeventhAttrs.
     */
    public static final int[] secondAttrs = new int[]{
            0x010100b3
    };
    /**
     * A one-element array, read through thirdAttrsIndex0.
     */
    public static final int[] thirdAttrs = new int[]{
            0x0101013f
    };
    /**
     * Zero-length, so no position is valid and no constant refers to it. Indexing it at any
     * position throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] fourthAttrs = new int[0];
    /**
     * Shares five of its six ids with firstAttrs, but at different positions, so firstAttrs
     * constants must not be used with this array.
     */
    public static final int[] fifthAttrs = new int[]{
            0x7f030032,
            0x7f030033,
            0x7f030048,
            0x7f030084,
            0x7f0300e6,
            0x7f03010b
    };
    /**
     * Two ids, read through sixthAttrsIndex0 and sixthAttrsIndex1.
     */
    public static final int[] sixthAttrs = new int[]{
            0x7f030075,
            0x7f03008e
    };
    /**
     * Eight ids, one 0x0101 value followed by seven 0x7f03 values.
     */
    public static final int[] seventhAttrs = new int[]{
            0x010100f2,
            0x7f03003f,
            0x7f030040,
            0x7f03009d,
            0x7f03009e,
            0x7f0300aa,
            0x7f0300d8,
            0x7f0300d9
    };
    /**
     * Holds the same six ids in the same order as thirtySeventhAttrs, though each initializer
     * creates a separate array object. Neither array has position constants.
     */
    public static final int[] eighthAttrs = new int[]{
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };
    /**
     * Has no position constants. 0x010100d0 is also twentyNinthAttrs[1], thirtiethAttrs[2] and
     * fortyFourthAttrs[0].
     */
    public static final int[] ninthAttrs = new int[]{
            0x010100d0,
            0x01010199
    };
    /**
     * Has no position constants. Its first id, 0x01010199, also appears in ninthAttrs and as the
     * single entry of thirtyEighthAttrs.
     */
    public static final int[] tenthAttrs = new int[]{
            0x01010199,
            0x01010449,
            0x0101044a,
            0x0101044b
    };
    /**
     * Four ids, of which only the last three are reached by constants.
     */
    public static final int[] eleventhAttrs = new int[]{
            0x01010119,
            0x7f0300de,
            0x7f030100,
            0x7f030101
    };
    /**
     * Its first id, 0x01010142, is also thirtyNinthAttrs[2].
     */
    public static final int[] twelfthAttrs = new int[]{
            0x01010142,
            0x7f0300fd,
            0x7f0300fe,
            0x7f0300ff
    };
    /**
     * Its first id, 0x01010034, is also fourteenthAttrs[0].
     */
    public static final int[] thirteenthAttrs = new int[]{
            0x01010034,
            0x0101016d,
            0x0101016e,
            0x0101016f,
            0x01010170,
            0x01010392,
            0x01010393
    };
    /**
     * Its last two ids, 0x7f030078 and 0x7f0300ec, are also the last two entries of fortiethAttrs,
     * at positions 11 and 12 there instead of 7 and 10.
     */
    public static final int[] fourteenthAttrs = new int[]{
            0x01010034,
            0x7f03002d,
            0x7f03002e,
            0x7f03002f,
            0x7f030030,
            0x7f030031,
            0x7f030076,
            0x7f030078,
            0x7f030092,
            0x7f03009a,
            0x7f0300ec
    };
    /**
     * The largest array, with 121 entries running upward from 0x7f030000 with gaps. For example,
     * 0x7f03000d is absent here but sits at thirtiethAttrs[13].
     */
    public static final int[] fifteenthAttrs = new int[]{
            0x01010057,
            0x010100ae,
            0x7f030000,
            0x7f030001,
            0x7f030002,
            0x7f030003,
            0x7f030004,
            0x7f030005,
            0x7f030006,
            0x7f030007,
            0x7f030008,
            0x7f030009,
            0x7f03000a,
            0x7f03000b,
            0x7f03000c,
            0x7f03000e,
            0x7f03000f,
            0x7f030010,
            0x7f030011,
            0x7f030012,
            0x7f030013,
            0x7f030014,
            0x7f030015,
            0x7f030016,
            0x7f030017,
            0x7f030018,
            0x7f030019,
            0x7f03001a,
            0x7f03001b,
            0x7f03001c,
            0x7f03001d,
            0x7f03001e,
            0x7f030021,
            0x7f030022,
            0x7f030023,
            0x7f030024,
            0x7f030025,
            0x7f03002c,
            0x7f030038,
            0x7f030039,
            0x7f03003a,
            0x7f03003b,
            0x7f03003c,
            0x7f03003d,
            0x7f030041,
            0x7f030042,
            0x7f030045,
            0x7f030046,
            0x7f03004c,
            0x7f03004d,
            0x7f03004e,
            0x7f03004f,
            0x7f030050,
            0x7f030051,
            0x7f030052,
            0x7f030053,
            0x7f030054,
            0x7f030055,
            0x7f03005e,
            0x7f030063,
            0x7f030064,
            0x7f030065,
            0x7f030068,
            0x7f03006a,
            0x7f03006e,
            0x7f03006f,
            0x7f030071,
            0x7f030072,
            0x7f030073,
            0x7f030086,
            0x7f03008c,
            0x7f03009b,
            0x7f03009c,
            0x7f03009f,
            0x7f0300a0,
            0x7f0300a1,
            0x7f0300a2,
            0x7f0300a3,
            0x7f0300a4,
            0x7f0300a5,
            0x7f0300b4,
            0x7f0300b5,
            0x7f0300b6,
            0x7f0300b8,
            0x7f0300ba,
            0x7f0300cb,
            0x7f0300cc,
            0x7f0300cd,
            0x7f0300ce,
            0x7f0300d1,
            0x7f0300d2,
            0x7f0300d3,
            0x7f0300d4,
            0x7f0300db,
            0x7f0300dc,
            0x7f0300ea,
            0x7f0300ed,
            0x7f0300ee,
            0x7f0300ef,
            0x7f0300f0,
            0x7f0300f1,
            0x7f0300f2,
            0x7f0300f3,
            0x7f0300f4,
            0x7f0300f5,
            0x7f0300f6,
            0x7f03010c,
            0x7f03010d,
            0x7f03010e,
            0x7f03010f,
            0x7f030116,
            0x7f030118,
            0x7f030119,
            0x7f03011a,
            0x7f03011b,
            0x7f03011c,
            0x7f03011d,
            0x7f03011e,
            0x7f03011f,
            0x7f030120,
            0x7f030121
    };
    /**
     * A one-element array, read through sixteenthAttrsIndex0.
     */
    public static final int[] sixteenthAttrs = new int[]{
            0x7f030026
    };
    /**
     * Has no position constants. Its first id, 0x010101a5, is also twentyFifthAttrs[0].
     */
    public static final int[] seventeenthAttrs = new int[]{
            0x010101a5,
            0x0101031f,
            0x7f030027
    };
    /**
     * Three ids, each with a constant.
     */
    public static final int[] eighteenthAttrs = new int[]{
            0x01010107,
            0x7f030043,
            0x7f030044
    };
    /**
     * Two ids with no position constants.
     */
    public static final int[] nineteenthAttrs = new int[]{
            0x7f030091,
            0x7f0300e0
    };
    /**
     * Seven ids with no position constants.
     */
    public static final int[] twentiethAttrs = new int[]{
            0x010100b3,
            0x7f030094,
            0x7f030095,
            0x7f030096,
            0x7f030097,
            0x7f030098,
            0x7f030099
    };
    /**
     * Eight ids, each reached by a twentyFirstAttrsIndex constant.
     */
    public static final int[] twentyFirstAttrs = new int[]{
            0x7f03002a,
            0x7f03002b,
            0x7f030037,
            0x7f03004b,
            0x7f03006c,
            0x7f030082,
            0x7f0300da,
            0x7f0300f8
    };
    /**
     * Six consecutive ids from 0x7f030079 to 0x7f03007e, with no position constants.
     */
    public static final int[] twentySecondAttrs = new int[]{
            0x7f030079,
            0x7f03007a,
            0x7f03007b,
            0x7f03007c,
            0x7f03007d,
            0x7f03007e
    };
    /**
     * Ten ids with no position constants.
     */
    public static final int[] twentyThirdAttrs = new int[]{
            0x01010532,
            0x01010533,
            0x0101053f,
            0x0101056f,
            0x01010570,
            0x7f030077,
            0x7f03007f,
            0x7f030080,
            0x7f030081,
            0x7f030115
    };
    /**
     * Twelve ids, all with the 0x0101 prefix, and no position constants.
     */
    public static final int[] twentyFourthAttrs = new int[]{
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
     * Two ids with no position constants.
     */
    public static final int[] twentyFifthAttrs = new int[]{
            0x010101a5,
            0x01010514
    };
    /**
     * Nine ids; 0x7f030067 at position 5 is also firstAttrs[11].
     */
    public static final int[] twentySixthAttrs = new int[]{
            0x010100af,
            0x010100c4,
            0x01010126,
            0x01010127,
            0x01010128,
            0x7f030067,
            0x7f030069,
            0x7f0300a9,
            0x7f0300d6
    };
    /**
     * Four ids, of which only positions 0 and 3 have constants.
     */
    public static final int[] twentySeventhAttrs = new int[]{
            0x010100b3,
            0x010100f4,
            0x010100f5,
            0x01010181
    };
    /**
     * Two ids, both with constants.
     */
    public static final int[] twentyEighthAttrs = new int[]{
            0x010102ac,
            0x010102ad
    };
    /**
     * Its first five ids also appear in thirtiethAttrs, each one place later: 0x0101000e is
     * twentyNinthAttrs[0] but thirtiethAttrs[1].
     */
    public static final int[] twentyNinthAttrs = new int[]{
            0x0101000e,
            0x010100d0,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e0
    };
    /**
     * 23 ids: 13 with the 0x0101 prefix followed by 10 with 0x7f03. The last, at position 22, is
     * 0x7f030110.
     */
    public static final int[] thirtiethAttrs = new int[]{
            0x01010002,
            0x0101000e,
            0x010100d0,
            0x01010106,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e1,
            0x010101e2,
            0x010101e3,
            0x010101e4,
            0x010101e5,
            0x0101026f,
            0x7f03000d,
            0x7f03001f,
            0x7f030020,
            0x7f030028,
            0x7f030057,
            0x7f030089,
            0x7f03008a,
            0x7f0300ae,
            0x7f0300d5,
            0x7f030110
    };
    /**
     * Nine ids; position 0, 0x010100ae, is also fifteenthAttrs[1].
     */
    public static final int[] thirtyFirstAttrs = new int[]{
            0x010100ae,
            0x0101012c,
            0x0101012d,
            0x0101012e,
            0x0101012f,
            0x01010130,
            0x01010131,
            0x7f0300bb,
            0x7f0300e1
    };
    /**
     * Its first id, 0x01010176, is also thirtySixthAttrs[1].
     */
    public static final int[] thirtySecondAttrs = new int[]{
            0x01010176,
            0x010102c9,
            0x7f0300af
    };
    /**
     * A one-element array with no position constant.
     */
    public static final int[] thirtyThirdAttrs = new int[]{
            0x7f0300df
    };
    /**
     * Two ids, both reached by constants.
     */
    public static final int[] thirtyFourthAttrs = new int[]{
            0x7f0300b0,
            0x7f0300b3
    };
    /**
     * 17 ids: four with the 0x0101 prefix followed by 13 with 0x7f03.
     */
    public static final int[] thirtyFifthAttrs = new int[]{
            0x010100da,
            0x0101011f,
            0x01010220,
            0x01010264,
            0x7f030047,
            0x7f030056,
            0x7f030061,
            0x7f030083,
            0x7f03008b,
            0x7f030093,
            0x7f0300c9,
            0x7f0300ca,
            0x7f0300cf,
            0x7f0300d0,
            0x7f0300e2,
            0x7f0300e7,
            0x7f030117
    };
    /**
     * Its last id, 0x7f0300b9, is also firstAttrs[22] and fortyFirstAttrs[16].
     */
    public static final int[] thirtySixthAttrs = new int[]{
            0x010100b2,
            0x01010176,
            0x0101017b,
            0x01010262,
            0x7f0300b9
    };
    /**
     * Has the same contents as eighthAttrs and likewise no position constants.
     */
    public static final int[] thirtySeventhAttrs = new int[]{
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };
    /**
     * A one-element array with no position constant.
     */
    public static final int[] thirtyEighthAttrs = new int[]{
            0x01010199
    };
    /**
     * 14 ids, each reached by a thirtyNinthAttrsIndex constant from 0 to 13.
     */
    public static final int[] thirtyNinthAttrs = new int[]{
            0x01010124,
            0x01010125,
            0x01010142,
            0x7f0300d7,
            0x7f0300dd,
            0x7f0300e8,
            0x7f0300e9,
            0x7f0300eb,
            0x7f0300fa,
            0x7f0300fb,
            0x7f0300fc,
            0x7f030112,
            0x7f030113,
            0x7f030114
    };
    /**
     * Eleven 0x0101 ids come first, then 0x7f030078 and 0x7f0300ec at positions 11 and 12.
     */
    public static final int[] fortiethAttrs = new int[]{
            0x01010095,
            0x01010096,
            0x01010097,
            0x01010098,
            0x0101009a,
            0x0101009b,
            0x01010161,
            0x01010162,
            0x01010163,
            0x01010164,
            0x010103ac,
            0x7f030078,
            0x7f0300ec
    };
    /**
     * 29 ids; 0x01010140 at position 1 is the only one without a constant.
     */
    public static final int[] fortyFirstAttrs = new int[]{
            0x010100af,
            0x01010140,
            0x7f03003e,
            0x7f030049,
            0x7f03004a,
            0x7f030058,
            0x7f030059,
            0x7f03005a,
            0x7f03005b,
            0x7f03005c,
            0x7f03005d,
            0x7f0300a6,
            0x7f0300a7,
            0x7f0300a8,
            0x7f0300ab,
            0x7f0300ac,
            0x7f0300b9,
            0x7f0300e3,
            0x7f0300e4,
            0x7f0300e5,
            0x7f030102,
            0x7f030103,
            0x7f030104,
            0x7f030105,
            0x7f030106,
            0x7f030107,
            0x7f030108,
            0x7f030109,
            0x7f03010a
    };
    /**
     * Five ids; 0x010100da at position 1 is also thirtyFifthAttrs[0].
     */
    public static final int[] fortySecondAttrs = new int[]{
            0x01010000,
            0x010100da,
            0x7f0300b1,
            0x7f0300b2,
            0x7f0300f7
    };
    /**
     * Three ids, each with a constant.
     */
    public static final int[] fortyThirdAttrs = new int[]{
            0x010100d4,
            0x7f030035,
            0x7f030036
    };
    /**
     * Three ids, each reached by fortyFourthAttrsIndex0 to fortyFourthAttrsIndex2.
     */
    public static final int[] fortyFourthAttrs = new int[]{
            0x010100d0,
            0x010100f2,
            0x010100f3
    };
}
