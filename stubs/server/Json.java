/*
 * Reads JSON by recursive descent: one shared index i moves through the text, and value() picks a
 * branch by the first character, calling itself for members and elements. parse() then checks that
 * only whitespace follows. The recursive writer escapes only quotes, backslashes and control
 * characters.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器替身用的极小JSON读写,只够请求和回复所需:
 * 对象读成LinkedHashMap,数组读成ArrayList,数字保留原文(String),true/false为Boolean,null为null;
 * 写出Map、List、String、数字、Boolean和null。
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.i != text.length()) {
			throw new IllegalArgumentException("JSON之后还有内容 @" + j.i);
		}
		return v;
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<>();
			if (peek('}')) {
				return m;
			}
			do {
				String k = string();
				expect(':');
				m.put(k, value());
			} while (peek(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<>();
			if (peek(']')) {
				return l;
			}
			do {
				l.add(value());
			} while (peek(','));
			expect(']');
			return l;
		}
		if (c == '"') {
			return string();
		}
		int st = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String w = s.substring(st, i);
		if (w.equals("null")) {
			return null;
		}
		if (w.equals("true") || w.equals("false")) {
			return Boolean.valueOf(w);
		}
		if (!w.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
			throw new IllegalArgumentException("不是JSON值: " + w);
		}
		return w;
	}

	private boolean peek(char c) {
		ws();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw new IllegalArgumentException("此处需要 " + c + " @" + i);
		}
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = s.charAt(i++);
			switch (c) {
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		String sep = "";
		if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				sep = ",";
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			for (Object o : (List<?>) v) {
				b.append(sep);
				sep = ",";
				write(o, b);
			}
			b.append(']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(v);
		}
	}
}
