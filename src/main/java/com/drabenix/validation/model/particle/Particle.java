package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.simple.XSDInt;
import com.drabenix.validation.model.ParticleCompiler;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the content model tree. Occurrence defaults to 1..1, with m_maximum set to INFINITY for
 * unbounded. The position vectors stay null until compile.
 */
public abstract class Particle implements Cloneable {

    public static final String UNBOUNDED = "unbounded";

    public static final CharString OPTIONAL = new CharString("optional");
    public static final CharString PROHIBITED = new CharString("prohibited");
    public static final CharString REQUIRED = new CharString("required");

    // minimum and maximum occurrence
    protected int m_minimum = 1;
    protected int m_maximum = 1;

    private boolean m_isNullable     = false;
    protected BitVector m_firstPosition = null;
    protected BitVector m_lastPosition  = null;
    protected boolean   m_isResolved;

    /**
     * Stands for maxOccurs "unbounded"; getMaximumAsString prints it back as UNBOUNDED.
     */
    protected static final int INFINITY = Integer.MAX_VALUE;
    protected static final int INF_THRESHOLD = 4096;

    protected Particle() {}

    /**
     * Protected constructor, called from the subclass.
     *
     * @param particle the particle for which the occurrence values
     * are copied.
     */
    protected Particle(Particle particle) {
        // Copies occurrence and nullability only. The position vectors are left null because
        // compile sizes them for the compiler's state count.
        assert particle != null : "Particle(): particle is null.";

        m_minimum = particle.m_minimum;
        m_maximum = particle.m_maximum;
        m_isNullable = particle.m_isNullable;
        m_firstPosition = null;
        m_lastPosition = null;
    }

    /**
     * Reports whether the particle is ignorable or not. An ignorable
     * particle is ignored during the content validation. The particle
     * is ignorable when its maximum is zero.
     *
     * @return  <code>true</code> if the particle is ignorable;
     * <code>false</code> otherwise.
     */
    public final boolean isIgnorable() { return m_maximum == 0; }

    /**
     * Tests if the particle is consistent with the specified
     * particle. Two particles are consistent if they have the same
     * class id and the same minimum and maximum value.
     *
     * @param particle the particle to be tested for consistency.
     * @return <code>true</code> if the two particles are consistent;
     * <code>false</code> otherwise.
     */
    public boolean isConsistentWith(Particle particle) {
        assert particle != null
        : "Particle::isConsistentWith(): particle is null.";

        // The class id must match as well, so particles of different kinds with equal occurrence
        // are not consistent.
        return m_minimum == particle.m_minimum &&
            m_maximum == particle.m_maximum &&
            getClassId() == particle.getClassId();
    }

    public boolean isEmpty() { return false; }

    public boolean startsWith(Element head) { return false;}

    public boolean containsAllParticle() { return false;}

    /**
     * Reports the class id of the particle.
     *
     * @return the class id of the particle.
     */
    public abstract int getClassId();

    /**
     * Sets the minimum numeric occurrence of the particle value.
     *
     * @param occurrence the minimum numeric occurrence of the
     * particle.
     */
    public final void setMinimum(int occurrence) { m_minimum = occurrence; }

    /**
     * Sets the maximum numeric occurrence of the particle.
     *
     * @param occurrence the maximum numeric occurrence of the
     * particle.
     */
    public final void setMaximum(int occurrence) { m_maximum = occurrence; }

    /**
     * Sets the minimum numeric occurrence of the particle. The
     * occurrence value is represented by a <code>CharSequence</code>
     * object.
     *
     * @param occurrence the minimum numeric occurrence of the
     * particle.
     *
     * @return <code>true</code> if the value was set successfully;
     * <code>false</code> if there was an error.
     */
    public final boolean setMinimum(CharSequence occurrence) {
        // A null value leaves the current minimum in place and only reports whether it is
        // non-negative.
        if (occurrence != null) {
            occurrence = trim(occurrence);

            try {
                // On a parse error the previous minimum is kept. A negative number such as "-1" is
                // stored but reported as failure.
                m_minimum = XSDInt.parseInt(occurrence);
            } catch (NumberFormatException exception) {
                // return error status, if there was an error
                return false;
            }
        }
        // return success status
        return m_minimum >= 0;
    }

    /**
     * Sets the maximum numeric occurrence of the particle. The
     * occurrence value is represented by a <code>CharSequence</code>
     * object.
     *
     * @param occurrence the maximum numeric occurrence of the
     * particle.
     * @return <code>true</code> if the value was set successfully;
     * <code>false</code> if there was an error.
     */
    public final boolean setMaximum(CharSequence occurrence) {
        // Follows the same rules as setMinimum. In addition, the keyword UNBOUNDED, tested after
        // trimming, maps to INFINITY.
        if (occurrence != null) {
            occurrence = trim(occurrence);

            // infinite maximum occurrence
            if (occurrence.equals(UNBOUNDED)) { m_maximum = INFINITY; }
            else {
                try { m_maximum = XSDInt.parseInt(occurrence); }
                catch (NumberFormatException exception) {
                    // return error status, if there was an error
                    return false;
                }
            }
        }
        // return success status
        return m_maximum >= 0;
    }

