/*
 * Splits text read line by line into tokens. getString skips whitespace and parentheses, reads on
 * past empty lines, and returns a double-quoted run as one token with its quotes kept; getString2,
 * getInt and getFloat build on it. getLine returns the unread rest of the current line and reads a
 * fresh line only once the current one is used up. Both styles share line and pos, so they can be
 * mixed.
 */
package com.solnetec.KszGameBase;

import java.io.BufferedReader;
import java.io.IOException;

// Metasequoia(.mqo)テキスト用のトークン読み込み。空白と丸括弧で区切る
public class TokenReader {
	private final BufferedReader reader;
	private String line = null;
	private int pos = 0;

	public TokenReader(BufferedReader reader) {
		this.reader = reader;
	}

	// 現在行の残り(最初はヘッダ行)を読む
	public String getLine() throws IOException {
		if (line == null || pos >= line.length()) {
			line = reader.readLine();
			pos = 0;
		}
		String ret = (line == null) ? null : line.substring(pos);
		// Marking the whole line as used makes the next call, of either kind, read a new line.
		pos = (line == null) ? 0 : line.length();
		return ret;
	}

	private boolean isSeparator(char c) {
		return Character.isWhitespace(c) || c == '(' || c == ')';
	}

	private void skip() {
		while (line != null && pos < line.length() && isSeparator(line.charAt(pos))) {
			pos++;
		}
	}

	// 現在行にトークンが残っていなければtrue
	public boolean empty() {
		skip();
		return line == null || pos >= line.length();
	}

	// 次のトークン(行をまたぐ)。終端ではnull
	public String getString() throws IOException {
		while (empty()) {
			line = reader.readLine();
			pos = 0;
			if (line == null) {
				return null;
			}
		}
		int start = pos;
		if (line.charAt(pos) == '"') {
			int end = line.indexOf('"', pos + 1);
			// A quote with no closing quote runs to the end of the line.
			pos = (end < 0) ? line.length() : end + 1;
		} else {
			while (pos < line.length() && !isSeparator(line.charAt(pos))) {
				pos++;
			}
		}
		return line.substring(start, pos);
	}

	// ダブルクォートで囲まれた次のトークンを、クォートを除いて返す
	public String getString2() throws IOException {
		String s = getString();
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	public int getInt() throws IOException {
		// At end of input getString returns null, which parseInt rejects with
		// NumberFormatException.
		return Integer.parseInt(getString());
	}

	public float getFloat() throws IOException {
		// At end of input getString returns null, which parseFloat rejects with
		// NullPointerException.
		return Float.parseFloat(getString());
	}
}
