/*
 * Re-reads strings whose chars each hold one byte of another charset, turning them into real text
 * in a target charset. The source charset is a single static value shared by every instance; it is
 * set through getEncoding(source, target) or setEnc_source. An Encoding instance holds only the
 * target. getString rebuilds the bytes with the source charset and decodes them with the target.
 * getEncodeType guesses a charset by matching each candidate's decoding against JISAutoDetect.
 */
package jp.melrara.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文字コードを扱うためのクラス
 */
public class Encoding {
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String SHIFT_JIS = "Shift_JIS";
    public static final String UTF16BE = "UTF-16BE";
    public static final String UTF16LE = "UTF-16LE";
    public static final String UTF8 = "UTF-8";
    public static final String BIG5 = "Big5";
    public static final String EUC_JP = "EUC_JP";
    public static final String SJIS = "SJIS";
    public static final String UTF16 = "UTF-16";
    public static final String UNICODE = "UNICODE";
    public static final String BOCU_1 = "BOCU-1";
    
    /**
     * Shared by all instances and by getRawBytes, so changing it changes later conversions,
     * including those on instances created earlier.
     */
    private static String enc_source = "iso-8859-1";
    
    protected static String getEnc_source() {
		return enc_source;
	}

	protected static void setEnc_source(String enc_source) {
		Encoding.enc_source = enc_source;
	}

	/**
     * 変換元のエンコードを設定してEncodingインスタンスを取得するメソッド
     * @param source 変換元のエンコードタイプ
     * @param target
     * @return
     */
    public static Encoding getEncoding(String source,String target) {
    	// The source is stored before the target is checked, so an unsupported target still
    	// changes it. An unsupported source shows up later as an IllegalStateException from
    	// getRawBytes.
    	enc_source = source;
    	return getEncoding(target);
    }

    /**
     * エンコードタイプからEncodingインスタンスを取得するメソッド。 
     * @param enc 例：ISO-2022-JP, JIS0201, MS932, Shift_JIS, SJIS, UTF-16, UTF-16BE, UTF-16LE
     * @return
     * @throws IllegalArgumentException
     */
    public static Encoding getEncoding(String enc) {
        try {
            // Decodes an empty array only to test that the charset name is known; an unknown name
            // becomes an IllegalArgumentException.
            new String(new byte[0], enc);
            return new Encoding(enc);
        } catch (UnsupportedEncodingException  e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    private final String encoding;

    private Encoding(final String enc) {
        encoding = enc;
    }
    
    /**
     * 返り値を、変換元のエンコード形式から、encoding形式に設定する。 
     * @param s いずれかのエンコーディングでエンコードされている可能性のある文字列
     * @return
     */
    public String getString(final String s)  {
        try {
            // With source ISO-8859-1, each char from 0 to 255 becomes one byte. So UTF-8 bytes
            // that were wrongly read as Latin-1 decode back to the intended text when the target
            // is UTF-8. A null input gives null.
            return (s == null) ? null : new String(getRawBytes(s), encoding);
        } catch ( UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * 変換元のエンコードでバイト列を取得する
     * 
     * @param s
     * @return
     */
    public static byte[] getRawBytes(final String s)  {
        try {
            return (s == null) ? null : s.getBytes(enc_source);
        } catch ( UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }
    
    /**
     * JISAutoDetectでの変換結果と一致するエンコードタイプを調べる
     * @param rawString
     * @return
     */
    public static String getEncodeType(String rawString){
    	// Candidates are tried in list order and the first match is returned, so earlier entries
    	// win when several of them decode the bytes to the same text.
    	List<String> encodeType = new ArrayList<String>();
    	encodeType.add(BIG5);
    	encodeType.add(BOCU_1);
    	encodeType.add("CESU-8");
    	encodeType.add("GB2312");
    	encodeType.add("UTF-7");
    	encodeType.add(UTF8);
    	encodeType.add(UTF16);
    	encodeType.add(UTF16BE);
    	encodeType.add(UTF16LE);
    	encodeType.add("UTF-32");
    	encodeType.add("UTF-32BE");
    	encodeType.add("UTF-32LE");
    	encodeType.add("MS932");
    	encodeType.add(EUC_JP);
    	encodeType.add(SJIS);
    	encodeType.add("ISO-2022-JP");
    	encodeType.add(ISO_8859_1);
    	encodeType.add("ISO-8859-2");
    	encodeType.add("ISO-8859-3");
    	encodeType.add("ISO-8859-4");
    	encodeType.add("ISO-8859-5");
    	encodeType.add("ISO-8859-6");
    	encodeType.add("ISO-8859-7");
    	encodeType.add("ISO-8859-8");
    	encodeType.add("ISO-8859-9");
    	encodeType.add("ISO-8859-10");
    	encodeType.add("ISO-8859-13");
    	encodeType.add("ISO-8859-14");
    	encodeType.add("ISO-8859-15");
    	encodeType.add("ISO-8859-16");
    	encodeType.add("JIS0201");
    	encodeType.add("JIS0208");
    	encodeType.add("JIS0212");
    	encodeType.add("Cp864");
    	encodeType.add("Cp930");
    	encodeType.add("Cp939");
    	encodeType.add("Cp942");
    	encodeType.add("Cp943");
    	encodeType.add("Cp33722");

 
    	String autoEncoded;
    	String specificEncoded;

 		Iterator<String> iter = encodeType.iterator();
 		while (iter.hasNext()){
 			String encode = iter.next();
  
 			try {
 				// Assumes each char of rawString holds one byte, so the ISO-8859-1 round trip
 				// recovers the original bytes.
 				specificEncoded = new String(rawString.getBytes("iso-8859-1"),encode);
 				// This result is the same on every pass. If JISAutoDetect itself is unsupported,
 				// every candidate is skipped and the method returns null.
 				autoEncoded = new String(rawString.getBytes("iso-8859-1"),"JISAutoDetect");
 			} catch (UnsupportedEncodingException e) {
 				// A candidate the runtime lacks is skipped.
 				continue;
 			}
 			if (specificEncoded.equals(autoEncoded)) {
 				return encode;
 			}
 		}
 		// No candidate gave the same text as JISAutoDetect.
 		return null;
    }
}
