/*
 * Picks an int constant from R.drawable for a file based on the text after the last dot in its
 * name, falling back to filelist_other for anything unregistered. A static initializer fills two
 * lookup tables once, when the class is initialized: extMap maps lowercase extensions to
 * constants, and map maps full MIME type strings to constants. For a file, getResource(File) takes
 * the file's name, getSuffix cuts out the text after its last dot, and getResource(String)
 * lowercases that text and looks it up in extMap. Every member is static and neither table is
 * written outside the initializer, so each call sees the same entries and no instance is needed.
 */
package jp.melrara.common;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static members, so every caller works against the same two tables built in the static
 * block below. No method in the class adds, removes or replaces an entry after that block
 * finishes, so results for a given name never change while the program runs.
 */
public class MimeResource
{
    /**
     * Extension table read by getResource(String). Keys are lowercase extensions without the
     * leading dot, because that is the form getResource(String) builds by lowercasing what
     * getSuffix returns. A key stored here with an uppercase letter could never be matched, since
     * lookups always use a lowercased key.
     */
    private static final HashMap<String, Integer> extMap;
    /**
     * MIME type table: each key is a full type string such as "image/png", and each value is one
     * of the R.drawable constants. HashMap compares keys by exact, case-sensitive String equality,
     * so a lookup must supply the type in exactly the spelling stored here.
     */
    private static final HashMap<String, Integer> map;

