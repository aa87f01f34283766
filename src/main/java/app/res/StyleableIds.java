package app.res;

//--------------------------------------------------------------
// class StyleableIds
// Each int[] lists the attribute ids of one styleable; the int fields named
// <array>_<attr> hold the position of that attribute inside the array.
public final class StyleableIds {

    /**
     * Each index constant must equal the position of its attribute in the matching array below,
     * since it is used to read the value array a styled-attribute lookup returns. The constants
     * are not grouped by array, so check all of an array's constants when changing its contents.
     * For example, attrs155_1A6 = 1 points at attrs155[1] = 0x7F0401A6.
     */
    public static final int attrs155_1A6 = 0x00000001;
    public static final int attrs179And17A_179 = 0x00000000;
    public static final int attrs14CAnd179_14C = 0x00000000;
    public static final int attrsEnabled_1E6 = 0x00000003;
    public static final int attrs1CF_1E7 = 0x00000003;
    public static final int attrs155_1A7 = 0x00000002;
    public static final int attrs179And17A_17A = 0x00000001;
    public static final int attrs14CAnd179_179 = 0x00000001;
    public static final int attrsEnabled_1E7 = 0x00000004;
    public static final int attrs155_1C1 = 0x00000003;
    public static final int attrs14CAnd179_17A = 0x00000002;
    public static final int attrs2FC_2FC = 0x00000000;
    public static final int attrs155_1D7 = 0x00000004;
    /**
     * The Second, Third and Fourth variants repeat positions 0 and 1 of attrs179And17A. Each array
     * keeps its own constants, so editing one array never moves the indices of the others.
     */
    public static final int attrs179And17ASecond_179 = 0x00000000;
    public static final int attrs14CAnd179Second_14C = 0x00000000;
    public static final int attrs2FC_2FD = 0x00000001;
    public static final int attrs155_1DF = 0x00000005;
    public static final int attrs179And17ASecond_17A = 0x00000001;
    public static final int attrs144And145_144 = 0x00000000;
    public static final int attrs14CAnd179Second_179 = 0x00000001;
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
     * Position 0 of attrsGravity, attrsTextSize and attrsEnabled holds an id from the 0x01
     * package. Since 0x01 sorts below 0x7F, it must stay first, and the app's own attributes
     * follow from index 1.
     */
    public static final int attrsGravity_gravity = 0x00000000;
    public static final int attrs144And145_179 = 0x00000005;
    public static final int attrs12A_12A = 0x00000000;
    public static final int attrs12F_1D2 = 0x00000004;
    public static final int attrsGravity_13F = 0x00000001;
    public static final int attrs144And145_17A = 0x00000006;
    public static final int attrs12A_12B = 0x00000001;
    public static final int attrsGravity_14D = 0x00000002;
    public static final int attrs144And145_185 = 0x00000007;
    public static final int attrs12A_12C = 0x00000002;
    public static final int attrsTextSize_textSize = 0x00000000;
    public static final int attrsGravity_14E = 0x00000003;
    public static final int attrs144And145_189 = 0x00000008;
    public static final int attrs12A_12D = 0x00000003;
    public static final int attrsTextSize_12E = 0x00000001;
    public static final int attrsGravity_199 = 0x00000004;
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
    public static final int attrs155And176_1C1 = 0x00000004;
    public static final int attrs140_14A = 0x0000000A;
    public static final int attrs2FDAnd302_303 = 0x00000002;
    public static final int attrs15F_167 = 0x00000008;
    public static final int attrs155And176_1D1 = 0x00000005;
    /**
     * The index skips from 0xA to 0xB across a gap in ids: attrs140[10] = 0x7F04014A, attrs140[11]
     * = 0x7F040175. Indices count array slots, not id distance.
     */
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
    /**
     * Index 0x10 is 16, so attrs140_1AD selects attrs140[16] = 0x7F0401AD.
     */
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
    public static final int attrs155And182_1DF = 0x0000000B;
    public static final int attrs179And17AFourth_17A = 0x00000001;
    public static final int attrsEnabled_1CF = 0x00000001;
    public static final int attrs1CF_1E5 = 0x00000001;
    public static final int attrs155_155 = 0x00000000;
    public static final int attrsEnabled_1E5 = 0x00000002;
    public static final int attrs1CF_1E6 = 0x00000002;
    /**
     * Every array is in ascending id order, and the index constants rely on that order. Inserting
     * an id means shifting every later index constant of the same array by one. Twenty entries
     * give indices 0 to 0x13, and attrs140_1D2 = 0x13 is the last.
     */
    public static final int[] attrs140 = {
        0x7F040140, 0x7F040141, 0x7F040142, 0x7F040143, 0x7F040144, 0x7F040145, 0x7F040146, 0x7F040147,
        0x7F040148, 0x7F040149, 0x7F04014A, 0x7F040175, 0x7F040177, 0x7F040191, 0x7F040193, 0x7F040195,
        0x7F0401AD, 0x7F0401BC, 0x7F0401C4, 0x7F0401D2
    };
    public static final int[] attrs174 = {
        0x7F040174, 0x7F040197
    };
    public static final int[] attrs155 = {
        0x7F040155, 0x7F0401A6, 0x7F0401A7, 0x7F0401C1, 0x7F0401D7, 0x7F0401DF
    };
    /**
     * One id can appear in several arrays at different positions. 0x7F040191 is index 0xD here in
     * attrs140 but index 2 in attrs12F (attrs12F_191), so an index constant is valid only with its
     * own array.
     */
    public static final int[] attrs12F = {
        0x7F04012F, 0x7F040159, 0x7F040191, 0x7F040193, 0x7F0401D2
    };
    /**
     * 0x01010095 sorts before every 0x7F id, so attrsTextSize_textSize is 0. The next six app ids
     * take indices 1 to 6, ending at attrsTextSize_1DD = 6.
     */
    public static final int[] attrsTextSize = {
        0x01010095, 0x7F04012E, 0x7F040144, 0x7F040159, 0x7F04018F, 0x7F040190, 0x7F0401DD
    };
    public static final int[] attrs144And15A = {
        0x7F040144, 0x7F04015A, 0x7F04015B, 0x7F04015C, 0x7F04015D, 0x7F04016F, 0x7F040179, 0x7F04017A
    };
    public static final int[] attrs2FD = {
        0x7F0402FD
    };
    public static final int[] attrs125 = {
        0x7F040125, 0x7F0401AA, 0x7F0401AB
    };
    /**
     * attrs2FD, attrs2FDAnd302 and attrs2FC all contain 0x7F0402FD, at index 0, 0 and 1
     * respectively (attrs2FD_2FD, attrs2FDAnd302_2FD, attrs2FC_2FD).
     */
    public static final int[] attrs2FDAnd302 = {
        0x7F0402FD, 0x7F040302, 0x7F040303
    };
    /**
     * Twelve entries, indices 0 to 0xB. attrs155And182_1DF = 0xB selects the last one, 0x7F0401DF.
     */
    public static final int[] attrs155And182 = {
        0x7F040155, 0x7F040182, 0x7F04018B, 0x7F04018C, 0x7F040198, 0x7F0401AE, 0x7F0401BA, 0x7F0401C0,
        0x7F0401C1, 0x7F0401CE, 0x7F0401D7, 0x7F0401DF
    };
    /**
     * Contents equal attrs179And17ASecond, attrs179And17AThird and attrs179And17AFourth, but the
     * arrays are separate objects with separate index constants. Merging them would require
     * renaming those constants.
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
    /**
     * Framework gravity id at index 0, then seven app ids at indices 1 to 7 (attrsGravity_1B9 =
     * 7).
     */
    public static final int[] attrsGravity = {
        0x010100AF, 0x7F04013F, 0x7F04014D, 0x7F04014E, 0x7F040199, 0x7F0401A9, 0x7F0401AC, 0x7F0401B9
    };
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
    /**
     * 0x7F040179 and 0x7F04017A sit at indices 5 and 6 here, although they are 0 and 1 in the
     * 179And17A arrays. The per-array constants attrs144And145_179 and attrs144And145_17A carry
     * that difference.
     */
    public static final int[] attrs144And145 = {
        0x7F040144, 0x7F040145, 0x7F040146, 0x7F040147, 0x7F040148, 0x7F040179, 0x7F04017A, 0x7F040185,
        0x7F040189
    };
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
    /**
     * Nineteen entries: indices 0 to 0xE cover the run 0x7F04015F to 0x7F04016D, and 0xF to 0x12
     * cover the four later ids (attrs15F_1BF = 0x12).
     */
    public static final int[] attrs15F = {
        0x7F04015F, 0x7F040160, 0x7F040161, 0x7F040162, 0x7F040163, 0x7F040164, 0x7F040165, 0x7F040166,
        0x7F040167, 0x7F040168, 0x7F040169, 0x7F04016A, 0x7F04016B, 0x7F04016C, 0x7F04016D, 0x7F0401B0,
        0x7F0401BD, 0x7F0401BE, 0x7F0401BF
    };
    /**
     * The tail ids 0x7F0401CF, 0x7F0401E5 to 0x7F0401E7 also form attrs1CF, at indices 0 to 3.
     * Here the framework id in front shifts them to indices 1 to 4 (attrsEnabled_1E7 = 4 versus
     * attrs1CF_1E7 = 3).
     */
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
     * Sixteen entries, indices 0 to 0xF. 0x7F04012F is at index 4 here (attrs12A_12F) and at index
     * 0 in attrs12F.
     */
    public static final int[] attrs12A = {
        0x7F04012A, 0x7F04012B, 0x7F04012C, 0x7F04012D, 0x7F04012F, 0x7F0401B1, 0x7F0401B2, 0x7F0401B3,
        0x7F0401B4, 0x7F0401B5, 0x7F0401B6, 0x7F0401C7, 0x7F0401C8, 0x7F0401DA, 0x7F0401DB, 0x7F0401DC
    };
    public static final int[] attrs19B = {
        0x7F04019B, 0x7F0401A4, 0x7F0401A5, 0x7F0401C9, 0x7F0401CA
    };
    /**
     * Shares 0x7F040155 and several later ids with attrs155 and attrs155And182. The inserted
     * 0x7F040176 at index 1 pushes 0x7F0401A6 to index 2, where attrs155 has it at 1.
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
    /**
     * The four ids are ascending, with a gap after 0x7F0402FD, and map to indices 0 to 3
     * (attrs2FC_305 = 3).
     */
    public static final int[] attrs2FC = {
        0x7F0402FC, 0x7F0402FD, 0x7F040304, 0x7F040305
    };

}
