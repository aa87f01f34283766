/*
 * Supplies attribute-id arrays and the index constants that go with them, laid out for Android's
 * obtainStyledAttributes and TypedArray pattern: a caller passes one array, then reads each value
 * at the index constant paired with that same array. The first block writes both arrays and
 * indices as literals, so they must be kept in step by hand. The second block copies entries from
 * the generated R.styleable class, so those values come from the build. Every field is static
 * final, and nothing is computed beyond static field initialization.
 */
package app.res;

import de.zentedor.syr.connect.R;

//--------------------------------------------------------------
// class StyleableIds
// Each int[] lists the attribute ids of one styleable; the int fields named
// <array>_<attr> hold the position of that attribute inside the array.
public final class StyleableIds {

    /**
     * Index fields of different arrays are interleaved here rather than grouped, so find a field's
     * array by the part of its name before the underscore and check the value against that array's
     * contents: attrs155_1A6 is 1, and attrs155 further down holds 0x7F0401A6 at slot 1.
     * Reordering fields within this block changes nothing; editing an array does.
     */
    public static final int attrs155_1A6 = 0x00000001;
    /**
     * Zero means the first slot of its array. Many arrays have a zero index constant, and each is
     * valid only against its own array: attrs179And17A_179 and attrs14CAnd179_14C are both 0, but
     * they select different ids, 0x7F040179 and 0x7F04014C.
     */
    public static final int attrs179And17A_179 = 0x00000000;
    public static final int attrs14CAnd179_14C = 0x00000000;
    /**
     * The same attribute id can sit at different positions in different arrays. attrsEnabled
     * begins with 0x0101000E, which is numerically smaller than every 0x7F04.... entry, so
     * 0x7F0401E6 lands at slot 3 here. In attrs1CF, which lacks that leading entry, the same id is
     * at slot 2 (attrs1CF_1E6). Using one array's index with the other would read a neighbouring
     * attribute.
     */
    public static final int attrsEnabled_1E6 = 0x00000003;
    /**
     * 3 is the last slot of the four-entry attrs1CF array, so an index of 4 or more used against
     * it would fall outside the array.
     */
    public static final int attrs1CF_1E7 = 0x00000003;
    public static final int attrs155_1A7 = 0x00000002;
    /**
     * attrs179And17A and its Second, Third and Fourth copies hold the same two ids in the same
     * order, so every _179 constant among them is 0 and every _17A constant is 1.
     */
    public static final int attrs179And17A_17A = 0x00000001;
    public static final int attrs14CAnd179_179 = 0x00000001;
    public static final int attrsEnabled_1E7 = 0x00000004;
    public static final int attrs155_1C1 = 0x00000003;
    /**
     * attrs14CAnd179 and attrs14CAnd179Second have equal contents, so this field and
     * attrs14CAnd179Second_17A are both 2.
     */
    public static final int attrs14CAnd179_17A = 0x00000002;
    public static final int attrs2FC_2FC = 0x00000000;
    public static final int attrs155_1D7 = 0x00000004;
    public static final int attrs179And17ASecond_179 = 0x00000000;
    public static final int attrs14CAnd179Second_14C = 0x00000000;
    public static final int attrs2FC_2FD = 0x00000001;
    public static final int attrs155_1DF = 0x00000005;
    public static final int attrs179And17ASecond_17A = 0x00000001;
    public static final int attrs144And145_144 = 0x00000000;
    public static final int attrs14CAnd179Second_179 = 0x00000001;
    /**
     * 0x7F040304 is the third entry of attrs2FC because 0x7F0402FD sits between it and 0x7F0402FC.
     * That same 0x7F0402FD is slot 1 here, but slot 0 in attrs2FD and in attrs2FDAnd302.
     */
    public static final int attrs2FC_304 = 0x00000002;
    public static final int attrs144And145_145 = 0x00000001;
    public static final int attrs14CAnd179Second_17A = 0x00000002;
    public static final int attrs2FC_305 = 0x00000003;
    public static final int attrs12F_12F = 0x00000000;
    public static final int attrs179And17AThird_179 = 0x00000000;
    public static final int attrs144And145_146 = 0x00000002;
    public static final int attrs12F_159 = 0x00000001;
    public static final int attrs179And17AThird_17A = 0x00000001;
    public static final int attrs144And145_147 = 0x00000003;
    public static final int attrs1C2_1C2 = 0x00000000;
    public static final int attrs12F_191 = 0x00000002;
    public static final int attrs144And145_148 = 0x00000004;
    public static final int attrs12F_193 = 0x00000003;
    /**
     * attrsGravity starts with 0x010100AF, so its 0x7F04.... entries begin at slot 1;
     * attrsGravity_13F is 1, not 0.
     */
    public static final int attrsGravity_gravity = 0x00000000;
    public static final int attrs144And145_179 = 0x00000005;
    public static final int attrs12A_12A = 0x00000000;
    public static final int attrs12F_1D2 = 0x00000004;
    public static final int attrsGravity_13F = 0x00000001;
    public static final int attrs144And145_17A = 0x00000006;
    public static final int attrs12A_12B = 0x00000001;
    public static final int attrsGravity_14D = 0x00000002;
    /**
     * Positions count entries, not the distance between ids. attrs144And145 holds 0x7F040144 to
     * 0x7F040148 in slots 0 to 4, then jumps to 0x7F040179 at slot 5, so 0x7F040185 is slot 7
     * although it is 0x41 above the first id.
     */
    public static final int attrs144And145_185 = 0x00000007;
    public static final int attrs12A_12C = 0x00000002;
    /**
     * Three fields carry textSize in their names: this one indexes attrsTextSize, attrTextSize
     * indexes the CsActionListSimple array, and textSize indexes the CameraPreview array. They are
     * not interchangeable.
     */
    public static final int attrsTextSize_textSize = 0x00000000;
    public static final int attrsGravity_14E = 0x00000003;
    public static final int attrs144And145_189 = 0x00000008;
    public static final int attrs12A_12D = 0x00000003;
    public static final int attrsTextSize_12E = 0x00000001;
    public static final int attrsGravity_199 = 0x00000004;
    /**
     * attrs12A has no 0x7F04012E, so 0x7F04012F follows 0x7F04012D at slot 4. In attrs12F the same
     * id is slot 0, which is why attrs12F_12F is 0.
     */
    public static final int attrs12A_12F = 0x00000004;
    public static final int attrsTextSize_144 = 0x00000002;
    public static final int attrsGravity_1A9 = 0x00000005;
    public static final int attrs161_161 = 0x00000000;
    public static final int attrs12A_1B1 = 0x00000005;
    public static final int attrsTextSize_159 = 0x00000003;
    public static final int attrsGravity_1AC = 0x00000006;
    public static final int attrs161_166 = 0x00000001;
    public static final int attrs12A_1B2 = 0x00000006;
    public static final int attrsTextSize_18F = 0x00000004;
    public static final int attrsGravity_1B9 = 0x00000007;
    public static final int attrs161_16A = 0x00000002;
    public static final int attrs12A_1B3 = 0x00000007;
    public static final int attrsTextSize_190 = 0x00000005;
    public static final int attrs161_17B = 0x00000003;
    public static final int attrs12A_1B4 = 0x00000008;
    public static final int attrsTextSize_1DD = 0x00000006;
    public static final int attrs196_196 = 0x00000000;
    public static final int attrs161_17C = 0x00000004;
    public static final int attrs12A_1B5 = 0x00000009;
    public static final int attrs196_1C5 = 0x00000001;
    public static final int attrs161_17D = 0x00000005;
    public static final int attrs12A_1B6 = 0x0000000A;
    /**
     * 0x7F040144 is slot 0 of attrs144And15A and of attrs144And145, but slot 2 of attrsTextSize
     * (attrsTextSize_144).
     */
    public static final int attrs144And15A_144 = 0x00000000;
    public static final int attrs196_1E5 = 0x00000002;
    public static final int attrs161_17E = 0x00000006;
    public static final int attrs12A_1C7 = 0x0000000B;
    public static final int attrs144And15A_15A = 0x00000001;
    public static final int attrs196_1E6 = 0x00000003;
    public static final int attrs161_17F = 0x00000007;
    public static final int attrs12A_1C8 = 0x0000000C;
    public static final int attrs144And15A_15B = 0x00000002;
    public static final int attrs196_1E7 = 0x00000004;
    public static final int attrs161_180 = 0x00000008;
    public static final int attrs12A_1DA = 0x0000000D;
    public static final int attrs144And15A_15C = 0x00000003;
    public static final int attrs161_1C3 = 0x00000009;
    public static final int attrs12A_1DB = 0x0000000E;
    public static final int attrs144And15A_15D = 0x00000004;
    /**
     * attrs14CAnd15F ends with 0x7F0401CF, 0x7F0401E5, 0x7F0401E6 and 0x7F0401E7 at slots 3 to 6.
     * The same four ids fill attrs1CF at slots 0 to 3.
     */
    public static final int attrs14CAnd15F_14C = 0x00000000;
    public static final int attrs12A_1DC = 0x0000000F;
    public static final int attrs144And15A_16F = 0x00000005;
    public static final int attrs14CAnd15F_15F = 0x00000001;
    public static final int attrs184_184 = 0x00000000;
    public static final int attrs144And15A_179 = 0x00000006;
    public static final int attrs14CAnd15F_16A = 0x00000002;
    public static final int attrs19B_19B = 0x00000000;
    public static final int attrs140_140 = 0x00000000;
    public static final int attrs144And15A_17A = 0x00000007;
    public static final int attrs14CAnd15F_1CF = 0x00000003;
    public static final int attrs300_300 = 0x00000000;
    public static final int attrs19B_1A4 = 0x00000001;
    public static final int attrs140_141 = 0x00000001;
    public static final int attrs14CAnd15F_1E5 = 0x00000004;
    public static final int attrs19B_1A5 = 0x00000002;
    public static final int attrs140_142 = 0x00000002;
    public static final int attrs2FD_2FD = 0x00000000;
    public static final int attrs14CAnd15F_1E6 = 0x00000005;
    /**
     * attrs15F is the longest literal array after attrs140, at 19 entries; its index constants run
     * from 0 here to 0x12 for attrs15F_1BF.
     */
    public static final int attrs15F_15F = 0x00000000;
    public static final int attrs19B_1C9 = 0x00000003;
    public static final int attrs140_143 = 0x00000003;
    public static final int attrs14CAnd15F_1E7 = 0x00000006;
    public static final int attrs15F_160 = 0x00000001;
    public static final int attrs19B_1CA = 0x00000004;
    public static final int attrs140_144 = 0x00000004;
    public static final int attrs125_125 = 0x00000000;
    public static final int attrs15F_161 = 0x00000002;
    public static final int attrs140_145 = 0x00000005;
    public static final int attrs125_1AA = 0x00000001;
    public static final int attrs301_301 = 0x00000000;
    public static final int attrs15F_162 = 0x00000003;
    public static final int attrs155And176_155 = 0x00000000;
    public static final int attrs140_146 = 0x00000006;
    public static final int attrs125_1AB = 0x00000002;
    public static final int attrs15F_163 = 0x00000004;
    public static final int attrs155And176_176 = 0x00000001;
    public static final int attrs140_147 = 0x00000007;
    /**
     * attrs179To186 repeats the two ids of attrs179And17A at slots 0 and 1 and adds 0x7F040186 at
     * slot 2.
     */
    public static final int attrs179To186_179 = 0x00000000;
    public static final int attrs15F_164 = 0x00000005;
    public static final int attrs155And176_1A6 = 0x00000002;
    public static final int attrs140_148 = 0x00000008;
    public static final int attrs2FDAnd302_2FD = 0x00000000;
    public static final int attrs179To186_17A = 0x00000001;
    public static final int attrs15F_165 = 0x00000006;
    public static final int attrs155And176_1A7 = 0x00000003;
    public static final int attrs140_149 = 0x00000009;
    public static final int attrs2FDAnd302_302 = 0x00000001;
    public static final int attrs179To186_186 = 0x00000002;
    public static final int attrs15F_166 = 0x00000007;
    /**
     * 0x7F0401C1 appears in three arrays at three positions: slot 3 of attrs155, slot 4 of
     * attrs155And176 and slot 8 of attrs155And182.
     */
    public static final int attrs155And176_1C1 = 0x00000004;
    public static final int attrs140_14A = 0x0000000A;
    public static final int attrs2FDAnd302_303 = 0x00000002;
    public static final int attrs15F_167 = 0x00000008;
    public static final int attrs155And176_1D1 = 0x00000005;
    public static final int attrs140_175 = 0x0000000B;
    public static final int attrs19A_19A = 0x00000000;
    public static final int attrs15F_168 = 0x00000009;
    public static final int attrs155And176_1D7 = 0x00000006;
    public static final int attrs140_177 = 0x0000000C;
    public static final int attrs155And182_155 = 0x00000000;
    public static final int attrs19A_19C = 0x00000001;
    public static final int attrs15F_169 = 0x0000000A;
    public static final int attrs155And176_1DF = 0x00000007;
    public static final int attrs140_191 = 0x0000000D;
    public static final int attrs155And182_182 = 0x00000001;
    public static final int attrs19A_19D = 0x00000002;
    public static final int attrs15F_16A = 0x0000000B;
    public static final int attrs155And176_1E0 = 0x00000008;
    public static final int attrs140_193 = 0x0000000E;
    public static final int attrs155And182_18B = 0x00000002;
    public static final int attrs19A_19E = 0x00000003;
    public static final int attrs15F_16B = 0x0000000C;
    public static final int attrs155And176_1E1 = 0x00000009;
    public static final int attrs140_195 = 0x0000000F;
    public static final int attrs155And182_18C = 0x00000003;
    public static final int attrs19A_19F = 0x00000004;
    public static final int attrs15F_16C = 0x0000000D;
    public static final int attrs155And176_1E2 = 0x0000000A;
    public static final int attrs140_1AD = 0x00000010;
    public static final int attrs155And182_198 = 0x00000004;
    public static final int attrs19A_1A0 = 0x00000005;
    public static final int attrs15F_16D = 0x0000000E;
    public static final int attrs155And176_1E3 = 0x0000000B;
    public static final int attrs140_1BC = 0x00000011;
    public static final int attrs155And182_1AE = 0x00000005;
    public static final int attrs19A_1A1 = 0x00000006;
    public static final int attrs15F_1B0 = 0x0000000F;
    public static final int attrs140_1C4 = 0x00000012;
    public static final int attrs155And182_1BA = 0x00000006;
    public static final int attrs19A_1A2 = 0x00000007;
    public static final int attrs15F_1BD = 0x00000010;
    public static final int attrs1D3_1D3 = 0x00000000;
    public static final int attrs140_1D2 = 0x00000013;
    public static final int attrs155And182_1C0 = 0x00000007;
    public static final int attrs19A_1A3 = 0x00000008;
    public static final int attrs15F_1BE = 0x00000011;
    public static final int attrs1D3_1D4 = 0x00000001;
    public static final int attrs155And182_1C1 = 0x00000008;
    public static final int attrs19A_1A5 = 0x00000009;
    public static final int attrs15F_1BF = 0x00000012;
    public static final int attrs1D3_1D5 = 0x00000002;
    public static final int attrs174_174 = 0x00000000;
    public static final int attrs155And182_1CE = 0x00000009;
    public static final int attrs174_197 = 0x00000001;
    public static final int attrs155And182_1D7 = 0x0000000A;
    public static final int attrs179And17AFourth_179 = 0x00000000;
    public static final int attrsEnabled_enabled = 0x00000000;
    public static final int attrs1CF_1CF = 0x00000000;
    /**
     * 0xB, that is 11, is the last slot of the twelve-entry attrs155And182.
     */
    public static final int attrs155And182_1DF = 0x0000000B;
    public static final int attrs179And17AFourth_17A = 0x00000001;
    public static final int attrsEnabled_1CF = 0x00000001;
    public static final int attrs1CF_1E5 = 0x00000001;
    public static final int attrs155_155 = 0x00000000;
    public static final int attrsEnabled_1E5 = 0x00000002;
    public static final int attrs1CF_1E6 = 0x00000002;
    /**
     * Every array in this block lists its ids in ascending numeric order, and each index constant
     * above is that id's position. Inserting or removing an id shifts the position of every later
     * id, so that array's constants must be renumbered with it. attrs140 has twenty entries, and
     * its last constant, attrs140_1D2, is 0x13, that is 19.
     */
    public static final int[] attrs140 = {
        0x7F040140, 0x7F040141, 0x7F040142, 0x7F040143, 0x7F040144, 0x7F040145, 0x7F040146, 0x7F040147,
        0x7F040148, 0x7F040149, 0x7F04014A, 0x7F040175, 0x7F040177, 0x7F040191, 0x7F040193, 0x7F040195,
        0x7F0401AD, 0x7F0401BC, 0x7F0401C4, 0x7F0401D2
    };
    public static final int[] attrs174 = {
        0x7F040174, 0x7F040197
    };
    /**
     * Every id in attrs155 also appears in attrs155And176, but at other slots: 0x7F0401A6 is slot
     * 1 here and slot 2 there. Only attrs155_ constants fit this array.
     */
    public static final int[] attrs155 = {
        0x7F040155, 0x7F0401A6, 0x7F0401A7, 0x7F0401C1, 0x7F0401D7, 0x7F0401DF
    };
    /**
     * Shares 0x7F040191, 0x7F040193 and 0x7F0401D2 with attrs140, at slots 2, 3 and 4 here against
     * 13, 14 and 19 there.
     */
    public static final int[] attrs12F = {
        0x7F04012F, 0x7F040159, 0x7F040191, 0x7F040193, 0x7F0401D2
    };
    /**
     * The leading 0x01010095 is smaller than the other entries, which keeps the ascending order
     * and places it at slot 0.
     */
    public static final int[] attrsTextSize = {
        0x01010095, 0x7F04012E, 0x7F040144, 0x7F040159, 0x7F04018F, 0x7F040190, 0x7F0401DD
    };
    public static final int[] attrs144And15A = {
        0x7F040144, 0x7F04015A, 0x7F04015B, 0x7F04015C, 0x7F04015D, 0x7F04016F, 0x7F040179, 0x7F04017A
    };
    /**
     * A single-entry array, like attrs301, attrs184, attrs300 and attrs1C2: its only valid index
     * is 0.
     */
    public static final int[] attrs2FD = {
        0x7F0402FD
    };
    public static final int[] attrs125 = {
        0x7F040125, 0x7F0401AA, 0x7F0401AB
    };
    public static final int[] attrs2FDAnd302 = {
        0x7F0402FD, 0x7F040302, 0x7F040303
    };
    public static final int[] attrs155And182 = {
        0x7F040155, 0x7F040182, 0x7F04018B, 0x7F04018C, 0x7F040198, 0x7F0401AE, 0x7F0401BA, 0x7F0401C0,
        0x7F0401C1, 0x7F0401CE, 0x7F0401D7, 0x7F0401DF
    };
    /**
     * attrs179And17A, attrs179And17ASecond, attrs179And17AThird and attrs179And17AFourth are
     * separate array objects with equal contents. An edit to one of them here does not carry over
     * to the others.
     */
    public static final int[] attrs179And17A = {
        0x7F040179, 0x7F04017A
    };
    public static final int[] attrs179And17ASecond = {
        0x7F040179, 0x7F04017A
    };
    public static final int[] attrs179And17AThird = {
        0x7F040179, 0x7F04017A
    };
    public static final int[] attrsGravity = {
        0x010100AF, 0x7F04013F, 0x7F04014D, 0x7F04014E, 0x7F040199, 0x7F0401A9, 0x7F0401AC, 0x7F0401B9
    };
    /**
     * Its last three ids, 0x7F0401E5 to 0x7F0401E7, sit at slots 2 to 4. The same ids are slots 1
     * to 3 in attrs1CF and slots 2 to 4 in attrsEnabled.
     */
    public static final int[] attrs196 = {
        0x7F040196, 0x7F0401C5, 0x7F0401E5, 0x7F0401E6, 0x7F0401E7
    };
    public static final int[] attrs14CAnd15F = {
        0x7F04014C, 0x7F04015F, 0x7F04016A, 0x7F0401CF, 0x7F0401E5, 0x7F0401E6, 0x7F0401E7
    };
    public static final int[] attrs301 = {
        0x7F040301
    };
    public static final int[] attrs179To186 = {
        0x7F040179, 0x7F04017A, 0x7F040186
    };
    /**
     * attrs19A skips 0x7F04019B and 0x7F0401A4, so 0x7F0401A5 is slot 9 even though 0x7F0401A5
     * minus 0x7F04019A is 11. Deriving an index by subtraction gives the wrong slot. In attrs19B
     * the same id is slot 2.
     */
    public static final int[] attrs19A = {
        0x7F04019A, 0x7F04019C, 0x7F04019D, 0x7F04019E, 0x7F04019F, 0x7F0401A0, 0x7F0401A1, 0x7F0401A2,
        0x7F0401A3, 0x7F0401A5
    };
    public static final int[] attrs179And17AFourth = {
        0x7F040179, 0x7F04017A
    };
    public static final int[] attrs14CAnd179 = {
        0x7F04014C, 0x7F040179, 0x7F04017A
    };
    public static final int[] attrs144And145 = {
        0x7F040144, 0x7F040145, 0x7F040146, 0x7F040147, 0x7F040148, 0x7F040179, 0x7F04017A, 0x7F040185,
        0x7F040189
    };
    /**
     * 0x7F04016A is slot 2 here and slot 2 in attrs14CAnd15F, but slot 0xB in attrs15F. 0x7F040161
     * and 0x7F040166 are slots 0 and 1 here, but 2 and 7 in attrs15F.
     */
    public static final int[] attrs161 = {
        0x7F040161, 0x7F040166, 0x7F04016A, 0x7F04017B, 0x7F04017C, 0x7F04017D, 0x7F04017E, 0x7F04017F,
        0x7F040180, 0x7F0401C3
    };
    public static final int[] attrs184 = {
        0x7F040184
    };
    public static final int[] attrs300 = {
        0x7F040300
    };
    public static final int[] attrs15F = {
        0x7F04015F, 0x7F040160, 0x7F040161, 0x7F040162, 0x7F040163, 0x7F040164, 0x7F040165, 0x7F040166,
        0x7F040167, 0x7F040168, 0x7F040169, 0x7F04016A, 0x7F04016B, 0x7F04016C, 0x7F04016D, 0x7F0401B0,
        0x7F0401BD, 0x7F0401BE, 0x7F0401BF
    };
    public static final int[] attrsEnabled = {
        0x0101000E, 0x7F0401CF, 0x7F0401E5, 0x7F0401E6, 0x7F0401E7
    };
    public static final int[] attrs14CAnd179Second = {
        0x7F04014C, 0x7F040179, 0x7F04017A
    };
    public static final int[] attrs1C2 = {
        0x7F0401C2
    };
    /**
     * Sixteen entries; attrs12A_1DC, at 0xF (15), is the highest valid index.
     */
    public static final int[] attrs12A = {
        0x7F04012A, 0x7F04012B, 0x7F04012C, 0x7F04012D, 0x7F04012F, 0x7F0401B1, 0x7F0401B2, 0x7F0401B3,
        0x7F0401B4, 0x7F0401B5, 0x7F0401B6, 0x7F0401C7, 0x7F0401C8, 0x7F0401DA, 0x7F0401DB, 0x7F0401DC
    };
    public static final int[] attrs19B = {
        0x7F04019B, 0x7F0401A4, 0x7F0401A5, 0x7F0401C9, 0x7F0401CA
    };
    /**
     * Twelve entries, indexed 0 to 0xB by the attrs155And176_ constants.
     */
    public static final int[] attrs155And176 = {
        0x7F040155, 0x7F040176, 0x7F0401A6, 0x7F0401A7, 0x7F0401C1, 0x7F0401D1, 0x7F0401D7, 0x7F0401DF,
        0x7F0401E0, 0x7F0401E1, 0x7F0401E2, 0x7F0401E3
    };
    public static final int[] attrs1D3 = {
        0x7F0401D3, 0x7F0401D4, 0x7F0401D5
    };
    public static final int[] attrs1CF = {
        0x7F0401CF, 0x7F0401E5, 0x7F0401E6, 0x7F0401E7
    };
    public static final int[] attrs2FC = {
        0x7F0402FC, 0x7F0402FD, 0x7F040304, 0x7F040305
    };

