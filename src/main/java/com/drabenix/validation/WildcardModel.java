package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.xml.types.XSAnyURI;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A WildcardModel instance models the use of "##any", "##other", and indirectly
 * "##targetNamespace".
 */
public class WildcardModel 
{
    /**
     * The namespace URIs value is a disjunction of constraints for a particular
     * wildcard: It contains a list of URIs to match one of which the wildcard's
     * namespace constraint applies.
     * <ul>
     * <li>{a,b,c}, where a, b, and c are URIs, is a set of these URIs.</li>
     * <li>{!a,!b,!c}, where a, b, and c are URIs, is a set of negated URIs.</li>
     * <li>{ } is the constraint ##any (wildcard with no constraint)</li>
     * </ul>
     */
    private final Set m_namespaces;
    
    /**
     * Determines how an attribute or element is processed during validation.
     */
    private final int m_processingModel;
    
    /**
     * True means the namespace set lists the namespaces that are not matched.
     */
    private boolean m_isExclusion;
    
    /**
     * Constructs a wildcard model from its components.
     */
    public WildcardModel(ValidationContext context,
                         CharArrayReference processContents,
                         CharArrayReference namespace,
                         CharArrayReference targetNamespace)
        throws ValidationException
    {
        m_isExclusion = false;
        // A missing namespace attribute is treated like "##any": no set, no constraint.
        if (namespace == null)
            m_namespaces = null;
        else if (namespace.equals(ANY))
            m_namespaces = null; //##any
        else
        {
            // The set must exist before parsing, which fills it and may switch the model to an
            // exclusion.
            m_namespaces = new HashSet();
            parseNamespaceURIs(context, namespace, targetNamespace);
        }
        m_processingModel = parseProcessingModel(context, processContents);
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        if (!isEmpty())
        {
            if (m_isExclusion) buffer.append('~');
            int count = m_namespaces.size();
            boolean isPlural = (count > 1);
            if (isPlural) buffer.append('(');
            
            Iterator it = m_namespaces.iterator();
            while (it.hasNext())
            {
                CharArrayReference uri = (CharArrayReference)it.next();
                buffer.append('{');
                if (uri != null)
                    buffer.append(uri.getArray(), uri.getOffset(), uri.getLength());
                else
                    buffer.append((Object)LOCAL);
                buffer.append('}');
                buffer.append('*');
                // Writes a separator after every entry but the last, so {a, b} prints as "({a}* |
                // {b}*)". The order follows HashSet iteration and is not fixed.
                if (isPlural && count != 1)
                {
                    buffer.append(' ');
                    buffer.append('|');
                    buffer.append(' ');
                }
                count--;
            }
            if (isPlural) buffer.append(')');
        }
        else if (m_isExclusion)
            buffer.append('*');
        else
        {
            buffer.append('{');
            buffer.append('*');
            buffer.append('}');
            buffer.append('*');
        }
        
        return buffer.toString();
    }

    /**
     * Returns true if the namespaces matched by this wildcard and the argument
     * overlap.
     */
    public final boolean intersectsWith(WildcardModel other)
    {
        // No set means "##any", while an empty exclusion matches no namespace.
        if (isEmpty() || other.isEmpty())
            return !(isEmpty() && m_isExclusion) && !(other.isEmpty() && other.m_isExclusion);
        // Two exclusions always overlap, as each matches every namespace outside its set.
        if (m_isExclusion && other.m_isExclusion)
            return true;
        // When exactly one side is an exclusion, the two overlap unless every member of the
        // plain set is excluded. Not{a} against {a} gives false, and against {a, b} gives true.
        if (m_isExclusion ^ other.m_isExclusion)
            // Enumeration element is negation, test opposite
            return m_isExclusion ? !m_namespaces.containsAll(other.m_namespaces) :
                !other.m_namespaces.containsAll(m_namespaces);
        else
            // Both enumerations are in the same form
            return intersects(m_namespaces, other.m_namespaces);
    }

    /**
     * Returns true if this wildcard has no namespace constraint.
     */
    public final boolean isEmpty()
    {
        return m_namespaces == null || m_namespaces.isEmpty();
    }
    
    /**
     * Returns the processing model for this wildcard.
     */
    public final int getProcessingModel()
    {
        return m_processingModel;
    }
    
