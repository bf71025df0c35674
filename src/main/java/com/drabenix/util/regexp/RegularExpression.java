package com.drabenix.util.regexp;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.regexp.compile.CompileException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * An XML Schema regular expression (pattern facet), run on
 * java.util.regex.  compile() translates the XML Schema dialect: matching is
 * implicitly anchored to the whole value, '^' and '$' are ordinary chars,
 * '.' excludes only newline and carriage return, \s \d \w \i \c (and their
 * complements) have their XML Schema meanings, \p{IsBlock} names a block and
 * character class subtraction [a-z-[aeiou]] is supported.  Constructs that
 * XML Schema does not have (e.g. "(?", back-references, reluctant or
 * possessive quantifiers) are rejected.
 */
public class RegularExpression
{
	/** XML NameStartChar ranges, in java.util.regex class syntax. */
	private static final String	NAME_START =
		":A-Z_a-z\\x{C0}-\\x{D6}\\x{D8}-\\x{F6}\\x{F8}-\\x{2FF}\\x{370}-\\x{37D}\\x{37F}-\\x{1FFF}"
		+ "\\x{200C}-\\x{200D}\\x{2070}-\\x{218F}\\x{2C00}-\\x{2FEF}\\x{3001}-\\x{D7FF}"
		+ "\\x{F900}-\\x{FDCF}\\x{FDF0}-\\x{FFFD}\\x{10000}-\\x{EFFFF}";

	/** XML NameChar ranges, in java.util.regex class syntax. */
	private static final String	NAME_CHAR =
		NAME_START + "\\-.0-9\\x{B7}\\x{300}-\\x{36F}\\x{203F}-\\x{2040}";

	/** XML Schema whitespace (\s). */
	private static final String	SPACE = " \\t\\n\\r";

	/** Chars that are not word chars (\W). */
	private static final String	NON_WORD = "\\p{P}\\p{Z}\\p{C}";

	/** The XML Schema pattern. */
	private final String	m_source;

	/** The compiled pattern, or null before a successful compile(). */
	private Pattern	m_compiled;

	/** True once compile() has been tried. */
	private boolean	m_compileTried;

	// translation state
	private int	m_index;
	private StringBuilder	m_out;
	private int[]	m_marks;
	private int	m_markCount;

	/**
	 * @param pattern the XML Schema pattern (its chars are copied)
	 */
	public RegularExpression( CharArrayReference pattern )
	{
		m_source = pattern.toString();
	}

	/**
	 * Translates and compiles the pattern.
	 *
	 * @throws CompileException if the pattern is not a valid XML Schema
	 * regular expression
	 */
	public void compile() throws CompileException
	{
		m_compileTried = true;
		m_compiled = null;
		String translated = translate();
		try
		{
			m_compiled = Pattern.compile( translated );
		}
		catch (PatternSyntaxException e)
		{
			throw new CompileException( e.getDescription(), m_source, sourceIndex( e.getIndex() ) );
		}
	}

	/**
	 * Tests whether the whole value matches.  A pattern that does not compile
	 * matches nothing.
	 *
	 * @param value the value to test
	 * @return true if the entire value matches
	 */
	public boolean match( CharArrayReference value )
	{
		if (!m_compileTried)
		{
			try
			{
				compile();
			}
			catch (CompileException e)
			{
				// falls through: an invalid pattern matches nothing
			}
		}
		return m_compiled != null && m_compiled.matcher( value ).matches();
	}

	public String toString()
	{
		return m_source;
	}

	//
	// Translation
	//

