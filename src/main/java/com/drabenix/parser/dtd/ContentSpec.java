/*
 * Describes the content model of an element declaration as a mixed flag plus an optional root
 * particle; ANY and EMPTY are shared instances with no particle, ANY flagged mixed.
 */
package com.drabenix.parser.dtd;

import com.drabenix.validation.model.particle.Particle;

public class ContentSpec {

	/** Indicates that the content spec is ANY. */
	public static final ContentSpec		ANY = new ContentSpec(true);
	
	/** Indicates that the content spec is EMPTY. */
	public static final ContentSpec		EMPTY = new ContentSpec();

	private boolean                         m_isMixed;
	private Particle                 		m_particle;

	{
		m_isMixed = false;
		m_particle = null;
	}
	
	/** Content specification construction. */
    public ContentSpec() {
    	m_isMixed = false;
    	m_particle = null;
    }

    public ContentSpec(boolean a_isMixed)
    {
    	m_isMixed = a_isMixed;
    	m_particle = null;
    }
    
    public final boolean isMixed() {
    	return m_isMixed;
    }
    
    /**
     * The setters also change the shared ANY and EMPTY instances if called on them.
     */
    public final void setIsMixed(boolean a_isMixed) {
    	m_isMixed = a_isMixed;
    }
        
    public final Particle getRoot()
    {
    	return m_particle;	
    }
    
	public final void setRoot(Particle a_particle)
	{
		m_particle = a_particle;
	}
}
