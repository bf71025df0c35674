/*
 * Models a wildcard (any-element) particle with occurrence bounds and wraps a WildcardModel that
 * holds the allowed namespaces. compile turns the bounds into position-automaton states through
 * the ParticleCompiler. It records first and last positions and follow edges, and registers every
 * state under the wildcard's uid and this particle's hash key. A maximum above 4096 is treated as
 * unbounded throughout. validateRestriction checks a restricting particle chosen by its class id,
 * matches counts occurrences in a ParticleState, and the find methods report Element.ANY rather
 * than a named declaration.
 */
package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents an &lt;any&gt; element information item.
 * This is essentially a wrapper for a WildcardModel object.
 */
public class AnyParticle extends Particle {
  
  /**
   * Value returned by getClassId; validateRestriction switches on it when the restrictor is itself
   * a wildcard.
   */
  public static final int CLASS = 7;
  
  /** The WildcardModel associated with this particle. */
  private final WildcardModel m_wildcard;
  
  /** Constructor. */
  public AnyParticle() {
    // Leaves the wildcard null, so toString prints "{}" and validateRestriction skips its
    // namespace checks.
    m_wildcard = null;
  }

  /** Constructor. */
  public AnyParticle(WildcardModel wildcard) {
    m_wildcard = wildcard;
  }
  
  /** Constructor. */
  public AnyParticle(ValidationContext context, CharArrayReference namespace,
                     CharArrayReference notNamespace,
                     CharArrayReference processContentsString)
  throws ValidationException {
    // Any ValidationException from building the WildcardModel out of the attribute strings
    // propagates to the caller.
    this(new WildcardModel(context, namespace, notNamespace, processContentsString));
  }

  /** Copy constructor. */
  public AnyParticle(AnyParticle particle) {
    super(particle);
    // Shares the same WildcardModel reference as the source particle.
    m_wildcard = particle.m_wildcard;
  }
  
  public String toString() {
    return m_wildcard != null ? m_wildcard.toString() : "{}";
  }
  
  public final int getClassId() {
    return CLASS;
  }
  
  /**
   * Must equal the number of states compile allocates: min 1 max 1 gives 1, min 3 unbounded gives
   * 4 (three required plus one looping star), and bounded min 2 max 5 gives 5.
   */
  public int getStateCount() {
    int size;
    if (m_maximum > 4096) {
      // We represent the kleene star as an atom with an edge to itself.
      size = (m_minimum + 1);
    }
    else {
      size = m_maximum;
    }
    return size;
  }
  
  public void compile(ParticleCompiler compiler) {
    super.compile(compiler);
    // The uid identifies the wildcard in the compiler, and the key (this particle's hash) tags
    // each state with the particle that produced it.
    int uid = compiler.add(m_wildcard);
    BitVector[] follow = compiler.getFollow();
    int key = hashCode();

    if (m_minimum == 1 && m_maximum == 1) {
      // This is the simplest case: an occurrence one time only.
      int start = compiler.getNextState();
      
      m_firstPosition.set(start);
      m_lastPosition.set(start);
      
      compiler.associateWildcard(start, uid, key);
    }
    else if (m_minimum == 0 && m_maximum > 4096) {
      // This is the wildcard method for representing the kleene star...
      int start = compiler.getNextState();
      
      m_firstPosition.set(start);
      m_lastPosition.set(start);
      // A single self-looping state that is both first and last allows any count; the zero case
      // comes from calculateNullability, not from the state.
      follow[start].set(start);
      
      compiler.associateWildcard(start, uid, key);
    }
    else if (m_minimum == 1 && m_maximum > 4096) {
      // One mandatory state followed by a self-looping star state; both are last positions, so one
      // or more occurrences end the particle.
      int start = compiler.getNextState();
      int star = compiler.getNextState();
      
      m_firstPosition.set(start);
      m_lastPosition.set(start);
      
      m_lastPosition.set(star);
      follow[start].set(star);
      follow[star].set(star);
      
      compiler.associateWildcard(start, uid, key);
      compiler.associateWildcard(star, uid, key);
    }
    else {
      // Most general method...
      if (m_maximum > 4096) {
        // Unbounded Maximum...
        int last = compiler.getNextState();
        
        compiler.associateWildcard(last, uid, key);
        m_firstPosition.set(last);
        
        int prev = last;
        // Reached only with minimum at least 2, since 0 and 1 unbounded are handled above. It
        // chains the mandatory states, e.g. minimum 3 gives s0->s1->s2, and the star then hangs
        // off s2.
        for (int i = 1 ; i < m_minimum ; i++) {
          last = compiler.getNextState();
          compiler.associateWildcard(last, uid, key);
          follow[prev].set(last);
          prev = last;
        }
        
        m_lastPosition.set(last);
        
        // Kleene star...
        int star = compiler.getNextState();
        m_lastPosition.set(star);
        follow[last].set(star);
        follow[star].set(star);
        
        compiler.associateWildcard(star, uid, key);
      }
      else {
        // Bounded Maximum...
        int last = compiler.getNextState();
        
        compiler.associateWildcard(last, uid, key);
        m_firstPosition.set(last);
        
        int prev = last;
        int i;
        for (i = 1 ; i < m_minimum ; i++) {
          last = compiler.getNextState();
          compiler.associateWildcard(last, uid, key);
          follow[prev].set(last);
          prev = last;
        }
        
        // Each optional state marks its predecessor as a last position, so matching can stop after
        // any count from the minimum up. Tracing min 2 max 4 gives states a->b->c->d with last
        // positions {b, c, d}.
        for ( ; i < m_maximum ; i++) {
          last = compiler.getNextState();
          compiler.associateWildcard(last, uid, key);
          m_lastPosition.set(prev);
          follow[prev].set(last);
          prev = last;
        }
        
        m_lastPosition.set(last);
      }
    }
  }
  