    /**
     * From here on, each field copies a value from the generated R.styleable class instead of a
     * literal. Field names do not always share a prefix with their array, so the pairings below
     * follow the R styleable each field reads: an index is only meaningful with the array from the
     * same styleable. BUILDING_DECIMALS, BUILDING_TITLE and BUILDING_USE_DECIMALS go with this
     * array.
     */
    public static final int[] BUILDING_ATTRS = R.styleable.UiInvShBuildingDetailsSelectorView;
    public static final int BUILDING_DECIMALS = R.styleable.UiInvShBuildingDetailsSelectorView_decimals;
    public static final int BUILDING_TITLE = R.styleable.UiInvShBuildingDetailsSelectorView_title;
    public static final int BUILDING_USE_DECIMALS = R.styleable.UiInvShBuildingDetailsSelectorView_useDecimals;
    public static final int[] BaseBarChartView = R.styleable.BaseBarChartView;
    public static final int BaseBarChartView_barHeight = R.styleable.BaseBarChartView_barHeight;
    public static final int BaseBarChartView_barScale = R.styleable.BaseBarChartView_barScale;
    public static final int BaseBarChartView_highlighted = R.styleable.BaseBarChartView_highlighted;
    public static final int BaseBarChartView_selected = R.styleable.BaseBarChartView_selected;
    /**
     * CONTACT_IME_ENABLED, CONTACT_MODE and CONTACT_TITLE index this array.
     */
    public static final int[] CONTACT_ATTRS = R.styleable.UiInvShContactPersonView;
    public static final int CONTACT_IME_ENABLED = R.styleable.UiInvShContactPersonView_imeEnabled;
    public static final int CONTACT_MODE = R.styleable.UiInvShContactPersonView_mode;
    public static final int CONTACT_TITLE = R.styleable.UiInvShContactPersonView_title;
    /**
     * Every CS_EDIT_TEXT_ index below reads the CsEditText styleable and goes with this array.
     */
    public static final int[] CS_EDIT_TEXT = R.styleable.CsEditText;
    public static final int CS_EDIT_TEXT_DECIMALS = R.styleable.CsEditText_decimals;
    public static final int CS_EDIT_TEXT_FORCE_ACTION_DONE = R.styleable.CsEditText_forceActionDone;
    public static final int CS_EDIT_TEXT_HIDE_KEYBOARD_ON_DONE = R.styleable.CsEditText_hideKeyboardOnDone;
    public static final int CS_EDIT_TEXT_HINT_SUFFIX = R.styleable.CsEditText_hintSuffix;
    public static final int CS_EDIT_TEXT_HINT_SUFFIX_SPACE = R.styleable.CsEditText_hintSuffixSpace;
    public static final int CS_EDIT_TEXT_PASSWORD = R.styleable.CsEditText_password;
    public static final int CS_EDIT_TEXT_SHOW_ENDING_ZEROS = R.styleable.CsEditText_showEndingZeros;
    public static final int CS_EDIT_TEXT_SHOW_ZERO_VALUE = R.styleable.CsEditText_showZeroValue;
    public static final int CS_EDIT_TEXT_SIGNED = R.styleable.CsEditText_signed;
    public static final int CS_EDIT_TEXT_TAB_ORDER = R.styleable.CsEditText_tabOrder;
    public static final int CS_EDIT_TEXT_TEXT = R.styleable.CsEditText_text;
    public static final int CS_EDIT_TEXT_TEXT_TYPE = R.styleable.CsEditText_textType;
    public static final int[] CS_FITS_SYSTEM_WINDOWS_LINEAR_LAYOUT = R.styleable.CsFitsSystemWindowsLinearLayout;
    /**
     * ATTRIBUTES holds the insetsMode position and PREVIEW the insetsEditMode position of
     * CsFitsSystemWindowsLinearLayout; both index the array declared on the line above.
     */
    public static final int CS_FITS_SYSTEM_WINDOWS_LINEAR_LAYOUT_ATTRIBUTES = R.styleable.CsFitsSystemWindowsLinearLayout_insetsMode;
    public static final int CS_FITS_SYSTEM_WINDOWS_LINEAR_LAYOUT_PREVIEW = R.styleable.CsFitsSystemWindowsLinearLayout_insetsEditMode;
    public static final int[] CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT = R.styleable.CsFitsSystemWindowsRelativeLayout;
    /**
     * Same pairing for the relative-layout variant: ATTRIBUTES is insetsMode and PREVIEW is
     * insetsEditMode, both used against CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT.
     */
    public static final int CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT_ATTRIBUTES = R.styleable.CsFitsSystemWindowsRelativeLayout_insetsMode;
    public static final int CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT_PREVIEW = R.styleable.CsFitsSystemWindowsRelativeLayout_insetsEditMode;
    /**
     * In groups named after their R styleable, such as CsSimpleRowView and CsTextView, the prefix
     * before the underscore names the array that the index belongs to.
     */
    public static final int[] CsSimpleRowView = R.styleable.CsSimpleRowView;
    public static final int CsSimpleRowView_arrow = R.styleable.CsSimpleRowView_arrow;
    public static final int CsSimpleRowView_arrowHeight = R.styleable.CsSimpleRowView_arrowHeight;
    public static final int CsSimpleRowView_arrowWidth = R.styleable.CsSimpleRowView_arrowWidth;
    public static final int CsSimpleRowView_background = R.styleable.CsSimpleRowView_background;
    public static final int CsSimpleRowView_color = R.styleable.CsSimpleRowView_color;
    public static final int CsSimpleRowView_image = R.styleable.CsSimpleRowView_image;
    public static final int CsSimpleRowView_padding = R.styleable.CsSimpleRowView_padding;
    public static final int CsSimpleRowView_paddingBottom = R.styleable.CsSimpleRowView_paddingBottom;
    public static final int CsSimpleRowView_paddingLeft = R.styleable.CsSimpleRowView_paddingLeft;
    public static final int CsSimpleRowView_paddingRight = R.styleable.CsSimpleRowView_paddingRight;
    public static final int CsSimpleRowView_paddingTop = R.styleable.CsSimpleRowView_paddingTop;
    public static final int CsSimpleRowView_subline = R.styleable.CsSimpleRowView_subline;
    public static final int CsSimpleRowView_sublineColor = R.styleable.CsSimpleRowView_sublineColor;
    public static final int CsSimpleRowView_title = R.styleable.CsSimpleRowView_title;
    public static final int CsSimpleRowView_titleBold = R.styleable.CsSimpleRowView_titleBold;
    public static final int CsSimpleRowView_titleColor = R.styleable.CsSimpleRowView_titleColor;
    public static final int[] CsTextView = R.styleable.CsTextView;
    public static final int CsTextView_appendColon = R.styleable.CsTextView_appendColon;
    public static final int CsTextView_arrayResource = R.styleable.CsTextView_arrayResource;
    public static final int CsTextView_caseType = R.styleable.CsTextView_caseType;
    public static final int CsTextView_decimals = R.styleable.CsTextView_decimals;
    public static final int CsTextView_localizedOutput = R.styleable.CsTextView_localizedOutput;
    public static final int CsTextView_prefix = R.styleable.CsTextView_prefix;
    public static final int CsTextView_separator = R.styleable.CsTextView_separator;
    public static final int CsTextView_showZeroValue = R.styleable.CsTextView_showZeroValue;
    public static final int CsTextView_suffix = R.styleable.CsTextView_suffix;
    public static final int CsTextView_textType = R.styleable.CsTextView_textType;
    public static final int CsTextView_unit = R.styleable.CsTextView_unit;
    public static final int CsTextView_value = R.styleable.CsTextView_value;
    public static final int[] DetailsButtonView = R.styleable.DetailsButtonView;
    public static final int DetailsButtonView_button = R.styleable.DetailsButtonView_button;
    public static final int[] InfoableButtonView = R.styleable.InfoableButtonView;
    public static final int InfoableButtonView_color = R.styleable.InfoableButtonView_color;
    public static final int InfoableButtonView_iconType = R.styleable.InfoableButtonView_iconType;
    public static final int InfoableButtonView_infoVisibility = R.styleable.InfoableButtonView_infoVisibility;
    public static final int InfoableButtonView_text = R.styleable.InfoableButtonView_text;
    public static final int[] LoginView = R.styleable.LoginView;
    public static final int LoginView_title = R.styleable.LoginView_title;
    /**
     * SUBTITLE, and TITLE further down, read the same styleable as UNLOCK_CODE_ATTRS and index
     * that array, not the TAPPING_ATTRS array beside them. TAPPING_IME_ENABLED and TAPPING_TITLE
     * are the indices for TAPPING_ATTRS.
     */
    public static final int SUBTITLE = R.styleable.UiBriteRexUnlockCodeView_subtitle;
    public static final int[] TAPPING_ATTRS = R.styleable.UiInvShTappingElementView;
    public static final int TAPPING_IME_ENABLED = R.styleable.UiInvShTappingElementView_imeEnabled;
    public static final int TAPPING_TITLE = R.styleable.UiInvShTappingElementView_title;
    public static final int TITLE = R.styleable.UiBriteRexUnlockCodeView_title;
    public static final int[] UNLOCK_CODE_ATTRS = R.styleable.UiBriteRexUnlockCodeView;
    public static final int[] UiScDevicesOvItemDescriptionItemView = R.styleable.UiScDevicesOvItemDescriptionItemView;
    public static final int UiScDevicesOvItemDescriptionItemView_title = R.styleable.UiScDevicesOvItemDescriptionItemView_title;
    public static final int[] UiScDevicesOvPipesContainerView = R.styleable.UiScDevicesOvPipesContainerView;
    public static final int UiScDevicesOvPipesContainerView_highlightEnabled = R.styleable.UiScDevicesOvPipesContainerView_highlightEnabled;
    public static final int UiScDevicesOvPipesContainerView_highlighted = R.styleable.UiScDevicesOvPipesContainerView_highlighted;
    public static final int[] UiScDevicesOvPipesLeftView = R.styleable.UiScDevicesOvPipesLeftView;
    public static final int UiScDevicesOvPipesLeftView_pipeColor = R.styleable.UiScDevicesOvPipesLeftView_pipeColor;
    public static final int[] UiScRegistrationDeviceView = R.styleable.UiScRegistrationDeviceView;
    public static final int UiScRegistrationDeviceView_btnSelectionVisible = R.styleable.UiScRegistrationDeviceView_btnSelectionVisible;
    public static final int UiScRegistrationDeviceView_edtDeviceNameVisible = R.styleable.UiScRegistrationDeviceView_edtDeviceNameVisible;
    public static final int UiScRegistrationDeviceView_edtProjectNameVisible = R.styleable.UiScRegistrationDeviceView_edtProjectNameVisible;
    public static final int[] UiScRegistrationUserDataView = R.styleable.UiScRegistrationUserDataView;
    public static final int UiScRegistrationUserDataView_companyNameOption = R.styleable.UiScRegistrationUserDataView_companyNameOption;
    public static final int UiScRegistrationUserDataView_loginNameVisible = R.styleable.UiScRegistrationUserDataView_loginNameVisible;
    public static final int UiScRegistrationUserDataView_mobileVisible = R.styleable.UiScRegistrationUserDataView_mobileVisible;
    public static final int UiScRegistrationUserDataView_passwordVisible = R.styleable.UiScRegistrationUserDataView_passwordVisible;
    public static final int UiScRegistrationUserDataView_phoneRequired = R.styleable.UiScRegistrationUserDataView_phoneRequired;
    public static final int[] UiSelectionPreviousNextView = R.styleable.UiSelectionPreviousNextView;
    public static final int UiSelectionPreviousNextView_text = R.styleable.UiSelectionPreviousNextView_text;
    public static final int[] UiSelectorPlusMinusView = R.styleable.UiSelectorPlusMinusView;
    public static final int UiSelectorPlusMinusView_gravity = R.styleable.UiSelectorPlusMinusView_gravity;
    public static final int UiSelectorPlusMinusView_listenerView = R.styleable.UiSelectorPlusMinusView_listenerView;
    public static final int[] UiStatisticHygieneElementView = R.styleable.UiStatisticHygieneElementView;
    public static final int UiStatisticHygieneElementView_activated = R.styleable.UiStatisticHygieneElementView_activated;
    /**
     * These two arrays are not csScrollView. The scroll-view one pairs with csRestoreChildren,
     * wfsHorzBefore and wfsHorzAfter; the map-view one pairs with winsScrollType and
     * winsScaleType.
     */
    public static final int[] ZentedorViews_CsMapView = R.styleable.ZentedorViews_CsMapView;
    public static final int[] ZentedorViews_CsScrollView = R.styleable.ZentedorViews_CsScrollView;
    /**
     * anchorIdAttr reads the CsLinearLayout_Layout styleable, so it indexes
     * csLinearLayoutParamsAttrs, not csLinearLayoutAttrs.
     */
    public static final int anchorIdAttr = R.styleable.CsLinearLayout_Layout_anchorId;
    /**
     * attrBackground and every other attr field that reads CsActionListSimple index attrSetIds.
     * This covers equalWeight, imageIndices, imageLeft, imageRight, itemSource, items, the layout
     * sizes, mode, the paddings, selectedIndex, selectionType, textColor, textSize and textStyle.
     */
    public static final int attrBackground = R.styleable.CsActionListSimple_background;
    /**
     * attrBorderColor, attrBorderWidth, attrCornerRadius and attrTabOrderBegin read
     * TabOrderedViewGroup and index tabOrderedViewGroupAttrs. borderColorAttr, borderWidthAttr and
     * cornerRadiusAttr further down read CsLinearLayout instead.
     */
    public static final int attrBorderColor = R.styleable.TabOrderedViewGroup_borderColor;
    public static final int attrBorderWidth = R.styleable.TabOrderedViewGroup_borderWidth;
    /**
     * attrCanMinimizeChildHeight, attrCenterLastLine, attrColGap, attrCols, attrLastLineAlign,
     * attrLineGap, attrMaxMeasureRows and attrRemoveEmptyCols index iconListViewAttrs.
     */
    public static final int attrCanMinimizeChildHeight = R.styleable.CsIconListView_canMinimizeChildHeight;
    public static final int attrCenterLastLine = R.styleable.CsIconListView_centerLastLine;
    public static final int attrColGap = R.styleable.CsIconListView_colGap;
    public static final int attrCols = R.styleable.CsIconListView_cols;
    /**
     * attrContentPadding, attrInsetsMode, attrInsetsModeAlt, attrOverlayMode, attrProgressStyle
     * and attrShowInEditMode index loadingLayoutAttrs.
     */
    public static final int attrContentPadding = R.styleable.LoadingLayout_contentPadding;
    public static final int attrCornerRadius = R.styleable.TabOrderedViewGroup_cornerRadius;
    /**
     * attrDuration and attrHidden index attrSetIdsV, which holds the CsAniXpandView array.
     */
    public static final int attrDuration = R.styleable.CsAniXpandView_duration;
    public static final int attrEqualWeight = R.styleable.CsActionListSimple_equalWeight;
    /**
     * attrFooterPosition, attrHeaderPosition, attrLoading and attrThemeRes index
     * headerFooterLayoutAttrs.
     */
    public static final int attrFooterPosition = R.styleable.HeaderFooterLayout_footerPosition;
    public static final int attrHeaderPosition = R.styleable.HeaderFooterLayout_headerPosition;
    public static final int attrHidden = R.styleable.CsAniXpandView_hidden;
    public static final int attrImageIndices = R.styleable.CsActionListSimple_imageIndices;
    public static final int attrImageLeft = R.styleable.CsActionListSimple_imageLeft;
    public static final int attrImageRight = R.styleable.CsActionListSimple_imageRight;
    public static final int attrInsetsMode = R.styleable.LoadingLayout_insetsMode;
    /**
     * The Alt field holds the insetsEditMode position, not a second insetsMode position.
     */
    public static final int attrInsetsModeAlt = R.styleable.LoadingLayout_insetsEditMode;
    public static final int attrItemSource = R.styleable.CsActionListSimple_itemSource;
    public static final int attrItems = R.styleable.CsActionListSimple_items;
    /**
     * attrKeepAspectRatio and attrSrc index imageViewAttrs.
     */
    public static final int attrKeepAspectRatio = R.styleable.CsImageView_keepAspectRatio;
    public static final int attrLastLineAlign = R.styleable.CsIconListView_lastLineAlign;
    public static final int attrLayoutHeight = R.styleable.CsActionListSimple_layoutHeight;
    public static final int attrLayoutWidth = R.styleable.CsActionListSimple_layoutWidth;
    public static final int attrLineGap = R.styleable.CsIconListView_lineGap;
    public static final int attrLoading = R.styleable.HeaderFooterLayout_loading;
    public static final int attrMaxMeasureRows = R.styleable.CsIconListView_maxMeasureRows;
    public static final int attrMode = R.styleable.CsActionListSimple_mode;
    public static final int attrOverlayMode = R.styleable.LoadingLayout_overlayMode;
    public static final int attrPadding = R.styleable.CsActionListSimple_padding;
    public static final int attrPaddingBottom = R.styleable.CsActionListSimple_paddingBottom;
    public static final int attrPaddingLeft = R.styleable.CsActionListSimple_paddingLeft;
    public static final int attrPaddingRight = R.styleable.CsActionListSimple_paddingRight;
    public static final int attrPaddingTop = R.styleable.CsActionListSimple_paddingTop;
    public static final int attrProgressStyle = R.styleable.LoadingLayout_progressStyle;
    public static final int attrRemoveEmptyCols = R.styleable.CsIconListView_removeEmptyCols;
    public static final int attrSelectedIndex = R.styleable.CsActionListSimple_selectedIndex;
    public static final int attrSelectionType = R.styleable.CsActionListSimple_selectionType;
    public static final int[] attrSetIds = R.styleable.CsActionListSimple;
    /**
     * attrSetIdsAlignItems, FlexWrap, JustifyContent and MaxLines, along with the three divider
     * sizes and their Flags, index attrSetIdsFlex, declared on the next line.
     */
    public static final int attrSetIdsAlignItems = R.styleable.CsRecyclerViewFlex_alignItems;
    public static final int[] attrSetIdsFlex = R.styleable.CsRecyclerViewFlex;
    public static final int attrSetIdsFlexWrap = R.styleable.CsRecyclerViewFlex_flexWrap;
    /**
     * The container array takes attrSetIdsStretch; its _Layout counterpart on the next line takes
     * attrSetIdsViewType.
     */
    public static final int[] attrSetIdsHeaderFooterContainer = R.styleable.CsRecyclerViewHeaderFooterContainer;
    public static final int[] attrSetIdsHeaderFooterLayout = R.styleable.CsRecyclerViewHeaderFooterContainer_Layout;
    public static final int attrSetIdsJustifyContent = R.styleable.CsRecyclerViewFlex_justifyContent;
    /**
     * attrSetIdsL reads CameraPreview. Its indices are autoStart, description, leftIconId, margin,
     * rightIconId, textSize and torchOn, spread through the rest of the list.
     */
    public static final int[] attrSetIdsL = R.styleable.CameraPreview;
    public static final int attrSetIdsLargeDivider = R.styleable.CsRecyclerViewFlex_largeDivider;
    public static final int attrSetIdsLargeDividerFlags = R.styleable.CsRecyclerViewFlex_largeDividerFlags;
    public static final int attrSetIdsMaxLines = R.styleable.CsRecyclerViewFlex_maxLines;
    public static final int attrSetIdsMediumDivider = R.styleable.CsRecyclerViewFlex_mediumDivider;
    public static final int attrSetIdsMediumDividerFlags = R.styleable.CsRecyclerViewFlex_mediumDividerFlags;
    public static final int attrSetIdsSmallDivider = R.styleable.CsRecyclerViewFlex_smallDivider;
    public static final int attrSetIdsSmallDividerFlags = R.styleable.CsRecyclerViewFlex_smallDividerFlags;
    public static final int attrSetIdsStretch = R.styleable.CsRecyclerViewHeaderFooterContainer_stretch;
    public static final int[] attrSetIdsV = R.styleable.CsAniXpandView;
    public static final int attrSetIdsViewType = R.styleable.CsRecyclerViewHeaderFooterContainer_Layout_viewType;
    public static final int attrShowInEditMode = R.styleable.LoadingLayout_showInEditMode;
    public static final int attrSrc = R.styleable.CsImageView_src;
    public static final int attrTabOrderBegin = R.styleable.TabOrderedViewGroup_tabOrderBegin;
    public static final int attrTextColor = R.styleable.CsActionListSimple_textColor;
    public static final int attrTextSize = R.styleable.CsActionListSimple_textSize;
    public static final int attrTextStyle = R.styleable.CsActionListSimple_textStyle;
    public static final int attrThemeRes = R.styleable.HeaderFooterLayout_themeRes;
    /**
     * autoFitAttr, maxLinesAttr and minTextSizeAttr index textViewFittedAttrs. maxLinesAttr is
     * separate from attrSetIdsMaxLines, which reads CsRecyclerViewFlex.
     */
    public static final int autoFitAttr = R.styleable.CsTextViewFitted_autoFit;
    public static final int autoStart = R.styleable.CameraPreview_autoStart;
    /**
     * borderColorAttr, borderWidthAttr, cornerRadiusAttr, dividerDrawableAttr, dividerWidthAttr,
     * stateEnabledAttr and tabOrderAttr index csLinearLayoutAttrs.
     */
    public static final int borderColorAttr = R.styleable.CsLinearLayout_borderColor;
    public static final int borderWidthAttr = R.styleable.CsLinearLayout_borderWidth;
    public static final int cornerRadiusAttr = R.styleable.CsLinearLayout_cornerRadius;
    public static final int cropSideAttr = R.styleable.CsSideCropImageView_cropSide;
    public static final int[] csButton = R.styleable.CsButton;
    public static final int csButtonDecimals = R.styleable.CsButton_decimals;
    /**
     * The csButtonExtended indices (Background, ImageLeft, ImageRight, Text, TextColor) go with
     * this array; the plain csButton ones go with the array above.
     */
    public static final int[] csButtonExtended = R.styleable.CsButtonExtended;
    public static final int csButtonExtendedBackground = R.styleable.CsButtonExtended_background;
    public static final int csButtonExtendedImageLeft = R.styleable.CsButtonExtended_imageLeft;
    public static final int csButtonExtendedImageRight = R.styleable.CsButtonExtended_imageRight;
    public static final int csButtonExtendedText = R.styleable.CsButtonExtended_text;
    public static final int csButtonExtendedTextColor = R.styleable.CsButtonExtended_textColor;
    public static final int csButtonLocalizedOutput = R.styleable.CsButton_localizedOutput;
    public static final int csButtonShowZeroValue = R.styleable.CsButton_showZeroValue;
    public static final int csButtonUnit = R.styleable.CsButton_unit;
    public static final int csButtonValue = R.styleable.CsButton_value;
    public static final int csButtonValueType = R.styleable.CsButton_valueType;
    public static final int[] csDialogView = R.styleable.CsDialogView;
    public static final int csDialogViewChildBackground = R.styleable.CsDialogView_childBackground;
    public static final int csDialogViewInsetsPrimary = R.styleable.CsDialogView_insetsMode;
    public static final int csDialogViewInsetsSecondary = R.styleable.CsDialogView_insetsEditMode;
    public static final int[] csDialogViewLayout = R.styleable.CsDialogView_Layout;
    /**
     * csDialogViewLayoutGravity reads CsDialogView_Layout and indexes csDialogViewLayout; the
     * other csDialogView fields index csDialogView.
     */
    public static final int csDialogViewLayoutGravity = R.styleable.CsDialogView_Layout_layoutGravity;
    public static final int csDialogViewMaxHeight = R.styleable.CsDialogView_dialogMaxHeight;
    public static final int csDialogViewMaxWidth = R.styleable.CsDialogView_dialogMaxWidth;
    public static final int csDialogViewMinHeight = R.styleable.CsDialogView_dialogMinHeight;
    public static final int csDialogViewMinWidth = R.styleable.CsDialogView_dialogMinWidth;
    public static final int csDialogViewPadding = R.styleable.CsDialogView_padding;
    public static final int[] csLinearLayoutAttrs = R.styleable.CsLinearLayout;
    public static final int[] csLinearLayoutParamsAttrs = R.styleable.CsLinearLayout_Layout;
    /**
     * csListViewAttrs pairs with edgeFlagsAttr, headerViewAttr and showInEditModeAttr.
     * edgeFlagsAttr holds the insetsMode position and showInEditModeAttr the insetsEditMode
     * position.
     */
    public static final int[] csListViewAttrs = R.styleable.CsListView;
    /**
     * The ChildPadding fields, FitInsetsPrimary and Secondary, HeaderFooter and HideWhenEmpty
     * index this array.
     */
    public static final int[] csRecyclerViewAttrs = R.styleable.CsRecyclerView;
    public static final int csRecyclerViewChildPadding = R.styleable.CsRecyclerView_childPadding;
    public static final int csRecyclerViewChildPaddingBottom = R.styleable.CsRecyclerView_childPaddingBottom;
    public static final int csRecyclerViewChildPaddingLeft = R.styleable.CsRecyclerView_childPaddingLeft;
    public static final int csRecyclerViewChildPaddingRight = R.styleable.CsRecyclerView_childPaddingRight;
    public static final int csRecyclerViewChildPaddingTop = R.styleable.CsRecyclerView_childPaddingTop;
    public static final int csRecyclerViewFitInsetsPrimary = R.styleable.CsRecyclerView_insetsMode;
    public static final int csRecyclerViewFitInsetsSecondary = R.styleable.CsRecyclerView_insetsEditMode;
    public static final int csRecyclerViewHeaderFooter = R.styleable.CsRecyclerView_headerFooter;
    public static final int csRecyclerViewHideWhenEmpty = R.styleable.CsRecyclerView_hideWhenEmpty;
    /**
     * Pairs with enabledAttr and tabOrderBeginAttr.
     */
    public static final int[] csRelativeLayout = R.styleable.CsRelativeLayout;
    public static final int csRestoreChildren = R.styleable.ZentedorViews_CsScrollView_restoreChildren;
    /**
     * Pairs only with useSuperStateAttr; csRestoreChildren belongs to the other scroll-view array
     * declared earlier.
     */
    public static final int[] csScrollView = R.styleable.CsScrollView;
    public static final int[] csSideCropImageView = R.styleable.CsSideCropImageView;
    public static final int description = R.styleable.CameraPreview_description;
    public static final int dividerDrawableAttr = R.styleable.CsLinearLayout_dividerDrawable;
    public static final int dividerWidthAttr = R.styleable.CsLinearLayout_dividerWidth;
    /**
     * Gravity, Orientation and SlotOrder index dynamicMidSizeLayout. The Params fields read
     * CsDynamicMidSizeLayout_Layout and index dynamicMidSizeLayoutParams.
     */
    public static final int[] dynamicMidSizeLayout = R.styleable.CsDynamicMidSizeLayout;
    public static final int dynamicMidSizeLayoutGravity = R.styleable.CsDynamicMidSizeLayout_contentGravity;
    public static final int dynamicMidSizeLayoutOrientation = R.styleable.CsDynamicMidSizeLayout_orientation;
    public static final int[] dynamicMidSizeLayoutParams = R.styleable.CsDynamicMidSizeLayout_Layout;
    public static final int dynamicMidSizeLayoutParamsGravity = R.styleable.CsDynamicMidSizeLayout_Layout_layoutGravity;
    public static final int dynamicMidSizeLayoutParamsMinSize = R.styleable.CsDynamicMidSizeLayout_Layout_minSize;
    public static final int dynamicMidSizeLayoutParamsSlot = R.styleable.CsDynamicMidSizeLayout_Layout_slot;
    public static final int dynamicMidSizeLayoutSlotOrder = R.styleable.CsDynamicMidSizeLayout_slotOrder;
    public static final int edgeFlagsAttr = R.styleable.CsListView_insetsMode;
    public static final int enabledAttr = R.styleable.CsRelativeLayout_enabled;
    /**
     * gravityAttr, minSizeAttr and weightAttr read CsWheelViewActivity2_Layout and index
     * wheelLayoutAttrs.
     */
    public static final int gravityAttr = R.styleable.CsWheelViewActivity2_Layout_layoutGravity;
    public static final int[] headerFooterLayoutAttrs = R.styleable.HeaderFooterLayout;
    public static final int headerViewAttr = R.styleable.CsListView_headerView;
    public static final int[] iconListViewAttrs = R.styleable.CsIconListView;
    public static final int[] imageViewAttrs = R.styleable.CsImageView;
    /**
     * insetsPrimaryAttr and insetsSecondaryAttr index styledLayoutAttrs, holding the insetsMode
     * and insetsEditMode positions respectively.
     */
    public static final int insetsPrimaryAttr = R.styleable.StyledLayout_insetsMode;
    public static final int insetsSecondaryAttr = R.styleable.StyledLayout_insetsEditMode;
    public static final int leftIconId = R.styleable.CameraPreview_leftIcon;
    public static final int[] loadingLayoutAttrs = R.styleable.LoadingLayout;
    public static final int margin = R.styleable.CameraPreview_margin;
    public static final int maxLinesAttr = R.styleable.CsTextViewFitted_maxLines;
    public static final int minSizeAttr = R.styleable.CsWheelViewActivity2_Layout_minSize;
    public static final int minTextSizeAttr = R.styleable.CsTextViewFitted_minTextSize;
    public static final int rightIconId = R.styleable.CameraPreview_rightIcon;
    public static final int showInEditModeAttr = R.styleable.CsListView_insetsEditMode;
    public static final int stateEnabledAttr = R.styleable.CsLinearLayout_stateEnabled;
    public static final int[] styledLayoutAttrs = R.styleable.StyledLayout;
    public static final int tabOrderAttr = R.styleable.CsLinearLayout_tabOrder;
    public static final int tabOrderBeginAttr = R.styleable.CsRelativeLayout_tabOrderBegin;
    public static final int[] tabOrderedViewGroupAttrs = R.styleable.TabOrderedViewGroup;
    public static final int[] textPlusCheckboxView = R.styleable.TextPlusCheckboxView;
    public static final int textPlusCheckboxViewTitle = R.styleable.TextPlusCheckboxView_title;
    public static final int textSize = R.styleable.CameraPreview_textSize;
    public static final int[] textViewFittedAttrs = R.styleable.CsTextViewFitted;
    public static final int torchOn = R.styleable.CameraPreview_torchOn;
    public static final int useSuperStateAttr = R.styleable.CsScrollView_useSuperState;
    public static final int weightAttr = R.styleable.CsWheelViewActivity2_Layout_weight;
    /**
     * wfsHorzAfter is the insetsEditMode position and wfsHorzBefore the insetsMode position of the
     * styleable that also supplies csRestoreChildren.
     */
    public static final int wfsHorzAfter = R.styleable.ZentedorViews_CsScrollView_insetsEditMode;
    public static final int wfsHorzBefore = R.styleable.ZentedorViews_CsScrollView_insetsMode;
    public static final int[] wheelLayoutAttrs = R.styleable.CsWheelViewActivity2_Layout;
    /**
     * winsScaleType is the insetsEditMode position and winsScrollType the insetsMode position of
     * the map-view styleable array.
     */
    public static final int winsScaleType = R.styleable.ZentedorViews_CsMapView_insetsEditMode;
    public static final int winsScrollType = R.styleable.ZentedorViews_CsMapView_insetsMode;
}
