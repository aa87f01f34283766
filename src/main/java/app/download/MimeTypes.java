/*
 * Maps a Content-Type value to a numeric type code, where 0 means "not recognised".
 * fromContentType drops any parameters after the first ';' and passes the rest to lookupType.
 * lookupType handles null, asks matchType for an exact table match and, when that fails, falls
 * back to one shared code for any value ending in "+xml". matchType lower-cases and trims the
 * value, then dispatches first on its total length, then on the text before the first '/', then on
 * the text after it. The public arrays group some of the returned codes into sets for callers.
 * Every member is static and nothing holds state between calls, so no call order is required.
 */
package app.download;

import app.util.Assertions;
import app.util2.StringUtils;

/**
 * Holds only static members. The int codes returned here are the link between the string tables in
 * matchType and the code groups in the public arrays, so a code renumbered in one place must be
 * renumbered in the other.
 */
public final class MimeTypes {
    
    /**
     * No instance state exists, so an instance created here has nothing to configure; every method
     * and array is reached through the class.
     */
    public MimeTypes() {}
    
    /**
     * Every code in this group is returned for a type whose text contains "xml": for example 3
     * comes from application/atom+xml, 525 from application/xml, 692 from text/xml, 576 from
     * image/svg+xml, 614 from model/vnd.collada+xml and 336 to 343 from the
     * vnd.openxmlformats-officedocument types. The last entry, 693, is never returned by
     * matchType; only the "+xml" suffix rule in lookupType produces it. Not every xml-named code
     * is listed: 526 (application/xml-dtd) and 402 (application/vnd.syncml.dm+wbxml) are absent.
     */
    public static final int[] commonTypeCodes = new int[] 
        {  3,   4,   5,   6,  13,  15,  17,  30,  32,  34,  
          36,  37,  38,  39,  46,  49,  63,  66,  67,  68,  
          70,  71,  72,  73,  74,  76,  84,  85,  87,  89,  
          90,  91,  92,  93, 106, 118, 125, 141, 162, 190, 
         200, 201, 226, 247, 249, 275, 334, 336, 337, 338, 
         339, 340, 341, 342, 343, 361, 365, 378, 388, 389, 
         390, 391, 392, 393, 394, 395, 396, 397, 401, 403, 
         413, 433, 438, 439, 442, 443, 463, 464, 465, 522, 
         523, 524, 525, 527, 528, 529, 530, 532, 692, 576, 
         614, 693};
    
    /**
     * Its single code, 27, is what matchType returns for "application/json", a 16-character value
     * handled under case 16.
     */
    public static final int[] rareTypeCodes = new int[] {
         27 };
    
    /**
     * The codes come from image/bmp (566), image/gif (569), image/jpeg (571), image/png (574) and
     * image/webp (593), plus 44 from application/octet-stream. Other image codes such as 576 for
     * image/svg+xml or 577 for image/tiff are not in this group.
     */
    public static final int[] imageTypeCodes = new int[] {
        566, 569, 571, 574, 593,  44 };
    
    /**
     * Holds 50, returned for "application/pdf", and 44, returned for "application/octet-stream".
     * Code 44 is also in imageTypeCodes, so a caller that tests several groups in turn sees
     * octet-stream in both.
     */
    public static final int[] fallbackTypeCodes = new int[] {
         50,  44 };
    
    /**
     * Holds only 626, the code for "text/plain". Related text codes such as 627 for
     * "text/plain-bas" or 624 for "text/html" are not included.
     */
    public static final int[] plainTypeCodes = new int[] {
        626 };
    
    /**
     * Accepts the raw value of a Content-Type header and returns its code, or 0 when the type is
     * null or unknown. For example, "text/html; charset=UTF-8" is cut to "text/html", which
     * matchType maps to 624.
     */
    public static final int fromContentType(final String value) {
        // The null test comes before indexOf, which would otherwise throw on a null argument; -1
        // then sends the null straight to lookupType, which returns 0.
        int pos = value == null ? -1 : value.indexOf(';');
        // Only the text before the first ';' is kept, so every parameter is ignored, whatever it
        // contains. A value that starts with ';' becomes the empty string, which has no '/' and
        // resolves to 0. Whitespace before the ';' is left here and removed later by the trim in
        // matchType.
        return lookupType( pos >= 0 ? value.substring(0, pos) : value );
    }
      
    /**
     * Adds two things around matchType: a null guard and the "+xml" suffix fallback. A result of 0
     * is unambiguous, because the smallest code any table entry returns is 1
     * (application/andrew-inset).
     */
    private static final int lookupType(final String typeValue) {

        // Null can reach here from fromContentType when the header value itself is null. The guard
        // must come before matchType, which calls trim on its argument.
        if (typeValue == null) {
            // The report is made only when Assertions.ENABLED is set; either way the method then
            // returns 0 for the null input.
            if ( Assertions.ENABLED ) {
                Assertions.expectNotSame(MimeTypes.class, "Mime-Type is null!");
            }
            return 0;
        }
        
        // The exact table is tried first, so a known "+xml" type keeps its own code. For example,
        // "image/svg+xml" returns 576 and never reaches the generic 693 below.
        int result = matchType(typeValue);
        if (result == 0) {
            // lastIndexOf finds the final '+', so only the last suffix counts. For
            // "application/a+b+xml", pos is 15 and the text after it is "xml". This search runs on
            // the untrimmed, un-lowercased value, unlike matchType.
            int pos = typeValue.lastIndexOf('+');

            // pos > 0 excludes a '+' in the first character, so "+xml" alone stays 0. No '/' is
            // required: "foo+xml" gives pos 3 and suffix "xml", so it resolves to 693.
            // equalsIgnoreCase accepts "XML" or "Xml", but a trailing space, as in "a/b+xml ",
            // makes the suffix "xml " and leaves the result at 0.
            if (pos > 0
                    && typeValue.substring(pos + 1)
                            .equalsIgnoreCase("xml")) {
                // 693 is the shared code for any unlisted "+xml" type. For example,
                // "application/vnd.example+xml" has no table entry, so it ends here; the same code
                // appears as the last entry of commonTypeCodes.
                result = 693; //xml
                // The message is built only inside this guard, so the string concatenation costs
                // nothing when assertions are off.
                if ( Assertions.ENABLED ) {
                    Assertions.expectInstance(MimeTypes.class, "Mime type is unknown, but it seems its an xml: " + typeValue);
                }
            }
        }

        // Checked after the fallback so that an unlisted "+xml" type, which now holds 693, is not
        // also reported as unknown.
        if ( Assertions.ENABLED ) {
            if ( result == 0 ) {
                Assertions.expectNotSame(MimeTypes.class, "Unknown Mime-Type: " + typeValue);
            }
        }

        // The value returned is 0, a table code from matchType, or 693 from the suffix rule.
        return result;
    }

