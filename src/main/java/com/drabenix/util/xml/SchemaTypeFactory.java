package com.drabenix.util.xml;

/**
 * Hands out one shared {@link SchemaType} per basic type id, so that equal
 * ids give equal (identical) types.
 */
public class SchemaTypeFactory
{
	/** The shared factory. */
	private static final SchemaTypeFactory	INSTANCE = new SchemaTypeFactory();

	/** One type per id of DataTypes.NAMES, created on demand. */
	private final SchemaType[]	m_types = new SchemaType[DataTypes.NAMES.length];

	/**
	 * @return the shared factory
	 */
	public static SchemaTypeFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns the type for a basic type id.
	 *
	 * @param basicTypeId the id
	 * @return the type, whose getIntValue() is basicTypeId
	 */
	public synchronized SchemaType getSchemaType( int basicTypeId )
	{
		if (basicTypeId < 0 || basicTypeId >= m_types.length)
			return new BasicSchemaType( basicTypeId );
		if (m_types[basicTypeId] == null)
			m_types[basicTypeId] = new BasicSchemaType( basicTypeId );
		return m_types[basicTypeId];
	}

	/**
	 * A basic type; equality is by id.
	 */
	private static final class BasicSchemaType implements SchemaType
	{
		private final int	m_id;

		BasicSchemaType( int id )
		{
			m_id = id;
		}

		public int getIntValue()
		{
			return m_id;
		}

		public boolean equals( Object o )
		{
			return o instanceof SchemaType && ((SchemaType) o).getIntValue() == m_id;
		}

		public int hashCode()
		{
			return m_id;
		}

		public String toString()
		{
			return (m_id >= 0 && m_id < DataTypes.NAMES.length) ? DataTypes.NAMES[m_id].toString() : String.valueOf( m_id );
		}
	}
}