    static {
        // Runs once, when the class is initialized and before any static method can read either
        // table. Both maps are filled completely inside this block and are not written anywhere
        // else in the class.
        extMap = new HashMap<String, Integer>();
        // jpg, png and jpeg all share the same image constant, so the three extensions give
        // identical results. "jpg" and "jpeg" need separate keys because getSuffix returns the
        // text exactly as written and does no mapping between spellings.
        extMap.put("jpg", R.drawable.filelist_image);
        extMap.put("png", R.drawable.filelist_image);
        extMap.put("jpeg", R.drawable.filelist_image);
        // zip and rar each get their own constant, the same ones that map assigns to its zip and
        // rar MIME types at the end of the table.
        extMap.put("zip", R.drawable.filelist_zip);
        // Only these five extensions are registered. Any other suffix, for example "gif", "bmp" or
        // "txt", reaches the filelist_other fallback in getResource(String), even though map gives
        // "image/bmp" its own bmp constant.
        extMap.put("rar", R.drawable.filelist_rar);

        // Filled in the same static block right after extMap. The order of the two fills does not
        // matter, because neither table reads the other while it is being built.
        map = new HashMap<String, Integer>();
        // Most entries point to filelist_other. The few that differ are text/html, video/avi,
        // image/bmp, the JPEG and PNG types, and the rar and zip types, each noted where it
        // appears.
        map.put("x-world/x-3dmf", R.drawable.filelist_other);
        // application/octet-stream gets filelist_other like most entries, so a generic binary type
        // and most specific types lead to the same constant.
        map.put("application/octet-stream", R.drawable.filelist_other);
        map.put("application/x-authorware-bin", R.drawable.filelist_other);
        map.put("application/x-authorware-map", R.drawable.filelist_other);
        map.put("application/x-authorware-seg", R.drawable.filelist_other);
        map.put("text/vnd.abc", R.drawable.filelist_other);
        // text/html is the only key mapped to filelist_text. text/plain further down maps to
        // filelist_other, so the two text types do not share a result.
        map.put("text/html", R.drawable.filelist_text);
        map.put("video/animaflex", R.drawable.filelist_other);
        map.put("application/postscript", R.drawable.filelist_other);
        map.put("audio/aiff", R.drawable.filelist_other);
        map.put("audio/x-aiff", R.drawable.filelist_other);
        map.put("application/x-aim", R.drawable.filelist_other);
        map.put("text/x-audiosoft-intra", R.drawable.filelist_other);
        map.put("application/x-navi-animation", R.drawable.filelist_other);
        map.put("application/x-nokia-9000-communicator-add-on-software", R.drawable.filelist_other);
        map.put("application/mime", R.drawable.filelist_other);
        map.put("application/arj", R.drawable.filelist_other);
        map.put("image/x-jg", R.drawable.filelist_other);
        map.put("video/x-ms-asf", R.drawable.filelist_other);
        map.put("text/x-asm", R.drawable.filelist_other);
        map.put("text/asp", R.drawable.filelist_other);
        map.put("application/x-mplayer2", R.drawable.filelist_other);
        map.put("video/x-ms-asf-plugin", R.drawable.filelist_other);
        map.put("audio/basic", R.drawable.filelist_other);
        map.put("audio/x-au", R.drawable.filelist_other);
        map.put("application/x-troff-msvideo", R.drawable.filelist_other);
        // video/avi is the only key given filelist_movie. The related video/msvideo and
        // video/x-msvideo just below, like every other video type in the table, get
        // filelist_other.
        map.put("video/avi", R.drawable.filelist_movie);
        map.put("video/msvideo", R.drawable.filelist_other);
        map.put("video/x-msvideo", R.drawable.filelist_other);
        map.put("video/avs-video", R.drawable.filelist_other);
        map.put("application/x-bcpio", R.drawable.filelist_other);
        map.put("application/mac-binary", R.drawable.filelist_other);
        map.put("application/macbinary", R.drawable.filelist_other);
        map.put("application/x-binary", R.drawable.filelist_other);
        map.put("application/x-macbinary", R.drawable.filelist_other);
        // image/bmp is the only key given filelist_bmp. The related image/x-windows-bmp on the
        // next line maps to filelist_other, so the result depends on which spelling a lookup uses.
        map.put("image/bmp", R.drawable.filelist_bmp);
        map.put("image/x-windows-bmp", R.drawable.filelist_other);
        map.put("application/book", R.drawable.filelist_other);
        map.put("application/x-bzip2", R.drawable.filelist_other);
        map.put("application/x-bsh", R.drawable.filelist_other);
        map.put("application/x-bzip", R.drawable.filelist_other);
        map.put("text/plain", R.drawable.filelist_other);
        map.put("text/x-c", R.drawable.filelist_other);
        map.put("application/vnd.ms-pki.seccat", R.drawable.filelist_other);
        map.put("application/clariscad", R.drawable.filelist_other);
        map.put("application/x-cocoa", R.drawable.filelist_other);
        map.put("application/cdf", R.drawable.filelist_other);
        map.put("application/x-cdf", R.drawable.filelist_other);
        map.put("application/x-netcdf", R.drawable.filelist_other);
        map.put("application/pkix-cert", R.drawable.filelist_other);
        map.put("application/x-x509-ca-cert", R.drawable.filelist_other);
        map.put("application/x-chat", R.drawable.filelist_other);
        map.put("application/java", R.drawable.filelist_other);
        map.put("application/java-byte-code", R.drawable.filelist_other);
        map.put("application/x-java-class", R.drawable.filelist_other);
        map.put("application/x-cpio", R.drawable.filelist_other);
        map.put("application/mac-compactpro", R.drawable.filelist_other);
        map.put("application/x-compactpro", R.drawable.filelist_other);
        map.put("application/x-cpt", R.drawable.filelist_other);
        map.put("application/pkcs-crl", R.drawable.filelist_other);
        map.put("application/pkix-crl", R.drawable.filelist_other);
        map.put("application/x-x509-user-cert", R.drawable.filelist_other);
        map.put("application/x-csh", R.drawable.filelist_other);
        map.put("text/x-script.csh", R.drawable.filelist_other);
        map.put("application/x-pointplus", R.drawable.filelist_other);
        map.put("text/css", R.drawable.filelist_other);
        map.put("application/x-director", R.drawable.filelist_other);
        map.put("application/x-deepv", R.drawable.filelist_other);
        map.put("video/x-dv", R.drawable.filelist_other);
        map.put("video/dl", R.drawable.filelist_other);
        map.put("video/x-dl", R.drawable.filelist_other);
        map.put("application/msword", R.drawable.filelist_other);
        map.put("application/commonground", R.drawable.filelist_other);
        map.put("application/drafting", R.drawable.filelist_other);
        map.put("application/x-dvi", R.drawable.filelist_other);
        // Keys are stored verbatim, including the space and parenthesized text in this one, so
        // only a lookup string with exactly those characters would match it.
        map.put("drawing/x-dwf (old)", R.drawable.filelist_other);
        map.put("model/vnd.dwf", R.drawable.filelist_other);
        map.put("application/acad", R.drawable.filelist_other);
        map.put("image/vnd.dwg", R.drawable.filelist_other);
        map.put("image/x-dwg", R.drawable.filelist_other);
        map.put("application/dxf", R.drawable.filelist_other);
        map.put("text/x-script.elisp", R.drawable.filelist_other);
        map.put("application/x-bytecode.elisp (compiled elisp)", R.drawable.filelist_other);
        map.put("application/x-elc", R.drawable.filelist_other);
        map.put("application/x-envoy", R.drawable.filelist_other);
        map.put("application/x-esrehber", R.drawable.filelist_other);
        map.put("text/x-setext", R.drawable.filelist_other);
        map.put("application/envoy", R.drawable.filelist_other);
        map.put("text/x-fortran", R.drawable.filelist_other);
        map.put("application/vnd.fdf", R.drawable.filelist_other);
        map.put("application/fractals", R.drawable.filelist_other);
        map.put("image/fif", R.drawable.filelist_other);
        map.put("video/fli", R.drawable.filelist_other);
        map.put("video/x-fli", R.drawable.filelist_other);
        map.put("image/florian", R.drawable.filelist_other);
        map.put("text/vnd.fmi.flexstor", R.drawable.filelist_other);
        map.put("video/x-atomic3d-feature", R.drawable.filelist_other);
        map.put("image/vnd.fpx", R.drawable.filelist_other);
        map.put("image/vnd.net-fpx", R.drawable.filelist_other);
        map.put("application/freeloader", R.drawable.filelist_other);
        map.put("audio/make", R.drawable.filelist_other);
        map.put("image/g3fax", R.drawable.filelist_other);
        // image/gif maps to filelist_other rather than the image constant. Among image types, only
        // JPEG and PNG get filelist_image, and only bmp has its own constant.
        map.put("image/gif", R.drawable.filelist_other);
        map.put("video/gl", R.drawable.filelist_other);
        map.put("video/x-gl", R.drawable.filelist_other);
        map.put("audio/x-gsm", R.drawable.filelist_other);
        map.put("application/x-gsp", R.drawable.filelist_other);
        map.put("application/x-gss", R.drawable.filelist_other);
        // gtar, x-compressed and the gzip types below are archive formats, but only the zip and
        // rar types at the end of the table get archive constants. These stay filelist_other.
        map.put("application/x-gtar", R.drawable.filelist_other);
        map.put("application/x-compressed", R.drawable.filelist_other);
        map.put("application/x-gzip", R.drawable.filelist_other);
        map.put("multipart/x-gzip", R.drawable.filelist_other);
        map.put("text/x-h", R.drawable.filelist_other);
        map.put("application/x-hdf", R.drawable.filelist_other);
        map.put("application/x-helpfile", R.drawable.filelist_other);
        map.put("application/vnd.hp-hpgl", R.drawable.filelist_other);
        map.put("text/x-script", R.drawable.filelist_other);
        map.put("application/hlp", R.drawable.filelist_other);
        map.put("application/x-winhelp", R.drawable.filelist_other);
        map.put("application/binhex", R.drawable.filelist_other);
        map.put("application/binhex4", R.drawable.filelist_other);
        map.put("application/mac-binhex", R.drawable.filelist_other);
        map.put("application/mac-binhex40", R.drawable.filelist_other);
        map.put("application/x-binhex40", R.drawable.filelist_other);
        map.put("application/x-mac-binhex40", R.drawable.filelist_other);
        map.put("application/hta", R.drawable.filelist_other);
        map.put("text/x-component", R.drawable.filelist_other);
        map.put("text/webviewhtml", R.drawable.filelist_other);
        map.put("x-conference/x-cooltalk", R.drawable.filelist_other);
        map.put("image/x-icon", R.drawable.filelist_other);
        map.put("image/ief", R.drawable.filelist_other);
        map.put("application/iges", R.drawable.filelist_other);
        map.put("model/iges", R.drawable.filelist_other);
        map.put("application/x-ima", R.drawable.filelist_other);
        map.put("application/x-httpd-imap", R.drawable.filelist_other);
        map.put("application/inf", R.drawable.filelist_other);
        map.put("application/x-internett-signup", R.drawable.filelist_other);
        map.put("application/x-ip2", R.drawable.filelist_other);
        map.put("video/x-isvideo", R.drawable.filelist_other);
        map.put("audio/it", R.drawable.filelist_other);
        map.put("application/x-inventor", R.drawable.filelist_other);
        map.put("i-world/i-vrml", R.drawable.filelist_other);
        map.put("application/x-livescreen", R.drawable.filelist_other);
        map.put("audio/x-jam", R.drawable.filelist_other);
        map.put("text/x-java-source", R.drawable.filelist_other);
        map.put("application/x-java-commerce", R.drawable.filelist_other);
        // image/jpeg and image/pjpeg both map to filelist_image, the same constant extMap gives
        // the jpg and jpeg extensions.
        map.put("image/jpeg", R.drawable.filelist_image);
        map.put("image/pjpeg", R.drawable.filelist_image);
        map.put("image/x-jps", R.drawable.filelist_other);
        map.put("application/x-javascript", R.drawable.filelist_other);
        map.put("application/javascript", R.drawable.filelist_other);
        map.put("application/ecmascript", R.drawable.filelist_other);
        map.put("text/javascript", R.drawable.filelist_other);
        map.put("text/ecmascript", R.drawable.filelist_other);
        map.put("image/jutvision", R.drawable.filelist_other);
        map.put("audio/midi", R.drawable.filelist_other);
        map.put("music/x-karaoke", R.drawable.filelist_other);
        map.put("application/x-ksh", R.drawable.filelist_other);
        map.put("text/x-script.ksh", R.drawable.filelist_other);
        map.put("audio/nspaudio", R.drawable.filelist_other);
        map.put("audio/x-nspaudio", R.drawable.filelist_other);
        map.put("audio/x-liveaudio", R.drawable.filelist_other);
        map.put("application/x-latex", R.drawable.filelist_other);
        map.put("application/lha", R.drawable.filelist_other);
        map.put("application/x-lha", R.drawable.filelist_other);
        map.put("application/x-lisp", R.drawable.filelist_other);
        map.put("text/x-script.lisp", R.drawable.filelist_other);
        map.put("text/x-la-asf", R.drawable.filelist_other);
        map.put("application/x-lzh", R.drawable.filelist_other);
        map.put("application/lzx", R.drawable.filelist_other);
        map.put("application/x-lzx", R.drawable.filelist_other);
        map.put("text/x-m", R.drawable.filelist_other);
        map.put("video/mpeg", R.drawable.filelist_other);
        map.put("audio/mpeg", R.drawable.filelist_other);
        map.put("audio/x-mpequrl", R.drawable.filelist_other);
        map.put("application/x-troff-man", R.drawable.filelist_other);
        map.put("application/x-navimap", R.drawable.filelist_other);
        map.put("application/mbedlet", R.drawable.filelist_other);
        map.put("application/x-magic-cap-package-1.0", R.drawable.filelist_other);
        map.put("application/mcad", R.drawable.filelist_other);
        map.put("application/x-mathcad", R.drawable.filelist_other);
        map.put("image/vasa", R.drawable.filelist_other);
        map.put("text/mcf", R.drawable.filelist_other);
        map.put("application/netmc", R.drawable.filelist_other);
        map.put("application/x-troff-me", R.drawable.filelist_other);
        map.put("message/rfc822", R.drawable.filelist_other);
        map.put("application/x-midi", R.drawable.filelist_other);
        map.put("audio/x-mid", R.drawable.filelist_other);
        map.put("audio/x-midi", R.drawable.filelist_other);
        map.put("music/crescendo", R.drawable.filelist_other);
        map.put("x-music/x-midi", R.drawable.filelist_other);
        map.put("application/x-frame", R.drawable.filelist_other);
        map.put("application/x-mif", R.drawable.filelist_other);
        map.put("www/mime", R.drawable.filelist_other);
        map.put("audio/x-vnd.audioexplosion.mjuicemediafile", R.drawable.filelist_other);
        map.put("video/x-motion-jpeg", R.drawable.filelist_other);
        map.put("application/base64", R.drawable.filelist_other);
        map.put("application/x-meme", R.drawable.filelist_other);
        map.put("audio/mod", R.drawable.filelist_other);
        map.put("audio/x-mod", R.drawable.filelist_other);
        map.put("video/quicktime", R.drawable.filelist_other);
        map.put("video/x-sgi-movie", R.drawable.filelist_other);
        map.put("audio/x-mpeg", R.drawable.filelist_other);
        map.put("video/x-mpeg", R.drawable.filelist_other);
        map.put("video/x-mpeq2a", R.drawable.filelist_other);
        map.put("audio/mpeg3", R.drawable.filelist_other);
        map.put("audio/x-mpeg-3", R.drawable.filelist_other);
        map.put("application/x-project", R.drawable.filelist_other);
        map.put("application/vnd.ms-project", R.drawable.filelist_other);
        map.put("application/marc", R.drawable.filelist_other);
        map.put("application/x-troff-ms", R.drawable.filelist_other);
        map.put("application/x-vnd.audioexplosion.mzz", R.drawable.filelist_other);
        map.put("image/naplps", R.drawable.filelist_other);
        map.put("application/vnd.nokia.configuration-message", R.drawable.filelist_other);
        map.put("image/x-niff", R.drawable.filelist_other);
        map.put("application/x-mix-transfer", R.drawable.filelist_other);
        map.put("application/x-conference", R.drawable.filelist_other);
        map.put("application/x-navidoc", R.drawable.filelist_other);
        map.put("application/oda", R.drawable.filelist_other);
        map.put("application/x-omc", R.drawable.filelist_other);
        map.put("application/x-omcdatamaker", R.drawable.filelist_other);
        map.put("application/x-omcregerator", R.drawable.filelist_other);
        map.put("text/x-pascal", R.drawable.filelist_other);
        map.put("application/pkcs10", R.drawable.filelist_other);
        map.put("application/x-pkcs10", R.drawable.filelist_other);
        map.put("application/pkcs-12", R.drawable.filelist_other);
        map.put("application/x-pkcs12", R.drawable.filelist_other);
        map.put("application/x-pkcs7-signature", R.drawable.filelist_other);
        map.put("application/pkcs7-mime", R.drawable.filelist_other);
        map.put("application/x-pkcs7-mime", R.drawable.filelist_other);
        map.put("application/x-pkcs7-certreqresp", R.drawable.filelist_other);
        map.put("application/pkcs7-signature", R.drawable.filelist_other);
        map.put("application/pro_eng", R.drawable.filelist_other);
        map.put("text/pascal", R.drawable.filelist_other);
        map.put("image/x-portable-bitmap", R.drawable.filelist_other);
        map.put("application/vnd.hp-pcl", R.drawable.filelist_other);
        map.put("application/x-pcl", R.drawable.filelist_other);
        map.put("image/x-pict", R.drawable.filelist_other);
        map.put("image/x-pcx", R.drawable.filelist_other);
        map.put("chemical/x-pdb", R.drawable.filelist_other);
        map.put("application/pdf", R.drawable.filelist_other);
        map.put("audio/make.my.funk", R.drawable.filelist_other);
        map.put("image/x-portable-graymap", R.drawable.filelist_other);
        map.put("image/x-portable-greymap", R.drawable.filelist_other);
        map.put("image/pict", R.drawable.filelist_other);
        map.put("application/x-newton-compatible-pkg", R.drawable.filelist_other);
        map.put("application/vnd.ms-pki.pko", R.drawable.filelist_other);
        map.put("text/x-script.perl", R.drawable.filelist_other);
        map.put("application/x-pixclscript", R.drawable.filelist_other);
        map.put("image/x-xpixmap", R.drawable.filelist_other);
        map.put("text/x-script.perl-module", R.drawable.filelist_other);
        map.put("application/x-pagemaker", R.drawable.filelist_other);
        // image/png shares filelist_image with the two JPEG types, matching the png entry in
        // extMap.
        map.put("image/png", R.drawable.filelist_image);
        map.put("application/x-portable-anymap", R.drawable.filelist_other);
        map.put("image/x-portable-anymap", R.drawable.filelist_other);
        map.put("application/mspowerpoint", R.drawable.filelist_other);
        map.put("application/vnd.ms-powerpoint", R.drawable.filelist_other);
        map.put("model/x-pov", R.drawable.filelist_other);
        map.put("image/x-portable-pixmap", R.drawable.filelist_other);
        map.put("application/powerpoint", R.drawable.filelist_other);
        map.put("application/x-mspowerpoint", R.drawable.filelist_other);
        map.put("application/x-freelance", R.drawable.filelist_other);
        map.put("paleovu/x-pv", R.drawable.filelist_other);
        map.put("text/x-script.phyton", R.drawable.filelist_other);
        map.put("applicaiton/x-bytecode.python", R.drawable.filelist_other);
        map.put("audio/vnd.qcelp", R.drawable.filelist_other);
        map.put("image/x-quicktime", R.drawable.filelist_other);
        map.put("video/x-qtc", R.drawable.filelist_other);
        map.put("audio/x-pn-realaudio", R.drawable.filelist_other);
        map.put("audio/x-pn-realaudio-plugin", R.drawable.filelist_other);
        map.put("audio/x-realaudio", R.drawable.filelist_other);
        map.put("application/x-cmu-raster", R.drawable.filelist_other);
        map.put("image/cmu-raster", R.drawable.filelist_other);
        map.put("image/x-cmu-raster", R.drawable.filelist_other);
        map.put("text/x-script.rexx", R.drawable.filelist_other);
        map.put("image/vnd.rn-realflash", R.drawable.filelist_other);
        map.put("image/x-rgb", R.drawable.filelist_other);
        map.put("application/vnd.rn-realmedia", R.drawable.filelist_other);
        map.put("audio/mid", R.drawable.filelist_other);
        map.put("application/ringing-tones", R.drawable.filelist_other);
        map.put("application/vnd.nokia.ringing-tone", R.drawable.filelist_other);
        map.put("application/vnd.rn-realplayer", R.drawable.filelist_other);
        map.put("application/x-troff", R.drawable.filelist_other);
        map.put("image/vnd.rn-realpix", R.drawable.filelist_other);
        map.put("text/richtext", R.drawable.filelist_other);
        map.put("text/vnd.rn-realtext", R.drawable.filelist_other);
        map.put("application/rtf", R.drawable.filelist_other);
        map.put("application/x-rtf", R.drawable.filelist_other);
        map.put("video/vnd.rn-realvideo", R.drawable.filelist_other);
        map.put("audio/s3m", R.drawable.filelist_other);
        map.put("application/x-tbook", R.drawable.filelist_other);
        map.put("application/x-lotusscreencam", R.drawable.filelist_other);
        map.put("text/x-script.guile", R.drawable.filelist_other);
        map.put("text/x-script.scheme", R.drawable.filelist_other);
        map.put("video/x-scm", R.drawable.filelist_other);
        map.put("application/sdp", R.drawable.filelist_other);
        map.put("application/x-sdp", R.drawable.filelist_other);
        map.put("application/sounder", R.drawable.filelist_other);
        map.put("application/sea", R.drawable.filelist_other);
        map.put("application/x-sea", R.drawable.filelist_other);
        map.put("application/set", R.drawable.filelist_other);
        map.put("text/sgml", R.drawable.filelist_other);
        map.put("text/x-sgml", R.drawable.filelist_other);
        map.put("application/x-sh", R.drawable.filelist_other);
        map.put("application/x-shar", R.drawable.filelist_other);
        map.put("text/x-script.sh", R.drawable.filelist_other);
        map.put("text/x-server-parsed-html", R.drawable.filelist_other);
        map.put("audio/x-psid", R.drawable.filelist_other);
        map.put("application/x-sit", R.drawable.filelist_other);
        map.put("application/x-stuffit", R.drawable.filelist_other);
        map.put("application/x-koan", R.drawable.filelist_other);
        map.put("application/x-seelogo", R.drawable.filelist_other);
        map.put("application/smil", R.drawable.filelist_other);
        map.put("audio/x-adpcm", R.drawable.filelist_other);
        map.put("application/solids", R.drawable.filelist_other);
        map.put("application/x-pkcs7-certificates", R.drawable.filelist_other);
        map.put("text/x-speech", R.drawable.filelist_other);
        map.put("application/futuresplash", R.drawable.filelist_other);
        map.put("application/x-sprite", R.drawable.filelist_other);
        map.put("application/x-wais-source", R.drawable.filelist_other);
        map.put("application/streamingmedia", R.drawable.filelist_other);
        map.put("application/vnd.ms-pki.certstore", R.drawable.filelist_other);
        map.put("application/step", R.drawable.filelist_other);
        map.put("application/sla", R.drawable.filelist_other);
        map.put("application/vnd.ms-pki.stl", R.drawable.filelist_other);
        map.put("application/x-navistyle", R.drawable.filelist_other);
        map.put("application/x-sv4cpio", R.drawable.filelist_other);
        map.put("application/x-sv4crc", R.drawable.filelist_other);
        map.put("application/x-world", R.drawable.filelist_other);
        map.put("x-world/x-svr", R.drawable.filelist_other);
        map.put("application/x-shockwave-flash", R.drawable.filelist_other);
        map.put("application/x-tar", R.drawable.filelist_other);
        map.put("application/toolbook", R.drawable.filelist_other);
        map.put("application/x-tcl", R.drawable.filelist_other);
        map.put("text/x-script.tcl", R.drawable.filelist_other);
        map.put("text/x-script.tcsh", R.drawable.filelist_other);
        map.put("application/x-tex", R.drawable.filelist_other);
        map.put("application/x-texinfo", R.drawable.filelist_other);
        map.put("application/plain", R.drawable.filelist_other);
        map.put("application/gnutar", R.drawable.filelist_other);
        map.put("image/tiff", R.drawable.filelist_other);
        map.put("image/x-tiff", R.drawable.filelist_other);
        map.put("audio/tsp-audio", R.drawable.filelist_other);
        map.put("application/dsptype", R.drawable.filelist_other);
        map.put("audio/tsplayer", R.drawable.filelist_other);
        map.put("text/tab-separated-values", R.drawable.filelist_other);
        map.put("text/x-uil", R.drawable.filelist_other);
        map.put("text/uri-list", R.drawable.filelist_other);
        map.put("application/i-deas", R.drawable.filelist_other);
        map.put("application/x-ustar", R.drawable.filelist_other);
        map.put("multipart/x-ustar", R.drawable.filelist_other);
        map.put("text/x-uuencode", R.drawable.filelist_other);
        map.put("application/x-cdlink", R.drawable.filelist_other);
        map.put("text/x-vcalendar", R.drawable.filelist_other);
        map.put("application/vda", R.drawable.filelist_other);
        map.put("video/vdo", R.drawable.filelist_other);
        map.put("application/groupwise", R.drawable.filelist_other);
        map.put("video/vivo", R.drawable.filelist_other);
        map.put("video/vnd.vivo", R.drawable.filelist_other);
        map.put("application/vocaltec-media-desc", R.drawable.filelist_other);
        map.put("application/vocaltec-media-file", R.drawable.filelist_other);
        map.put("audio/voc", R.drawable.filelist_other);
        map.put("audio/x-voc", R.drawable.filelist_other);
        map.put("video/vosaic", R.drawable.filelist_other);
        map.put("audio/voxware", R.drawable.filelist_other);
        map.put("audio/x-twinvq-plugin", R.drawable.filelist_other);
        map.put("audio/x-twinvq", R.drawable.filelist_other);
        map.put("application/x-vrml", R.drawable.filelist_other);
        map.put("model/vrml", R.drawable.filelist_other);
        map.put("x-world/x-vrml", R.drawable.filelist_other);
        map.put("x-world/x-vrt", R.drawable.filelist_other);
        map.put("application/x-visio", R.drawable.filelist_other);
        map.put("application/wordperfect6.0", R.drawable.filelist_other);
        map.put("application/wordperfect6.1", R.drawable.filelist_other);
        map.put("audio/wav", R.drawable.filelist_other);
        map.put("audio/x-wav", R.drawable.filelist_other);
        map.put("application/x-qpro", R.drawable.filelist_other);
        map.put("image/vnd.wap.wbmp", R.drawable.filelist_other);
        map.put("application/vnd.xara", R.drawable.filelist_other);
        map.put("application/x-123", R.drawable.filelist_other);
        map.put("windows/metafile", R.drawable.filelist_other);
        map.put("text/vnd.wap.wml", R.drawable.filelist_other);
        map.put("application/vnd.wap.wmlc", R.drawable.filelist_other);
        map.put("text/vnd.wap.wmlscript", R.drawable.filelist_other);
        map.put("application/vnd.wap.wmlscriptc", R.drawable.filelist_other);
        map.put("application/wordperfect", R.drawable.filelist_other);
        map.put("application/x-wpwin", R.drawable.filelist_other);
        map.put("application/x-lotus", R.drawable.filelist_other);
        map.put("application/mswrite", R.drawable.filelist_other);
        map.put("application/x-wri", R.drawable.filelist_other);
        map.put("text/scriplet", R.drawable.filelist_other);
        map.put("application/x-wintalk", R.drawable.filelist_other);
        map.put("image/x-xbitmap", R.drawable.filelist_other);
        map.put("image/x-xbm", R.drawable.filelist_other);
        map.put("image/xbm", R.drawable.filelist_other);
        map.put("video/x-amt-demorun", R.drawable.filelist_other);
        map.put("xgl/drawing", R.drawable.filelist_other);
        map.put("image/vnd.xiff", R.drawable.filelist_other);
        map.put("application/excel", R.drawable.filelist_other);
        map.put("application/x-excel", R.drawable.filelist_other);
        map.put("application/x-msexcel", R.drawable.filelist_other);
        map.put("application/vnd.ms-excel", R.drawable.filelist_other);
        map.put("audio/xm", R.drawable.filelist_other);
        map.put("application/xml", R.drawable.filelist_other);
        map.put("text/xml", R.drawable.filelist_other);
        map.put("xgl/movie", R.drawable.filelist_other);
        map.put("application/x-vnd.ls-xpix", R.drawable.filelist_other);
        map.put("image/xpm", R.drawable.filelist_other);
        map.put("video/x-amt-showrun", R.drawable.filelist_other);
        map.put("image/x-xwd", R.drawable.filelist_other);
        map.put("image/x-xwindowdump", R.drawable.filelist_other);
        map.put("application/x-compress", R.drawable.filelist_other);
        // rar-compressed and x-rar both give filelist_rar, the same constant extMap uses for the
        // rar extension.
        map.put("application/rar-compressed", R.drawable.filelist_rar);
        map.put("application/x-rar", R.drawable.filelist_rar);
        // Three spellings of the zip type, including the multipart one, map to filelist_zip, the
        // constant extMap gives the zip extension. application/x-compress just above stays
        // filelist_other.
        map.put("application/x-zip-compressed", R.drawable.filelist_zip);
        map.put("application/zip", R.drawable.filelist_zip);
        map.put("multipart/x-zip", R.drawable.filelist_zip);
        // Last entry of the table. A put with a key already present would replace the earlier
        // value, because HashMap keeps one value per key, so a repeated key here would take effect
        // over an earlier one.
        map.put("text/x-script.zsh", R.drawable.filelist_other);
    }
    // [jp.melrara.common.MimeResource.getResource]
    // [ファイル名の拡張子からアイコン選択]
    //  file: ファイルオブジェクト
    //  戻り: 該当ファイルのアイコン
    public static int getResource(File file)
    {
        // getName returns only the last path segment, so dots in directory names never reach
        // getSuffix. For new File("albums/my.photos/IMG_01.JPG") the name is "IMG_01.JPG" and the
        // suffix is "JPG". The file must not be null, because getName is called on it directly. It
        // need not exist, since only the name string is used and nothing is read from disk.
        String suffix = getSuffix(file.getName());
        // Delegates to the String overload, which lowercases the suffix, so "JPG" from the example
        // becomes "jpg" and yields filelist_image.
        return getResource(suffix);
    }
    // [jp.melrara.common.MimeResource.getResource]
    // [拡張子からアイコン選択]
    //  suffix: 拡張子
    //  戻り: 該当ファイルのアイコン。未登録の拡張子はfilelist_other。
    public static int getResource(String suffix)
    {
        // The containsKey guard is what keeps this from failing. get alone returns null for an
        // unknown suffix, and unboxing that null into the int return type would throw
        // NullPointerException. A null suffix, as getSuffix gives for a null name, is simply
        // absent from the map and yields filelist_other. Case does not matter, so "JPG" gives
        // filelist_image like "jpg".
        String key = (suffix == null) ? null : suffix.toLowerCase(Locale.ROOT);
        // Lowercasing with Locale.ROOT keeps the key independent of the default locale. Under a
        // Turkish default, "ZIP".toLowerCase() would yield a dotless i and miss the "zip" key.
        // Traced through: "ZIP" becomes "zip", containsKey is true, and get returns the boxed
        // filelist_zip value, which is unboxed to int on return. "txt" gives containsKey false, so
        // filelist_other is returned without calling get.
        return extMap.containsKey(key) ?	extMap.get(key) : R.drawable.filelist_other;
    }

