package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;

import java.util.Collection;
import java.util.Iterator;

/**
 * A concrete implementation of a particle that corresponds to a reference to an
 * element, which may be an actual element declaration or an element reference,
 * that is, a Terminal symbol.
 */
public class AtomicParticle extends Particle {
  
  /** The constant for this particle's class. */
  public static final int CLASS = 2;

  /**
   * A constant Particle representing the terminal (unique) symbol.
   */
  public static final Particle TERMINAL;
  static {
    // TERMINAL's QName has no namespace or local name and unique id 0. Its toString is therefore
    // empty, and profiling marks bit 0 for it.
    QName name = new QName((String) null, (String) null);
    name.setUniqueId(0);
    TERMINAL = new AtomicParticle(name);
  }
  
  /** The <tt>QName</tt> that identifies this particle. */
  public QName m_name;
  
  /** Element associated with this particle, if any. */
  public final Element m_element;

  /** Reusable array returned by getParticles(). */ 
  private Particle[] m_particles;

  /**
   * Instantiates a new AtomicParticle.
   */
  public AtomicParticle(QName name) {
    this(name, null);
  }

  /**
   * Instantiates a new AtomicParticle
   */
  public AtomicParticle(QName name, Element element) {
    m_name = name;
    m_element = element;
    m_particles = new Particle[1];
  }
  
  /** Instantiates a new AtomicParticle. */
  protected AtomicParticle(QName name, Element element, int min, int max) {
    m_name = name;
    m_element = element;
    m_particles = new Particle[1];
    setMinimum(min);
    setMaximum(max);
  }
  
  /** Instantiates a new AtomicParticle (copy constructor). */
  protected AtomicParticle(AtomicParticle part) {
    super(part);
    m_name = part.m_name;
    m_element = part.m_element;
    m_particles = new Particle[1];
  }
         
  public final int getClassId() {
    return CLASS;
  }
  
  /**
   * Any maximum above 4096 counts as unbounded and takes the minimum count of states plus one
   * self-looping state, so 3..unbounded gives 4. A bounded particle takes one state per allowed
   * occurrence, so 1..4 gives 4.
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
  
  /**
   * Resolves this particle's (named) element; when substitutions exist for the
   * name, a choice of this particle and its substitutes is returned instead.
   * @param context The context in which to perform the resolution.
   */
  public Particle resolve(ValidationContext context,
                          NamedParticleResolver resolver,
                          SubstitutionGroup maps,
                          BitVector text)
  throws ValidationException {
    // When the name has substitutes, this particle is replaced by a choice. The choice takes over
    // this particle's occurrence range, and this particle is narrowed to exactly one. So 0..5 of
    // an element becomes 0..5 of a choice among single occurrences. Since this particle is changed
    // in place, callers must use the returned particle.
    if (maps != null) {
      Iterator itor = maps.getMappings(getName());
      if (itor != null) {
        ChoiceParticle replacement = new ChoiceParticle();
        
        replacement.setMinimum(m_minimum);
        replacement.setMaximum(m_maximum);
        
        int minimum = m_minimum;
        int maximum = m_maximum;
        m_minimum = 1;
        m_maximum = 1;
        
        try {
          replacement.add(context, this);
          while (itor.hasNext()) {
            SubstitutionGroup.Substitution substitution = (SubstitutionGroup.Substitution)itor.next();
            
            Element element = substitution.getElement();
            // A substitute without an element is looked up by name through the resolver. One that
            // still has no element is left out of the choice.
            if (substitution.getElement() == null) {
              AtomicParticle atomic = (AtomicParticle)resolver.resolveAtomic(substitution.getName(), null);
              if (atomic != null) element = atomic.getElement();
            }
            if (element != null) {
              replacement.add(context, new AtomicParticle(element.getName(), element));
            }
          }
          
          return replacement;
        }
        catch (ValidationException xc) {
          m_minimum = minimum;
          m_maximum = maximum;
          throw xc;
        }
      }
    }
    
    // Element resolution happens only on the path without substitutes.
    if (m_element != null && !m_element.isResolved()) {
      m_element.resolve(context);
    }
    return this;
  }