    /**
     * Returns true if the specified namespace URI is in this enumeration.
     */
    public boolean containsURI(CharSequence uri)
    {
        if (!isEmpty())
        {
            // A null URI is looked up as "##local", the key used for the absent namespace.
            boolean contains = m_namespaces.contains(
                (uri != null) ? uri : LOCAL);
            return m_isExclusion ? !contains : contains;
        }
        // An empty set matches every namespace, and an empty exclusion matches none.
        return !m_isExclusion;
    }
    
    /**
     * Merges the argument with this namespace. The enumeration is merged in the
     * following way:
     * <ul>
     * <li>If either enumeration has no constraint, the merged enumeration is a
     * copy of the other one.</li>
     * <li>If this enumeration matches some set of namespaces S, and the argument
     * matches T, then the merged enumeration is { S &#8745; T }.</li>
     * <li>If one enumeration is the set S and the other matches all
     * namespaces <em>not</em> in T, then the merged enumeration is
     * { S \ T }.</li>
     * <li>If both enumerations are exclusions, an error is reported and the
     * merged enumeration is a copy of this one.</li>
     * </ul>
     */
    public WildcardModel merge(ValidationContext context, WildcardModel other)
        throws ValidationException
    {
        WildcardModel merged = null;
        if (other == null)
            merged = this;
        else if (isEmpty())
            merged = m_isExclusion ? copy() : other.copy();
        else if (other.isEmpty())
            merged = other.m_isExclusion ? other.copy() : copy();
        else if (m_isExclusion && !other.m_isExclusion)
        {
            if (other.isEmpty())
                merged = other.copy();
            else
            {
                Set newNSs = new HashSet(other.m_namespaces);
                // The larger processing model wins. With STRICT 0, SKIP 1 and LAX 2, merging
                // strict with lax gives lax.
                int processingModel = (m_processingModel < other.m_processingModel) ?
                    other.m_processingModel : m_processingModel;
                // Set minus exclusion: {a, b} merged with not{b} gives {a}.
                newNSs.removeAll(m_namespaces);
                merged = new WildcardModel(false, processingModel, newNSs);
            }
        }
        else if (!m_isExclusion && other.m_isExclusion)
        {
            if (isEmpty())
                merged = copy();
            else
            {
                Set newNSs = new HashSet(m_namespaces);
                int processingModel = (m_processingModel < other.m_processingModel) ?
                    other.m_processingModel : m_processingModel;
                newNSs.removeAll(other.m_namespaces);
                merged = new WildcardModel(false, processingModel, newNSs);
            }
        }
        else if (m_isExclusion && other.m_isExclusion)
        {
            // If the context does not throw, the merge continues with a copy of this wildcard.
            context.error(SchemaComponentConstraint.wildcardIntersection(
               this.toString(), other.toString()));
           merged = copy();
        }
        else
        {
            Set intersection = new HashSet(m_namespaces);
            intersection.retainAll(other.m_namespaces);

            int processingModel = (m_processingModel < other.m_processingModel) ?
                other.m_processingModel : m_processingModel;
            // An empty intersection becomes an empty exclusion. That matches no namespace, rather
            // than acting as "##any", which an empty plain set would mean.
            merged = new WildcardModel(intersection.isEmpty(), processingModel, intersection);
        }
        return merged;
    }

    /**
     * Returns true if the argument wildcard is a subset of this one, so a base wildcard is asked
     * about its restriction.
     */
    public boolean isSubset(WildcardModel maximum)
    {
        boolean isSubset = false;
        if (isEmpty())
            isSubset = true;
        else if (maximum.m_isExclusion && m_isExclusion &&
                 m_namespaces.containsAll(maximum.m_namespaces) &&
                 m_namespaces.size() == 1 && maximum.m_namespaces.size() == 1)
            isSubset = true;
        else if (!maximum.isEmpty())
            isSubset =
                ((m_isExclusion == maximum.m_isExclusion) &&
                    m_namespaces.containsAll(maximum.m_namespaces)) ||
                    (m_isExclusion && m_namespaces.size() == 1 &&
                    !maximum.m_namespaces.containsAll(m_namespaces) &&
                    !maximum.m_namespaces.contains(LOCAL));
        return isSubset;
    }
    
