package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;

/**
 * <em>xsd:choice</em> model group: each occurrence of the group matches one
 * of its children. compile() builds the first, last and follow positions,
 * with one compiled copy of the children per counted occurrence.
 *
 * @see SequenceParticle
 */
public class ChoiceParticle extends ContainerParticle
{
    /**
     * The particle class ID.
     */
    public static final int CLASS = 5;

    /**
     * Creates an empty choice occurring once.
     */
    public ChoiceParticle()
    {
    }

    /**
     * Get the particle class id.
     *
     * @return The particle class id.
     */
    public final int getClassId()
    {
        return CLASS;
    }

    /**
     * Provides a copy of this particle.
     *
     * @return A copy of this particle.
     */
    public final Particle copy()
    {
        final ChoiceParticle particle = new ChoiceParticle();

        particle.assume(this);

        return particle;
    }

    /**
     * Compile the DFA information for this particle.
     */
    public void compile(ParticleCompiler compiler)
    {
        super.compile(compiler);

        final BitVector[] follow = compiler.getFollow();

        if (m_maximum == 1)
        {
            compileChoice(m_firstPosition, m_lastPosition);
            return;
        }

        if ((m_minimum == 0) && (m_maximum > INF_THRESHOLD))
        {
            // One copy whose last positions loop back to its first positions.
            compileChoice(m_firstPosition, m_lastPosition);
            link(follow, m_lastPosition, m_firstPosition);
            return;
        }

        // One copy per counted occurrence; an unbounded group ends with a copy that loops on
        // itself. A copy may end the group once the minimum is reached, or at any point when a
        // child is nullable, since the remaining copies may then be empty.
        final boolean unbounded = m_maximum > INF_THRESHOLD;
        final int copies = unbounded ? m_minimum + 1 : m_maximum;
        final boolean childNullable = hasNullableChild();
        final int stateCount = compiler.getStateCount();

        BitVector first = new BitVector(stateCount);
        BitVector last = new BitVector(stateCount);
        BitVector ends = new BitVector(stateCount);

        compileChoice(first, last);
        m_firstPosition.assume(first);
        if (1 >= m_minimum || childNullable)
        {
            ends.unionLocal(last);
        }
        if (copies == 1 && unbounded)
        {
            link(follow, last, first);
        }

        for (int copy = 2; copy <= copies; ++copy)
        {
            for (int i = 0; i < m_count; ++i)
            {
                Particle particle = m_particles[i];

                particle.getFirstPosition().clear();
                particle.getLastPosition().clear();
                particle.compile(compiler);
            }

            BitVector previous = last;

            first = new BitVector(stateCount);
            last = new BitVector(stateCount);
            compileChoice(first, last);

            link(follow, previous, first);

            if (copy == copies && unbounded)
            {
                link(follow, last, first);
            }
            if (copy >= m_minimum || childNullable)
            {
                ends.unionLocal(last);
            }
        }

        m_lastPosition.assume(ends);
    }

    /**
     * Get the total effective minimum occurrence count: the smallest child
     * minimum times this minimum.
     *
     * @return The total effective minimum.
     */
    public int getEffectiveTotalMinimum()
    {
        if (m_minimum == 0 || m_count == 0)
        {
            return 0;
        }

        int minimum = Integer.MAX_VALUE;

        for (int i = 0; i < m_count; ++i)
        {
            minimum = Math.min(minimum, m_particles[i].getEffectiveTotalMinimum());
        }

        return minimum * m_minimum;
    }

    /**
     * Get the total effective maximum occurrence count: the largest child
     * maximum times this maximum.
     *
     * @return The total effective maximum.
     */
    public int getEffectiveTotalMaximum()
    {
        if (m_maximum < 0x1000)
        {
            int maximum = 0;

            for (int i = 0; i < m_count; ++i)
            {
                int child = m_particles[i].getEffectiveTotalMaximum();

                if (child > 0x1000)
                {
                    return Integer.MAX_VALUE;
                }

                maximum = Math.max(maximum, child);
            }

            return maximum * m_maximum;
        }
        else
        {
            return m_maximum;
        }
    }