    /**
     * Retrieves the numeric minimum occurrence value of the
     * particle.
     *
     * @return the numeric minimum occurrence value of the particle.
     */
    public final int getMinimum() { return m_minimum; }

    /**
     * Retrieves the numeric maximum occurrence value of the
     * particle.
     *
     * @return the numeric maximum occurrence value of the particle.
     */
    public final int getMaximum() { return m_maximum; }

    /**
     * Sets the optionality of the particle. Valid optionality values
     * are <code>optional</code>, <code>required</code>, and
     * <code>prohibited</code>. Optional particle is same as
     * <code>0..1</code> occurrence. Required particle is same as
     * <code>1..1</code> occurrence. Prohibited particle value is same
     * as <code>0..0</code> occurrence.
     *
     * @param optionality the optionality value.
     */
    public void setOptionality(CharArrayReference optionality) {
        // optional particle is <code>0..1</code> occurrence
        // null default value treated as optional particle
        if (optionality == null || OPTIONAL.equals(optionality)) {
            m_minimum = 0;
            m_maximum = 1;
        }
        // prohibited particle value is <code>0..0</code> occurrence
        else if (PROHIBITED.equals(optionality)) {
            m_minimum = m_maximum = 0;
        }
        // required particle is same as <code>1..1</code> occurrence
        else if (REQUIRED.equals(optionality)) {
            // Any value other than these three leaves the occurrence as it was.
            m_minimum = m_maximum = 1;
        }
    }

    /**
     * Resolves the references in the particle. By default the
     * particle itself is returned.
     *
     * @param context context for error reporting.
     * @param resolver the resolver for named particles.
     * @param substitutionGroup the substitution group.
     * @param visitedGroups the unique ids of the groups being resolved.
     * @return the resolved particle.
     * @throws ValidationException if an error is reported.
     */
    public Particle resolve(ValidationContext context,
                            NamedParticleResolver resolver,
                            SubstitutionGroup substitutionGroup,
                            BitVector visitedGroups)
        throws ValidationException {
        return this;
    }


    /**
     * Tests if the particle is nullable.
     *
     * @return  the nullable flag value.
     */
    public final boolean isNullable() { return m_isNullable; }

    /**
     * Reports total number of states/positions required for the
     * particle.
     *
     * @return total number of states/positions.
     */
    public int getStateCount() { return 0; }

    /**
     * Compiles state information of the particle. Calculates the
     * nullability and allocates the first and last position vectors
     * sized by the compiler's state count.
     *
     * @param compiler the compiler providing the state count.
     * @see ParticleCompiler
     */
    public void compile(ParticleCompiler compiler) {
        // Nullability is computed first, so a subclass whose calculateNullability throws cannot be
        // compiled.
        m_isNullable = calculateNullability();

        // Both position vectors take the compiler's state count, so position ids must stay below
        // it.
        int stateCount = compiler.getStateCount();

        m_firstPosition = new BitVector(stateCount);
        m_lastPosition = new BitVector(stateCount);
    }

    /**
    * Reports whether the particle is nullable (can produce null or
    * empty string) or not.
    */
    public abstract boolean calculateNullability();

    /**
     * Reports the vector of identifier(s) of all possible leading
     * atom(s) of the particle.
     *
     * @return collection of first positions of the particle.
     */
    public final BitVector getFirstPosition() { return m_firstPosition; }

    /**
     * Reports the vector of identifier(s) of all possible trailing
     * atom(s) of the particle.
     *
     * @return collection of last position(s) of the particle.
     */
    public final BitVector getLastPosition() { return m_lastPosition; }

    /**
     * Makes a copy of this object.
     *
     * @return a copy of the object.
     */
    public abstract Particle copy();


    /**
     * Verifies constraints on particle's attributes.
     *
     * The verification depends on both the minimum and the maximum
     * occurrence, so it should be invoked after both values are set.
     *
     * @throws ValidationException if the particle occurrence
     * attributes have invalid value(s).
     */
    public void verify(ValidationContext context) throws ValidationException {
        // min and max occur are verified only if they are not prohibited
        if (m_minimum != 0 || m_maximum != 0) {
            // min occurrence should always be less than max occurrence
            if (m_minimum > m_maximum) {
                // For example, 2..1 is reported here. Only one of the two errors is ever reported
                // for a particle.
                context.error(SchemaComponentConstraint.
                              particleMinGreaterThanMax(toString(),
                                                        getMinimumAsString(),
                                                        getMaximumAsString()));
            // max occurrence shouldn't be set to less than one
            } else if (m_maximum < 1) {
                // Reached only when minimum <= maximum < 1, for example -1..0. The prohibited 0..0
                // is skipped above.
                context.error(SchemaComponentConstraint.
                              particleInvalidMax(toString(),
                                                 getMaximumAsString()));
            }
        }
    }

    /**
    * Validates that the particle is a valid restriction of the base
    * particle.
    *
    * @param context context for error reporting.
    * @param base the base particle.
    * @param scope the enclosing schema component.
    * @throws ValidationException if the derivation is not valid
    */
    public abstract void validateRestriction(ValidationContext context,
                                             Particle base,
                                             SchemaComponent scope)
        throws ValidationException ;