    // [jp.melrara.common.MimeResource.getSuffix]
    // [ファイル拡張子を取得]
    //  fname: ファイル名
    //  戻り: 拡張子。fnameがnullの時はnull、"."を含まない時はfnameをそのまま返す。
    public static String getSuffix(String fname)
    {
        // A null name returns null instead of throwing. getResource(String) then passes that null
        // through to the map lookup, which yields filelist_other.
        if( fname == null ) {
            return null;
        }
        // lastIndexOf finds the final dot, so only the last extension is returned:
        // "backup.tar.zip" gives "zip", and "photo.jpg.txt" gives "txt" rather than "jpg".
        int point = fname.lastIndexOf(".");
        // -1 means the name has no dot at all. A dot at index 0, as in ".png", still passes this
        // test and yields "png", which getResource maps to filelist_image.
        if( point != -1 ) {
            // point + 1 skips the dot itself. When the dot is the last character, as in "photo.",
            // point + 1 equals the length, so substring returns an empty string instead of
            // throwing. That string is not an extMap key and so gives filelist_other.
            return fname.substring(point + 1);
        }
        // With no dot, the whole name comes back unchanged and is looked up as if it were an
        // extension. A file named "README" gives filelist_other, but a file named exactly "zip" or
        // "RAR" matches the zip or rar entry once lowercased.
        return fname;
    }

}
