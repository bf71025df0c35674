/*
 * Models a schema sequence group as a particle. It compiles the first, last and follow position
 * sets of its children into the compiler's DFA tables, unrolling repeated occurrences into extra
 * copies. It also checks whether another particle is a valid restriction of this sequence, and
 * steps a ParticleState through the children while elements are matched. compile has to run before
 * matches and isComplete, because it sets m_last, which both of them read.
 */
package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;

public class SequenceParticle
    extends ContainerParticle
{
  /**
   * The particle class ID.
   */
  public static final int CLASS = 4;
  /**
   * The number of particles up to and including the last non-nullable one.
   */
  private int m_last;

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
   * Compile the DFA information for this particle.
   */
  public void compile(ParticleCompiler compiler)
  {
    super.compile(compiler);

    final BitVector[] follow = compiler.getFollow();

    // Any maximum other than exactly one means the sequence repeats, so several compiled copies of
    // the children have to be linked together.
    if (m_maximum != 1)
    {
      // With a minimum of zero and a maximum above 0x1000, one copy is compiled and its last
      // positions loop back to its own first positions, so the copy can repeat any number of
      // times.
      if ((m_minimum == 0) && (m_maximum > 0x1000))
      {
        compileSequence(follow, m_firstPosition, m_lastPosition);

        BitVector.Iterator lastIterator = m_lastPosition.iterator();
        for (int position = lastIterator.next(); position > 0; position = lastIterator.next())
        {
          BitVector lastFollowPosition = follow[position];
          lastFollowPosition.unionLocal(m_firstPosition);
        }
      }
      else
      {
        // For other repeat ranges, the first copy goes into fresh vectors sized to the compiler's
        // state count, and its sets become this particle's own first and last sets.
        final int stateCount = compiler.getStateCount();

        final BitVector firstPosition = new BitVector(stateCount);
        final BitVector lastPosition = new BitVector(stateCount);

        compileSequence(follow, firstPosition, lastPosition);

        m_firstPosition.assume(firstPosition);
        m_lastPosition.assume(lastPosition);

        int n;

        // Each further required copy clears and recompiles the children, links the previous copy's
        // last positions (lastPosition) to the new first positions, and then moves lastPosition on
        // to the new copy. For example, a minimum of 3 runs this loop for n = 1 and 2, giving
        // three copies in all.
        for (n = 1; n < m_minimum; ++n)
        {
          firstPosition.clear();
          m_lastPosition.clear();

          for (int i = 0; i < m_count; ++i)
          {
            Particle particle = m_particles[i];

            particle.getFirstPosition().clear();
            particle.getLastPosition().clear();
            particle.compile(compiler);
          }

          compileSequence(follow, firstPosition, m_lastPosition);

          BitVector.Iterator lastIterator = lastPosition.iterator();

          for (int position = lastIterator.next(); position > 0; position = lastIterator.next())
          {
            BitVector lastFollowPosition = follow[position];

            lastFollowPosition.unionLocal(firstPosition);
          }

          lastPosition.assume(m_lastPosition);
        }

        // A bounded maximum adds optional copies up to the maximum. shadow collects the last
        // positions of the final required copy and of every optional copy, because input may end
        // after any of them. With minimum 1 and maximum 3, shadow ends as the union of the last
        // sets of copies 1, 2 and 3.
        if (m_maximum <= 0x1000)
        {
          BitVector shadow = m_lastPosition.shadow();

          shadow.assume(lastPosition);

          for (; n < m_maximum; ++n)
          {
            firstPosition.clear();
            m_lastPosition.clear();

            for (int i = 0; i < m_count; ++i)
            {
              Particle particle = m_particles[i];

              particle.getFirstPosition().clear();
              particle.getLastPosition().clear();
              particle.compile(compiler);
            }

            compileSequence(follow, firstPosition, m_lastPosition);

            BitVector.Iterator lastIterator = lastPosition.iterator();

            for (int position = lastIterator.next(); position > 0; position = lastIterator.next())
            {
              BitVector lastFollowPosition = follow[position];

              lastFollowPosition.unionLocal(firstPosition);
            }

            lastPosition.assume(m_lastPosition);
            shadow.unionLocal(lastPosition);
          }

          m_lastPosition.assume(shadow);
        }
        else
        {
          // This branch is reached with a nonzero minimum and a maximum above 0x1000. One more
          // copy is compiled and chained after the required copies, and its own last positions
          // loop back to its first positions. The final last set is the union of the last required
          // copy's lasts and this copy's lasts.
          for (int i = 0; i < m_count; ++i)
          {
            Particle particle = m_particles[i];

            particle.getFirstPosition().clear();
            particle.getLastPosition().clear();
            particle.compile(compiler);
          }

          compileSequence(follow, firstPosition, m_lastPosition);

          BitVector.Iterator iterator = lastPosition.iterator();

          for (int position = iterator.next(); position > 0; position = iterator.next())
          {
            BitVector lastFollowPosition = follow[position];

            lastFollowPosition.unionLocal(firstPosition);
          }

          iterator = m_lastPosition.iterator();

          for (int position = iterator.next(); position > 0; position = iterator.next())
          {
            BitVector followPosition = follow[position];

            followPosition.unionLocal(firstPosition);
          }

          m_lastPosition.unionLocal(lastPosition);
        }
      }
    }
    else
    {
      // A maximum of exactly one needs a single pass over the children.
      compileSequence(follow, m_firstPosition, m_lastPosition);
    }

    // m_last is the index just past the last non-nullable child, or 0 when every child is
    // nullable. If only the first of three children is non-nullable, the loop stops at 1.
    m_last = m_count;

    while ((m_last > 0) && m_particles[m_last - 1].isNullable())
    {
      m_last--;
    }
  }

  /**
   * Provides a copy of this particle.
   *
   * @return A copy of this particle.
   */
  public final Particle copy()
  {
    // The new instance is filled from this particle through assume, so the copy keeps this class
    // id and behaviour.
    final SequenceParticle particle = new SequenceParticle();

    particle.assume(this);

    return particle;
  }

  /**
   * Get the total effective minimum occurrence count.
   *
   * @return The total effective minimum.
   */
  public int getEffectiveTotalMinimum()
  {
    // The result is the sum of the children's effective minimums times this sequence's minimum.
    // Child minimums 1 and 2 with m_minimum 3 give 9, and a minimum of zero gives 0 without
    // reading the children.
    if (m_minimum != 0)
    {
      int total = 0;

      for (int position = 0; position < m_count; ++position)
      {
        total += m_particles[position].getEffectiveTotalMinimum();
      }

      return total * m_minimum;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Get the total effective maximum occurrence count.
   *
   * @return The total effective maximum.
   */
  public final int getEffectiveTotalMaximum()
  {
    // Below 0x1000, the result is the sum of the child maximums times m_maximum: child maximums 2
    // and 1 with m_maximum 2 give 6. A child above 0x1000 makes the result Integer.MAX_VALUE. A
    // maximum of 0x1000 or more is returned as it is.
    if (m_maximum < 0x1000)
    {
      int total = 0;

      for (int position = 0; position < m_count; ++position)
      {
        int maximum = m_particles[position].getEffectiveTotalMaximum();

        if (maximum > 0x1000)
        {
          return Integer.MAX_VALUE;
        }

        total += maximum;
      }

      return total * m_maximum;
    }
    else
    {
      return m_maximum;
    }
  }

  /**
   * Validate that the given particle is a valid restriction of this sequence.
   *
   * @param context   The schema validation context.
   * @param particle  The particle to validate against the schema component.
   * @param component The schema component validating this particle.
   *
   * @throws ValidationException When there is a schema violation.
   */
  public void validateRestriction(ValidationContext context, Particle particle, SchemaComponent component)
      throws ValidationException
  {
    switch (particle.getClassId())
    {
      case SequenceParticle.CLASS:
      {
        // Child checks are made to throw so that failures can be caught and tried against the next
        // base child. The previous setting is restored before each report and once the matching is
        // done.
        boolean previous = context.forceExceptions(true);

        final int derivedCount = ((SequenceParticle)particle).m_count;
        final Particle[] derivedParticles = particle.getParticles();

        int position = 0;
        int derivedPosition = 0;

        boolean matched = false;
        boolean checkOptional = false;

        int derivedMatchedCount = 0;

        // The derived children are mapped in order onto the base children. After a match the base
        // position stays put, so the same base child is tried first for the next derived child and
        // can take several of them in a row. derivedMatchedCount counts that run.
        while (derivedPosition < derivedCount)
        {
          Particle derivedParticle = derivedParticles[derivedPosition];

          matched = false;

          while (!matched && (position < m_count))
          {
            Particle baseParticle = m_particles[position];

            try
            {
              baseParticle.validateRestriction(context, derivedParticle, component);

              matched = true;
              derivedMatchedCount++;
              checkOptional = true;
            }
            catch (ValidationException exception)
            {
              derivedMatchedCount = 0;
            }

            if (!matched)
            {
              // A skipped base child is reported when it is required and no derived child has
              // matched it. The previous exception mode is put back just long enough to report it.
              if (!checkOptional && (baseParticle.getEffectiveTotalMinimum() > 0))
              {
                context.forceExceptions(previous);
                context.error(SchemaComponentConstraint.recurseNoMapping(baseParticle.toString()));
                context.forceExceptions(true);
              }

              position++;
              checkOptional = false;
            }
          }

          // When the base children run out, the derived child still at derivedPosition remains
          // unmapped and is reported below.
          if (position == m_count)
          {
            break;
          }

          derivedPosition++;
        }

        context.forceExceptions(previous);

        // The base child that took the last derived child counts as used.
        if (matched)
        {
          position++;
        }

        while (position < m_count)
        {
          Particle baseParticle = m_particles[position];

          matched = false;

          // Before a leftover base child is called unmapped, one of the derived children taken by
          // the last run is tried against it. For example, derivedPosition 4 and
          // derivedMatchedCount 2 give derivedIndex 3. Each failure lowers the count, which moves
          // the index forward.
          if (derivedMatchedCount > 1)
          {
            for (int count = 1; count < derivedMatchedCount; ++count)
            {
              int derivedIndex = (derivedPosition - derivedMatchedCount) + 1;
              previous = context.forceExceptions(true);

              try
              {
                baseParticle.validateRestriction(context, derivedParticles[derivedIndex], component);
                matched = true;
                break;
              }
              catch (ValidationException exception)
              {
                derivedMatchedCount--;
              }
              finally
              {
                context.forceExceptions(previous);
              }
            }
          }

          if (!matched && (baseParticle.getEffectiveTotalMinimum() > 0))
          {
            context.error(SchemaComponentConstraint.recurseNoMapping(baseParticle.toString()));
          }

          position++;
        }

        while (derivedPosition < derivedCount)
        {
          context.error(SchemaComponentConstraint.recurseNoMapping(derivedParticles[derivedPosition].toString()));
          derivedPosition++;
        }

        // The derived occurrence range must lie inside this sequence's range. Otherwise the range
        // error reports the derived particle's effective totals against this sequence's own
        // minimum and maximum.
        if ((particle.getMinimum() >= m_minimum) && (particle.getMaximum() <= m_maximum))
        {
          break;
        }
        else
        {
          context.error(SchemaComponentConstraint.recurseOccurrenceRange(particle.toString(), particle
          .getEffectiveTotalMinimum(), particle.getEffectiveTotalMaximum(), toString(), m_minimum, m_maximum));
        }

        break;
      }

      // The cast shows that class id 2 is handled as an AtomicParticle, which is treated as a
      // sequence holding that one element.
      case 2:
      {
        AtomicParticle atomicParticle = (AtomicParticle)particle;

        // A single element occurs exactly once, so this sequence must allow one occurrence: its
        // minimum can be at most 1 and its maximum at least 1.
        if ((m_minimum > 1) || (m_maximum < 1))
        {
          ValidationException exception = SchemaComponentConstraint.recurseOccurrenceRange(atomicParticle.toString(),
          1, 1, toString(), m_minimum, m_maximum);

          context.error(SchemaComponentConstraint.recurseAsIfGroup(exception, atomicParticle.getName().toString()));
        }

        if (m_count == 1)
        {
          try
          {
            m_particles[0].validateRestriction(context, atomicParticle, component);
          }
          catch (ValidationException exception)
          {
            context.error(SchemaComponentConstraint.recurseAsIfGroup(exception, atomicParticle.getName().toString()));
          }
        }
        else
        {
          // The element is tried against each child in turn. Optional children that fail are
          // skipped, and a failing required child ends the search.
          boolean previous = context.forceExceptions(true);

          int lastPassed = -1;
          int position = 0;
          boolean checkOptional = false;

          while (position < m_count)
          {
            Particle derivedParticles = m_particles[position];

            checkOptional = (derivedParticles.getEffectiveTotalMinimum() == 0);

            try
            {
              derivedParticles.validateRestriction(context, particle, component);
              lastPassed = position;
            }
            catch (ValidationException exception)
            {
              if (!checkOptional)
              {
                break;
              }
            }

            if (lastPassed != position)
            {
              position++;
              continue;
            }

            // A match on the final child settles the search. Otherwise the optional children after
            // the matched one are skipped. If a required child follows, lastPassed is reset, so
            // the element must also match that child. For example, (a, b) against element a fails
            // at b and is reported.
            if (position + 1 == m_count)
            {
              break;
            }

            position++;

            while (m_particles[position].getEffectiveTotalMinimum() == 0)
            {
              position++;

              if (position == m_count)
              {
                break;
              }
            }

            if (position == m_count)
            {
              break;
            }

            lastPassed = -1;
          }

          context.forceExceptions(previous);

          if (lastPassed < 0)
          {
            ValidationException exception = SchemaComponentConstraint.recurseNoMapping(atomicParticle.toString());

            context.error(SchemaComponentConstraint.recurseAsIfGroup(exception, atomicParticle.getName().toString()));
          }
        }

        break;
      }

      default:
        // Any other kind of derived particle is a forbidden derivation of a sequence.
        context.error(SchemaComponentConstraint.forbiddenDerivation(particle.toString(), toString()));
    }
  }

  /**
   * Check if the particle state matches a particle occurrence.
   *
   * <p>
   * Any particle that is marked as nullable MUST pass its state to the next particle according to
   * the DFA algorithm.
   * </p>
   *
   * @param name  The element name.
   * @param state The particle state.
   *
   * @return True if the particle state matches a particle occurrence, false otherwise.
   */
  public final boolean matches(QName name, ParticleState state)
  {
    // The loop runs while more occurrences are allowed, or while the state is partway through the
    // sequence (sequenceCount between 1 and m_count - 1).
    assert (state != null) : "SequenceParticle::matches(): particleState is null.";

    boolean matched = false;
    boolean wrapped = false;
    final int sequenceCount = state.m_sequenceCount;

    while (state.m_occurrences < m_maximum
           || (state.m_sequenceCount > 0 && state.m_sequenceCount < m_count))
    {
      // Reaching the end of the children starts again at the first child, for the next occurrence.
      if (state.m_sequenceCount >= m_count)
      {
        state.m_sequenceCount = 0;

        // An empty sequence has nothing to index, and a second wrap means no child took the name,
        // so matching stops.
        if (m_count == 0 || wrapped)
        {
          break;
        }
        wrapped = true;
      }

      Particle particle = m_particles[state.m_sequenceCount];
      // The flag is true only for the last non-nullable child, and the same value is passed to
      // both scope and unscope.
      boolean encloseParticle = ((state.m_sequenceCount + 1) == m_last);

      // A child is tried only when scope accepts it. After a failure, a nullable child is passed
      // over and the loop goes on, while a required child ends the attempt.
      if (state.scope(particle, encloseParticle) && particle.matches(name, state))
      {
        matched = true;
        break;
      }
      else
      {
        state.unscope(encloseParticle);

        if (particle.isNullable())
        {
          continue;
        }

        break;
      }
    }

    // A name that is not matched leaves the position where it was, for isComplete.
    if (!matched)
    {
      state.m_sequenceCount = sequenceCount;
    }
    return matched;
  }

  /**
   * Is group a complete.
   *
   * @param state The particle state occurrence to validate as complete.
   *
   * @return True if group is complete.
   */
  public boolean isComplete(ParticleState state)
  {
    // The group is complete when enough occurrences were seen, or every child is nullable, and the
    // position is either at the start or past the last required child. For example, with m_last 2
    // and m_count 3, a sequenceCount of 2 is complete.
    return (state.m_occurrences >= m_minimum || m_last == 0)
           && (state.m_sequenceCount == 0 || state.m_sequenceCount >= m_last);
  }

  /**
   * Get a string representation of the particle.
   */
  public String toString()
  {
    // Children are joined with commas inside parentheses, for example "(a,b)", and an empty
    // sequence gives "()".
    StringBuffer xml = new StringBuffer();
    xml.append('(');

    for (int position = 0; position < m_count; ++position)
    {
      xml.append(m_particles[position]);

      if ((position + 1) < m_count)
      {
        xml.append(',');
      }
    }

    xml.append(')');
    return xml.toString();
  }

  /**
   * Compile the first, last and follow positions of the sequence.
   */
  private void compileSequence(BitVector[] follow, BitVector first, BitVector last)
  {
    // first collects the first positions of each child up to and including the first non-nullable
    // one. Every last position reached so far gets the next child's first positions added to its
    // follow set. last holds the lasts of the trailing children back to the last non-nullable one.
    BitVector firstPosition = null;
    BitVector lastPosition = null;
    BitVector derivedFirstPos = null;

    // A first child with a maximum of zero adds nothing, so empty vectors the same size as first
    // are used instead.
    if ((m_particles[0] != null) && (m_particles[0].getMaximum() > 0))
    {
      firstPosition = m_particles[0].getFirstPosition().copy();
      lastPosition = m_particles[0].getLastPosition().copy();
    }
    else
    {
      firstPosition = first.copy();
      firstPosition.clear();
      lastPosition = first.copy();
      lastPosition.clear();
    }

    boolean nullable = true;

    for (int position = 1; position < m_count; ++position)
    {
      final Particle left = m_particles[position - 1];
      final Particle right = m_particles[position];

      assert (left != null) : "SequenceParticle::compileSequence(): left is null.";
      assert (right != null) : "SequenceParticle::compileSequence(): right is null.";

      derivedFirstPos = right.getFirstPosition();
      assert (derivedFirstPos != null) : "SequenceParticle::compileSequence(): rightFirst is null.";

      // Once a non-nullable child has been passed, later children can no longer start the
      // sequence, so they add nothing to the first set.
      if (nullable && left.isNullable())
      {
        firstPosition.unionLocal(derivedFirstPos);
      }
      else
      {
        nullable = false;
      }

      BitVector.Iterator lastIterator = lastPosition.iterator();

      for (int lastSet = lastIterator.next(); lastSet > 0; lastSet = lastIterator.next())
      {
        BitVector followPos = follow[lastSet];
        followPos.unionLocal(derivedFirstPos);
      }

      // A nullable right child can be skipped, so the earlier last positions stay open. A required
      // right child replaces them.
      if (right.isNullable())
      {
        lastPosition.unionLocal(right.getLastPosition());
      }
      else
      {
        lastPosition.assume(right.getLastPosition());
      }
    }

    if (firstPosition != null)
    {
      first.assume(firstPosition);
    }

    // The final last set is rebuilt from the end. Trailing nullable children are unioned until a
    // non-nullable one is added: with nullable b and c in (a,b,c), the set is the union of the
    // last sets of c, b and a.
    last.clear();
    final int length = m_count;

    for (int position = length - 1; position >= 0; --position)
    {
      Particle particle = m_particles[position];
      last.unionLocal(particle.getLastPosition());

      if (!particle.isNullable())
      {
        break;
      }
    }
  }

  /**
   * Is this particle nullable.
   */
  public boolean calculateNullability()
  {
    // The sequence is nullable when its minimum is zero or when every child is nullable, so an
    // empty sequence is nullable.
    if (getMinimum() != 0)
    {
      for (int position = 0; position < m_count; ++position)
      {
        if (!m_particles[position].isNullable())
        {
          return false;
        }
      }
    }
    return true;
  }
}