  public final boolean calculateNullability() {
    // A zero minimum lets the wildcard match nothing at all.
    return getMinimum() == 0;
  }
  
  public final Particle copy() {
    return new AnyParticle(this);
  }
  
  public final void validateRestriction(ValidationContext context,
                                        Particle restrictor,
                                        SchemaComponent from)
  throws ValidationException {
    validateRestriction(context, restrictor, from, true);
  }

  public final void validateRestriction(ValidationContext context,
                                        Particle restrictor,
                                        SchemaComponent from,
                                        boolean cardinalityTest)
  throws ValidationException {
    switch (restrictor.getClassId()) {
    case 1:
    case 4:
    case 5:
      ContainerParticle container = (ContainerParticle)restrictor;
      Particle[] particles = container.getParticles();
      int count = container.getCount();
      for (int i = 0; i < count; i++) {
        Particle particle = particles[i];
        boolean previous = false;
        try {
          // Forcing exceptions makes a child's failure throw here. It is then reported once as
          // nsSubsetInvalid for the whole group.
          previous = context.forceExceptions(true);
          // The cardinality test is off for children, because the group's total range is compared
          // once after the loop.
          validateRestriction(context, particle, from, false);
        } catch (ValidationException xc) {
          context.forceExceptions(previous);
          context.error(SchemaComponentConstraint.nsSubsetInvalid(xc, restrictor.toString(),
                                                                  toString(),
                                                                  particles[i].toString()));
          // The call returns the restored original flag, so previous still holds it when finally
          // runs.
          previous = context.forceExceptions(true);
        } finally {
          context.forceExceptions(previous);
        }
      }
      int min = restrictor.getEffectiveTotalMinimum();
      int max = restrictor.getEffectiveTotalMaximum();
      // The container's effective total range must fit inside this wildcard's range. For example,
      // a sequence totalling 1..3 against any 0..2 fails because 3 > 2.
      if (cardinalityTest && (min < m_minimum || max > m_maximum)) {
        context.error(SchemaComponentConstraint.effectiveTotalRangeInvalid(min, max, m_minimum, m_maximum));
      }
      break;
    case AtomicParticle.CLASS:
      // The element's range must lie within the wildcard's. For example, any 1..1 against an
      // element 0..1 fails because 1 > 0.
      if (cardinalityTest && (m_minimum > restrictor.m_minimum || m_maximum < restrictor.m_maximum)) {
        context.error(SchemaComponentConstraint.namespaceOccurrenceRange(restrictor.toString(),
                                                                         restrictor.m_minimum,
                                                                         restrictor.m_maximum,
                                                                         toString(),
                                                                         m_minimum,
                                                                         m_maximum));
      }
      if (m_wildcard != null) {
        AtomicParticle atomic = (AtomicParticle)restrictor;
        QName name = atomic.getName();
        // The element's namespace URI must be one this wildcard accepts.
        if (!m_wildcard.containsURI(name.getNamespaceURI())) {
          context.error(SchemaComponentConstraint.derivationNamespaceCompatibility());
        }
      }
      break;
    case AnyParticle.CLASS:
      if (cardinalityTest && (m_minimum > restrictor.m_minimum || m_maximum < restrictor.m_maximum)) {
        context.error(SchemaComponentConstraint.nsSubsetOccurrenceRange(m_minimum, m_maximum,
                                                                        restrictor.m_minimum,
                                                                        restrictor.m_maximum));
      }
      if (m_wildcard != null) {
        // Uses this wildcard's isSubset test against the restrictor's wildcard, reporting the
        // component being derived from.
        if (!m_wildcard.isSubset(((AnyParticle)restrictor).m_wildcard)) {
          context.error(SchemaComponentConstraint.nsSubsetInvalid(null, restrictor.toString(),
                                                                  toString(), from.toString()));
        }
      }
      break;
    default:
      // Any restrictor class id not listed above is reported as a forbidden derivation.
      context.error(SchemaComponentConstraint.forbiddenDerivation(restrictor.toString(), toString()));
    }
  }
  
