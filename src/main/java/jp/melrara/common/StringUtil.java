/*
 * Static string helpers: null substitution, number and date checks, and conversion of ASCII
 * letters, digits and symbols to and from their fullwidth forms. They also cover a search regex
 * built on that conversion, drawing text into a bitmap, and first-match regex replacement.
 * convertHankaku and convertZenkaku shift characters by the fixed DIFFERENCE offset, using SIGNS2
 * and SIGNS1 to decide which symbols move. convertReg calls both for every character of its input.
 */
package jp.melrara.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * strがnullの場合、半角スペース " " を返します。 それ以外の場合は str を返します。
	 * 
	 * @param str
	 *            判定文字列
	 * @return 半角スペース " " または str
	 */
	public static String null2space(String str) {
		return (str == null) ? " " : str;
	}

	/**
	 * Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and it ignores
	 * surrounding whitespace, so these all give true.
	 */
	public static boolean isNumber(String str) {
		boolean result = false;
		if (str != null) {
			try {
				Double.parseDouble(str);
				result = true;
			} catch (NumberFormatException e) {
				// 変換失敗は無視
			}
		}
		return result;
	}

	/**
	 * strが日付文字列かを返します。 trueの場合、日付文字列です
	 * 
	 * @param str
	 *            判定文字列
	 * @return true:日付文字列です。false:日付文字列ではありません
	 */
	public static boolean isDate(String str) {
		boolean result = true;

		// SimpleDateFormat is lenient by default and parse reads only a leading match, so text
		// that starts with a yyyy-MM-dd value and goes on with other characters still gives true;
		// a null str throws rather than returning false.
		try {
			SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
			outFormat.parse(str);
		} catch (ParseException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Offset between a fullwidth form and its ASCII character, e.g. 'Ａ' is 65313 and 65313 - 65248
	 * = 65, which is 'A'.
	 */
	private static final int DIFFERENCE = 65248;
	private static char[] SIGNS1 = { '!', '#', '$', '%', '&', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';',
			'<', '=', '>', '?', '@', '[', ']', '^', '_', '{', '|', '}', '\'' };
	/**
	 * Holds the fullwidth counterparts of SIGNS1 in the same order; the last entry, '’', is not
	 * DIFFERENCE away from '\'' and gets its own branch in convertHankaku.
	 */
	private static char[] SIGNS2 = { '！', '＃', '＄', '％', '＆', '（', '）', '＊', '＋', '，', '－', '．', '／', '：', '；',
			'＜', '＝', '＞', '？', '＠', '［', '］', '＾', '＿', '｛', '｜', '｝', '’' };

	/**
	 * 全角の2並び用記号か訊ねます
	 * 
	 * @param c
	 *            判定文字
	 * @return true:全角の2用記号です
	 */
	private static boolean is2Sign(char c) {
		boolean result = false;
		for (char sign : SIGNS2) {
			if (sign == c) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * str に含まれる全角文字を半角に置き換えます
	 * 
	 * @param str
	 *            対象文字
	 * @return 置き換え文字
	 */
	public static String convertHankaku(String str) {
		char[] with = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char c : with) {
			// Checked before the range test because subtracting DIFFERENCE from '’' would not give
			// '\''.
			if ('’' == c) {
				c = '\'';
			} else if (('Ａ' <= c && c <= 'Ｚ') || ('ａ' <= c && c <= 'ｚ') || ('０' <= c && c <= '９')
					|| is2Sign(c)) {
				c = (char) (c - DIFFERENCE);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 半角の1並び用記号か否かを訊ねます
	 * 
	 * @param c
	 *            判定文字
	 * @return true:1用記号です
	 */
	private static boolean is1Sign(char c) {
		boolean result = false;
		for (char sign : SIGNS1) {
			if (sign == c) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * str に含まれる半角文字を全角に置き換えます
	 * 
	 * @param str
	 *            対象文字
	 * @return 置き換え文字
	 */
	public static String convertZenkaku(String str) {
		char[] with = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char c : with) {
			if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9') || is1Sign(c)) {
				c += DIFFERENCE;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 文字列を検索用文字列の文字列に変換
	 */
	public static String convertReg(String searchWord) {
		char[] with = searchWord.toCharArray();
		StringBuffer buf = new StringBuffer();
		// Each character becomes a class of its half- and fullwidth forms, wrapped in ".*", e.g.
		// "a" gives ".*[a|ａ].*". Symbols are escaped, so "[" or "^" stand for themselves.
		buf.append(".*");
		// An empty searchWord yields ".*.*", which matches any string.
		for (char c : with) {
			String strWord = String.valueOf(c);
			buf.append("[");
			buf.append(convertHankaku(strWord).replaceAll("([^\\p{L}\\p{N}])", "\\\\$1"));
			buf.append("|");
			buf.append(convertZenkaku(strWord).replaceAll("([^\\p{L}\\p{N}])", "\\\\$1"));
			buf.append("]");
		}
		buf.append(".*");
		return buf.toString();
	}

	/**
	 * str がnullの場合、空文字を返します。 それ以外の場合は str を返します。
	 * 
	 * @param str
	 *            判定文字列
	 * @return str が null の場合、空文字。それ以外の場合は str
	 */
	public static String null2brank(String str) {
		String result = "";
		if (str != null) {
			result = str;
		}
		return result;
	}

	/**
	 * Draws text once, or twice when shadow is set, onto a new ARGB_4444 bitmap that is sized to
	 * the text.
	 */
	public static Bitmap createCharacterBitmap(String text, int size, int foreColor, int backColor,
			boolean shadow) {
		// 文字列を描画したBitmapを作成
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Height spans the font's full top-to-bottom extent, so descenders fit.
		int height = (int) (fm.bottom - fm.top);

		float[] widths = new float[text.length()];
		p.getTextWidths(text, widths);
		float width = 0;
		for (int i = 0; i < widths.length; i++) {
			width = width + widths[i];
		}
		// Width is the sum of glyph widths rounded up; empty text gives width 0, which
		// Bitmap.createBitmap rejects with IllegalArgumentException.
		Bitmap image = Bitmap.createBitmap((int) Math.ceil(width), height,
				Bitmap.Config.ARGB_4444);
		// Bitmapに描画するCanvasを生成
		Canvas canvas = new Canvas(image);
		canvas.drawColor(backColor);
		if (shadow) {
			p.setColor(Color.argb(200, 0, 0, 0));
			// The shadow goes one pixel right and down in translucent black and is drawn first, so
			// the foreground text lies over it; a baseline at -ascent puts the glyph tops at y 0.
			canvas.drawText(text, 1, -(fm.ascent) + 1, p);
		}
		p.setColor(foreColor);
		canvas.drawText(text, 0, -(fm.ascent), p);
		return image;
	}

	/**
	 * The pattern is compiled on every call, and only the first match is replaced; "$" and "\" in
	 * rep_str act as group references and escapes.
	 */
	public static String reg_replace(String pattern, String src, String rep_str) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(src);
		return m.replaceFirst(rep_str);
	}
}