    /**
     * Private constructor for creating modified copies.
     */
    private WildcardModel(boolean negated, int processingModel, Set p_namespaces)
    {
        m_isExclusion = negated;
        m_processingModel = processingModel;
        // The set is always copied, so merged or copied models never share a set with their
        // source.
        m_namespaces = (p_namespaces != null) ?
            new HashSet(p_namespaces) : null;
    }

    /**
     * Copies this wildcard.
     */
    private WildcardModel copy()
    {
        return new WildcardModel(
            m_isExclusion, m_processingModel, m_namespaces);
    }
    
    private void parseNamespaceURIs(ValidationContext context,
                                    CharArrayReference namespace,
                                    CharArrayReference targetNamespace)
        throws ValidationException
    {
        // "##other" excludes the target namespace, or "##local" when there is no target namespace.
        if (namespace.equals(OTHER))
        {
            m_namespaces.add(targetNamespace != null ? targetNamespace : LOCAL);
            m_isExclusion = true;
        }
        else
        {
            int length = namespace.length();
            // Whitespace-separated tokens. Duplicate tokens collapse into one set entry.
            for (int cursor = 0; cursor < length; cursor++)
            {
                char ch = namespace.charAt(cursor);
                if (CharacterClasses.isWhitespace(ch))
                    continue; // Skip #ws
                
                int start = cursor;
                // After the inner loop, cursor rests on whitespace or at the end. The outer
                // increment then steps past that character.
                cursor++; // At least 1 char
                // Skip non-#ws to next #ws
                while (cursor < length)
                {
                    ch = namespace.charAt(cursor);
                    if (CharacterClasses.isWhitespace(ch))
                        break;
                    cursor++;
                }
                    
                // [cursor == length || is ws at cursor]
                if (Strings.equalsSubsequence(namespace, start, cursor, TARGET))
                    m_namespaces.add(targetNamespace != null ? targetNamespace : LOCAL);
                else if (Strings.equalsSubsequence(namespace, start, cursor, LOCAL))
                    m_namespaces.add(LOCAL);
                else if ((cursor - start) > 0)
                {
                    CharArrayReference uri = new CharString(
                        namespace.getArray(), start + namespace.getOffset(),
                        cursor - start);
                    // Invalid URIs are reported and never added. If the context does not throw,
                    // parsing goes on with the next token.
                    if (!XSAnyURI.validate(uri))
                        context.error(SchemaComponentConstraint.
                            wildcardNamespaceInvalid(uri.toString()));
                    else
                        m_namespaces.add(uri);
                }
            }
        }
    }
    
    private int parseProcessingModel(ValidationContext context,
                                     CharArrayReference processContents)
        throws ValidationException
    {
        // A missing processContents means strict. An unrecognised value is reported and falls back
        // to strict if the context does not throw.
        if (processContents == null)
            return ValidationDocument.STRICT;
        else if (processContents.equals(LAX))
            return ValidationDocument.LAX;
        else if (processContents.equals(SKIP))
            return ValidationDocument.SKIP;
        else if (processContents.equals(STRICT))
            return ValidationDocument.STRICT;
        
        context.error(SchemaComponentConstraint.illegalProcessContents(processContents.toString()));
        return ValidationDocument.STRICT;
    }
    
    /**
     * Returns true if any member of left is in right.
     */
    private static boolean intersects(Set left, Set right)
    {
        boolean intersects = false;
        Iterator it = left.iterator();
        // Stops at the first shared member. An empty left set gives false.
        while (!intersects && it.hasNext())
        {
            Object chars = it.next();
            intersects = right.contains(chars);
        }
        return intersects;
    }
    
    private static final CharString LOCAL =
        new CharString("##local"); //$NON-NLS-1$
    private static final String LAX = "lax"; //$NON-NLS-1$
    private static final String SKIP = "skip"; //$NON-NLS-1$
    private static final String STRICT = "strict"; //$NON-NLS-1$
    private static final String ANY = "##any"; //$NON-NLS-1$
    private static final String OTHER = "##other"; //$NON-NLS-1$
    private static final String TARGET = "##targetNamespace"; //$NON-NLS-1$
}
