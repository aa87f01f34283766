/*
 * Lists two-letter region codes as enum constants, with one extra constant that stands for no
 * match. It turns a code string into a constant by a case-insensitive scan over all the constants,
 * and it finds the constant for the default Locale's country. Two static fields cache the last
 * country string looked up and the constant found for it, so current() only scans again when that
 * string changes. toString gives back the stored code.
 */
package app.util;

import app.util2.StringUtils;

import java.util.Locale;

public enum CountryCode {

  /**
   * Returned by fromCode for null input or for any string that matches no code.
   */
  ctyInsignificant("INT"),
  ctyAc("AC"),
  ctyAd("AD"),
  ctyAe("AE"),
  ctyAf("AF"),
  ctyAg("AG"),
  ctyAi("AI"),
  ctyAl("AL"),
  ctyAm("AM"),
  ctyAo("AO"),
  ctyAq("AQ"),
  ctyAr("AR"),
  ctyAs("AS"),
  ctyAt("AT"),
  ctyAu("AU"),
  ctyAw("AW"),
  ctyAx("AX"),
  ctyAz("AZ"),
  ctyBa("BA"),
  ctyBb("BB"),
  ctyBd("BD"),
  ctyBe("BE"),
  ctyBf("BF"),
  ctyBg("BG"),
  ctyBh("BH"),
  ctyBi("BI"),
  ctyBj("BJ"),
  ctyBl("BL"),
  ctyBm("BM"),
  ctyBn("BN"),
  ctyBo("BO"),
  ctyBq("BQ"),
  ctyBr("BR"),
  ctyBs("BS"),
  ctyBt("BT"),
  ctyBu("BU"),
  ctyBv("BV"),
  ctyBw("BW"),
  ctyBy("BY"),
  ctyBz("BZ"),
  ctyCa("CA"),
  ctyCc("CC"),
  ctyCd("CD"),
  ctyCe("CE"),
  ctyCf("CF"),
  ctyCg("CG"),
  ctyCh("CH"),
  ctyCi("CI"),
  ctyCk("CK"),
  ctyCl("CL"),
  ctyCm("CM"),
  ctyCn("CN"),
  ctyCo("CO"),
  ctyCp("CP"),
  ctyCr("CR"),
  ctyCu("CU"),
  ctyCv("CV"),
  ctyCw("CW"),
  ctyCx("CX"),
  ctyCy("CY"),
  ctyCz("CZ"),
  ctyDe("DE"),
  ctyDg("DG"),
  ctyDj("DJ"),
  ctyDk("DK"),
  ctyDm("DM"),
  ctyDo("DO"),
  ctyDz("DZ"),
  ctyEa("EA"),
  ctyEc("EC"),
  ctyEe("EE"),
  ctyEg("EG"),
  ctyEh("EH"),
  ctyEr("ER"),
  ctyEs("ES"),
  ctyEt("ET"),
  ctyEu("EU"),
  ctyFi("FI"),
  ctyFj("FJ"),
  ctyFk("FK"),
  ctyFm("FM"),
  ctyFo("FO"),
  ctyFr("FR"),
  ctyFx("FX"),
  ctyGa("GA"),
  ctyGb("GB"),
  ctyGd("GD"),
  ctyGe("GE"),
  ctyGf("GF"),
  ctyGg("GG"),
  ctyGh("GH"),
  ctyGi("GI"),
  ctyGl("GL"),
  ctyGm("GM"),
  ctyGn("GN"),
  ctyGp("GP"),
  ctyGq("GQ"),
  ctyGr("GR"),
  ctyGs("GS"),
  ctyGt("GT"),
  ctyGu("GU"),
  ctyGw("GW"),
  ctyGy("GY"),
  ctyHk("HK"),
  ctyHm("HM"),
  ctyHn("HN"),
  ctyHr("HR"),
  ctyHt("HT"),
  ctyHu("HU"),
  ctyIc("IC"),
  ctyId("ID"),
  ctyIe("IE"),
  ctyIl("IL"),
  ctyIm("IM"),
  ctyIn("IN"),
  ctyIo("IO"),
  ctyIq("IQ"),
  ctyIr("IR"),
  ctyIs("IS"),
  ctyIt("IT"),
  ctyJe("JE"),
  ctyJm("JM"),
  ctyJo("JO"),
  ctyJp("JP"),
  ctyKe("KE"),
  ctyKg("KG"),
  ctyKh("KH"),
  ctyKi("KI"),
  ctyKm("KM"),
  ctyKn("KN"),
  ctyKp("KP"),
  ctyKr("KR"),
  ctyKw("KW"),
  ctyKy("KY"),
  ctyKz("KZ"),
  ctyLa("LA"),
  ctyLb("LB"),
  ctyLc("LC"),
  ctyLi("LI"),
  ctyLk("LK"),
  ctyLr("LR"),
  ctyLs("LS"),
  ctyLt("LT"),
  ctyLu("LU"),
  ctyLv("LV"),
  ctyLy("LY"),
  ctyMa("MA"),
  ctyMc("MC"),
  ctyMd("MD"),
  ctyMe("ME"),
  ctyMf("MF"),
  ctyMg("MG"),
  ctyMh("MH"),
  ctyMk("MK"),
  ctyMl("ML"),
  ctyMm("MM"),
  ctyMn("MN"),
  ctyMo("MO"),
  ctyMp("MP"),
  ctyMq("MQ"),
  ctyMr("MR"),
  ctyMs("MS"),
  ctyMt("MT"),
  ctyMu("MU"),
  ctyMv("MV"),
  ctyMw("MW"),
  ctyMx("MX"),
  ctyMy("MY"),
  ctyMz("MZ"),
  ctyNa("NA"),
  ctyNc("NC"),
  ctyNe("NE"),
  ctyNf("NF"),
  ctyNg("NG"),
  ctyNi("NI"),
  ctyNl("NL"),
  ctyNo("NO"),
  ctyNp("NP"),
  ctyNr("NR"),
  ctyNt("NT"),
  ctyNu("NU"),
  ctyNz("NZ"),
  ctyOm("OM"),
  ctyPa("PA"),
  ctyPe("PE"),
  ctyPf("PF"),
  ctyPg("PG"),
  ctyPh("PH"),
  ctyPk("PK"),
  ctyPl("PL"),
  ctyPm("PM"),
  ctyPn("PN"),
  ctyPr("PR"),
  ctyPs("PS"),
  ctyPt("PT"),
  ctyPw("PW"),
  ctyPy("PY"),
  ctyQa("QA"),
  ctyRe("RE"),
  ctyRo("RO"),
  ctyRs("RS"),
  ctyRu("RU"),
  ctyRw("RW"),
  ctySa("SA"),
  ctySb("SB"),
  ctySc("SC"),
  ctySd("SD"),
  ctySe("SE"),
  ctySg("SG"),
  ctySh("SH"),
  ctySi("SI"),
  ctySj("SJ"),
  ctySk("SK"),
  ctySl("SL"),
  ctySm("SM"),
  ctySn("SN"),
  ctySo("SO"),
  ctySr("SR"),
  ctySs("SS"),
  ctySt("ST"),
  ctySu("SU"),
  ctySv("SV"),
  ctySx("SX"),
  ctySy("SY"),
  ctySz("SZ"),
  ctyTa("TA"),
  ctyTc("TC"),
  ctyTd("TD"),
  ctyTf("TF"),
  ctyTg("TG"),
  ctyTh("TH"),
  ctyTj("TJ"),
  ctyTk("TK"),
  ctyTl("TL"),
  ctyTm("TM"),
  ctyTn("TN"),
  ctyTo("TO"),
  ctyTr("TR"),
  ctyTt("TT"),
  ctyTv("TV"),
  ctyTw("TW"),
  ctyTz("TZ"),
  ctyUa("UA"),
  ctyUg("UG"),
  ctyUm("UM"),
  ctyUs("US"),
  ctyUy("UY"),
  ctyUz("UZ"),
  ctyVa("VA"),
  ctyVc("VC"),
  ctyVe("VE"),
  ctyVg("VG"),
  ctyVi("VI"),
  ctyVn("VN"),
  ctyVu("VU"),
  ctyWf("WF"),
  ctyWs("WS"),
  ctyYe("YE"),
  ctyYt("YT"),
  ctyZa("ZA"),
  ctyZm("ZM"),
  ctyZr("ZR"),
  ctyZw("ZW");