    /**
     * Performs the exact lookup and returns 0 when nothing matches. The caller must pass a
     * non-null value, because trim is called on it at once. All case labels are lower case, which
     * is why the value is lower-cased before any comparison.
     */
    private static final int matchType(final String tp) {

        // the type is matched in lower case
        String typeValue = StringUtils.toLowerEnglish(tp.trim());
        // The length is measured after trimming, so "  text/html " counts as 9, the same as
        // "text/html". This length selects the outer case and covers the top level, the '/', and
        // the subtype together.
        int len = typeValue.length();
        // The first '/' splits the value. For "a/b/c", the top level is "a" and the subtype is
        // "b/c"; such a subtype matches no label and yields 0.
        int sepPos = typeValue.indexOf('/');

        // A value with no '/', including the empty string, cannot be split and is rejected here;
        // lookupType may still give it 693 through the "+xml" rule.
        if (sepPos < 0) { 
            return 0;
        }

        // Both parts may be empty: "/" gives an empty top level and an empty subtype, and no label
        // matches either. substring never returns null, so the String switches below cannot throw
        // for a null selector.
        String topLevel = typeValue.substring(0, sepPos);
        String subType  = typeValue.substring(sepPos + 1);   

        // grouped by the full length of the type first, then by top level and sub type
        switch(len) {

            // Length 7 holds a single entry: "text/n3" is 4 + 1 + 2 = 7 and returns 625. Any other
            // 7-character value, or another text subtype of this length, falls through to the
            // final return 0.
            case 7:
               if ( topLevel.equals("text") ){
                    if ( subType.equals("n3") ){
                        return 625; 
                    }
               }
               // Each outer break ends its length group. Without it, control would fall into the
               // next case label and compare this value against entries of a different length,
               // none of which can match, so the break keeps each group self-contained.
               break;

            // Length 8 only has text entries with three-letter subtypes: "text/css" is 4 + 1 + 3 =
            // 8, giving 622. "text/xml" returns 692, which is in commonTypeCodes, while "text/csv"
            // gives 623.
            case 8:
               if ( topLevel.equals("text") ){
                    switch(subType){
                        case "css":   return 622;
                        case "csv":   return 623;
                        case "x-c":   return 648;
                        case "xml":   return 692;
                    }
               }
               break;

            // At length 9, a four-letter top level with a three-letter subtype ties with "text/"
            // plus four letters. "image/png" (5 + 1 + 3) and "text/html" (4 + 1 + 4) both measure
            // 9, which is why the top level is checked inside each length group rather than length
            // alone deciding.
            case 9:
               switch(topLevel) { 
                   case "audio":
                        switch( subType ){
                            // "audio/mp4" gives 537, while "video/mp4" under the same length gives
                            // 665; the top-level switch keeps the same subtype apart across
                            // families.
                            case "mp4": return 537;
                            case "ogg": return 539;
                        }
                        // The inner break leaves the top-level switch. Without it, "audio/png"
                        // would fall through into the image labels and return 574, image/png's
                        // code.
                        break;

                   case "image":
                       switch(subType) {
                           // The codes 566, 569 and 574 returned here for bmp, gif and png appear
                           // in imageTypeCodes; 567 (cgm), 570 (ief) and 572 (ktx) do not.
                           case "bmp": return 566;
                           case "cgm": return 567;
                           case "gif": return 569;
                           case "ief": return 570;
                           case "ktx": return 572;
                           case "png": return 574;
                       }
                       break;

                   case "text":
                        switch( subType ){
                            // "text/html" returns 624. It is not in plainTypeCodes, which holds
                            // only 626.
                            case "html": return 624; 
                            case "sgml": return 630;
                            case "yaml": return 656;
                        }
                        break;

                   case "video":
                        switch( subType ){
                            case "jpm": return 663;
                            case "mj2": return 664;
                            case "mp4": return 665;
                            case "ogg": return 667;
                        }
                        break;
               }
               break;

            // Length 10 covers a five-letter top level with a four-letter subtype, for example
            // "image/jpeg" = 5 + 1 + 4. It also covers "text/" with a five-letter subtype, such as
            // "text/plain" = 4 + 1 + 5.
            case 10:
               switch(topLevel) { 
                   case "audio":
                       switch( subType ){
                           case "midi": return 536; 
                           case "mpeg": return 538; 
                           case "webm": return 551; 
                       }
                       break;

                   case "image":
                       switch(subType) {
                           // 571 for image/jpeg and 593 for image/webp are both members of
                           // imageTypeCodes; 577 for image/tiff is not.
                           case "jpeg": return 571; 
                           case "tiff": return 577; 
                           case "webp": return 593; 
                       }
                       break;

                   case "model":
                       switch( subType ){
                           case "iges": return 612;
                           case "mesh": return 613;
                           case "vrml": return 620; 
                       }
                       break;
                       
                   case "text":
                       switch( subType ){
                           // 626 is the only code in plainTypeCodes. A value such as
                           // "text/plain;charset=utf-8" reaches this label only because
                           // fromContentType strips everything from the ';' on.
                           case "plain"  : return 626; 
                           case "troff"  : return 632; 
                           case "x-asm"  : return 647; 
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "3gpp": return 657;
                           case "h261": return 659;
                           case "h263": return 660; 
                           case "h264": return 661; 
                           // "video/jpeg" returns 662, distinct from 571 for "image/jpeg", which
                           // sits in the image branch of this same length group.
                           case "jpeg": return 662; 
                           case "mpeg": return 666; 
                           case "webm": return 679;
                       }
                       break;
               }
               break;

           // Length 11, for example "audio/adpcm" = 5 + 1 + 5 = 11 and "text/turtle" = 4 + 1 + 6 =
           // 11. The "x-" subtypes in this group all have five characters, so "image/x-png" (602)
           // is handled here and not under length 9 with "image/png" (574); the two spellings give
           // different codes.
           case 11:
               switch(topLevel) { 
                   case "audio":
                       switch( subType ){
                           case "adpcm": return 534; 
                           case "basic": return 535; 
                           case "x-aac": return 552; 
                           case "x-wav": return 559; 
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "g3fax": return 568;
                           case "pjpeg": return 573;
                           case "x-cmx": return 597;
                           case "x-pcx": return 600;
                           // "image/x-png" returns 602, which is not in imageTypeCodes, so only
                           // the plain "image/png" spelling falls in that group.
                           case "x-png": return 602;
                           case "x-rgb": return 607;
                       }
                       break;

                   case "text":
                        switch( subType ){
                            case "turtle": return 633;
                        }
                        break;

                   case "video":
                       switch( subType ){
                           case "3gpp2":  return 658;
                           case "x-f4v":  return 680;
                           case "x-fli":  return 681;
                           case "x-flv":  return 682;
                           case "x-m4v":  return 683;
                       }
                       break;
               }
               break;

           // Length 12, for example "audio/x-aiff" = 5 + 1 + 6 = 12 and "text/vnd.fly" = 4 + 1 + 7
           // = 12. Unlisted subtypes of either family fall out to 0.
           case 12:
               switch(topLevel) { 
                   case "audio":
                       switch( subType ){
                           case "x-aiff": return 553;
                       }
                       break;

                   case "image":
                       switch( subType ){
                           case "x-icon": return 599;
                           case "x-pict": return 601;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "vnd.fly": return 639;
                           case "x-vcard": return 655;
                       }
                       break;
               }
               break;


           // Length 13, for example "image/svg+xml" = 5 + 1 + 7 = 13 and "text/calendar" = 4 + 1 +
           // 8 = 13. Because this exact entry exists, svg is returned as 576 instead of going to
           // the generic "+xml" code in lookupType.
           case 13:
               switch(topLevel) { 
                   case "audio":
                       switch( subType ){
                           case "vnd.dra"  : return 542;
                           case "vnd.dts"  : return 543;
                           case "vnd.rip"  : return 550;
                       }
                       break;

                   case "image":
                       switch(subType) {
                           // 576 appears in commonTypeCodes but not in imageTypeCodes, so callers
                           // testing those groups see svg with the xml-related types.
                           case "svg+xml"  : return 576;
                           case "vnd.dwg"  : return 582;
                           case "vnd.dxf"  : return 583;
                           case "vnd.fpx"  : return 585;
                           case "vnd.fst"  : return 586;
                       }
                       break;

                   case "model":
                       switch( subType ){
                           case "vnd.dwf"  : return 615;
                           case "vnd.gdl"  : return 616;
                           case "vnd.gtw"  : return 617; 
                           case "vnd.mts"  : return 618;
                           case "vnd.vtu"  : return 619;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "calendar"   : return 621;
                           case "vnd.curl"   : return 635; 
                           case "x-pascal"   : return 651;
                           case "x-setext"   : return 652;
                           case "uri-list"   : return 634;
                           case "richtext"   : return 629; 
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "x-ms-wm"  : return 685;
                           case "vnd.fvt"  : return 674;
                       }
                       break;
               }
               break;

            // Length 14 adds the "chemical" and "message" top levels, for example "chemical/x-cdx"
            // = 8 + 1 + 5 = 14 and "message/rfc822" = 7 + 1 + 6 = 14. A top level with no label
            // here leaves the inner switch without a match and ends at 0.
            case 14:
               switch(topLevel) { 
                   case "audio":
                       switch( subType ){
                           case "x-ms-wax": return 555;
                           case "x-ms-wma": return 556; 
                       }
                       break;

                   case "chemical":
                       switch( subType ){
                           case "x-cdx"  : return 560;
                           case "x-cif"  : return 561;
                           case "x-cml"  : return 563;
                           case "x-xyz"  : return 565;
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "prs.btif" : return 575;
                           case "vnd.djvu" : return 580; 
                           case "vnd.xiff" : return 592;
                       }
                       break;

                   case "message":
                       switch( subType ){
                           // "message/rfc822" is the only entry for the message top level at any
                           // length, so any other message subtype returns 0 unless it ends in
                           // "+xml".
                           case "rfc822"  : return 611;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "plain-bas"  : return 627;
                           case "x-fortran"  : return 649; 
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "x-ms-asf" : return 684; 
                           case "x-ms-wmv" : return 686;
                           case "x-ms-wmx" : return 687;
                           case "x-ms-wvx" : return 688;
                           case "vnd.vivo" : return 678;
                       }
                       break;
               }
               break;


            // Length 15 is the shortest group for the "application" top level: 11 + 1 plus a
            // three-letter subtype, for example "application/pdf" = 15.
            case 15:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "exi"    :    return 19;
                           case "mp4"    :    return 41; 
                           case "mxf"    :    return 43; 
                           case "oda"    :    return 45;
                           case "ogg"    :    return 47;
                           // 50 for "application/pdf" is one of the two codes in
                           // fallbackTypeCodes.
                           case "pdf"    :    return 50;
                           case "rtf"    :    return 75;
                           case "sdp"    :    return 81;
                           // 525 for "application/xml" is listed in commonTypeCodes. "text/xml"
                           // under length 8 returns a different code, 692.
                           case "xml"    :    return 525;
                           case "zip"    :    return 533;
                       }
                       break;

                   case "audio":
                       switch( subType ){
                           case "x-mpegurl": return 554;
                       }
                       break;

                   case "chemical":
                       switch( subType ){
                           case "x-csml"   : return 564;
                           case "x-cmdf"   : return 562;
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "x-xbitmap": return 608;
                           case "x-xpixmap": return 609;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "x-uuencode": return 653;
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "x-msvideo"  : return 689;
                           case "quicktime"  : return 668;
                       }
                       break;
               }
               break;

