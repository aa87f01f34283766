/*
 * Maps a language code to one of the enum constants and keeps the constant that matches the JVM's
 * default locale. current() reads the default locale's language code through defaultCode(),
 * resolves it with fromCode(), and caches both the code and the result in static fields. Later
 * calls repeat the lookup only when the default locale's code has changed. fromCode() scans the
 * constants in declaration order and falls back to lngInsignificant, and toString() yields the
 * stored code instead of the constant name.
 */
package app.util;

import java.util.Locale;

import app.util2.StringUtils;

/**
 * Each constant carries a code used for lookup and a second string that the constructor drops, so
 * only the code survives in the instance.
 */
public enum Language
{
    /**
     * Declaration order matters because fromCode returns the first constant whose code matches, so
     * an earlier constant wins over a later one with an equal code. lngInsignificant is also the
     * result for null or unmatched codes.
     */
    lngInsignificant        ("INT", "international"),
    lngAa                   ("", "Afaraf"),
    lngAb                   ("", ""),
    lngAf                   ("", "Afrikaans"),
    lngAm                   ("", ""),
    lngAr                   ("", ""),
    lngAs                   ("", ""),
    lngAy                   ("", "aymar aru"),
    lngAz                   ("", ""),
    lngBa                   ("", ""),
    lngBe                   ("", ""),
    lngBg                   ("", ""),
    lngBh                   ("", ""),
    lngBi                   ("", "Bislama"),
    lngBn                   ("", ""),
    lngBo                   ("", ""),
    lngBr                   ("", "brezhoneg"),
    lngCa                   ("", ""),
    lngCo                   ("", "corsu"),
    lngCs                   ("", ""),
    lngCy                   ("", ""),
    lngDa                   ("", "dansk"),
    lngDe                   ("", "Deutsch"),
    lngDz                   ("", ""),
    lngEl                   ("", ""),
    lngEn                   ("", "English"),
    lngEo                   ("", "Esperanto"),
    lngEs                   ("", ""),
    lngEt                   ("", "eesti"),
    lngEu                   ("", "euskara, euskera"),
    lngFa                   ("", ""),
    lngFi                   ("", "suomi"),
    lngFj                   ("", "vosa Vakaviti"),
    lngFo                   ("", ""),
    lngFr                   ("", ""),
    lngFy                   ("", "Frysk"),
    lngGa                   ("", ""),
    lngGd                   ("", ""),
    lngGl                   ("", "galego"),
    lngGn                   ("", ""),
    lngGu                   ("", ""),
    lngHa                   ("", ""),
    lngHe                   ("", ""),
    lngHi                   ("", ""),
    lngHr                   ("", "hrvatski jezik"),
    lngHu                   ("", "magyar"),
    lngHy                   ("", ""),
    lngIa                   ("", "Interlingua"),
    lngId                   ("", "Bahasa Indonesia"),
    lngIe                   ("", "Interlingue"),
    lngIk                   ("", ""),
    lngIs                   ("", ""),
    lngIt                   ("", "italiano"),
    lngIu                   ("", ""),
    lngJa                   ("", ""),
    lngJv                   ("", "basa Jawa"),
    lngKa                   ("", ""),
    lngKk                   ("", ""),
    lngKl                   ("", "kalaallisut"),
    lngKm                   ("", ""),
    lngKn                   ("", ""),
    lngKo                   ("", ""),
    lngKs                   ("", ""),
    lngKu                   ("", ""),
    lngKy                   ("", ""),
    lngLa                   ("", "latine"),
    lngLn                   ("", ""),
    lngLo                   ("", ""),
    lngLt                   ("", "lietuvi\u00c5\u00b3 kalba"),
    lngLv                   ("", ""),
    lngMg                   ("", "fiteny malagasy"),
    lngMi                   ("", ""),
    lngMk                   ("", ""),
    lngMl                   ("", ""),
    lngMn                   ("", ""),
    lngMr                   ("", ""),
    lngMs                   ("", ""),
    lngMt                   ("", "Malti"),
    lngMy                   ("", "Burmese"),
    lngNa                   ("", "Ekakair\u00c5\u00a9 Naoero"),
    lngNb                   ("", "Norsk bokm\u00c3\u00a5l"),
    lngNe                   ("", ""),
    lngNl                   ("", "Nederlands, Vlaams"),
    lngNn                   ("", "Norsk nynorsk"),
    lngNo                   ("", "Norsk"),
    lngOc                   ("", "occitan, lenga d'\u00c3\u00b2c"),
    lngOm                   ("", "Afaan Oromoo"),
    lngOr                   ("", ""),
    lngPa                   ("", ""),
    lngPl                   ("", ""),
    lngPs                   ("", ""),
    lngPt                   ("", "portugu\u00c3\u00aas"),
    lngQu                   ("", "Runa Simi, Kichwa"),
    lngRm                   ("", "rumantsch grischun"),
    lngRn                   ("", "Ikirundi"),
    lngRo                   ("", ""),
    lngRu                   ("", ""),
    lngRw                   ("", "Ikinyarwanda"),
    lngSa                   ("", ""),
    lngSd                   ("", ""),
    lngSg                   ("", ""),
    lngSi                   ("", ""),
    lngSk                   ("", ""),
    lngSl                   ("", ""),
    lngSm                   ("", "gagana fa'a Samoa"),
    lngSn                   ("", "chiShona"),
    lngSo                   ("", "Soomaaliga, af Soomaali"),
    lngSq                   ("", ""),
    lngSr                   ("", ""),
    lngSs                   ("", "SiSwati"),
    lngSt                   ("", "Sesotho"),
    lngSu                   ("", "Basa Sunda"),
    lngSv                   ("", "svenska"),
    lngSw                   ("", "Kiswahili"),
    lngTa                   ("", ""),
    lngTe                   ("", ""),
    lngTg                   ("", ""),
    lngTh                   ("", ""),
    lngTi                   ("", ""),
    lngTk                   ("", ""),
    lngTl                   ("", "Wikang Tagalog"),
    lngTn                   ("", "Setswana"),
    lngTo                   ("", "faka Tonga"),
    lngTr                   ("", ""),
    lngTs                   ("", "Xitsonga"),
    lngTt                   ("", ""),
    lngTw                   ("", ""),
    lngUg                   ("", ""),
    lngUk                   ("", ""),
    lngUr                   ("", ""),
    lngUz                   ("", ""),
    lngVi                   ("", ""),
    lngVo                   ("", ""),
    lngWo                   ("", "Wollof"),
    lngXh                   ("", ""),
    lngYi                   ("", ""),
    lngYo                   ("", ""),
    lngZa                   ("", ""),
    lngZh                   ("", ""),
    lngZu                   ("", "");

