/*
 * Builds particle trees of sequence, choice, all and wildcard groups, compiles them with
 * ParticleModel and drives the resulting ContentModel as a parse would: newContext gives a fresh
 * ContentModelState, accept takes each child name in order, and complete ends the content.
 * Compilation picks the model class, and some tests check it: a RegularModel for the plain
 * sequence, an AllModel for a lone all group, and a ParticleModel when an all group sits inside a
 * sequence. A ValidationException from accept or complete counts as rejected content; one from
 * compile counts as a refused model.
 */
package com.drabenix.validation.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.error.ValidationException;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AnyParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.SequenceParticle;

import org.junit.Test;

/**
 * Content models compiled from particle trees by ParticleModel, driven as the
 * validating parse drives them: accept each child name, then complete.
 */
public class ContentModelTest
{
    /**
     * The table also backs the context, so names built here are the objects the models compare.
     */
    private final QNameTable m_table = new QNameTable();
    private final ValidationContext m_context = new ValidationContext(new DefaultParserContext(m_table));
    private final Element m_scope = new Element(m_table.get(null, "root"));

    /**
     * Integer.MAX_VALUE is passed as the maximum where the notation says unbounded.
     */
    private Particle atom(String name, int min, int max)
    {
        Particle particle = new AtomicParticle(m_table.get(null, name));
        particle.setMinimum(min);
        particle.setMaximum(max);
        return particle;
    }

    private Particle group(ContainerParticle group, int min, int max, Particle... children)
    {
        // The children are added before the group's own bounds are set.
        for (Particle child : children)
            group.add(m_context, child);
        group.setMinimum(min);
        group.setMaximum(max);
        return group;
    }

    private ContentModel compile(Particle root)
    {
        return new ParticleModel(root).compile(m_context, m_table);
    }

    /** True if the names are accepted in order and the content is then complete. */
    private boolean accepts(ContentModel model, String... names)
    {
        // Each call uses its own state, so cases cannot affect one another.
        ContentModelState state = model.newContext();
        try
        {
            for (String name : names)
                model.accept(m_context, m_scope, state, m_table.get(null, name));
            model.complete(m_context, m_scope, state);
            return true;
        }
        catch (ValidationException expected)
        {
            return false;
        }
    }

    @Test
    public void sequenceHonoursOrderAndOccurrence()
    {
        // (a, b{2,3}, c?)
        ContentModel model = compile(group(new SequenceParticle(), 1, 1,
            atom("a", 1, 1), atom("b", 2, 3), atom("c", 0, 1)));

        assertTrue(model instanceof RegularModel);
        assertTrue(accepts(model, "a", "b", "b"));
        assertTrue(accepts(model, "a", "b", "b", "b", "c"));
        // With a single b, complete fails because b is under its minimum of two; four b's exceed
        // the maximum of three.
        assertFalse(accepts(model, "a", "b"));
        assertFalse(accepts(model, "a", "b", "b", "b", "b"));
        // b before a is refused at the first name; a second c exceeds c?.
        assertFalse(accepts(model, "b", "a", "b"));
        assertFalse(accepts(model, "a", "b", "b", "c", "c"));
    }

    @Test
    public void choiceRepeatsWithinItsBounds()
    {
        // (a, (b | c){1,2}, d*) and ((a | b), c){2,unbounded}
        ContentModel model = compile(group(new SequenceParticle(), 1, 1,
            atom("a", 1, 1),
            group(new ChoiceParticle(), 1, 2, atom("b", 1, 1), atom("c", 1, 1)),
            atom("d", 0, Integer.MAX_VALUE)));

        // a c uses the choice once; a b c d d uses it twice and then d twice.
        assertTrue(accepts(model, "a", "c"));
        assertTrue(accepts(model, "a", "b", "c", "d", "d"));
        // a alone misses the choice's minimum of one; a b c b would need a third round of the
        // choice, above its maximum of two.
        assertFalse(accepts(model, "a"));
        assertFalse(accepts(model, "a", "b", "c", "b"));

        // The outer sequence must occur at least twice, so a single a c pair fails, and a pair
        // broken off after b fails at complete.
        ContentModel repeated = compile(group(new SequenceParticle(), 2, Integer.MAX_VALUE,
            group(new ChoiceParticle(), 1, 1, atom("a", 1, 1), atom("b", 1, 1)), atom("c", 1, 1)));

        assertTrue(accepts(repeated, "a", "c", "b", "c"));
        assertTrue(accepts(repeated, "b", "c", "b", "c", "a", "c"));
        assertFalse(accepts(repeated, "a", "c"));
        assertFalse(accepts(repeated, "a", "c", "b"));
    }