            // Length 16 holds four-letter application subtypes, such as "application/json" = 11 +
            // 1 + 4 = 16. It also holds "audio/vnd.dts.hd" = 5 + 1 + 10 = 16.
            case 16:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           // 27 is the only code in rareTypeCodes; "application/json" with any
                           // parameters also ends here, since they are cut off before lookup.
                           case "json"   :    return 27; 
                           case "marc"   :    return 31;
                           case "mbox"   :    return 35;
                           case "mp21"   :    return 40;
                           case "srgs"   :    return 88;
                           case "x-sh"   :    return 504;
                           case "yang"   :    return 531;
                       }
                       break;

                   case "audio":
                       switch( subType ){
                           case "vnd.dts.hd": return 544;
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "x-freehand": return 598;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "vnd.wap.wml": return 645;
                           case "x-vcalendar": return 654;
                       }
                       break;

               }
               break;

            // Length 17 covers five-character application subtypes, such as "application/x-tar" =
            // 17, and "video/x-sgi-movie" = 5 + 1 + 11 = 17. Labels inside an inner switch are not
            // ordered, so an entry can be added anywhere in its block if its length matches the
            // case.
            case 17:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "x-csh"   : return 459;
                           case "ipfix"   : return 22;
                           case "x-tcl"   : return 513;
                           case "x-tex"   : return 514;
                           case "x-dvi"   : return 466;                      
                           case "x-hdf"   : return 479;
                           case "pkcs8"   : return 57;
                           case "x-tar"   : return 512; 
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "vnd.net-fpx": return 590;
                           case "vnd.ms-modi": return 589;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "vnd.graphviz": return 641;
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "vnd.dece.hd"   : return 669;
                           case "vnd.dece.pd"   : return 671;
                           case "vnd.dece.sd"   : return 672;
                           case "x-sgi-movie"   : return 690;
                           case "vnd.mpegurl"   : return 675;
                       }
                       break;

               }
               break;

            // Length 18, for example "application/msword" = 11 + 1 + 6 = 18 and
            // "image/x-citrix-png" = 5 + 1 + 12 = 18. The latter returns 595, which is not in
            // imageTypeCodes.
            case 18:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "msword"   : return 42;
                           case "pkcs10"   : return  54; 
                           case "x-bzip"   : return 453;
                           case "x-chat"   : return 456;
                           case "x-cpio"   : return 458;
                           case "x-doom"   : return 462;
                           case "x-gtar"   : return 478;
                           case "x-shar"   : return 505;
                           case "x-xfig"   : return 520;
                           case "widget"   : return 440;
                           case "winhlp"   : return 441;
                           // "application/xv+xml" has its own entry returning 530, so it never
                           // reaches the shared 693 from lookupType.
                           case "xv+xml"   : return 530;
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "x-citrix-png" : return 595;
                           case "vnd.wap.wbmp" : return 591;
                           case "x-cmu-raster" : return 596;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "vnd.in3d.3dml"  : return 642; 
                           case "vnd.in3d.spot"  : return 643; 
                           case "prs.lines.tag"  : return 628;
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "vnd.uvvu.mp4": return 677;
                       }
                       break;
               }
               break;

           // Length 19 holds seven-character application subtypes, such as "application/rss+xml" =
           // 11 + 1 + 7 = 19, which returns 74. The many "+xml" entries here return their own
           // codes, several of which (63, 67, 73, 74, 84, 90, 92, 525, 527, 532) are listed in
           // commonTypeCodes.
           case 19:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           // "application/xml-dtd" returns 526, which is not in commonTypeCodes,
                           // even though the neighbouring "xop+xml" code 527 is.
                           case "xml-dtd"          : return 526;
                           case "sru+xml"          : return 90;
                           case "xop+xml"          : return 527;
                           case "java-vm"          : return 25;
                           case "tei+xml"          : return 92;
                           case "onenote"          : return 48;
                           case "yin+xml"          : return 532;
                           case "pkixcmp"          : return 62;
                           case "pls+xml"          : return 63;
                           case "prs.cww"          : return 65;
                           case "x-bcpio"          : return 451;
                           case "x-bzip2"          : return 454;
                           case "x-latex"          : return 481;
                           case "x-ustar"          : return 517;
                           case "vnd.bmi"          : return 123;
                           case "vnd.dna"          : return 148;
                           case "vnd.fdf"          : return 165;
                           case "vnd.gmx"          : return 189;
                           case "vnd.jam"          : return 229;
                           case "vnd.mcd"          : return 258;
                           case "vnd.mif"          : return 265;
                           case "vnd.svd"          : return 399;
                           case "vnd.vcx"          : return 414;
                           case "vnd.vsf"          : return 418;
                           case "vnd.wqd"          : return 425;
                           case "vnd.zul"          : return 437;
                           case "rdf+xml"          : return 67;
                           case "rsd+xml"          : return 73;
                           case "rss+xml"          : return 74;
                           case "shf+xml"          : return 84;
                       }
                       break;

                   case "image":
                       switch(subType) {
                           case "x-citrix-jpeg" : return 594;
                           case "x-xwindowdump" : return 610;
                       }
                       break;

                   case "text":
                       switch( subType ){
                           case "vnd.curl.dcurl": return 636;
                           case "vnd.curl.mcurl": return 637;
                           case "vnd.curl.scurl": return 638;
                       }
                       break;

               }
               break;

           // Length 20 holds eight-character application subtypes, for example
           // "application/atom+xml" = 11 + 1 + 8 = 20 returning 3, the first entry of
           // commonTypeCodes. "application/epub+zip" also lands here, but its code 18 is not in
           // that group.
           case 20:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "sbml+xml"         : return 76;
                           case "cu-seeme"         : return 12;
                           case "x-cdlink"         : return 455;
                           case "wsdl+xml"         : return 442;
                           case "x-ms-wmd"         : return 484;
                           case "x-ms-wmz"         : return 485;
                           case "x-msclip"         : return 490;
                           case "x-netcdf"         : return 499;
                           case "x-pkcs12"         : return 500;
                           case "x-sv4crc"         : return 511;
                           case "mods+xml"         : return 39;
                           case "mets+xml"         : return 38;
                           case "smil+xml"         : return 85;
                           case "epub+zip"         : return 18;
                           case "srgs+xml"         : return 89;
                           case "pskc+xml"         : return 66;
                           case "mads+xml"         : return 30;
                           case "atom+xml"         : return 3;
                           case "dssc+der"         : return 14;
                           case "dssc+xml"         : return 15;
                           case "ssml+xml"         : return 91;
                           case "xslt+xml"         : return 528;
                           case "xspf+xml"         : return 529;
                           case "emma+xml"         : return 17;
                           case "pkix-crl"         : return 60;
                           case "vnd.hbci"         : return 202;
                           case "vnd.jisp"         : return 231;
                           case "vnd.koan"         : return 245;
                           case "vnd.mfer"         : return 261;
                           case "vnd.mfmp"         : return 262;
                           case "vnd.mseq"         : return 302;
                           case "vnd.palm"         : return 346;
                           case "vnd.sema"         : return 368;
                           case "vnd.semd"         : return 369;
                           case "vnd.semf"         : return 370;
                           case "vnd.smaf"         : return 376;
                           case "vnd.ufdl"         : return 409;
                           case "vnd.xara"         : return 427;
                           case "vnd.xfdl"         : return 428;
                           case "xenc+xml"         : return 523;
                       }
                       break;

                   case "audio":
                       switch( subType ){
                           case "vnd.dece.audio" : return 540;
                           case "x-pn-realaudio" : return 557;
                       }
                       break;

                   case "video":
                       switch( subType ){
                           case "vnd.dece.video" : return 673;
                       }
                       break;
             }
             break;

            // Length 21 holds nine-character application subtypes, such as "application/xhtml+xml"
            // = 11 + 1 + 9 = 21. It also holds "model/vnd.collada+xml" = 5 + 1 + 15 = 21, whose
            // code 614 is in commonTypeCodes.
            case 21:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "pkix-cert" : return 59;
                           case "vnd.kinar" : return 244;
                           case "vnd.unity" : return 412;
                           case "vnd.visio" : return 415;
                           case "x-ms-xbap" : return 486;
                           case "x-msmoney" : return 494;
                           case "x-mswrite" : return 498;
                           case "x-sv4cpio" : return 510;
                           case "x-stuffit" : return 508;
                           case "xhtml+xml" : return 524;
                           case "x-tex-tfm" : return 515;
                           case "x-texinfo" : return 516;
                           case "x-abiword" : return 445;
                     }  
                     break;

                   case "model":
                     switch( subType ){
                          case "vnd.collada+xml" : return 614; 
                     }  
                     break;

                   case "text":
                     switch( subType ){
                          case "vnd.fmi.flexstor": return 640; 
                     }  
                     break;

                   case "video":
                     switch( subType ){
                          case "vnd.dece.mobile": return 670; 
                     }  
                     break;
             }
             break;

           // Length 22 holds ten-character application subtypes, such as "application/javascript"
           // = 11 + 1 + 10 = 22, which returns 26. It also holds "text/vnd.wap.wmlscript" = 4 + 1
           // + 17 = 22.
           case 22:
              switch(topLevel) { 
                  case "application":
                      switch( subType ){
                          case "mathml+xml"    : return 34;
                          case "font-tdpfr"    : return 20;
                          case "postscript"    : return 64;
                          case "x-director"    : return 461;
                          case "cdmi-queue"    : return 11;
                          case "x-font-bdf"    : return 467;
                          case "x-font-otf"    : return 470;
                          case "x-font-pcf"    : return 471;
                          case "x-font-snf"    : return 472;
                          case "x-font-ttf"    : return 473;
                          case "ccxml+xml,"    : return 6;
                          case "ecmascript"    : return 16;
                          case "x-gnumeric"    : return 477;
                          case "applixware"    : return  2;
                          case "pics-rules"    : return 53;
                          case "x-stuffitx"    : return 509;
                          case "thraud+xml"    : return 93;
                          case "javascript"    : return 26;
                          case "vnd.grafeq"    : return 192;
                          case "vnd.hp-hps"    : return 206;
                          case "vnd.hp-pcl"    : return 208;
                          case "vnd.is-xpr"    : return 227;
                          case "vnd.ms-ims"    : return 285;
                          case "vnd.ms-lrm"    : return 286;
                          case "vnd.ms-wpl"    : return 300;
                          case "pkcs7-mime"    : return 55;
                          case "vnd.picsel"    : return 350;
                          case "vnd.umajin"    : return 411;
                          case "vnd.wt.stf"    : return 426;
                          case "x-msaccess"    : return 487;
                          case "x-msbinder"    : return 488;
                  }
                  break;

              case "audio":
                  switch( subType ){
                      case "vnd.lucent.voice": return 545;
                  }
                  break;

              case "image":
                  switch( subType ){
                      case "vnd.dvb.subtitle": return 581;
                      case "vnd.dece.graphic": return 579;
                      case "vnd.fastbidsheet": return 584;
                  }
                  break;

              case "text":
                  switch( subType ){
                      case "vnd.wap.wmlscript": return 646;
                  }
                  break;
           }
           break;

           // Length 23 holds eleven-character application subtypes, such as
           // "application/atomsvc+xml" = 11 + 1 + 11 = 23. It also holds "x-conference/x-cooltalk"
           // = 12 + 1 + 10 = 23, the only entry for that top level.
           case 23:
             switch(topLevel) { 
                 case "application":
                      switch( subType ){
                          case "vnd.dpgraph": return 150;
                          case "vnd.seemail": return 367;
                          case "vnd.dvb.ait": return 152;
                          case "vnd.dynageo": return 154;
                          case "marcxml+xml": return 32;
                          case "cdmi-domain": return 9;
                          // "atomcat+xml" (4) and "atomsvc+xml" (5) in this group, together with
                          // "atom+xml" (3) under length 20, are the first three entries of
                          // commonTypeCodes.
                          case "atomcat+xml": return 4;
                          case "cdmi-object": return 10;
                          case "vnd.enliven": return 156;
                          case "vnd.osgi.dp": return 345;
                          case "vnd.acucorp": return 103;
                          case "x-chess-pgn": return 457;
                          case "vnd.trueapp": return 408;
                          case "vnd.kahootz": return 233;
                          case "mathematica": return 33;
                          case "x-xpinstall": return 521;
                          case "hyperstudio": return 21;
                          case "vnd.geonext": return 186;
                          case "vnd.geoplan": return 187;
                          case "atomsvc+xml": return 5;
                          case "vnd.hal+xml": return 200;
                          case "x-font-woff": return 475;
                          case "reginfo+xml": return 68;
                          case "vnd.hp-hpgl": return 204;
                          case "vnd.hp-hpid": return 205;
                          case "vnd.hp-jlyt": return 207;
                          case "vnd.rim.cod": return 363;
                      }
                  break;

                  case "audio":
                      switch( subType ){
                          case "vnd.digital-winds": return 541;
                      }
                  break;

                  case "image":
                      switch(subType){
                          case "x-portable-anymap": return 603;
                          case "x-portable-bitmap": return 604;
                          case "x-portable-pixmap": return 606;
                      }
                  break;

                  case "text":
                      switch( subType ){
                          case "x-java-source,java": return 650;
                      }
                  break;

                  case "x-conference":
                      switch( subType ){
                          case "x-cooltalk": return 691;
                      }
                  break;
             }
             break;


           // 11 + 1 + 12. This case includes "application/octet-stream", which returns 44, the
           // code listed in imageTypeCodes and fallbackTypeCodes.
           case 24:
             // "image/x-portable-graymap" is 5 + 1 + 18 = 24, so it shares this length group with
             // the twelve-character application subtypes.
             switch(topLevel) { 
                 case "application":
                      switch( subType ){
                          case "x-dtbncx+xml": return 463;
                          case "vnd.isac.fcs": return 228;
                          case "sparql-query": return 86;
                          case "vnd.wap.wmlc": return 420;
                          case "vnd.cups-ppd": return 143;
                          case "vnd.curl.car": return 144;
                          case "vnd.intergeo": return 222;
                          case "vnd.intu.qbo": return 223;
                          case "vnd.intu.qfx": return 224;
                          case "x-msdownload": return 491;
                          case "vnd.claymore": return 128;
                          case "vnd.uoml+xml": return 413;
                          case "vnd.musician": return 303;
                          case "wspolicy+xml": return 443;
                          case "x-dtbook+xml": return 464;
                          case "vnd.ms-excel": return 278;
                          case "vnd.ms-works": return 299;
                          case "x-bittorrent": return 452;
                          case "vnd.trid.tpt": return 406;
                          case "vnd.geospace": return 188;
                          case "x-msterminal": return 497;
                          case "davmount+xml": return 13;
                          case "voicexml+xml": return 439;
                          case "vnd.acucobol": return 102;
                          case "vnd.igloader": return 217;
                          case "x-msschedule": return 496;
                          case "andrew-inset": return 1;
                          case "vnd.hp-pclxl": return 209;
                          case "octet-stream": return 44;
                          case "x-msmetafile": return 493;
                          case "x-font-type1": return 474;
                          case "x-mscardfile": return 489;
                          case "vnd.webturbo": return 422;
                          case "pkix-pkipath": return 61;
                          case "mac-binhex40": return 28;
                          case "java-archive": return 23;
                      }
                  break;

                  case "image":
                      switch(subType){
                          case "x-portable-graymap": return 605;
                      }
                  break;
           }
           break;

           // Length 25 holds thirteen-character application subtypes, such as
           // "application/pgp-signature" = 11 + 1 + 13 = 25. It also holds
           // "text/tab-separated-values" = 4 + 1 + 20 = 25 and "audio/vnd.nuera.ecelp4800" = 5 + 1
           // + 19 = 25.
           case 25:
             switch(topLevel) { 
                 case "application":
                     switch( subType ){
                         case "x-mspublisher": return 495;
                         case "vnd.adobe.fxp": return 105;
                         case "vnd.visio2013": return 416;
                         case "vnd.visionary": return 417;
                         case "vnd.epson.esf": return 157;
                         case "vnd.epson.msf": return 158;
                         case "vnd.epson.ssf": return 161;
                         case "pgp-signature": return 52;
                         case "vnd.pawaafile": return 347;
                         case "x-msmediaview": return 492;
                         case "pgp-encrypted": return 51;
                         case "vnd.kde.kivio": return 237;
                         case "vnd.kde.kword": return 241;
                         case "vnd.wap.wbxml": return 419;
                         case "vnd.pvi.ptid1": return 357;
                         case "xcap-diff+xml": return 522;
                         case "vnd.amiga.ami": return 113;
                         case "vnd.pg.format": return 348;
                         // "application/metalink4+xml" returns 37, which is in commonTypeCodes;
                         // "xcap-diff+xml" in this same group returns 522, also listed there.
                         case "metalink4+xml": return 37;
                         case "vnd.pg.osasli": return 349;
                         case "vnd.dolby.mlp": return 149;
                         case "vnd.uiq.theme": return 410;
                         case "vnd.fdsn.seed": return 166;
                         case "vnd.ctc-posml": return 142;
                         case "x-wais-source": return 518;
                     }
                  break;

                 case "audio":
                     switch( subType ) {
                         case "vnd.nuera.ecelp4800": return 547;
                         case "vnd.nuera.ecelp7470": return 548;
                         case "vnd.nuera.ecelp9600": return 549;
                     }
                  break;

                 case "image":
                     switch(subType){
                         case "vnd.adobe.photoshop": return 578;
                     }
                  break;

                 case "text":
                     switch( subType ){
                         case "tab-separated-values": return 631;
                     }
                  break;
             }
             break;

           // Length 26 has only an application branch, holding fourteen-character subtypes such as
           // "vnd.ms-project" (11 + 1 + 14 = 26). Any other top level of this length returns 0.
           case 26:
             switch(topLevel) { 
                 case "application":
                     switch( subType ){
                         case "vnd.kde.karbon" : return 234;
                         case "vnd.kde.kchart" : return 235;
                         case "vnd.3gpp2.tcap" : return 98;
                         case "vnd.cinderella" : return 127;
                         case "vnd.insors.igm" : return 220;
                         case "cdmi-container" : return 8;
                         case "vnd.audiograph" : return 121;
                         case "vnd.ibm.modcap" : return 213;
                         case "vnd.adobe.xfdf" : return 107;
                         case "vnd.mobius.daf" : return 266;
                         case "vnd.mobius.dis" : return 267;
                         case "vnd.mobius.mbk" : return 268;
                         case "vnd.mobius.mqy" : return 269;
                         case "vnd.mobius.msl" : return 270;
                         case "vnd.mobius.plc" : return 271;
                         case "vnd.mobius.txf" : return 272;
                         case "vnd.epson.salt" : return 160;
                         case "vnd.iccprofile" : return 216;
                         case "vnd.fuzzysheet" : return 181;
                         case "vnd.syncml+xml" : return 401;
                         case "vnd.olpc-sugar" : return 333;
                         case "vnd.ms-pki.stl" : return 289;
                         case "vnd.ms-project" : return 296;
                         case "vnd.pmi.widget" : return 351;
                         case "x-futuresplash" : return 476;
                         case "vnd.framemaker" : return 169;
                         case "vnd.flographit" : return 167;
                         case "vnd.kenameaapp" : return 242;
                         case "pkix-attr-cert" : return 58;
                         case "x-x509-ca-cert" : return 519;
                         case "mac-compactpro" : return 29;
                         case "vnd.curl.pcurl" : return 145;
                     }
                 break;
             }
             break;

         // Length 27 holds fifteen-character application subtypes, such as
         // "application/x-7z-compressed" = 27. It also holds "audio/x-pn-realaudio-plugin" = 5 + 1
         // + 21 = 27, which returns 558.
         case 27:
           switch(topLevel) { 
               case "application":
                   switch( subType ){
                       case "vnd.lotus-notes"    : return 253;
                       case "vnd.pocketlearn"    : return 352;
                       case "scvp-cv-request"    : return 77;
                       case "vnd.ahead.space"    : return 108;
                       case "vnd.commonspace"    : return 133;
                       case "pkcs7-signature"    : return 56;
                       case "vnd.muvee.style"    : return 304;
                       case "vnd.wordperfect"    : return 424;
                       case "vnd.ibm.minipay"    : return 212;
                       case "vnd.las.las+xml"    : return 247;
                       case "vnd.dvb.service"    : return 153;
                       case "vnd.medcalcdata"    : return 259;
                       case "cdmi-capability"    : return 7;
                       case "vnd.kde.kontour"    : return 238;
                       case "vnd.kde.kspread"    : return 240;
                       case "vnd.ezpix-album"    : return 163;
                       case "vnd.oma.dd2+xml"    : return 334;
                       case "x-7z-compressed"    : return 444;
                       case "vnd.cloanto.rp9"    : return 129;
                       case "vnd.realvnc.bed"    : return 359;
                       case "vnd.ms-artgalry"    : return 276;
                       case "vnd.cosmocaller"    : return 135;
                       case "vnd.frogans.fnc"    : return 170;
                       case "vnd.frogans.ltf"    : return 171;
                       case "vnd.groove-help"    : return 194;
                       case "vnd.ms-htmlhelp"    : return 284;
                       case "scvp-vp-request"    : return 79;
                       case "vnd.lotus-1-2-3"    : return 250;
                   }
                break;

               case "audio":
                   switch( subType ){
                       case "x-pn-realaudio-plugin": return 558;
                   }
                break;
            }
          break;

        // Length 28 has only an application branch, with sixteen-character subtypes such as
        // "x-rar-compressed". Its "vnd.sun.xml.calc" (388) and "vnd.sun.xml.draw" (390) and
        // "vnd.sun.xml.math" (394) codes are in commonTypeCodes.
        case 28:
             switch(topLevel) { 
                 case "application":
                     switch( subType ){
                          case "vnd.dreamfactory"      : return 151;
                          case "x-ms-application"      : return 483;
                          case "vnd.sun.xml.calc"      : return 388;
                          case "vnd.sun.xml.draw"      : return 390;
                          case "vnd.sun.xml.math"      : return 394;
                          case "vnd.ecowin.chart"      : return 155;
                          case "vnd.rn-realmedia"      : return 364;
                          case "rls-services+xml"      : return 72;
                          case "vnd.kidspiration"      : return 243;
                          case "vnd.sus-calendar"      : return 398;
                          case "timestamped-data"      : return 94;
                          case "vnd.contact.cmsg"      : return 134;
                          case "x-rar-compressed"      : return 503;
                          case "vnd.noblenet-web"      : return 308;
                          case "scvp-cv-response"      : return 78;
                          case "vnd.eszigno3+xml"      : return 162;
                          case "x-authorware-bin"      : return 448;
                          case "x-authorware-map"      : return 449;
                          case "x-authorware-seg"      : return 450;
                          case "x-debian-package"      : return 460;
                          case "vnd.spotfire.dxp"      : return 379;
                          case "vnd.spotfire.sfs"      : return 380;
                          case "vnd.triscape.mxs"      : return 407;
                          case "vnd.novadigm.edm"      : return 313;
                          case "vnd.novadigm.edx"      : return 314;
                          case "vnd.novadigm.ext"      : return 315;
                          case "vnd.amazon.ebook"      : return 111;
                          case "vnd.kde.kformula"      : return 236;
                          case "x-font-linux-psf"      : return 469;
                          case "vnd.groove-vcard"      : return 199;
                          case "scvp-vp-response"      : return 80;
                          case "x-java-jnlp-file"      : return 480;
                          case "vnd.chemdraw+xml"      : return 125;
                          case "x-ace-compressed"      : return 446;
                       }
                 break;
            }
            break;

             // Length 29 holds seventeen-character application subtypes, such as
             // "vnd.ms-powerpoint" (11 + 1 + 17 = 29), which returns 290, and "oebps-package+xml",
             // which returns 46.
             case 29:
               switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "vnd.fujitsu.oasys": return 173;
                           case "vnd.fluxtime.clip": return 168;
                           case "x-apple-diskimage": return 447;
                           case "vnd.fsc.weblaunch": return 172;
                           case "vnd.ms-pki.seccat": return 288;
                           case "vnd.powerbuilder6": return 353;
                           case "vnd.crick.clicker": return 136;
                           case "oebps-package+xml": return 46;
                           case "vnd.adobe.xdp+xml": return 106;
                           case "vnd.smart.teacher": return 377;
                           case "vnd.ms-fontobject": return 283;
                           case "vnd.fujixerox.ddd": return 178;
                           case "x-shockwave-flash": return 506;
                           case "vnd.ms-powerpoint": return 290;
                           case "vnd.lotus-wordpro": return 256;
                           case "vnd.geogebra.file": return 183;
                           case "vnd.geogebra.tool": return 184;
                           case "x-dtbresource+xml": return 465;
                           case "vnd.syncml.dm+xml": return 403;
                           case "vnd.apple.mpegurl": return 119;
                           case "vnd.yamaha.hv-dic": return 429;
                           case "vnd.clonk.c4group": return 130;
                           case "x-silverlight-app": return 507;
                           case "vnd.ezpix-package": return 164;
                       }
                   break;
            }
            break;


           // Length 30 holds eighteen-character application subtypes, such as
           // "vnd.ms-xpsdocument". It also holds "image/vnd.fujixerox.edmics-mmr" = 5 + 1 + 24 =
           // 30.
           case 30:
               switch(topLevel) { 
                   case "application":
                        switch( subType ){
                            case "vnd.tmobile-livetv" : return 405;
                            case "vnd.groove-account" : return 193;
                            case "sparql-results+xml" : return 87;
                            case "vnd.ms-xpsdocument" : return 301;
                            case "vnd.kde.kpresenter" : return 239;
                            case "vnd.fujitsu.oasys2" : return 174;
                            case "vnd.fujitsu.oasys3" : return 175;
                            case "vnd.lotus-approach" : return 251;
                            case "vnd.sun.xml.writer" : return 395;
                            case "vnd.zzazz.deck+xml" : return 438;
                            case "vnd.ms-officetheme" : return 287;
                            case "vnd.wap.wmlscriptc" : return 421;
                            case "vnd.wolfram.player" : return 423;
                            case "x-mobipocket-ebook" : return 482;
                            case "vnd.rig.cryptonote" : return 362;
                            case "vnd.micrografx.flo" : return 263;
                            case "vnd.micrografx.igx" : return 264;
                            case "resource-lists+xml" : return 70;
                            case "x-font-ghostscript" : return 468;
                        }
                       break;

                   case "image":
                        switch( subType ){
                            case "vnd.fujixerox.edmics-mmr" : return 587;
                            case "vnd.fujixerox.edmics-rlc" : return 588;
                        }
                       break;
                }
           break;
           
           // Length 31 holds nineteen-character application subtypes, such as
           // "vnd.sun.xml.impress" = 4 + 4 + 4 + 7 = 19, which returns 392, a member of
           // commonTypeCodes.
           case 31:
                switch(topLevel) { 
                case "application":
                     switch( subType ){
                         case "vnd.lotus-screencam"   : return 255;
                         case "vnd.mozilla.xul+xml"   : return 275;
                         case "vnd.solent.sdkm+xml"   : return 378;
                         case "x-pkcs7-certreqresp"   : return 502;
                         case "vnd.data-vision.rdz"   : return 146;
                         case "vnd.immervision-ivp"   : return 218;
                         case "vnd.immervision-ivu"   : return 219;
                         case "vnd.noblenet-sealer"   : return 307;
                         case "vnd.groove-injector"   : return 196;
                         case "vnd.lotus-organizer"   : return 254;
                         case "patch-ops-error+xml"   : return 49;
                         case "vnd.sun.xml.impress"   : return 392;
                         case "vnd.symbian.install"   : return 400;
                         case "vnd.3gpp.pic-bw-var"   : return 97;
                         case "vnd.syncml.dm+wbxml"   : return 402;
                         case "vnd.yamaha.hv-voice"   : return 431;
                         case "vnd.lotus-freelance"   : return 252;
                         case "vnd.businessobjects"   : return 124;
                         case "vnd.fujitsu.oasysgp"   : return 176;
                     }
                  break;    
             }
             break;

            // Length 32 holds twenty-character application subtypes, such as
            // "vnd.google-earth.kmz". It also holds three single-entry branches, for example
            // "text/vnd.sun.j2me.app-descriptor" = 4 + 1 + 27 = 32.
            case 32:
                switch(topLevel) { 
                case "application":
                     switch( subType ){
                          case "vnd.proteus.magazine"   : return 355;
                          case "x-pkcs7-certificates"   : return 501;
                          case "vnd.macports.portpkg"   : return 257;
                          case "vnd.hzn-3d-crossword"   : return 211;
                          case "vnd.epson.quickanime"   : return 159;
                          case "vnd.intercon.formnet"   : return 221;
                          case "vnd.google-earth.kmz"   : return 191;
                          case "vnd.fujitsu.oasysprs"   : return 177;
                          case "vnd.yamaha.hv-script"   : return 430;
                          case "vnd.genomatix.tuxedo"   : return 182;
                          case "vnd.3m.post-it-notes"   : return 99;
                          case "vnd.kodak-descriptor"   : return 246;
                    }
                  break;    

                case "audio":
                    switch(subType){
                        case "vnd.ms-playready.media.pya" : return 546;
                    }
                  break;

                case "text":
                    switch(subType){
                        case "vnd.sun.j2me.app-descriptor" : return 644;
                    }
                  break;

                case "video":
                    switch(subType){
                        case "vnd.ms-playready.media.pyv" : return 676;
                    }
                  break;
             }
             break;    

            // Length 33 has only an application branch, with twenty-one-character subtypes such as
            // "vnd.ms-cab-compressed" (11 + 1 + 21 = 33).
            case 33:
               switch(topLevel) { 
                   case "application":
                    switch( subType ){
                          case "vnd.geometry-explorer"   : return 185;
                          case "vnd.yamaha.smaf-audio"   : return 434;
                          case "vnd.hhe.lesson-player"   : return 203;
                          case "vnd.stardivision.calc"   : return 381;
                          case "vnd.stardivision.draw"   : return 382;
                          case "vnd.stardivision.math"   : return 384;
                          case "vnd.accpac.simply.aso"   : return 100;
                          case "vnd.accpac.simply.imp"   : return 101;
                          case "vnd.quark.quarkxpress"   : return 358;
                          case "vnd.ms-cab-compressed"   : return 277;
                          case "vnd.neurolanguage.nlu"   : return 305;
                          case "vnd.nokia.n-gage.data"   : return 309;
                          case "vnd.blueice.multipass"   : return 122;
                          case "vnd.3gpp.pic-bw-large"   : return 95;
                          case "vnd.3gpp.pic-bw-small"   : return 96;
                  }
                   break;    
             }
             break;    

            // Length 34 holds twenty-two-character application subtypes, such as
            // "java-serialized-object" = 22, returning 24.
            case 34:
                switch(topLevel) { 
                case "application":
                     switch( subType ){
                           case "vnd.simtech-mindmapper"   : return 375;
                           case "vnd.mediastation.cdkey"   : return 260;
                           case "vnd.recordare.musicxml"   : return 360;
                           case "java-serialized-object"   : return 24;
                           case "vnd.aristanetworks.swi"   : return 120;
                           case "vnd.route66.link66+xml"   : return 365;
                           case "vnd.joost.joda-archive"   : return 232;
                           case "mediaservercontrol+xml"   : return 36;
                           case "vnd.nokia.radio-preset"   : return 311;
                           case "vnd.previewsystems.box"   : return 354;
                           case "vnd.mophun.application"   : return 273;
                           case "vnd.mophun.certificate"   : return 274;
                           case "vnd.noblenet-directory"   : return 306;
                           case "set-payment-initiation"   : return 82;
                           case "vnd.yamaha.smaf-phrase"   : return 435;
                          }
                break;    
             }
             break;    

        // Length 35 holds twenty-three-character application subtypes, such as
        // "vnd.stardivision.writer" = 4 + 13 + 6 = 23.
        case 35:
               switch(topLevel) { 

                   case "application":
                       switch( subType ){
                          case "resource-lists-diff+xml"   : return 71;
                          case "relax-ng-compact-syntax"   : return 69;
                          case "vnd.stepmania.stepchart"   : return 387;
                          case "vnd.apple.installer+xml"   : return 118;
                          case "vnd.fujixerox.docuworks"   : return 179;
                          case "vnd.nokia.radio-presets"   : return 312;
                          case "vnd.groove-tool-message"   : return 197;
                          case "vnd.stardivision.writer"   : return 385;
                           }
                           break;
                        }
                        break;
                        
            // Length 36 holds twenty-four-character application subtypes, such as
            // "vnd.google-earth.kml+xml" = 4 + 13 + 7 = 24, whose code 190 is in commonTypeCodes.
            case 36:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.chipnuts.karaoke-mmd": return 126;
                            case "vnd.stardivision.impress": return 383;
                            case "vnd.sailingtracker.track": return 366;
                            case "vnd.groove-tool-template": return 198;
                            case "vnd.hydrostatix.sof-data": return 210;
                            case "vnd.antix.game-component": return 117;
                            case "vnd.ibm.secure-container": return 215;
                            case "vnd.google-earth.kml+xml": return 190;
                            case "vnd.americandynamics.acc": return 112;
                        }
                     break;    
                }
            break;    
                
            // Length 37 holds twenty-five-character application subtypes, such as
            // "vnd.sun.xml.calc.template" = 4 + 4 + 4 + 5 + 8 = 25, returning 389.
            case 37:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.airzip.filesecure.azf": return 109;
                            case "vnd.airzip.filesecure.azs": return 110;
                            case "vnd.publishare-delta-tree": return 356;
                            case "vnd.sun.xml.calc.template": return 389;
                            case "vnd.ibm.rights-management": return 214;
                            case "vnd.sun.xml.draw.template": return 391;
                            case "vnd.ipunplugged.rcprofile": return 225;
                            case "vnd.sun.xml.writer.global": return 396;
                            case "vnd.crick.clicker.palette": return 138;
                            case "vnd.criticaltools.wbs+xml": return 141;
                            case "vnd.jcp.javame.midlet-rms": return 230;
                        } 
                        break;
                    }
                break;
                
            // Length 38 holds twenty-six-character application subtypes, such as
            // "vnd.crick.clicker.template" = 4 + 6 + 8 + 8 = 26.
            case 38:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.denovo.fcselayout-link": return 147;
                            case "vnd.crick.clicker.wordbank": return 140;
                            case "vnd.crick.clicker.keyboard": return 137;
                            case "vnd.yamaha.openscoreformat": return 432;
                            case "vnd.recordare.musicxml+xml": return 361;
                            case "vnd.shana.informed.package": return 374;
                            case "vnd.osgeo.mapguide.package": return 344;
                            case "vnd.crick.clicker.template": return 139;
                        }
                       break;     
                    }
                break;    
                
            // Length 39 holds twenty-seven-character application subtypes, such as
            // "vnd.oasis.opendocument.text" = 23 + 4 = 27, where "vnd.oasis.opendocument." is 23
            // characters.
            case 39:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.android.package-archive": return 114;
                            case "vnd.shana.informed.formdata": return 371;
                            case "vnd.yellowriver-custom-menu": return 436;
                            case "set-registration-initiation": return 83;
                            case "vnd.sun.xml.writer.template": return 397;
                            case "vnd.oasis.opendocument.text": return 329;
                            case "vnd.openofficeorg.extension": return 335;
                            case "vnd.groove-identity-message": return 195;
                            case "vnd.irepository.package+xml": return 226;
                        }
                   break;    
               }
            break;    
                
            // Length 40 holds subtypes of 28 characters, for example
            // "vnd.oasis.opendocument.chart" = 23 + 5.
            case 40:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.sun.xml.impress.template": return 393;
                            case "vnd.oasis.opendocument.chart": return 316;
                            case "vnd.oasis.opendocument.image": return 323;
                        }
                     break;
               }
            break;    

            // Length 41 holds a single entry, "vnd.tao.intent-module-archive" = 4 + 4 + 21 = 29
            // characters after "application/".
            case 41:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.tao.intent-module-archive": return 404;
                        }
                        break;    
               }
            break;    

            // Length 42 holds thirty-character application subtypes, such as
            // "vnd.oasis.opendocument.formula" = 23 + 7 = 30.
            case 42:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.fujixerox.docuworks.binder": return 180;
                            case "vnd.stardivision.writer-global": return 386;
                            case "vnd.shana.informed.interchange": return 373;
                            case "vnd.handheld-entertainment+xml": return 201;
                            case "vnd.oasis.opendocument.formula": return 319;
                        }
                        break;    
               }
            break;    

            // Length 43 holds thirty-one-character application subtypes, such as
            // "vnd.oasis.opendocument.database" = 23 + 8.
            case 43:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.oasis.opendocument.text-web": return 332;
                            case "vnd.oasis.opendocument.graphics": return 321;
                            case "vnd.shana.informed.formtemplate": return 372;
                            case "vnd.oasis.opendocument.database": return 318;
                        }
                        break;    
               }
            break;    

            // Length 44 holds thirty-two-character application subtypes, such as
            // "vnd.nokia.n-gage.symbian.install" = 4 + 6 + 7 + 8 + 7 = 32.
            case 44:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.nokia.n-gage.symbian.install": return 310;
                            case "vnd.cluetrust.cartomobile-config": return 131;
                        }
                     break;    
               }
            break;    

            // No case label exists for 45, so a 45-character value leaves the outer switch and
            // returns 0. Length 46 holds thirty-four-character application subtypes, such as
            // "vnd.oasis.opendocument.spreadsheet" = 23 + 11.
            case 46:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                           case "vnd.oasis.opendocument.text-master" : return 330;
                           case "vnd.oasis.opendocument.spreadsheet" : return 327;
                           case "vnd.ms-excel.addin.macroenabled.12" : return 279;
                           case "vnd.ms-excel.sheet.macroenabled.12" : return 281;
                        }
                     break;    
               }
            break;    

            // Length 47 holds one entry, "vnd.oasis.opendocument.presentation" = 23 + 12 = 35
            // characters after "application/".
            case 47:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                            case "vnd.oasis.opendocument.presentation" : return 325;
                        }
                     break;    
               }
            break;    

             // Length 48 holds thirty-six-character application subtypes, such as
             // "vnd.oasis.opendocument.text-template" = 23 + 13.
             case 48:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                          case "vnd.oasis.opendocument.text-template" : return 331;
                          case "vnd.ms-word.document.macroenabled.12" : return 297;
                          case "vnd.ms-word.template.macroenabled.12" : return 298;
                          case "vnd.cluetrust.cartomobile-config-pkg" : return 132;
                    }
                     break;    
               }
            break;    

            // Length 49 holds thirty-seven-character application subtypes, for example
            // "vnd.oasis.opendocument.chart-template" = 23 + 14. Its "osfpvg+xml" entry returns
            // 433, which is in commonTypeCodes.
            case 49:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                          case "vnd.oasis.opendocument.chart-template" : return 317;
                          case "vnd.yamaha.openscoreformat.osfpvg+xml" : return 433;
                          case "vnd.oasis.opendocument.image-template" : return 324;
                          case "vnd.ms-excel.template.macroenabled.12" : return 282;
                   }
                     break;    
               }
            break;    

             // Length 50 holds one entry, "vnd.llamagraphics.life-balance.desktop" = 4 + 14 + 13 +
             // 7 = 38 characters after "application/".
             case 50:
                switch(topLevel) { 
                   case "application":
                       switch( subType ){
                          case "vnd.llamagraphics.life-balance.desktop" : return 248;
                   }
                     break;    
               }
            break;    

            // Length 51 holds thirty-nine-character application subtypes, such as
            // "vnd.oasis.opendocument.formula-template" = 23 + 16.
            case 51:
                switch(topLevel) { 
                   case "application":
                          switch( subType ){
                              case "vnd.anser-web-funds-transfer-initiation" : return 116;
                              case "vnd.oasis.opendocument.formula-template" : return 320;
                              case "vnd.ms-powerpoint.addin.macroenabled.12" : return 291;
                              case "vnd.ms-powerpoint.slide.macroenabled.12" : return 293;
                      }
                     break;
               }
            break;    

             // Length 52 holds one entry: "vnd.oasis.opendocument.graphics-template" = 23 + 17 =
             // 40 characters after "application/".
             case 52:
                switch(topLevel) { 
                   case "application":
                          switch( subType ){
                              case "vnd.oasis.opendocument.graphics-template" : return 322;
                      }
                     break;    
               }
            break;    

             // Length 53 holds one entry: "vnd.ms-excel.sheet.binary.macroenabled.12" = 4 + 9 + 6
             // + 7 + 13 + 2 = 41.
             case 53:
                switch(topLevel) { 
                   case "application":
                          switch( subType ){
                              case "vnd.ms-excel.sheet.binary.macroenabled.12" : return 280;
                      }
                     break;    
               }
            break;    

             // Length 54 holds forty-two-character application subtypes, such as
             // "vnd.ms-powerpoint.template.macroenabled.12" = 4 + 14 + 9 + 13 + 2 = 42.
             case 54:
                switch(topLevel) { 
                   case "application":
                          switch( subType ){
                              case "vnd.ms-powerpoint.template.macroenabled.12" : return 295;
                              case "vnd.anser-web-certificate-issue-initiation" : return 115;
                      }
                     break;    
               }
            break;    

            // Length 55 holds forty-three-character application subtypes, such as
            // "vnd.oasis.opendocument.spreadsheet-template" = 23 + 20. Its
            // "life-balance.exchange+xml" entry returns 249, which is in commonTypeCodes.
            case 55:
                switch(topLevel) { 
                   case "application":
                          switch( subType ){
                              case "vnd.ms-powerpoint.slideshow.macroenabled.12" : return 294;
                              case "vnd.oasis.opendocument.spreadsheet-template" : return 328;
                              case "vnd.llamagraphics.life-balance.exchange+xml" : return 249;
                      }
                     break;    
               }
            break;
                
             // Length 56 holds one entry, "vnd.oasis.opendocument.presentation-template" = 23 + 21
             // = 44 characters after "application/".
             case 56:
                 switch(topLevel) { 
                    case "application":
                           switch( subType ){
                               case "vnd.oasis.opendocument.presentation-template" : return 326;
                       }
                      break;    
                }
             break;

             // No label exists for 57, so such values return 0. Length 58 holds
             // "vnd.ms-powerpoint.presentation.macroenabled.12" = 4 + 14 + 13 + 13 + 2 = 46.
             case 58:
                 switch(topLevel) { 
                    case "application":
                           switch( subType ){
                               case "vnd.ms-powerpoint.presentation.macroenabled.12" : return 292;
                       }
                      break;    
                }
             break;

                // Length 59 holds one entry, "vnd.adobe.air-application-installer-package+zip" = 4
                // + 6 + 37 = 47 characters after "application/".
                case 59:
                    switch(topLevel) { 
                          case "application":
                                 switch( subType ){
                                     case "vnd.adobe.air-application-installer-package+zip" : return 104;
                             }
                            break;    
                }
             break;

            // Lengths 60 to 64 have no label and return 0. Length 65 is the first openxmlformats
            // group: "vnd.openxmlformats-officedocument." is 34 characters and
            // "spreadsheetml.sheet" is 19, so 12 + 34 + 19 = 65. Its code 340 is in
            // commonTypeCodes, as are the codes of the other openxmlformats entries below.
            case 65:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.spreadsheetml.sheet" : return 340;                    
                                }
                               break;    
                     }
            break;

            // Length 66 holds "presentationml.slide": 12 + 34 + 15 + 5 = 66, returning 337.
            case 66:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.presentationml.slide" : return 337;
                                }
                               break;    
                     }
            break;

            // Length 68 holds "spreadsheetml.template": 12 + 34 + 14 + 8 = 68, returning 341. No
            // label exists for 67.
            case 68:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.spreadsheetml.template" : return 341;
                                }
                               break;    
                     }
            break;
            
            // Length 69 holds "presentationml.template": 12 + 34 + 15 + 8 = 69, returning 339.
            case 69:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.presentationml.template" : return 339;
                                }
                               break;    
                     }
            break;

            // Length 70 holds "presentationml.slideshow": 12 + 34 + 15 + 9 = 70, returning 338.
            case 70:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.presentationml.slideshow" : return 338;
                                }
                               break;    
                     }
            break;
            
            // "wordprocessingml." is 17 characters, and both "document" and "template" have 8, so
            // 12 + 34 + 17 + 8 = 71 for each of the two entries here.
            case 71:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.wordprocessingml.document" : return 342;
                                        case "vnd.openxmlformats-officedocument.wordprocessingml.template" : return 343;
                                }
                               break;    
                     }
            break;


            // Length 73 is the longest group: 12 + 34 + "presentationml.presentation" (27) = 73,
            // returning 336. No label exists for 72, and anything longer than 73 returns 0.
            case 73:
                          switch(topLevel) { 
                             case "application":
                                    switch( subType ){
                                        case "vnd.openxmlformats-officedocument.presentationml.presentation" : return 336;
                                }
                               break;    
                     }
            break;
        }

        // This is reached for every length with no case label, every top level or subtype absent
        // from its group, and every inner break. 0 signals "unknown" to lookupType, which then
        // tries the "+xml" suffix rule.
        return 0;
    }
}