    /**
     * Compared case-insensitively by fromCode and returned by toString.
     */
    private final String  code;
    /**
     * Together with cachedLanguage this forms a one-entry cache for current(). The key is the
     * locale code last looked up and the value is what fromCode returned for it. Both start null,
     * which forces the lookup on the first call.
     */
    private static String cachedLocaleCode           = null;
    private static Language   cachedLanguage             = null;

    // the display name is accepted but not stored
    private Language(final String code, final String display)
    {
        this.code   = code;
    }


    public static final Language current()
    {
        final String loc = defaultCode();
        // The null check covers the first call, and the code comparison catches a later
        // Locale.setDefault. For example, if the default changes from "en" to "de", the codes
        // differ and fromCode runs again. A repeated "de" returns the cached constant without
        // scanning.
        if ((cachedLanguage == null) || !StringUtils.equalsNullSafe(cachedLocaleCode, loc))
        {
            // The key is stored before the lookup, and fromCode is given that same stored value,
            // so key and cached result stay paired.
            cachedLocaleCode = loc;
            cachedLanguage   = Language.fromCode(cachedLocaleCode);
        }//if
        return cachedLanguage;
    }


    /**
     * Reads the language part of the JVM-wide default locale at each call, so a change made
     * through Locale.setDefault shows up on the next call.
     */
    public static final String defaultCode()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the default locale's language code lowercased with English case rules, not one of
     * the strings passed as the constants' second argument.
     */
    public static final String displayName()
    {
       return StringUtils.toLowerEnglish(defaultCode());
    }

    /**
     * A linear scan over values(), so its cost grows with the number of constants, and the result
     * is never null. Example: "int" or "INT" matches lngInsignificant's code "INT" at index 0
     * through equalsIgnoreCase.
     */
    public static final Language fromCode(final String code)
    {
        Language toc      = lngInsignificant;
        // Set on the first match, which ends the loop so that later constants with an equal code
        // are never reached.
        boolean  found = false;

        if (code != null)
        {
            final Language[] all   = values();
            for (int i=0; !found && (i<all.length); i++)
                if (all[i].code.equalsIgnoreCase(code))
                {
                    toc     = all[i];
                    found   = true;
                }//if
        }//if

        // When code is null or nothing matches, toc still holds its starting value
        // lngInsignificant.
        return toc;
    }
    /**
     * Returns the code rather than the constant name, so string concatenation and logging show the
     * code. name() and Enum.valueOf still work with constant names such as lngDe.
     */
    @Override
    public final String toString()      { return code; }


}
