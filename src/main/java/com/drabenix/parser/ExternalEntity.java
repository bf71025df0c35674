package com.drabenix.parser;

import com.drabenix.validation.ValidationDocument;

import java.io.InputStream;

/**
 * Value holder for external entities.  It maintains a reference to either a
 * <code>ValidationDocument</code> or an <code>InputStream</code>, but never
 * both.
 */
public class ExternalEntity
{
	private InputStream m_inputStream = null;
	private ValidationDocument m_validationDocument = null;

	/**
	 * Whether or not a <code>ValidationDocument</code> has been bound.
	 * <br/>
	 * <b>Note:</b> Once a <code>ValidationDocument</code> is bound, it is an
	 * error to bind an <code>InputStream</code>.
	 */
	public final boolean isPreCompiled()
	{
		// Only a bound ValidationDocument makes this true; a bound InputStream leaves it false.
		return (m_validationDocument != null);
	}

	/**
	 * Bind an <code>InputStream</code> to this entity.
	 */
	public final void bind(InputStream inputStream)
	{
		// Binding is once only: a second bind of either kind throws, even of the same kind.
		// Binding null passes this check and leaves the entity unbound.
		if((m_validationDocument != null) || (m_inputStream != null))
		{
			throw new RuntimeException("XSDEntity is already bound!");
		}

		m_inputStream = inputStream;
	}

	/**
	 * Bind a <code>ValidationDocument</code> to this entity.
	 */
	public final void bind(ValidationDocument validationDocument)
	{
		if((m_inputStream != null) || (m_validationDocument != null))
		{
			throw new RuntimeException("XSDEntity is already bound!");
		}

		m_validationDocument = validationDocument;
	}

	/**
	 * Returns the <code>InputStream</code>.
	 */
	public final InputStream getInputStream()
	{
		return m_inputStream;
	}

	/**
	 * Returns the <code>ValidationDocument</code>.
	 */
	public final ValidationDocument getValidationDocument()
	{
		return m_validationDocument;
	}
}
