/*
 * Builds an in-memory country list once, from a fixed code table, and answers lookups by linear
 * scan. Each table entry is cut by position into the three codes. The Chinese name comes from the
 * JDK's locale display names, so names depend on the runtime's locale data. getCountryInfo matches
 * codes, and getCountryInfoByName matches the stored Chinese name or an English display name
 * computed per lookup. Both return the first match or null.
 */
package kd.ebg.aqap.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.ebg.egf.common.framework.bank.info.CountryISOCode;

/**
 * ISO 3166-1 国家代码表：按二位、三位字母码或数字码，或按中文、英文国名查国家
 */
public class ISOCountryUtils {

    /** 每项为二位字母码、三位字母码、三位数字码 */
    private static final String CODES = "ADAND020 AEARE784 AFAFG004 AGATG028 AIAIA660 ALALB008 AMARM051 AOAGO024 AQATA010 ARARG032 ASASM016 ATAUT040 "
            + "AUAUS036 AWABW533 AXALA248 AZAZE031 BABIH070 BBBRB052 BDBGD050 BEBEL056 BFBFA854 BGBGR100 BHBHR048 BIBDI108 "
            + "BJBEN204 BLBLM652 BMBMU060 BNBRN096 BOBOL068 BQBES535 BRBRA076 BSBHS044 BTBTN064 BVBVT074 BWBWA072 BYBLR112 "
            + "BZBLZ084 CACAN124 CCCCK166 CDCOD180 CFCAF140 CGCOG178 CHCHE756 CICIV384 CKCOK184 CLCHL152 CMCMR120 CNCHN156 "
            + "COCOL170 CRCRI188 CUCUB192 CVCPV132 CWCUW531 CXCXR162 CYCYP196 CZCZE203 DEDEU276 DJDJI262 DKDNK208 DMDMA212 "
            + "DODOM214 DZDZA012 ECECU218 EEEST233 EGEGY818 EHESH732 ERERI232 ESESP724 ETETH231 FIFIN246 FJFJI242 FKFLK238 "
            + "FMFSM583 FOFRO234 FRFRA250 GAGAB266 GBGBR826 GDGRD308 GEGEO268 GFGUF254 GGGGY831 GHGHA288 GIGIB292 GLGRL304 "
            + "GMGMB270 GNGIN324 GPGLP312 GQGNQ226 GRGRC300 GSSGS239 GTGTM320 GUGUM316 GWGNB624 GYGUY328 HKHKG344 HMHMD334 "
            + "HNHND340 HRHRV191 HTHTI332 HUHUN348 IDIDN360 IEIRL372 ILISR376 IMIMN833 ININD356 IOIOT086 IQIRQ368 IRIRN364 "
            + "ISISL352 ITITA380 JEJEY832 JMJAM388 JOJOR400 JPJPN392 KEKEN404 KGKGZ417 KHKHM116 KIKIR296 KMCOM174 KNKNA659 "
            + "KPPRK408 KRKOR410 KWKWT414 KYCYM136 KZKAZ398 LALAO418 LBLBN422 LCLCA662 LILIE438 LKLKA144 LRLBR430 LSLSO426 "
            + "LTLTU440 LULUX442 LVLVA428 LYLBY434 MAMAR504 MCMCO492 MDMDA498 MEMNE499 MFMAF663 MGMDG450 MHMHL584 MKMKD807 "
            + "MLMLI466 MMMMR104 MNMNG496 MOMAC446 MPMNP580 MQMTQ474 MRMRT478 MSMSR500 MTMLT470 MUMUS480 MVMDV462 MWMWI454 "
            + "MXMEX484 MYMYS458 MZMOZ508 NANAM516 NCNCL540 NENER562 NFNFK574 NGNGA566 NINIC558 NLNLD528 NONOR578 NPNPL524 "
            + "NRNRU520 NUNIU570 NZNZL554 OMOMN512 PAPAN591 PEPER604 PFPYF258 PGPNG598 PHPHL608 PKPAK586 PLPOL616 PMSPM666 "
            + "PNPCN612 PRPRI630 PSPSE275 PTPRT620 PWPLW585 PYPRY600 QAQAT634 REREU638 ROROU642 RSSRB688 RURUS643 RWRWA646 "
            + "SASAU682 SBSLB090 SCSYC690 SDSDN729 SESWE752 SGSGP702 SHSHN654 SISVN705 SJSJM744 SKSVK703 SLSLE694 SMSMR674 "
            + "SNSEN686 SOSOM706 SRSUR740 SSSSD728 STSTP678 SVSLV222 SXSXM534 SYSYR760 SZSWZ748 TCTCA796 TDTCD148 TFATF260 "
            + "TGTGO768 THTHA764 TJTJK762 TKTKL772 TLTLS626 TMTKM795 TNTUN788 TOTON776 TRTUR792 TTTTO780 TVTUV798 TWTWN158 "
            + "TZTZA834 UAUKR804 UGUGA800 UMUMI581 USUSA840 UYURY858 UZUZB860 VAVAT336 VCVCT670 VEVEN862 VGVGB092 VIVIR850 "
            + "VNVNM704 VUVUT548 WFWLF876 WSWSM882 YEYEM887 YTMYT175 ZAZAF710 ZMZMB894 ZWZWE716 ";

    /**
     * Eager singleton: the table is parsed once, when the class is initialized.
     */
    private static final ISOCountryUtils instance = new ISOCountryUtils();

    private final List<CountryISOCode> countries = new ArrayList<>(256);

    private ISOCountryUtils() {
        // Entries are separated by single spaces, and each has the fixed layout of two letters,
        // three letters and three digits that the substrings below rely on.
        for (String code : CODES.trim().split(" ")) {
            String name = new Locale("", code.substring(0, 2)).getDisplayCountry(Locale.SIMPLIFIED_CHINESE);
            // Characters 0 to 2, 2 to 5 and from 5 on give the two-letter, three-letter and
            // numeric codes.
            countries.add(new CountryISOCode(name, code.substring(0, 2), code.substring(2, 5), code.substring(5)));
        }
    }

    public static ISOCountryUtils getInstance() {
        return instance;
    }

    /** 按二位、三位字母码或数字码查找，找不到为 null */
    public CountryISOCode getCountryInfo(String code) {
        // null is treated as an empty string, so it yields null instead of throwing.
        String c = code == null ? "" : code.trim();
        for (CountryISOCode country : countries) {
            // Letter codes match ignoring case, numeric codes only exactly, so numeric input must
            // keep its leading zeros to match a three-digit code.
            if (c.equalsIgnoreCase(country.geteChart2()) || c.equalsIgnoreCase(country.geteChart3()) || c.equals(country.getNumberCode())) {
                return country;
            }
        }
        return null;
    }

    /** 按中文或英文国名查找，找不到为 null */
    public CountryISOCode getCountryInfoByName(String name) {
        String n = name == null ? "" : name.trim();
        for (CountryISOCode country : countries) {
            // The English name is computed for each entry on every call; Chinese names must match
            // exactly, English names ignore case.
            if (n.equals(country.getName()) || n.equalsIgnoreCase(new Locale("", country.geteChart2()).getDisplayCountry(Locale.ENGLISH))) {
                return country;
            }
        }
        return null;
    }
}