  public void compile(ParticleCompiler compiler) {
    // Every state is tied to the name's unique id, which is what it matches, and to this
    // particle's hash code as key.
    int uid = getName().getUniqueId();
    BitVector[] follow = compiler.getFollow();
    super.compile(compiler);
    
    int key = hashCode();

    if (m_minimum == 1 && m_maximum == 1) {
      // This is the simplest case: an occurrence one time only.
      int atomic = compiler.getNextState();
      
      m_firstPosition.set(atomic);
      m_lastPosition.set(atomic);
      
      compiler.associate(atomic, uid, key);
    }
    else if (m_minimum == 1 && m_maximum > 4096) {
      int atomic = compiler.getNextState();
      int star = compiler.getNextState();
      
      m_firstPosition.set(atomic);
      m_lastPosition.set(atomic);
      
      m_lastPosition.set(star);
      follow[atomic].set(star);
      follow[star].set(star);
      
      compiler.associate(atomic, uid, key);
      compiler.associate(star, uid, key);
    }
    else if (m_minimum == 0 && m_maximum > 4096) {
      // This is the method for representing the kleene star...
      int star = compiler.getNextState();
      
      m_firstPosition.set(star);
      m_lastPosition.set(star);
      follow[star].set(star);
      
      compiler.associate(star, uid, key);
    }
    else {
      // Most general method...
      if (m_maximum > 4096) {
        // Unbounded maximum...
        int prev = compiler.getNextState();
        
        // Reached only with a minimum of 2 or more. For 3..unbounded the chain is s1→s2→s3→star,
        // with star looping to itself and last {s3, star}.
        compiler.associate(prev, uid, key);
        m_firstPosition.set(prev);
        
        for (int i = 1 ; i < m_minimum ; i++) {
          int atomic = compiler.getNextState();
          
          compiler.associate(atomic, uid, key);
          follow[prev].set(atomic);
          prev = atomic;
        }
        // prev points to node for item m_minimum.
        
        m_lastPosition.set(prev);
        
        // Star implementation...
        int star = compiler.getNextState();
        m_lastPosition.set(star);
        follow[prev].set(star);
        follow[star].set(star);
        compiler.associate(star, uid, key);
      }
      else {
        // Bounded maximum...
        int prev = compiler.getNextState();
        
        compiler.associate(prev, uid, key);
        
        m_firstPosition.set(prev);
        
        // There is at least 1 atomic.
        int i;
        for (i = 1 ; i < m_minimum ; i++) {
          int atomic = compiler.getNextState();
          
          compiler.associate(atomic, uid, key);
          follow[prev].set(atomic);
          prev = atomic;
        }
        // prev points to node for item m_minimum.
        
        for ( ; i < m_maximum ; i++) {
          int atomic = compiler.getNextState();
          compiler.associate(atomic, uid, key);
          // Every state from the minimum on may end the particle. For 2..4 the chain is
          // s1→s2→s3→s4 with last {s2, s3, s4}. With minimum 0, the first state is also a possible
          // end.
          m_lastPosition.set(prev);
          follow[prev].set(atomic);
          prev = atomic;
        }
        
        m_lastPosition.set(prev);
      }
    }
    // The element is registered with the compiler only when this particle has one.
    if (m_element != null)
      compiler.associateElement(m_element);
  }
  
  public final Particle copy() {
    return new AtomicParticle(this);
  }
  
  /**
   * See corresponding comments in {@link com.drabenix.validation.model.particle.Particle}.
   */
  public final int getEffectiveTotalMinimum() {
    return m_minimum;
  }
  
  /**
   * See corresponding comments in {@link com.drabenix.validation.model.particle.Particle}.
   */
  public final int getEffectiveTotalMaximum() {
    return m_maximum;
  }
  