    /**
     * Validate that the given particle is a valid restriction of this choice.
     *
     * @param context   The schema validation context.
     * @param particle  The derived particle.
     * @param component The schema component validating this particle.
     *
     * @throws ValidationException When there is a schema violation.
     */
    public void validateRestriction(ValidationContext context, Particle particle, SchemaComponent component)
        throws ValidationException
    {
        switch (particle.getClassId())
        {
            case CLASS:
            {
                // RecurseLax: the derived children map, in order, onto base children.
                final ContainerParticle choice = (ContainerParticle)particle;
                int position = 0;

                for (int derived = 0; derived < choice.m_count; ++derived)
                {
                    Particle derivedParticle = choice.m_particles[derived];

                    while (position < m_count && !accepts(context, m_particles[position], derivedParticle, component))
                    {
                        position++;
                    }

                    if (position == m_count)
                    {
                        context.error(SchemaComponentConstraint.recurseNoMapping(derivedParticle.toString()));
                        break;
                    }

                    position++;
                }

                if ((particle.getMinimum() < m_minimum) || (particle.getMaximum() > m_maximum))
                {
                    context.error(SchemaComponentConstraint.recurseOccurrenceRange(particle.toString(),
                        particle.getEffectiveTotalMinimum(), particle.getEffectiveTotalMaximum(), toString(),
                        m_minimum, m_maximum));
                }
                break;
            }

            case SequenceParticle.CLASS:
            {
                // MapAndSum: every derived child maps onto some base child, and the sequence's
                // total range lies within this choice's range.
                final ContainerParticle sequence = (ContainerParticle)particle;

                for (int derived = 0; derived < sequence.m_count; ++derived)
                {
                    Particle derivedParticle = sequence.m_particles[derived];

                    if (!mapsOnto(context, derivedParticle, component))
                    {
                        context.error(SchemaComponentConstraint.recurseNoMapping(derivedParticle.toString()));
                    }
                }

                long minimum = (long)particle.getMinimum() * sequence.m_count;
                long maximum = (particle.getMaximum() > 0x1000)
                    ? Integer.MAX_VALUE : (long)particle.getMaximum() * sequence.m_count;

                if ((minimum < m_minimum) || (maximum > m_maximum))
                {
                    context.error(SchemaComponentConstraint.recurseOccurrenceRange(particle.toString(),
                        (int)minimum, (int)Math.min(maximum, Integer.MAX_VALUE), toString(), m_minimum, m_maximum));
                }
                break;
            }

            case AtomicParticle.CLASS:
            {
                // RecurseAsIfGroup: the element restricts a choice of itself occurring once.
                AtomicParticle atomicParticle = (AtomicParticle)particle;

                if ((m_minimum > 1) || (m_maximum < 1))
                {
                    ValidationException exception = SchemaComponentConstraint.recurseOccurrenceRange(
                        atomicParticle.toString(), 1, 1, toString(), m_minimum, m_maximum);

                    context.error(SchemaComponentConstraint.recurseAsIfGroup(exception,
                        atomicParticle.getName().toString()));
                }

                if (!mapsOnto(context, atomicParticle, component))
                {
                    ValidationException exception = SchemaComponentConstraint.recurseNoMapping(atomicParticle.toString());

                    context.error(SchemaComponentConstraint.recurseAsIfGroup(exception,
                        atomicParticle.getName().toString()));
                }
                break;
            }

            default:
                context.error(SchemaComponentConstraint.forbiddenDerivation(particle.toString(), toString()));
        }
    }

    /**
     * Matches the name with one of the children; entering a child counts as
     * one occurrence of the choice.
     *
     * @param name  The element name.
     * @param state The particle state.
     *
     * @return True if a child matched the name.
     */
    public final boolean matches(QName name, ParticleState state)
    {
        assert (state != null) : "ChoiceParticle::matches(): particleState is null.";

        if (state.m_occurrences < m_maximum)
        {
            for (int i = 0; i < m_count; ++i)
            {
                Particle particle = m_particles[i];

                if (state.scope(particle, true) && particle.matches(name, state))
                {
                    return true;
                }

                state.unscope(true);
            }
        }

        return false;
    }

    /**
     * Is this particle nullable: a zero minimum, no child, or a nullable child.
     */
    public boolean calculateNullability()
    {
        return (getMinimum() == 0) || (m_count == 0) || hasNullableChild();
    }

    /**
     * Get a string representation of the particle.
     */
    public String toString()
    {
        StringBuffer xml = new StringBuffer();
        xml.append('(');

        for (int position = 0; position < m_count; ++position)
        {
            xml.append(m_particles[position]);

            if ((position + 1) < m_count)
            {
                xml.append('|');
            }
        }

        xml.append(')');
        return xml.toString();
    }

    /**
     * The first and last positions of one copy are the union of the children's.
     */
    private void compileChoice(BitVector first, BitVector last)
    {
        first.clear();
        last.clear();

        for (int position = 0; position < m_count; ++position)
        {
            first.unionLocal(m_particles[position].getFirstPosition());
            last.unionLocal(m_particles[position].getLastPosition());
        }
    }

    /**
     * Adds the target positions to the follow positions of every source position.
     */
    private static void link(BitVector[] follow, BitVector sources, BitVector targets)
    {
        BitVector.Iterator iterator = sources.iterator();

        for (int position = iterator.next(); position >= 0; position = iterator.next())
        {
            follow[position].unionLocal(targets);
        }
    }

    /**
     * True if any child is nullable.
     */
    private boolean hasNullableChild()
    {
        for (int position = 0; position < m_count; ++position)
        {
            if (m_particles[position].isNullable())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether one of the children accepts a derived particle.
     */
    private boolean mapsOnto(ValidationContext context, Particle derived, SchemaComponent component)
    {
        for (int position = 0; position < m_count; ++position)
        {
            if (accepts(context, m_particles[position], derived, component))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests, with exceptions forced, whether a base child accepts a derived particle.
     */
    private static boolean accepts(ValidationContext context, Particle base, Particle derived, SchemaComponent component)
    {
        boolean previous = context.forceExceptions(true);

        try
        {
            base.validateRestriction(context, derived, component);
            return true;
        }
        catch (ValidationException exception)
        {
            return false;
        }
        finally
        {
            context.forceExceptions(previous);
        }
    }
}