    @Test
    public void allGroupAcceptsAnyOrderOnce()
    {
        // (a & b? & c)
        ContentModel model = compile(group(new AllParticle(), 1, 1,
            atom("a", 1, 1), atom("b", 0, 1), atom("c", 1, 1)));

        assertTrue(model instanceof AllModel);
        // Order is free and b may be left out, but a and c are required.
        assertTrue(accepts(model, "c", "a"));
        assertTrue(accepts(model, "b", "c", "a"));
        assertFalse(accepts(model, "a"));
        // Repeating a is refused, and d is not a member of the group.
        assertFalse(accepts(model, "a", "a", "c"));
        assertFalse(accepts(model, "a", "d", "c"));
    }

    @Test(timeout = 10000)
    public void allGroupInsideSequenceIsInterpreted()
    {
        // (a & b? & c), (x, y)*, d?  and  (a? & b?), d
        ContentModel model = compile(group(new SequenceParticle(), 1, 1,
            group(new AllParticle(), 1, 1, atom("a", 1, 1), atom("b", 0, 1), atom("c", 1, 1)),
            group(new SequenceParticle(), 0, Integer.MAX_VALUE, atom("x", 1, 1), atom("y", 1, 1)),
            atom("d", 0, 1)));

        // The all group inside a sequence keeps the model a ParticleModel, which interprets the
        // tree as names arrive.
        assertTrue(model instanceof ParticleModel);
        // (x, y)* and d? may both be empty after the all group.
        assertTrue(accepts(model, "a", "b", "c"));
        assertTrue(accepts(model, "c", "a", "x", "y", "x", "y", "d"));
        // a d leaves c missing; a c a returns to the finished all group; x d breaks off an x, y
        // pair.
        assertFalse(accepts(model, "a", "d"));
        assertFalse(accepts(model, "a", "c", "a"));
        assertFalse(accepts(model, "c", "a", "x", "y", "x", "d"));

        ContentModel optional = compile(group(new SequenceParticle(), 1, 1,
            group(new AllParticle(), 1, 1, atom("a", 0, 1), atom("b", 0, 1)), atom("d", 1, 1)));

        // With every member optional the all group may be empty, so d alone is accepted, while b
        // alone lacks the required d.
        assertTrue(accepts(optional, "d"));
        assertTrue(accepts(optional, "b", "a", "d"));
        assertFalse(accepts(optional, "b"));
    }

    @Test
    public void wildcardAdmitsOtherNamespaces()
    {
        // (a, <any namespace="##other" processContents="lax"/>*) in target namespace urn:t
        Particle any = new AnyParticle(new WildcardModel(m_context, new CharString("lax"),
            new CharString("##other"), new CharString("urn:t")));
        any.setMinimum(0);
        any.setMaximum(Integer.MAX_VALUE);
        ContentModel model = compile(group(new SequenceParticle(), 1, 1, atom("a", 1, 1), any));

        ContentModelState state = model.newContext();
        model.accept(m_context, m_scope, state, m_table.get(null, "a"));
        // The urn:x name matches the wildcard, which sets the state's processing model to LAX for
        // that child.
        model.accept(m_context, m_scope, state, m_table.get("urn:x", "y"));
        assertEquals(ValidationDocument.LAX, state.getProcessingModel());
        model.complete(m_context, m_scope, state);
        try
        {
            // urn:t is the target namespace that ##other excludes, so this name is refused.
            model.accept(m_context, m_scope, state, m_table.get("urn:t", "z"));
            fail("target namespace admitted by ##other");
        }
        catch (ValidationException expected)
        {
        }
    }

    @Test
    public void interpretedWildcardStopsAtItsMaximum()
    {
        // (a & b?), <any namespace="##other"/>{0,2}: the all group keeps the model interpreted.
        Particle any = new AnyParticle(new WildcardModel(m_context, new CharString("lax"),
            new CharString("##other"), new CharString("urn:t")));
        any.setMinimum(0);
        any.setMaximum(2);
        ContentModel model = compile(group(new SequenceParticle(), 1, 1,
            group(new AllParticle(), 1, 1, atom("a", 1, 1), atom("b", 0, 1)), any));

        // x and y are taken by the wildcard up to its maximum of two; z would be a third.
        assertTrue(accepts(model, "a", "x", "y"));
        assertFalse(accepts(model, "a", "x", "y", "z"));
    }

    @Test
    public void ambiguousModelIsRejected()
    {
        // (a?, a): two particles compete for the first a.
        try
        {
            // For (a?, a) the first a could match either particle, so compile refuses the model.
            compile(group(new SequenceParticle(), 1, 1, atom("a", 0, 1), atom("a", 1, 1)));
            fail("ambiguous content model compiled");
        }
        catch (ValidationException expected)
        {
        }
    }
}