  /**
   * See corresponding comments in {@link com.drabenix.validation.model.particle.Particle}.
   */
  public void validateRestriction(ValidationContext context,
                                  Particle restrictor,
                                  SchemaComponent from)
  throws ValidationException {
    switch (restrictor.getClassId()) {
    case 1:
    case 4:
    case 5:
      ContainerParticle container = (ContainerParticle)restrictor;
      // A container holding one particle is judged by that particle, and an atomic one falls
      // through to the atomic case. Any other container, or any other particle class, is a
      // forbidden derivation.
      if (container.isSingular()) {
        restrictor = restrictor.getParticles()[0];
        if (restrictor.getClassId() != CLASS) {
          context.error(SchemaComponentConstraint.forbiddenDerivation(restrictor.toString(), toString()));
          return;
        }
      }
      else {
        context.error(SchemaComponentConstraint.forbiddenDerivation(restrictor.toString(), toString()));
        return;
      }
    case CLASS:
      break;
    default:
      context.error(SchemaComponentConstraint.forbiddenDerivation(restrictor.toString(), toString()));
      return;
    }
    AtomicParticle atomic = (AtomicParticle)restrictor;
    QName name = atomic.getName();
    // This particle's range must contain the restrictor's. With this at 0..5, a restrictor of 1..3
    // passes and one of 0..6 fails.
    if (m_minimum > atomic.m_minimum || m_maximum < atomic.m_maximum) {
      context.error(SchemaComponentConstraint.derivedOccurrenceRange(getName().toString(),
                                                                     name.toString(),
                                                                     m_minimum,
                                                                     m_maximum,
                                                                     atomic.m_minimum,
                                                                     atomic.m_maximum));
    }
    // The element check runs only when this particle has an element. The restrictor's element is
    // passed as is.
    if (m_element != null)
      m_element.validateRestriction(context, atomic.m_element);
  }
  //--------------------------------------------------------- Iteration Support

  /** See {@link Particle#iterator()}. */
  public final Iterator iterator() {
    return new AtomicIterator(this);
  }
  
  // Basic functionality.......................................................
  
  public final boolean matches(QName name, ParticleState state) {
    // Names are compared by reference, so a match needs the identical QName instance. The counter
    // grows only on a name match, and matching fails once it passes the maximum.
    return name == getName() && ++state.m_occurrences <= m_maximum;
  }
  
  //-------------------------------------------------------- Profiling Support

  /** See {@link Particle#profile(BitVector, BitVector)}. */
  protected final void profile(BitVector ambiguity, BitVector visited) {
    if ((getName()) != null) {
      int uid = getName().getUniqueId();
      // A unique id seen twice in one profiling walk marks that name as ambiguous.
      if (visited.test(uid)) {
        ambiguity.set(uid);
      }
      else {
        visited.set(uid);
      }
    }
  }
  
  // Particle utility methods..................................................
  
  /** See {@link Particle#find(QName, Element)}. */
  protected final Element find(QName name, Element ignore) {
    // An element is returned only for the identical QName instance, and only when it is not the
    // one to ignore.
    return (name == getName() && m_element != ignore) ? m_element : null;
  }

  /** See {@link Particle#find(Collection, QName, SchemaComponent)}. */
  public final boolean find(Collection result, QName name, SchemaComponent source) {
    assert result != null : "AtomicParticle::find(): result is null.";
    assert m_element != null : "AtomicParticle::find(): m_element is null.";
    if (m_element.matches(name, source)) {
      result.add(m_element);
      return true;
    }
    return false;
  }
  
  /** See {@link Particle#startsWith(Element)}. */
  public boolean startsWith(Element element) {
    return (m_element == element);
  }
  
  /**
   * Returns a copy of this particle whose element is copied with the given annotation.
   */
  public final AtomicParticle copy(Object obj) {
    // Needs a non-null element. The copy keeps this particle's name and occurrence range.
    return new AtomicParticle(getName(), m_element.copy(obj), getMinimum(), getMaximum());
  }
  
  /** Returns the name (a {@link com.drabenix.util.xml.QName}) associated with the particle. */
  public final QName getName() {
    return m_name;
  }
  
  /** Returns the element (an {@link com.drabenix.validation.Element}) associated with the particle. */
  public final Element getElement() {
    return m_element;
  }
  
  public String toString() {
    String s;

    if (m_element != null) {
      s = m_element.toString();
    }
    else if (getName() != null && getName().getLocalName() != null){
      s = getName().toString();
    }
    else {
      // Used when there is neither an element nor a local name, as for TERMINAL.
      s = "";
    }

    return s;
  }
  
  public boolean calculateNullability() {
    return getMinimum() == 0;
  }
  
  public Particle[] getParticles() {
    // The same array is returned on every call, so writing into it changes what later callers see
    // until slot 0 is set again here.
    m_particles[0] = this;
    return m_particles;
  }
  
  //--------------------------------------------------------------------------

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
        return !m_isFirst;
      }

      /** @see java.util.Iterator#next() */
      public final Object next() {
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
