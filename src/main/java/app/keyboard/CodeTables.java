/*
 * Holds two lookup tables that translate int key codes into short key codes, both built once when
 * the class is initialized. The static block fills one Pair array per table and hands it to
 * Kotlin's mapOf, which turns the array into a Map keyed by boxed Integer. A lookup for a code
 * with no entry gives null from get rather than a default value.
 */
package app.keyboard;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Declared abstract and given no instance members, so it only holds the two static tables and
 * cannot be instantiated directly.
 */
public abstract class CodeTables {
    /**
     * Virtual-key codes (primary) and Android key codes (secondary) to the host's key codes.
     */
    public static final Map<Integer, Short> primaryTable;
    /**
     * Lookup table for the secondary codes. Keys are Integer, so a caller must pass an int:
     * get((short)4) autoboxes to a Short, which never equals an Integer key, and returns null even
     * though 4 maps to 1.
     */
    public static final Map<Integer, Short> secondaryTable;
    
    // Both tables are built from pairs of an int code and a short code.
    static {
        // Java forbids creating an array of a generic type, so a raw Pair array is used and
        // converted unchecked. Its length must match the highest index filled below; adding an
        // entry at index 37 without raising 37 would throw ArrayIndexOutOfBoundsException during
        // class initialization.
        Pair<Integer, Short>[] primary = new Pair[37];
        
        // Each pair maps its first number, the key, to its second, the host code. For example,
        // primaryTable.get(8) gives 35.
        primary[0] = new Pair<>(8, (short)35);
        primary[1] = new Pair<>(9, (short)43);
        primary[2] = new Pair<>(13, (short)56);
        primary[3] = new Pair<>(16, (short)80);
        primary[4] = new Pair<>(17, (short)98);
        primary[5] = new Pair<>(19, (short)113);
        primary[6] = new Pair<>(20, (short)64);
        primary[7] = new Pair<>(27, (short)1);
        primary[8] = new Pair<>(33, (short)38);
        primary[9] = new Pair<>(34, (short)59);
        primary[10] = new Pair<>(35, (short)58);
        primary[11] = new Pair<>(36, (short)37);
        primary[12] = new Pair<>(37, (short)106);
        primary[13] = new Pair<>(38, (short)93);
        primary[14] = new Pair<>(39, (short)108);
        primary[15] = new Pair<>(40, (short)107);
        primary[16] = new Pair<>(44, (short)114);
        primary[17] = new Pair<>(45, (short)36);
        primary[18] = new Pair<>(46, (short)57);
        primary[19] = new Pair<>(91, (short)99);
        primary[20] = new Pair<>(92, (short)103);
        primary[21] = new Pair<>(93, (short)104);
        primary[22] = new Pair<>(112, (short)2);
        primary[23] = new Pair<>(113, (short)3);
        primary[24] = new Pair<>(114, (short)4);
        primary[25] = new Pair<>(115, (short)5);
        primary[26] = new Pair<>(116, (short)6);
        primary[27] = new Pair<>(117, (short)7);
        primary[28] = new Pair<>(118, (short)8);
        primary[29] = new Pair<>(119, (short)9);
        primary[30] = new Pair<>(120, (short)10);
        primary[31] = new Pair<>(121, (short)11);
        primary[32] = new Pair<>(122, (short)12);
        primary[33] = new Pair<>(123, (short)13);
        primary[34] = new Pair<>(145, (short)14);
        // The last two entries break the rising key order of the ones before them. Order has no
        // effect on lookups, but key 42 maps to 114 just as key 44 does, so the table cannot be
        // inverted into a one-to-one reverse map.
        primary[35] = new Pair<>(18, (short)100);
        primary[36] = new Pair<>(42, (short)114);
        // mapOf copies the pairs in array order into a new map; once built, the table no longer
        // depends on this array.
        primaryTable = MapsKt.mapOf(primary);
        
        // Same construction as the primary table. The length 117 must again equal the number of
        // filled indices, 0 through 116.
        Pair<Integer, Short>[] secondary = new Pair[117];
        
        // Values in this table rise with the index, starting at 1. For example,
        // secondaryTable.get(4) gives 1 and secondaryTable.get(131) gives 2.
        secondary[0] = new Pair<>(4, (short)1);
        secondary[1] = new Pair<>(131, (short)2);
        secondary[2] = new Pair<>(132, (short)3);
        secondary[3] = new Pair<>(133, (short)4);
        secondary[4] = new Pair<>(134, (short)5);
        secondary[5] = new Pair<>(135, (short)6);
        secondary[6] = new Pair<>(136, (short)7);
        secondary[7] = new Pair<>(137, (short)8);
        secondary[8] = new Pair<>(138, (short)9);
        secondary[9] = new Pair<>(139, (short)10);
        secondary[10] = new Pair<>(140, (short)11);
        secondary[11] = new Pair<>(141, (short)12);
        secondary[12] = new Pair<>(142, (short)13);
        secondary[13] = new Pair<>(116, (short)14);
        secondary[14] = new Pair<>(68, (short)22);
        secondary[15] = new Pair<>(8, (short)23);
        secondary[16] = new Pair<>(9, (short)24);
        secondary[17] = new Pair<>(10, (short)25);
        secondary[18] = new Pair<>(11, (short)26);
        secondary[19] = new Pair<>(12, (short)27);
        secondary[20] = new Pair<>(13, (short)28);
        secondary[21] = new Pair<>(14, (short)29);
        secondary[22] = new Pair<>(15, (short)30);
        secondary[23] = new Pair<>(16, (short)31);
        secondary[24] = new Pair<>(7, (short)32);
        secondary[25] = new Pair<>(69, (short)33);
        secondary[26] = new Pair<>(70, (short)34);
        secondary[27] = new Pair<>(67, (short)35);
        secondary[28] = new Pair<>(124, (short)36);
        secondary[29] = new Pair<>(122, (short)37);
        secondary[30] = new Pair<>(92, (short)38);
        secondary[31] = new Pair<>(154, (short)39);
        secondary[32] = new Pair<>(155, (short)40);
        secondary[33] = new Pair<>(156, (short)41);
        secondary[34] = new Pair<>(161, (short)42);
        secondary[35] = new Pair<>(61, (short)43);
        secondary[36] = new Pair<>(45, (short)44);
        secondary[37] = new Pair<>(51, (short)45);
        secondary[38] = new Pair<>(33, (short)46);
        secondary[39] = new Pair<>(46, (short)47);
        secondary[40] = new Pair<>(48, (short)48);
        secondary[41] = new Pair<>(53, (short)49);
        secondary[42] = new Pair<>(49, (short)50);
        secondary[43] = new Pair<>(37, (short)51);
        secondary[44] = new Pair<>(43, (short)52);
        secondary[45] = new Pair<>(44, (short)53);
        secondary[46] = new Pair<>(71, (short)54);
        secondary[47] = new Pair<>(72, (short)55);
        secondary[48] = new Pair<>(66, (short)56);
        secondary[49] = new Pair<>(112, (short)57);
        secondary[50] = new Pair<>(123, (short)58);
        secondary[51] = new Pair<>(93, (short)59);
        secondary[52] = new Pair<>(151, (short)60);
        secondary[53] = new Pair<>(152, (short)61);
        secondary[54] = new Pair<>(153, (short)62);
        secondary[55] = new Pair<>(157, (short)63);
        secondary[56] = new Pair<>(115, (short)64);
        secondary[57] = new Pair<>(29, (short)65);
        secondary[58] = new Pair<>(47, (short)66);
        secondary[59] = new Pair<>(32, (short)67);
        secondary[60] = new Pair<>(34, (short)68);
        secondary[61] = new Pair<>(35, (short)69);
        secondary[62] = new Pair<>(36, (short)70);
        secondary[63] = new Pair<>(38, (short)71);
        secondary[64] = new Pair<>(39, (short)72);
        secondary[65] = new Pair<>(40, (short)73);
        secondary[66] = new Pair<>(74, (short)74);
        secondary[67] = new Pair<>(75, (short)75);
        secondary[68] = new Pair<>(73, (short)76);
        secondary[69] = new Pair<>(148, (short)77);
        secondary[70] = new Pair<>(149, (short)78);
        secondary[71] = new Pair<>(150, (short)79);
        secondary[72] = new Pair<>(59, (short)80);
        // Key 73 already appears at index 68 with value 76. mapOf keeps the value from the last
        // pair with a given key, so secondaryTable.get(73) gives 81 and no key maps to 76.
        secondary[73] = new Pair<>(73, (short)81);
        secondary[74] = new Pair<>(54, (short)82);
        secondary[75] = new Pair<>(52, (short)83);
        secondary[76] = new Pair<>(31, (short)84);
        secondary[77] = new Pair<>(50, (short)85);
        secondary[78] = new Pair<>(30, (short)86);
        secondary[79] = new Pair<>(42, (short)87);
        secondary[80] = new Pair<>(41, (short)88);
        secondary[81] = new Pair<>(55, (short)89);
        secondary[82] = new Pair<>(56, (short)90);
        secondary[83] = new Pair<>(76, (short)91);
        secondary[84] = new Pair<>(60, (short)92);
        secondary[85] = new Pair<>(19, (short)93);
        secondary[86] = new Pair<>(145, (short)94);
        secondary[87] = new Pair<>(146, (short)95);
        secondary[88] = new Pair<>(147, (short)96);
        secondary[89] = new Pair<>(160, (short)97);
        secondary[90] = new Pair<>(113, (short)98);
        secondary[91] = new Pair<>(117, (short)99);
        secondary[92] = new Pair<>(57, (short)100);
        secondary[93] = new Pair<>(62, (short)101);
        secondary[94] = new Pair<>(58, (short)102);
        secondary[95] = new Pair<>(118, (short)103);
        secondary[96] = new Pair<>(82, (short)104);
        secondary[97] = new Pair<>(114, (short)105);
        secondary[98] = new Pair<>(21, (short)106);
        secondary[99] = new Pair<>(20, (short)107);
        secondary[100] = new Pair<>(22, (short)108);
        secondary[101] = new Pair<>(144, (short)109);
        secondary[102] = new Pair<>(158, (short)110);
        // The values jump here from 110 to 112. Values 111, 114, 117 and 121 through 130 never
        // appear, so a search by value for those numbers finds nothing.
        secondary[103] = new Pair<>(143, (short)112);
        secondary[104] = new Pair<>(127, (short)113);
        secondary[105] = new Pair<>(121, (short)115);
        secondary[106] = new Pair<>(215, (short)116);
        secondary[107] = new Pair<>(214, (short)118);
        secondary[108] = new Pair<>(213, (short)119);
        secondary[109] = new Pair<>(216, (short)120);
        // Keys from here to the end are no longer in any particular order, and two of them, 275
        // and 274, lie far above the other keys.
        secondary[110] = new Pair<>(275, (short)131);
        secondary[111] = new Pair<>(86, (short)132);
        secondary[112] = new Pair<>(85, (short)133);
        secondary[113] = new Pair<>(274, (short)134);
        secondary[114] = new Pair<>(91, (short)135);
        secondary[115] = new Pair<>(25, (short)136);
        secondary[116] = new Pair<>(24, (short)137);
        // This is the last step of the static block. Both final fields are assigned exactly once
        // here, before any code outside the class can read them.
        secondaryTable = MapsKt.mapOf(secondary);
    }
}