	private String translate() throws CompileException
	{
		m_index = 0;
		m_out = new StringBuilder( m_source.length() + 16 );
		m_marks = new int[16];
		m_markCount = 0;
		int depth = 0;
		boolean canQuantify = false;
		final int length = m_source.length();
		while (m_index < length)
		{
			mark();
			char c = m_source.charAt( m_index );
			switch (c)
			{
				case '\\':
					m_out.append( escape( false ) );
					canQuantify = true;
					break;
				case '[':
					m_out.append( charClass() );
					canQuantify = true;
					break;
				case '(':
					if (m_index + 1 < length && m_source.charAt( m_index + 1 ) == '?')
						throw error( "'?' cannot follow '('", m_index + 1 );
					m_out.append( '(' );
					depth++;
					m_index++;
					canQuantify = false;
					break;
				case ')':
					if (depth == 0)
						throw error( "Unmatched ')'", m_index );
					m_out.append( ')' );
					depth--;
					m_index++;
					canQuantify = true;
					break;
				case '|':
					m_out.append( '|' );
					m_index++;
					canQuantify = false;
					break;
				case '*':
				case '+':
				case '?':
					if (!canQuantify)
						throw error( "Quantifier '" + c + "' without an atom", m_index );
					m_out.append( c );
					m_index++;
					canQuantify = false;
					break;
				case '{':
					if (!canQuantify)
						throw error( "Quantifier '{' without an atom", m_index );
					quantity();
					canQuantify = false;
					break;
				case '}':
				case ']':
					throw error( "'" + c + "' must be escaped", m_index );
				case '.':
					m_out.append( "[^\\n\\r]" );
					m_index++;
					canQuantify = true;
					break;
				default:
					int cp = m_source.codePointAt( m_index );
					m_out.append( literal( cp ) );
					m_index += Character.charCount( cp );
					canQuantify = true;
					break;
			}
		}
		if (depth != 0)
			throw error( "Missing ')'", length );
		return m_out.toString();
	}

	/**
	 * Parses {n}, {n,} or {n,m} at m_index.
	 */
	private void quantity() throws CompileException
	{
		int start = m_index;
		int close = m_source.indexOf( '}', start );
		if (close < 0)
			throw error( "Missing '}'", start );
		String body = m_source.substring( start + 1, close );
		int comma = body.indexOf( ',' );
		String min = (comma < 0) ? body : body.substring( 0, comma );
		String max = (comma < 0) ? "" : body.substring( comma + 1 );
		if (!isNumber( min ) || (max.length() > 0 && !isNumber( max )))
			throw error( "Invalid quantifier", start );
		if (max.length() > 0 && Long.parseLong( max ) < Long.parseLong( min ))
			throw error( "Quantifier maximum is less than its minimum", start );
		m_out.append( m_source, start, close + 1 );
		m_index = close + 1;
	}