    /**
     * Calculates minimum bound of the particle. The minimum bound is
     * the minimum number of element occurrence it contains.
     *
     * @return total minimum for the particle.
     */
    public abstract int getEffectiveTotalMinimum();

    /**
     * Calculates maximum bound of the particle. The maximum bound is
     * the maximum number of element occurrence it contains.
     *
     * @return total maximum for the particle.
     */
    public abstract int getEffectiveTotalMaximum();

    /**
     * Returns parts of the particle as an array.
     *
     * @return array of particles.
     */
    public abstract Particle[] getParticles();

    /**
     * Returns the iterator for particles contained in the model
     * group.
     *
     * @return the iterator for the particles in the group.
     */
    public abstract Iterator iterator();

    public int getProcessingModel() { return 0; }

    public Element getElement() { return null; }

    /**
     * Matches the name in the state interface.
     *
     * @param name the name to be matched.
     * @return <code>true</code> if the name is matched;
     * <code>false</code> otherwise.
     */
    public abstract boolean matches(QName name, ParticleState context);

    /**
     * Reports whether the occurrence count of the particle is complete
     * or not.
     *
     * @return <code>true</code> if the particle occurrence is
     * complete; <code>false</code> if the particle occurrence is
     * incomplete.
     */
    public boolean isComplete(ParticleState context) {
        // A particle with minimum 0 is complete with zero occurrences.
        return context.m_occurrences >= m_minimum;
    }

    /**
     * Tests the consistency of the element particles in the group.
     * Duplicate element names should have the same base.
     *
     * @param context context for error reporting.
     * @throws ValidationException if the element particles are inconsistent.
     */
    public final void testConsistency(ValidationContext context)
        throws ValidationException {
        // profile fills the first vector with the unique ids of names found more than once. The
        // second vector tracks names already scanned.
        BitVector inconsistent = new BitVector();
        profile(inconsistent, new BitVector());

        QNameTable nameTable = context.getNameTable();
        BitVector.Iterator iterator = inconsistent.iterator();
        for (int id = iterator.next(); id >= 0; id = iterator.next()) {
            QName name = nameTable.get(id);
            // Looks up the first element of the name, then another one that is not it. A non-null
            // duplicate implies that element is non-null.
            Element element = find(name, (Element)null);
            Element duplicate = find(name, element);
            assert (element == null || element.isResolved())
                && (duplicate == null || duplicate.isResolved())
            : "Particle::testConsistency(): particles are not fully resolved.";

            // Bases are compared by identity, not by equals.
            if (duplicate != null &&
                element.getBase() != duplicate.getBase()) {
                context.error(SchemaComponentConstraint.
                              elementsInconsistent(name.toString(),
                                                   element.getBase().toString(),
                                                   duplicate.getBase().toString()));
            }
        }
    }

    /**
     * Finds particle, including model groups and elements, that match
     * the specified name.
     *
     * @param particles where the particles are added.
     * @param name the qualified name that the particle should match.
     * @param scope the scope of element that encloses the checking
     * particle; <code>null</code> if the context is global.
     * @return <code>true</code> if the particle matches the name;
     * <code>false</code> otherwise.
     */
    public abstract boolean find(Collection particles, QName name,
                                 SchemaComponent scope);

    /**
     * Profiles the particle for performing local consistency check.
     *
     * @param inconsistent vector of flagged
     * inconsistent qualified name unique identifiers.
     * @param scanned vector of processed qualified name unique
     * identifiers.
     */
    protected abstract void profile(BitVector inconsistent, BitVector scanned);

    /**
     * Returns the element with the specified name, other than the
     * excluded one, for the consistency check.
     *
     * @param name the qualified name of the local element to be
     * searched in the tree.
     * @param local the local element to be excluded from search.
     * @return the element found, otherwise <code>null</code>.
     */
    protected abstract Element find(QName name, Element local);

    // private stuff


    private final String getMinimumAsString() {
        return String.valueOf(m_minimum);
    }

    private final String getMaximumAsString() {
        // INFINITY prints as "unbounded", the same keyword setMaximum accepts.
        return m_maximum != INFINITY
            ? String.valueOf(m_maximum)
            : UNBOUNDED;
    }

    /**
     * Eliminates leading and trailing whitespace.
     */
    private CharSequence trim(CharSequence string) {

        // Whitespace is decided by CharacterClasses. For example, "  5 " becomes "5", and an
        // all-whitespace value becomes an empty sequence.
        assert string != null : "Particle::trim(): charSequence is null.";

        int start = 0;
        int finish = string.length();

        while (start < finish && CharacterClasses.isWhitespace(string.charAt(start))) {
            start++;
        }
        while (finish > start && CharacterClasses.isWhitespace(string.charAt(finish -1))) {
            finish--;
        }

        // The input is returned as is when nothing was trimmed.
        if (start > 0 || finish < string.length()) {
            string = string.subSequence(start, finish);
        }
        return string;
    }
}