  public final int getEffectiveTotalMinimum() {
    return m_minimum;
  }
  
  public final int getEffectiveTotalMaximum() {
    return m_maximum;
  }
 
  public Particle[] getParticles() {
    // Builds a new one-element array on every call.
    return new Particle[] { this };
  }
  
  public final Iterator iterator() {
    // The iterator yields this particle exactly once.
    return new AtomicIterator(this);
  }
  
  /** @see com.drabenix.validation.model.particle.Particle#getWildcardModel() */
  public final WildcardModel getWildcardModel() {
    return m_wildcard;
  }
  
  public int getProcessingModel() {
    // Delegates to the wrapped wildcard.
    return m_wildcard.getProcessingModel();
  }
  
  public final boolean matches(QName name, ParticleState state) {
    boolean matches = false;
    if (m_wildcard.containsURI(name.getNamespaceURI())) {
      // The count is increased only on a successful match. With maximum 2, a third name in an
      // allowed namespace returns false and leaves the state unchanged.
      if (state.m_occurrences < m_maximum) {
        state.m_occurrences++;
        matches = true;
      }
    }
    return matches;
  }

  /** See {@link Particle#profile(BitVector, BitVector)}. */
  protected final void profile(BitVector ambiguous, BitVector visited) {
  }

  /** See {@link Particle#find(QName, Element)}. */
  protected final Element find(QName name, Element ignore) {
    // A wildcard has no single named declaration to return.
    return null;
  }

  /** See {@link Particle#find(Collection, QName, SchemaComponent)}. */
  public final boolean find(Collection result, QName name, SchemaComponent source) {
    assert result != null : "AnyParticle::find(): result is null.";
    // Every name is answered with Element.ANY, and the method reports success.
    result.add(Element.ANY);
    return true;
  }
  
  /**
   * Iterator that returns a single particle exactly once.
   */
  private static final class AtomicIterator implements Iterator {
    
    /** Particle that has been supplied by this iterator to the caller. */
    private Particle m_atomic;
    
    /** 
     * Flag as to whether this iterator has returned its lone object yet.
     */
    private boolean m_isFirst;
    
    /**
     * Instantiates a new AtomicIterator.
     */
    private AtomicIterator(Particle atomic) {
      m_atomic = atomic;
      m_isFirst = false;
    }

    /** @see java.util.Iterator#hasNext() */
    public final boolean hasNext() {
      // True until next has been called once.
      return !m_isFirst;
    }

    /** @see java.util.Iterator#next() */
    public final Object next() {
      // Calls after the first return null instead of throwing.
      Object object = m_isFirst ? null : m_atomic;
      m_isFirst = true;
      return object;
    }

    /** @see java.util.Iterator#remove() */
    public final void remove() {
     // Removal is not supported.
   }
  }
  
}