	private static boolean isNumber( String s )
	{
		if (s.length() == 0 || s.length() > 9)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt( i ) < '0' || s.charAt( i ) > '9')
				return false;
		return true;
	}

	/**
	 * Parses a character class expression at m_index ('['), including a
	 * trailing subtraction, and returns it in java.util.regex form.
	 */
	private String charClass() throws CompileException
	{
		final int start = m_index;
		final int length = m_source.length();
		m_index++;
		boolean negated = false;
		if (m_index < length && m_source.charAt( m_index ) == '^')
		{
			negated = true;
			m_index++;
		}
		StringBuilder body = new StringBuilder();
		boolean empty = true;
		while (true)
		{
			if (m_index >= length)
				throw error( "Missing ']'", start );
			char c = m_source.charAt( m_index );
			if (c == ']' && !empty)
			{
				m_index++;
				return "[" + (negated ? "^" : "") + body + "]";
			}
			if (c == '-' && !empty && m_index + 1 < length && m_source.charAt( m_index + 1 ) == '[')
			{
				m_index++;
				String subtracted = charClass();
				if (m_index >= length || m_source.charAt( m_index ) != ']')
					throw error( "A subtraction must end its character class", m_index );
				m_index++;
				return "[[" + (negated ? "^" : "") + body + "]&&[^" + subtracted + "]]";
			}
			if (c == '[' || c == ']')
				throw error( "'" + c + "' must be escaped in a character class", m_index );
			empty = false;
			int first = classChar();
			if (first < 0)
			{
				body.append( escape( true ) );
				continue;
			}
			// a range first-last, unless the '-' ends the class or starts a subtraction
			if (m_index + 1 < length && m_source.charAt( m_index ) == '-'
				&& m_source.charAt( m_index + 1 ) != ']' && m_source.charAt( m_index + 1 ) != '[')
			{
				m_index++;
				int last = classChar();
				if (last < 0)
					throw error( "Invalid range end", m_index );
				if (last < first)
					throw error( "Range end is before its start", m_index - 1 );
				body.append( literal( first ) ).append( '-' ).append( literal( last ) );
			}
			else
			{
				body.append( literal( first ) );
			}
		}
	}

	/**
	 * Reads one char of a character class at m_index, a single-char escape
	 * or a code point, and moves past it.
	 *
	 * @return the char, or -1 (m_index unchanged) for a multi-char escape
	 */
	private int classChar() throws CompileException
	{
		if (m_source.charAt( m_index ) == '\\')
		{
			int single = singleEscape();
			if (single >= 0)
				m_index += 2;
			return single;
		}
		int cp = m_source.codePointAt( m_index );
		m_index += Character.charCount( cp );
		return cp;
	}

	/**
	 * Returns the char of the single-char escape at m_index, or -1 if the
	 * escape there is not a single-char escape.
	 */
	private int singleEscape() throws CompileException
	{
		if (m_index + 1 >= m_source.length())
			throw error( "'\\' at end of pattern", m_index );
		char e = m_source.charAt( m_index + 1 );
		switch (e)
		{
			case 'n':
				return '\n';
			case 'r':
				return '\r';
			case 't':
				return '\t';
			case '\\': case '|': case '.': case '-': case '^': case '?': case '*': case '+':
			case '{': case '}': case '(': case ')': case '[': case ']':
				return e;
			default:
				return -1;
		}
	}

	/**
	 * Translates the escape at m_index and moves past it.
	 *
	 * @param inClass true inside a character class
	 */
	private String escape( boolean inClass ) throws CompileException
	{
		int single = singleEscape();
		int start = m_index;
		m_index += 2;
		if (single >= 0)
			return literal( single );
		char e = m_source.charAt( start + 1 );
		switch (e)
		{
			case 'i':
				return inClass ? NAME_START : "[" + NAME_START + "]";
			case 'I':
				return "[^" + NAME_START + "]";
			case 'c':
				return inClass ? NAME_CHAR : "[" + NAME_CHAR + "]";
			case 'C':
				return "[^" + NAME_CHAR + "]";
			case 's':
				return inClass ? SPACE : "[" + SPACE + "]";
			case 'S':
				return "[^" + SPACE + "]";
			case 'd':
				return "\\p{Nd}";
			case 'D':
				return "\\P{Nd}";
			case 'w':
				return "[^" + NON_WORD + "]";
			case 'W':
				return inClass ? NON_WORD : "[" + NON_WORD + "]";
			case 'p':
			case 'P':
				int close = m_source.indexOf( '}', m_index );
				if (m_index >= m_source.length() || m_source.charAt( m_index ) != '{' || close < 0)
					throw error( "Invalid character property", start );
				String name = m_source.substring( m_index + 1, close );
				m_index = close + 1;
				// XML Schema names blocks "IsBlock"; java.util.regex names them "InBlock"
				if (name.startsWith( "Is" ))
					name = "In" + name.substring( 2 );
				return "\\" + e + "{" + name + "}";
			default:
				throw error( "Invalid escape '\\" + e + "'", start );
		}
	}

	/**
	 * Returns a code point as a literal for java.util.regex, in or out of a
	 * character class.
	 */
	private static String literal( int cp )
	{
		if (cp < 0x20 || cp == 0x7F)
			return "\\x{" + Integer.toHexString( cp ) + "}";
		if (cp < 0x80 && !Character.isLetterOrDigit( cp ) && cp != ' ')
			return "\\" + (char) cp;
		return new String( Character.toChars( cp ) );
	}

	/**
	 * Records that the output from here on comes from the source at m_index.
	 */
	private void mark()
	{
		if (m_markCount + 2 > m_marks.length)
		{
			int[] grown = new int[m_marks.length * 2];
			System.arraycopy( m_marks, 0, grown, 0, m_markCount );
			m_marks = grown;
		}
		m_marks[m_markCount++] = m_out.length();
		m_marks[m_markCount++] = m_index;
	}

	/**
	 * Maps an index in the translated pattern back to the source pattern.
	 */
	private int sourceIndex( int translatedIndex )
	{
		if (translatedIndex < 0)
			return 0;
		int result = 0;
		for (int i = 0; i < m_markCount; i += 2)
		{
			if (m_marks[i] > translatedIndex)
				break;
			result = m_marks[i + 1];
		}
		return result;
	}

	private CompileException error( String message, int index )
	{
		return new CompileException( message, m_source, index );
	}
}