  /**
   * The country string that the cached constant was resolved from; lookupCurrent compares the
   * current country with it.
   */
  private static String _cachedCountry = null;
  /**
   * Starts out null, which forces a lookup on the first call to current().
   */
  private static CountryCode _cachedCode = null;
  /**
   * The code that fromCode matches against and that toString returns.
   */
  private String _code;
  CountryCode(String s) {
    this._code = s;
  }
  // Resolves the code again only when the default locale's country has changed.
  private static final CountryCode lookupCurrent() {
    // The country is read from Locale.getDefault() on every call. For example, if the locale moves
    // from a German one to a French one, "DE" no longer equals the cached string, so
    // fromCode("FR") runs and gives ctyFr, and both cache fields are updated.
    String cnt = currentCountry();
    CountryCode cachedCode = _cachedCode;
    // equalsNullSafe makes the comparison with the cached string work even while that string is
    // still null.
    if (cachedCode == null || !StringUtils.equalsNullSafe(_cachedCountry, cnt)) {
      _cachedCountry = cnt;
      cachedCode = fromCode(cnt);
      _cachedCode = cachedCode;
    }
    return cachedCode;
  }
  public static final CountryCode current() {
    return lookupCurrent();
  }
  public static final String currentCountry() {
    return Locale.getDefault().getCountry();
  }
  public static final String currentCountryName() {
    // Returns the upper-cased country code from the default locale, not a display name. The
    // upper-casing goes through StringUtils.toUpperEnglish.
    return StringUtils.toUpperEnglish(currentCountry());
  }
  /**
   * The scan goes through values() in declaration order and stops at the first match. Case is
   * ignored, so "gb" and "GB" both give ctyGb.
   */
  public static final CountryCode fromCode(final String s) {
    CountryCode sx = ctyInsignificant;
    if (s != null) {
      final CountryCode[] values = CountryCode.values();
      boolean found = false;
      int i = 0;
      CountryCode c;
      // The found flag ends the loop right after the match, and i still advances once more before
      // the loop exits.
      while (!found && i < values.length) {
        c = values[i];
        found = c._code.equalsIgnoreCase(s);
        if (found) {
          sx = c;
        }
        i++;
      }
    }
    return sx;
  }
  @Override
  public final String toString() {
    // Returns the code and not the constant's name: ctyGb prints "GB", and fromCode("GB") maps it
    // back to ctyGb.
    return _code;
  }
}
